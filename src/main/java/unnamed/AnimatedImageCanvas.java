package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A cancellable progress canvas which animates the frames of the task's phase.
 * <p>
 * The phase is the task's result code that ProgressTask passes to
 * {@link #setFrame(int)}: 0 shows the idle frames, 1-7 (sending) the send
 * frames, 8-13 (receiving) the receive frames, or the send frames when there
 * are none. One frame is shown per repaint. All frames must have the size of
 * the first idle frame.
 */
public class AnimatedImageCanvas extends ProgressCanvas {

    private final Image[] sendImages;

    private final Image[] receiveImages;

    private final Image[] idleImages;

    /**
     * Constructor for this class.
     * @param title Canvas title.
     * @param cancelTitle Cancel command label.
     * @param sendFrames Image resource names of the send frames.
     * @param receiveFrames Image resource names of the receive frames (may be null).
     * @param frames3 Not used (no phase shows it; ProgressCanvas turns the final codes into 0).
     * @param frames4 Not used (as frames3).
     * @param idleFrames Image resource names of the idle frames.
     */
    public AnimatedImageCanvas(String title, String cancelTitle, String[] sendFrames,
            String[] receiveFrames, String[] frames3, String[] frames4, String[] idleFrames) {
        super(title, cancelTitle, idleFrames[0], true);
        sendImages = loadImages(sendFrames);
        receiveImages = receiveFrames != null ? loadImages(receiveFrames) : sendImages;
        idleImages = loadImages(idleFrames);
    }

    /**
     * Loads the images of the given resource names.
     */
    private static Image[] loadImages(String[] resources) {
        Image[] images = new Image[resources.length];
        try {
            for (int i = 0; i < resources.length; i++) {
                images[i] = Image.createImage(resources[i]);
            }
        } catch (IOException e) {
            throw new RuntimeException("Unable to load image resource: " + e.toString());
        }
        return images;
    }

    /**
     * Shows the next frame of the phase, then renders the progressbar.
     * 
     * @param g Graphics.
     */
    public void paint(Graphics g) {
        Image[] images = frame == 0 ? idleImages : frame < 8 ? sendImages : receiveImages;
        image = images[tick % images.length];
        super.paint(g);
    }
}
