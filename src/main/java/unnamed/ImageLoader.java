package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Helper class to handle all loading of image resources into an application.
 */
public final class ImageLoader {
    /**
     * Reads in the image bytes from the input stream <code>is</code> provided.
     * Read in bytes read by the stream must constitute a well-formed
     * image file of valid type.
     * @param is An input stream from which to read an image.  Closes
     * this stream once it has been read.
     * @return The loaded image instance decoded from input stream bytes.
     * @throws IOException if there is a problem reading from this
     * stream.
     */
    public static Image readImage(InputStream is) throws IOException {
        // A null stream gives null data. A null or empty stream therefore returns null instead of
        // throwing.
        byte[] data = readBytes(is);
        // using the raw data from the file
        Image raw = null;
        if ( (data != null) && (data.length != 0) ) {
            // Bytes that cannot be decoded throw IllegalArgumentException to the caller.
            raw = Image.createImage(data, 0, data.length);
        }
        return raw;
    }

    /**
     * Read all available bytes from the stream.
     * @param is The IputStream from which to read.
     * @return All the remaining bytes from the stream.
     * @throws IOException if there is a problem reading from this
     * stream.
     */
    private static byte[] readBytes(InputStream is) throws IOException {
        // A null stream returns null, not an empty array.
        if(is == null) {
            return null;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int read = 0;
        try {
            while ((read = is.read(buff)) != -1) {
                os.write(buff, 0, read);
            }
        } finally {
            // The stream is closed even when a read throws, so callers must not use it again.
            is.close();
        }
        return os.toByteArray();
    }

    /**
     * Loads in an image from raw data and returns the image instance.
     * @param rawData The raw bytes from a (*.png, *.jpg, *.gif) image.
     * @return javax.microedition.lcdui.Image instance initialized by the
     * raw data provided.
     */
    public static Image decodeImage(byte[] rawData) {
        // using the raw data from the file
        Image raw = null;
        // Null or empty input returns null without attempting a decode.
        if ((rawData == null) || (rawData.length == 0)) {
            return raw;
        }
        try {
            raw = Image.createImage(rawData, 0, rawData.length);
        } catch (IllegalArgumentException iae) {
            // This keeps the same exception type, so callers catching IllegalArgumentException
            // still see it, now with the byte count added.
            throw new IllegalArgumentException(
                    "Raw image data (" + rawData.length
                            + " bytes) invalid or could not be decoded.");
        } catch (Throwable t) {
            // Catching Throwable also turns Errors such as OutOfMemoryError into a
            // RuntimeException, so callers that only catch Exception still handle them.
            throw new RuntimeException(
                    "Unable to create image from raw ("
                            + rawData.length
                            + " bytes): "
                            + t.toString());
        }

        // The result is at most 64 px wide. The full-size decoded image is not returned.
        return createThumbnail(raw);
    }

    /**
     * Creates a thumbnail from a raw image.  If <code>image</code> is less
     * than or equal to the thumbnail width (64px), then
     * the <code>image</code> instance is returned.
     * @param image An image instance to create a thumbnail from. 
     * @return The created thumbnail (or the raw image if raw is less than or
     * equal to the THUMBNAIL_WIDTH default size (64px).
     */
    public static Image createThumbnail(Image image) {
        // Images 64 px wide or narrower are returned as the same instance, not copied.
        if ((image == null) || (image.getWidth() <= /*THUMBNAIL_WIDTH*/64)) {
            return image;
        }
        
        // The height keeps the aspect ratio with truncating division: a 200x150 image gives
        // 150*64/200 = 48, so the thumbnail is 64x48.
        int thumbWidth = /*THUMBNAIL_WIDTH*/64;
        
        // build thumbnail
        int dstHeight = image.getHeight() * thumbWidth / image.getWidth();
        int dstWidth = thumbWidth;
        Image thumb = null;
        try {
            // A very wide image can give a height of 0 (200x2 gives 2*64/200 = 0). createImage
            // rejects that, and it surfaces as the RuntimeException below.
            thumb = Image.createImage(dstWidth, dstHeight);
        } catch (Throwable t) {
            throw new RuntimeException("Unable to create thumb ("
                        + dstWidth
                        + "x"
                        + dstHeight
                        + "): "
                        + t.toString());
        }
        Graphics g = thumb.getGraphics();
        
        // setup clip rectangles
        for (int y = 0; y < dstHeight; y++) {
            for (int x = 0; x < dstWidth; x++) {
                // Each pixel is clipped to 1x1 and the whole source is drawn offset so that source
                // pixel (dx, dy) lands at (x, y). For x = 10 with width 200, dx = 31 and the image
                // is drawn at -21. A 64x48 thumbnail costs 3072 draws.
                g.setClip(x, y, 1, 1);
                int dx = x * image.getWidth() / dstWidth;
                int dy = y * image.getHeight() / dstHeight;
                try {
                    g.drawImage(image, x - dx, y - dy, Graphics.LEFT | Graphics.TOP);
                } catch (Throwable t) {
                    throw new RuntimeException("Unable to write clip at ("
                            + (x - dx)
                            + ", "
                            + (y - dy)
                            + "): "
                            + t.toString());
                }
            }
        }
        // immutable image
        Image immThumb = null;
        try {
            // This makes an immutable copy of the mutable drawing target.
            immThumb = Image.createImage(thumb);
        } catch (Throwable t) {
            throw new RuntimeException("Unable to immutable thumb: " + t.toString());
        }
        return immThumb;
    }

    /**
     * Cannot create instances of this utility class.
     */
    private ImageLoader() {
        //
    }
}
