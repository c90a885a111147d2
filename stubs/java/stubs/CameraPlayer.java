/*
 * Camera stand-in (a device, not MIDlet code): the JSR-135 Player that
 * javax.microedition.media.Manager.createPlayer("capture://video") returns in MicroEmulator.
 * Its one control is a CameraVideoControl ("VideoControl"), whose snapshots are read from an image file.
 * Methods the MIDlet never calls are kept trivial; no PlayerListener events are sent.
 */
package stubs;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.microemu.MIDletBridge;

public final class CameraPlayer implements Player {

    public static final String LOCATOR = "capture://video";

    private final CameraVideoControl video = new CameraVideoControl(this);

    private volatile int state = UNREALIZED; // read without the lock, so CameraVideoControl never waits for it

    /** "capture://video", optionally with "?params". */
    public static boolean isCameraLocator(String locator) {
        return locator != null && (locator.equals(LOCATOR) || locator.startsWith(LOCATOR + "?"));
    }

    public synchronized void realize() throws MediaException {
        checkNotClosed();
        if (state == UNREALIZED) {
            video.open();
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        state = STARTED;
        video.repaint();
    }

    public synchronized void stop() throws MediaException {
        checkNotClosed();
        if (state == STARTED) {
            state = PREFETCHED;
            video.repaint();
        }
    }

    public synchronized void deallocate() {
        checkNotClosed();
        if (state == PREFETCHED || state == STARTED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state != CLOSED) {
            state = CLOSED;
            video.repaint();
            MIDletBridge.removeMediaPlayer(this);
        }
    }

    public int getState() {
        return state;
    }

    public Control getControl(String controlType) {
        if (controlType == null) {
            throw new IllegalArgumentException("null control type");
        }
        checkRealized();
        if (controlType.equals("VideoControl") || controlType.equals("javax.microedition.media.control.VideoControl")
                || controlType.equals("GUIControl") || controlType.equals("javax.microedition.media.control.GUIControl")) {
            return video;
        }
        return null;
    }

    public Control[] getControls() {
        checkRealized();
        return new Control[] { video };
    }

    // a live camera: no media time, duration, looping or seeking

    public long setMediaTime(long now) throws MediaException {
        checkRealized();
        throw new MediaException("the camera cannot seek");
    }

    public long getMediaTime() {
        checkNotClosed();
        return TIME_UNKNOWN;
    }

    public long getDuration() {
        checkNotClosed();
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        checkRealized();
        return "video/x-camera";
    }

    /**
     * The count is ignored and not checked. A JSR-135 Player throws IllegalArgumentException for a
     * count of 0 and IllegalStateException while it is STARTED.
     */
    public void setLoopCount(int count) {
        checkNotClosed();
    }

    public void addPlayerListener(PlayerListener listener) {
        checkNotClosed();
    }

    public void removePlayerListener(PlayerListener listener) {
        checkNotClosed();
    }

    void checkNotClosed() {
        if (state == CLOSED) {
            throw new IllegalStateException("player is closed");
        }
    }

    private void checkRealized() {
        checkNotClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("player is not realized");
        }
    }
}
