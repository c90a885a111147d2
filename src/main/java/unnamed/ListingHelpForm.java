/*
 * Builds a help screen that explains each listing status icon: a heading, then one icon and
 * explanation pair per status, with all text taken from the app's message table. The constructor
 * gives the parent form an OK label and a pending action for the url, stores the app, and fills
 * the form once.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

/**
 * Displays a list of listing status icons and their meanings.
 */
public final class ListingHelpForm extends HelpForm {

    private RenlerexApp app;

    public ListingHelpForm(RenlerexApp app, String url) {
        super(app.appMessages.getString("ok.label"), new PendingAction(
                app, url));
        this.app = app;

        app.createLogger("com.renlerex.ebay.j2me.ListingHelp");

        // buildHelp reads this.app, so it must run after the field is assigned.
        buildHelp();
    }

    private void buildHelp() {
        setTitle(app.appMessages.getString("listingHelp.title.label"));

        int width = getWidth();

        append(new StringItem(app.appMessages
                .getString("listingHelp.heading.label"), app.appMessages
                .getString("listingHelp.heading")));
        // Every spacer spans the form width; this one is 24 tall to set the heading apart, while
        // the spacers between the pairs below are 12 tall.
        append(new Spacer(width, 24));

        // Each status gets an image whose alternate text comes from listing.N, then its
        // explanation from listingHelp.N and a spacer. The N suffixes used are 0, 1, 3, 4 and 5,
        // each paired with the status passed to StatusIcons.getIcon.
        append(new ImageItem("", 
                StatusIcons.getIcon(ListingStatus.NOT_SUBMITTED),
                Item.LAYOUT_SHRINK, app.appMessages
                .getString("listing.0"), Item.PLAIN));
        append(new StringItem("", app.appMessages.getString("listingHelp.0")));
        append(new Spacer(width, 12));

        append(new ImageItem("",
                StatusIcons.getIcon(ListingStatus.NOT_SUBMITTED_BY_ACCEPT),
                Item.LAYOUT_SHRINK, app.appMessages
                .getString("listing.1"), Item.PLAIN));
        append(new StringItem("", app.appMessages.getString("listingHelp.1")));
        append(new Spacer(width, 12));

        append(new ImageItem("",
                StatusIcons.getIcon(ListingStatus.SUBMITTED_ACCEPTED),
                Item.LAYOUT_SHRINK, app.appMessages
                .getString("listing.3"), Item.PLAIN));
        append(new StringItem("", app.appMessages.getString("listingHelp.3")));
        append(new Spacer(width, 12));

        append(new ImageItem("",
                StatusIcons.getIcon(ListingStatus.SUBMITTED_REJECTED),
                Item.LAYOUT_SHRINK, app.appMessages
                .getString("listing.4"), Item.PLAIN));
        append(new StringItem("", app.appMessages.getString("listingHelp.4")));
        append(new Spacer(width, 12));

        append(new ImageItem("",
                StatusIcons.getIcon(ListingStatus.CANCELLED),
                Item.LAYOUT_SHRINK, app.appMessages
                .getString("listing.5"), Item.PLAIN));
        append(new StringItem("", app.appMessages.getString("listingHelp.5")));
        append(new Spacer(width, 12));
    }

}
