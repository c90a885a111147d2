/*
 * Camera stand-in (a device, not MIDlet code): the VideoControl of CameraPlayer.
 * - Preview: USE_DIRECT_VIDEO on a Canvas only. It draws nothing itself: it repaints the Canvas when the
 *   preview is shown, hidden, started or stopped, and the MIDlet's own paint draws its display area.
 *   Full-screen preview is refused (MediaException), so the MIDlet places a source-sized area.
 *   The source (viewfinder) size is the image size halved until it fits in 160x160.
 * - Snapshot: the image file named by system property renlerex.camera.image (default stubs/camera.png in
 *   the working directory; if that is missing and the property is unset, the class-path resource
 *   /stubs/camera.png). The file's own bytes are returned when the encoding (null = png) and the
 *   width/height asked for match the file; otherwise it is scaled and re-encoded with javax.imageio
 *   (any format ImageIO writes: png, jpeg, gif, bmp ...). An unknown encoding gives a MediaException.
 */
package stubs;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

public final class CameraVideoControl implements VideoControl {

    public static final String IMAGE_PROPERTY = "renlerex.camera.image";

    public static final String DEFAULT_IMAGE = "stubs/camera.png";

    private static final String IMAGE_RESOURCE = "/stubs/camera.png";

    private static final int MAX_VIEWFINDER = 160;

    private static final int MAX_SNAPSHOT = 4096;

    private final CameraPlayer player;

    private Canvas canvas;

    private boolean visible;

    private int sourceWidth;

    private int sourceHeight;

    private int displayX;

    private int displayY;

    private int displayWidth;

    private int displayHeight;

    CameraVideoControl(CameraPlayer player) {
        this.player = player;
    }

    /** Called by CameraPlayer.realize(): checks the image and sets the viewfinder size. */
    void open() throws MediaException {
        BufferedImage image = decode(readImageFile());
        int w = image.getWidth();
        int h = image.getHeight();
        while ((w > MAX_VIEWFINDER || h > MAX_VIEWFINDER) && w > 1 && h > 1) {
            w /= 2;
            h /= 2;
        }
        sourceWidth = w;
        sourceHeight = h;
    }

    /**
     * VideoControl also defines USE_GUI_PRIMITIVE, under which a device returns an Item for the
     * MIDlet to show. Here that mode ends in IllegalArgumentException.
     */
    public synchronized Object initDisplayMode(int mode, Object arg) {
        if (canvas != null) {
            throw new IllegalStateException("display mode already set");
        }
        if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
            throw new IllegalArgumentException("the camera stand-in supports only USE_DIRECT_VIDEO on a Canvas");
        }
        canvas = (Canvas) arg;
        displayX = 0;
        displayY = 0;
        displayWidth = sourceWidth;
        displayHeight = sourceHeight;
        return null;
    }

    public synchronized void setDisplayLocation(int x, int y) {
        checkDisplayMode();
        displayX = x;
        displayY = y;
        repaint();
    }

    public synchronized void setDisplaySize(int width, int height) throws MediaException {
        checkDisplayMode();
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException("display size " + width + "x" + height);
        }
        displayWidth = width;
        displayHeight = height;
        repaint();
    }

    public synchronized void setDisplayFullScreen(boolean fullScreenMode) throws MediaException {
        checkDisplayMode();
        if (fullScreenMode) {
            throw new MediaException("the camera stand-in has no full-screen preview");
        }
    }

    public synchronized void setVisible(boolean visible) {
        checkDisplayMode();
        this.visible = visible;
        repaint();
    }

    public int getSourceWidth() {
        player.checkNotClosed();
        return sourceWidth;
    }

    public int getSourceHeight() {
        player.checkNotClosed();
        return sourceHeight;
    }

    public synchronized int getDisplayWidth() {
        checkDisplayMode();
        return displayWidth;
    }

    public synchronized int getDisplayHeight() {
        checkDisplayMode();
        return displayHeight;
    }

    /**
     * No permission check is made, so this never throws SecurityException. On a device,
     * getSnapshot throws one when the MIDlet is not allowed to take snapshots.
     */
    public byte[] getSnapshot(String imageType) throws MediaException {
        synchronized (this) {
            checkDisplayMode();
        }
        String format = "png";
        int width = -1;
        int height = -1;
        if (imageType != null) {
            format = null;
            String rest = imageType;
            while (rest.length() > 0) {
                int amp = rest.indexOf('&');
                String param = amp < 0 ? rest : rest.substring(0, amp);
                rest = amp < 0 ? "" : rest.substring(amp + 1);
                int eq = param.indexOf('=');
                String key = eq < 0 ? param : param.substring(0, eq);
                String value = eq < 0 ? "" : param.substring(eq + 1);
                if (key.equals("encoding")) {
                    format = value.toLowerCase();
                } else if (key.equals("width")) {
                    width = parseSize(value, imageType);
                } else if (key.equals("height")) {
                    height = parseSize(value, imageType);
                }
                // other parameters (quality ...) are ignored
            }
            if (format == null || format.length() == 0) {
                throw new MediaException("no encoding in image type \"" + imageType + "\"");
            }
            if (format.startsWith("image/")) {
                format = format.substring(6);
            }
            if (format.equals("jpg")) {
                format = "jpeg";
            }
        }

        byte[] file = readImageFile();
        BufferedImage image = decode(file);
        int w = image.getWidth();
        int h = image.getHeight();
        if (width > 0 && height < 0) {
            height = Math.max(1, width * h / w);
        } else if (height > 0 && width < 0) {
            width = Math.max(1, height * w / h);
        } else if (width < 0) {
            width = w;
            height = h;
        }
        if (format.equals(formatOf(file)) && width == w && height == h) {
            return file;
        }

        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(out, format, bytes)) {
                throw new MediaException("unsupported snapshot encoding \"" + format + "\"");
            }
        } catch (IOException e) {
            throw new MediaException("cannot encode snapshot as " + format + ": " + e);
        }
        return bytes.toByteArray();
    }

    void repaint() {
        Canvas c;
        synchronized (this) {
            c = canvas;
        }
        if (c != null) {
            c.repaint();
        }
    }

    private void checkDisplayMode() {
        player.checkNotClosed();
        if (canvas == null) {
            throw new IllegalStateException("initDisplayMode not called");
        }
    }

    private static int parseSize(String value, String imageType) throws MediaException {
        try {
            int size = Integer.parseInt(value);
            if (size >= 1 && size <= MAX_SNAPSHOT) {
                return size;
            }
        } catch (NumberFormatException e) {
            // below
        }
        throw new MediaException("bad size \"" + value + "\" in image type \"" + imageType + "\"");
    }

    private static String formatOf(byte[] data) {
        if (data.length > 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "png";
        }
        if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return "jpeg";
        }
        if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            return "gif";
        }
        if (data.length > 2 && data[0] == 'B' && data[1] == 'M') {
            return "bmp";
        }
        return "";
    }

    private static BufferedImage decode(byte[] data) throws MediaException {
        BufferedImage image = null;
        try {
            image = ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            // below
        }
        if (image == null) {
            throw new MediaException("camera image is not a readable image");
        }
        return image;
    }

    private static byte[] readImageFile() throws MediaException {
        String path = System.getProperty(IMAGE_PROPERTY);
        File file = new File(path != null ? path : DEFAULT_IMAGE);
        InputStream in = null;
        try {
            if (file.isFile()) {
                in = new FileInputStream(file);
            } else if (path == null) {
                in = CameraVideoControl.class.getResourceAsStream(IMAGE_RESOURCE);
            }
            if (in == null) {
                throw new MediaException("camera image not found: " + file.getAbsolutePath());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new MediaException("cannot read camera image " + file.getAbsolutePath() + ": " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
