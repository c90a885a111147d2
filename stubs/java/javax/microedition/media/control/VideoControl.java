/*
 * Device stand-in (not MIDlet code): JSR-135 javax.microedition.media.control.VideoControl,
 * which MicroEmulator 2.0.4 lacks. Only the members unnamed.CapturePhotoCanvas calls.
 * On the MIDlet's compile class path and on the emulator's run-time class path; never in the MIDlet jar.
 * Implemented by stubs.CameraVideoControl.
 */
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

public interface VideoControl extends GUIControl {

    int USE_DIRECT_VIDEO = 1;

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    void setVisible(boolean visible);

    int getSourceWidth();

    int getSourceHeight();

    int getDisplayWidth();

    /**
     * Unlike JSR-135, there is no getDisplayX or getDisplayY here.
     */
    int getDisplayHeight();

    byte[] getSnapshot(String imageType) throws MediaException;
}
