/*
 * Checks that the listing help form, opened with Help from the listings screen and from one
 * listing's detail form, shows the five status icons in order with their meanings. It also checks
 * that OK returns to the screen Help was pressed on. One listing is submitted first so the list
 * has an entry to view.
 */
package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import unnamed.ItemListScreen;
import unnamed.ListingHelpForm;
import unnamed.ListingInfoForm;
import unnamed.ListingStatus;
import unnamed.StatusIcons;

public class ListingHelpTest extends PhoneTest {
    @Test
    public void helpInListingsAndDetailsShowsTheStatusIconsAndTheirMeanings() throws Exception {
        signIn("alice", "secret1");
        submitListing("Red bike");
        menu(3);
        shown(ItemListScreen.class);
        press("Help");
        checkHelp(shown(ListingHelpForm.class));
        press("OK");
        // Selects the only entry, the listing just submitted, so View opens its details.
        shown(ItemListScreen.class).setSelectedIndex(0, true);
        press("View");
        // Waits out the View task and dismisses any alert it leaves before the detail form is
        // expected.
        settle();
        shown(ListingInfoForm.class);
        press("Help");
        checkHelp(shown(ListingHelpForm.class));
        press("OK");
        settle();
        shown(ListingInfoForm.class);
    }

    /** Each status icon, then its meaning: the five statuses in order. */
    private static void checkHelp(ListingHelpForm help) {
        List<Object> icons = new ArrayList<>();
        List<String> meanings = new ArrayList<>();
        for (int i = 0; i < help.size(); i++) {
            // Only image items start a pair; the meaning is read from the item right after each
            // icon.
            if (!(help.get(i) instanceof ImageItem)) continue;
            icons.add(((ImageItem) help.get(i)).getImage());
            // E.g. alt text "Cancelled" and the text after it give the line checked at index 4.
            meanings.add(((ImageItem) help.get(i)).getAltText() + ": " + ((StringItem) help.get(i + 1)).getText());
        }
        assertEquals(Arrays.asList(StatusIcons.getIcon(ListingStatus.NOT_SUBMITTED),
                StatusIcons.getIcon(ListingStatus.NOT_SUBMITTED_BY_ACCEPT),
                StatusIcons.getIcon(ListingStatus.SUBMITTED_ACCEPTED),
                StatusIcons.getIcon(ListingStatus.SUBMITTED_REJECTED),
                StatusIcons.getIcon(ListingStatus.CANCELLED)), icons);
        assertEquals("Submitted and accepted: The listing was submitted and accepted by eBay.", meanings.get(2));
        assertEquals("Cancelled: The listing was cancelled on eBay.", meanings.get(4));
    }
}
