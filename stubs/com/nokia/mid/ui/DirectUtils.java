/*
 * Stand-in for the Nokia UI API's DirectUtils, which only Nokia phones have and no registry
 * serves: it hands out the DirectGraphics stand-in for a MicroEmulator Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
