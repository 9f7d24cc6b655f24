// Stand-in for the phone's own sound API (com.nokia.mid.sound), which no registry serves; only what the game calls.
package com.nokia.mid.sound;

/**
 * Keeps its tune and whether it plays; this stand-in reports each play on the console instead of
 * sounding it.
 */
public class Sound {

    private final byte[] data;
    private int state = 1;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    /** 0 while playing, 1 when stopped. */
    public int getState() {
        return state;
    }

    public void play(int loops) {
        state = 0;
        System.out.println("Sound: playing " + data.length + " bytes, loops " + loops);
    }

    public void stop() {
        state = 1;
    }
}
