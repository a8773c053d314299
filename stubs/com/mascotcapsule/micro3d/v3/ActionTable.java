/*
 * Stand-in of the phone's 3D renderer (micro3d v3), which no registry serves. It holds only
 * the members that WorldClockCanvas calls, so that the MIDlet runs in MicroEmulator; nothing is
 * drawn.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class ActionTable
{
    public ActionTable(String name) throws IOException
    {
        Figure.open(name);
    }

    public final int getNumFrames(int action)
    {
        return 0;
    }
}
