package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The icons of the listing statuses, read once from the jar.
 */
public final class StatusIcons {

    private static final Hashtable icons = new Hashtable();

    /**
     * Returns the icon of the given status: the image resource
     * "/status-&lt;code&gt;.png".
     * @param status The listing status (may be null).
     * @return The icon, or null for a null status or a missing resource.
     */
    public static Image getIcon(ListingStatus status) {
        if (status == null) {
            return null;
        }
        String path = "/status-" + status.code + ".png";
        Image icon = (Image) icons.get(path);
        if (icon == null) {
            try {
                icon = ImageLoader.readImage(StatusIcons.class.getResourceAsStream(path));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (icon != null) {
                icons.put(path, icon);
            }
        }
        return icon;
    }
}
