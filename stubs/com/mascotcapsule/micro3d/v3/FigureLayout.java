/*
 * Stand-in of the phone's 3D renderer (micro3d v3), which no registry serves. It holds only
 * the members that WorldClockCanvas calls, so that the MIDlet runs in MicroEmulator; nothing is
 * drawn.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout
{
    public final void setCenter(int x, int y)
    {
    }

    public final void setScale(int x, int y)
    {
    }

    public final void setAffineTrans(AffineTrans trans)
    {
    }
}
