/*
 * Plays short MIDI clips through the media Player. One global switch turns sound on or off, and at
 * most one clip is tracked as playing: each play stops the tracked clip first, and changing the
 * switch stops it too.
 */
import com.siemens.mp.media.Manager;
import com.siemens.mp.media.Player;

public final class SoundClip {

    private static boolean enabled = true;
    private Player player = null;
    private static SoundClip current = null;

    public static boolean isSoundOn() {
        return enabled;
    }

    public static void setSoundOn(boolean b) {
        stopCurrent();
        enabled = b;
    }

    public static final void toggleSound() {
        stopCurrent();
        enabled = !enabled;
    }

    public SoundClip() {
    }

    /**
     * Any failure while creating or preparing the player is swallowed. If createPlayer fails,
     * player stays null and play does nothing.
     */
    public SoundClip(String file) {
        try {
            player = Manager.createPlayer(file);
            player.realize();
            player.prefetch();
        } catch (Exception exception) {
        }
    }

    public static final void stopCurrent() {
        if (current != null) {
            current.stopPlayer();
            current = null;
        }
    }

    public void stopPlayer() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Calls are ignored while sound is off, and current is set only after start succeeds.
     */
    public final void play() {
        if (!enabled) {
            return;
        }
        if (player == null) {
            return;
        }
        stopCurrent();
        Thread.yield();
        try {
            player.start();
            current = this;
        } catch (Exception exception) {
        }
    }
}
