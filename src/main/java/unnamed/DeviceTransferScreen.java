/*
 * Builds the device transfer animation by handing AnimatedImageCanvas fixed image paths from the
 * jar.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

/**
 * Graphic view displaying an animation of the device transferring data.
 */
public final class DeviceTransferScreen extends AnimatedImageCanvas {
    /**
     * Constructor for this class.
     */
    public DeviceTransferScreen(RenlerexApp app, String title) {
        // The cancel label comes from the app's message bundle, the three path arrays share the
        // same first frame, and two arguments are passed as null.
        super(title,
              app.getAppMessages().getMessage("cancel.label"),
              new String[]{
                  "/device-send-receive-0.png",  "/device-send.png"
              },
              new String[]{
                  "/device-send-receive-0.png", "/device-receive.png"
              },
              null,
              null,
              new String[]{
                  "/device-send-receive-0.png"
              });
    }
}
