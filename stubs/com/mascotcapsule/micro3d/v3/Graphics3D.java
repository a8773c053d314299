/*
 * Stand-in of the phone's 3D renderer (micro3d v3), which no registry serves. It holds only
 * the members that WorldClockCanvas calls, so that the MIDlet runs in MicroEmulator; nothing is
 * drawn.
 */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D
{
    public final void bind(Graphics graphics)
    {
    }

    public final void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect)
    {
    }

    public final void flush()
    {
    }

    public final void release(Graphics graphics)
    {
    }
}
