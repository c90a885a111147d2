package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * A caching loader for Image resources embedded in the midlet jar archive.
 */
public final class ImageCache {
    /**
     * This is created lazily by initInstance and never replaced afterwards.
     */
    private static ImageCache instance;

    /**
     * Keyed by resource path. Missing resources are never stored, so each request for one tries to
     * load it again and returns null.
     */
    private Hashtable images = new Hashtable();
    
    /**
     * Returns an image resource from a file within the jar archive.
     * @param instanceClass The class instance used to load the resource;
     * typically, this value is the class in which the call occurs.
     * @param imgUrl The url (path) to the image resource.
     * @return the Image resource at the url provided, or null.
     */
    public static Image getImage(Class instanceClass, String imgUrl) {
        return getInstance().fetchImage(instanceClass, imgUrl);
    }

    /**
     * Default no-arg constructor.
     */
    private ImageCache() {
        //
    }

    /**
     * Returns the Image resource within the cache by the <code>imgUrl</code> key, or
     * loads in the Image resource if it does not exist and returns that.
     * @param instanceClass The class instance used to load the resource;
     * typically, this value is the class in which the call occurs.
     * @param imgUrl The url (path) to the image resource.
     * @return the Image resource at the url provided, or null if the resource
     * does not exist.
     */
    private Image fetchImage(Class instanceClass, String imgUrl) {
        // This check takes no lock. loadImage repeats it under the lock before doing any work.
        if (!this.images.containsKey(imgUrl)) {
            // lazy load images
            this.loadImage(instanceClass, imgUrl);
        }
        return (Image)this.images.get(imgUrl);
    }

    /**
     * Loads in an image resource at the <code>imgUrl</code> path provided.  Loads
     * only one image at a time.
     * @param instanceClass The class instance used to load the resource;
     * typically, this value is the class in which the call occurs.
     * @param imgUrl The url (path) to the image resource.
     */
    private synchronized void loadImage(Class instanceClass, String imgUrl) {
        // Repeated under the lock so that concurrent first requests for the same path decode the
        // image only once.
        if (this.images.containsKey(imgUrl)) {
            // some other thread loaded the image
            return;
        }
        InputStream imageis = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            imageis = instanceClass.getResourceAsStream(imgUrl);
            if (imageis == null) {
                // Nothing is cached for a missing resource, and fetchImage returns null.
                return;
            }
            // The whole resource is copied into memory in 1 KB chunks, because createImage takes
            // one complete byte array.
            byte[] buff = new byte[1024];
            int read = 0;
            while ((read = imageis.read(buff)) != -1) {
                baos.write(buff, 0, read);
            }
            imageis.close();
            byte[] bytes = baos.toByteArray();
            // Only IOException is caught here. Undecodable bytes throw IllegalArgumentException
            // out through getImage, and nothing is cached.
            Image toCache = Image.createImage(bytes, 0, bytes.length);
            this.images.put(imgUrl, toCache);
        } catch (IOException ioe) {
            // should not get here ... but if so, return null
        }
    }

    /** Double-Check Idiom for lazy initialization */
    private static ImageCache getInstance() {
        // initInstance checks again under the class lock, so concurrent first calls create only
        // one instance.
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    /** Double-Check Idiom for lazy initialization */
    private static synchronized void initInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
    }
}
