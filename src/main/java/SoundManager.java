/*
 * Holds the game's five tone sounds as static Nokia Sound objects built from byte tables, along
 * with the player's sound settings. setEnabled stores the settings, and loadSounds must run before
 * playSound or stopSounds touch a Sound. playSound stops the sound recorded in currentChannel and
 * plays the requested one once if its setting allows, while stopSounds only stops. An exception
 * inside playSound sets unsupported, after which both methods return at once.
 */
import com.nokia.mid.sound.Sound;

/**
 * Plays one sound at a time; currentChannel records the last request so the next call can stop it.
 * Channel 1 is runSound, 3 slideSound, 4 crashSound, 5 jumpSound and 0 fallSound.
 */
public class SoundManager {
    static final int CHANNEL_FALL = 0;
    static final int CHANNEL_RUN = 1;
    /**
     * No Sound belongs to this channel, so requesting it stops the current sound, records 2 and
     * plays nothing.
     */
    static final int CHANNEL_TWO = 2;
    static final int CHANNEL_SLIDE = 3;
    static final int CHANNEL_CRASH = 4;
    static final int CHANNEL_JUMP = 5;

    static Sound fallSound;
    static Sound runSound;
    static Sound slideSound;
    static Sound crashSound;
    static Sound jumpSound;
    /**
     * -1 matches no channel, so the first playSound has nothing to stop.
     */
    static int currentChannel = -1;
    static boolean sfxEnabled;
    static boolean musicEnabled;
    static boolean vibrate;
    /**
     * Once set to true it stays true for the rest of the run, because nothing here clears it.
     */
    static boolean unsupported = false;
    static final String AUDIO_UNSUPPORTED_MESSAGE = "Questo emulatore non supporta l'audio.";

    /**
     * Tone sequences handed to the Sound constructor with FORMAT_TONE in loadSounds.
     */
    static final byte[] runSoundData = {2, 74, 58, 64, 4, 0, 97, 28, 82, -92, 24, 90, -92, 24, 94, 4, 24, 82, -92, 32, 90, -92, 32, 94, -92, 32, 82, -86, 41, 4, -105, -87, 106, -108, -127, 8, 23, -127, 6, 20, -87, 8, 22, -87, 8, 23, -87, 8, 16, -95, 74, -88, -92, 18, 94, -91, -86, 82, 4, 24, 66, -120, 55, 84, -109, -86, 13, -43, 37, 32, 81, -128, 0};
    static final byte[] jumpSoundData = {2, 74, 58, 64, 4, 0, 15, 28, -126, -107, 45, 83, 21, 51, 83, 117, 0};
    static final byte[] slideSoundData = {2, 74, 58, 64, 4, 1, -91, 28, 82, -92, 24, 90, -92, 24, 94, 4, 24, 82, -92, 32, 90, -92, 32, 94, -92, 32, 82, -91, 42, 65, -123, -86, 65, -123, -32, 65, -123, 42, 66, 5, -86, 66, 5, -22, 66, 5, 42, -94, -112, 73, 122, -106, -87, 72, 16, -127, 120, 16, 97, 74, -112, -127, 106, -112, -127, 122, -112, -127, 74, -108, -87, 8, 23, -127, 106, -112, -127, -104, 23, -127, 6, 20, -87, 8, 22, -87, 8, 23, -87, 8, 20, -86, -118, 65, 37, -22, 90, -91, 32, 66, 5, -32, 65, -123, 42, 66, 5, -86, 66, 5, -22, 66, 5, 42, -94, -112, 73, 122, -106, -87, 72, 16, 97, 10, 32, -35, 82, 78, -88, 55, 84, -108, -127, 72, 16, -127, 106, -112, -127, 122, -88, -92, 18, 94, -91, -86, 82, 4, 32, 94, 4, 24, 82, -92, 32, 90, -92, 32, 94, -92, 32, 82, -86, 41, 4, -105, -87, 106, -108, -127, 6, 16, -94, 13, -43, 36, -22, -125, 117, 73, 72, 20, -127, 104, 23, -127, -120, 25, -126, -118, -63, 39, 32, 98, -91, -22, -94, -80, 73, -56, 24, -87, 122, -107, -127, 6, 16, -94, 14, 85, 37, 42, -125, -107, 73, 88, 21, -126, -118, -63, 39, 32, 98, -91, -22, -94, -80, 73, -56, 24, -87, 122, -107, -127, 6, 16, -94, 14, 85, 37, 42, -125, -107, 73, 88, 21, -126, -118, 65, 37, -22, 90, -91, 32, 65, -120, 55, 84, -109, -86, 13, -43, 37, 32, 82, 10, 41, 4, -105, -87, 106, -108, -127, 120, 20, -87, 42, -96, -36, 13, -44, -67, 74, 48, 0};
    static final byte[] crashSoundData = {2, 74, 58, 64, 4, 0, 27, 28, 73, -124, 24, 73, -120, 54, -62, 12, 73, 70, 18, 65, 8, 32, -37, 64, 0};
    static final byte[] fallSoundData = {2, 74, 58, 64, 4, 0, 13, 28, 106, 5, 96, -125, 112, 53, 0, 0};

    /**
     * Left at 0, every test of it in this class and the game classes returns early at that point.
     */
    public static int flag = 0;

    /**
     * The flags are read on every playSound, so a change applies from the next request.
     */
    static void setEnabled(boolean sfx, boolean music, boolean vibration) {
        sfxEnabled = sfx;
        musicEnabled = music;
        vibrate = vibration;
    }

    static void loadSounds() {
        // Must run before any playSound reaches a Sound, because until then these fields are null.
        runSound = new Sound(runSoundData, Sound.FORMAT_TONE);
        jumpSound = new Sound(jumpSoundData, Sound.FORMAT_TONE);
        slideSound = new Sound(slideSoundData, Sound.FORMAT_TONE);
        crashSound = new Sound(crashSoundData, Sound.FORMAT_TONE);
        fallSound = new Sound(fallSoundData, Sound.FORMAT_TONE);
    }

    static void playSound(int channel) {
        if (unsupported)
            return;
        // Stops the previous sound before starting the new one, so only one tone plays at a time,
        // even when the same channel is requested again.
        try {
            // Stop whatever is playing on the current channel
            if (currentChannel == CHANNEL_RUN) {
                runSound.stop();
            }
            if (currentChannel == CHANNEL_JUMP) {
                jumpSound.stop();
            }
            if (currentChannel == CHANNEL_SLIDE) {
                slideSound.stop();
            }
            if (currentChannel == CHANNEL_CRASH) {
                crashSound.stop();
            }
            if (currentChannel == CHANNEL_FALL) {
                fallSound.stop();
            }

            // The channel is recorded even when its setting is off, so the next call still stops
            // it.
            currentChannel = channel;

            // Run and slide follow musicEnabled; jump, crash and fall follow sfxEnabled. Only one
            // branch can match, so returning after it changes nothing.
            if (currentChannel == CHANNEL_RUN && musicEnabled) {
                // play(1) plays the tune once rather than looping.
                runSound.play(1);
                if (flag == 0) 
                    return;
            }
            if (currentChannel == CHANNEL_JUMP && sfxEnabled) {
                jumpSound.play(1);
                if (flag == 0) 
                    return;
            }
            if (currentChannel == CHANNEL_SLIDE && musicEnabled) {
                slideSound.play(1);
                if (flag == 0) 
                    return;
            }
            if (currentChannel == CHANNEL_CRASH && sfxEnabled) {
                crashSound.play(1);
                if (flag == 0) 
                    return;
            }
            if (currentChannel == CHANNEL_FALL && sfxEnabled) {
                fallSound.play(1);
            }
        } catch (Exception e) {
            // Any failure, including a Sound field that is still null, prints the message and
            // disables audio for every later call.
            System.out.println(AUDIO_UNSUPPORTED_MESSAGE);
            unsupported = true;
        }
    }

    /**
     * Uses the same currentChannel without clearing it, so a later playSound stops that sound
     * again. Exceptions here are ignored and leave unsupported unchanged.
     */
    static void stopSounds() {
        if (unsupported)
            return;
        try {
            if (currentChannel == CHANNEL_RUN) {
                runSound.stop();
                if (flag == 0) 
                    return;
            }
            if (currentChannel == CHANNEL_JUMP) {
                jumpSound.stop();
                if (flag == 0) 
                    return;
            }
            if (currentChannel == CHANNEL_SLIDE) {
                slideSound.stop();
                if (flag == 0) 
                    return;
            }
            if (currentChannel == CHANNEL_CRASH) {
                crashSound.stop();
                if (flag == 0) 
                    return;
            }
            if (currentChannel == CHANNEL_FALL) {
                fallSound.stop();
            }
        } catch (Exception e) {
        }
    }
}
