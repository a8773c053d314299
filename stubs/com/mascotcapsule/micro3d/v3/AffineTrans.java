/*
 * Stand-in of the phone's 3D renderer (micro3d v3), which no registry serves. It holds only
 * the members that WorldClockCanvas calls, so that the MIDlet runs in MicroEmulator; nothing is
 * drawn.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans
{
    public final void setRotationX(int angle)
    {
    }

    public final void setRotationY(int angle)
    {
    }

    public final void mul(AffineTrans left, AffineTrans right)
    {
    }

    public final void lookAt(Vector3D position, Vector3D look, Vector3D up)
    {
    }
}
