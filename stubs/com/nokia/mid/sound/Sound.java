/*
 * Stand-in for the Nokia UI API's Sound, a device that only Nokia phones have and no registry
 * serves. It plays nothing: play and stop only keep its state.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;

    private boolean playing;

    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
