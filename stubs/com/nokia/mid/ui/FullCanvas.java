// Stand-in for the phone's own UI API (com.nokia.mid.ui), which no registry serves; only what the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas that takes the whole screen: getWidth() and getHeight() give all of it, and with no
 * commands the soft keys reach keyPressed.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
