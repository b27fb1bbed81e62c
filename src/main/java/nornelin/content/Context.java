/*
 * Interface handing out a content resolver, an audio manager, OS attribute pairs, and battery
 * level and charging state as strings.
 */
package nornelin.content;

import nornelin.media.AudioManager;

import java.util.Map;

public interface Context {
    public ContentResolver getContentResolver();
    public AudioManager getAudioManager();
    public Map<String, String> getAttributesForOS();
    public String getBatteryLevel();
    public String getBatteryChargingState();
}
