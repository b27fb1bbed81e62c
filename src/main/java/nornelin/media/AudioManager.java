/*
 * Interface for reading and setting volume per stream type, with int constants for the music
 * stream and a show-UI flag.
 */
package nornelin.media;

public interface AudioManager {
    /**
     * Stream type value for the three volume methods.
     */
    int STREAM_MUSIC = 2;
    int getStreamVolume(int streamType);
    int getStreamMaxVolume(int streamType);
    int FLAG_SHOW_UI = 1;
    void setStreamVolume(int streamType, int index, int flags);

    /**
     * Derived from the class name: nornelin.media.AudioManager.AUDIO_BECOMING_NOISY.
     */
    static String ACTION_AUDIO_BECOMING_NOISY = String.format("%s.AUDIO_BECOMING_NOISY", AudioManager.class.getName());
}
