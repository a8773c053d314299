/*
 * Stand-in of the phone's 3D renderer (micro3d v3), which no registry serves. It holds only
 * the members that WorldClockCanvas calls, so that the MIDlet runs in MicroEmulator; nothing is
 * drawn.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;
import java.io.InputStream;

public class Figure
{
    public Figure(String name) throws IOException
    {
        open(name);
    }

    static void open(String name) throws IOException
    {
        InputStream in = Figure.class.getResourceAsStream(name);
        if (in == null)
        {
            throw new IOException(name);
        }
        in.close();
    }

    public final void setPosture(ActionTable actions, int action, int frame)
    {
    }

    public final void setTexture(Texture texture)
    {
    }
}
