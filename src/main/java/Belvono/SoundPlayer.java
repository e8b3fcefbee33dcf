/*
 * Wraps one MMAPI Player. load creates and realizes it from a resource stream, play sets the
 * volume and starts it, and stop stops, closes and drops it. load must succeed before play.
 */
package Belvono;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

    public Player player;

    public SoundPlayer(Nafahat app) {
    }

    // false when the resource is missing or the device refuses its type
    public final boolean load(String path, String type) {
        try {
            InputStream stream = getClass().getResourceAsStream(path);
            if (stream == null) {
                return false;
            }
            player = Manager.createPlayer(stream, type);
            player.realize();
            return true;
        } catch (Exception e) {
            System.out.println("SoundPlayer: " + e.getMessage());
            // Closes a player that was created but not realized, then drops it.
            if (player != null) {
                player.close();
            }
            player = null;
            return false;
        }
    }

    // plays at the volume set in the settings (0..10)
    public final void play() {
        try {
            VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
            if (volume != null) {
                // Scales the 0..10 setting to VolumeControl's 0..100 range; for example 7 becomes
                // 70.
                volume.setLevel(ScreenConstants.volumeLevel * 10);
            }
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stop() {
        if (player != null) {
            try {
                // The player is closed and cleared even if stopping fails.
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.close();
            player = null;
        }
    }
}
