/*
 * Wraps one looping MIDI track that is loaded from a resource. The static isPlaying and enabled
 * flags are shared by all instances, while trackId records which track this object holds.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer {
    private VolumeControl volume;
    /**
     * Static, so shared by every instance. playMusic sets it even when start fails.
     */
    public static boolean isPlaying = false;
    public static boolean enabled = true;
    public Player player;
    public byte trackId = -1;//音乐编号默认-1

    // 构造器
    public MidiPlayer(int id, String res) {
        // If either exception is caught, the constructor ends early and leaves player or volume
        // unset, and no error is reported.
        trackId = (byte) id;
        try {
            InputStream is = getClass().getResourceAsStream(res);
            player = Manager.createPlayer(is, "audio/midi");
            player.realize();
            volume = (VolumeControl) player.getControl("VolumeControl");
            volume.setLevel(99);
        } catch (MediaException e) {
            return;
        } catch (IOException e) {
        }
    }


    public void playMusic() {
        isPlaying = true;
        try {
            // A loop count of -1 makes the track repeat until stop is called.
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Closes the player and clears it, so this object cannot play again. A later playMusic call
     * throws inside its try and returns without making a sound.
     */
    public void stop() {
        isPlaying = false;
        trackId = -1;
        try {
            player.stop();
            player.close();
            player = null;
            volume = null;
            System.gc();
        } catch (Exception e) {
        }
    }
}
