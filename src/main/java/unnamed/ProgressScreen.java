/*
 * A progress canvas that shows the application logo and a localized cancel label, and starts at
 * one percent.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

/**
 * A cancellable progress screen showing the application logo.
 */
public final class ProgressScreen extends ProgressCanvas {

    public ProgressScreen(final RenlerexApp renlerexApp, String title) {
        super(title,
            renlerexApp.getAppMessages().getMessage("cancel.label"),
            "/renlerex-ebay-logo.png",
            false);
        setPercent(1);
    }
}
