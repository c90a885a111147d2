package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A POJO to hold data for a single photo.
 */
public final class PhotoRecord {
    /**
     * The file suffix without its dot, for example "jpg".
     */
    public String extension;
    /**
     * The complete original file bytes.
     */
    public byte[] data;
    /**
     * This is null when neither the photo nor the placeholder could be read.
     */
    public Image thumbnail;
}
