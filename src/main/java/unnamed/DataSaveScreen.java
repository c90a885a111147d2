package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

/**
 * Displays a data-saving animation to the user, with a cancel option.
 */
public final class DataSaveScreen extends AnimatedImageCanvas {

    public DataSaveScreen(RenlerexApp app, String title) {
        
        // Title, cancel label, four looping frames, and a single idle image. The null arguments
        // are passed as they stand.
        super(title, 
                app.getAppMessages().getValue("cancel.label"),
                new String[] { "/data-save-1.png", "/data-save-2.png",
                "/data-save-3.png", "/data-save-4.png"},
                null, null, null, new String[] { "/data-save-idle.png" });
    }
}
