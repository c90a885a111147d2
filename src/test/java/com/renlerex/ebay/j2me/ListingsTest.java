/*
 * Submits one listing, discards its copy on the phone and saves another locally. Download Listings
 * must then bring the server's listing back beside the stored one, newest first and with the icon
 * for each status. Clear List must empty the store and the list, and stop New listing from
 * reopening the cleared listing.
 */
package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import unnamed.AuctionStore;
import unnamed.ItemListScreen;
import unnamed.ListingForm;
import unnamed.ListingStatus;
import unnamed.StatusIcons;

public class ListingsTest extends PhoneTest {
    @Test
    public void downloadedListingsAreMergedWithTheStoredOnesAndShownWithTheirStatusIcons() throws Exception {
        signIn("alice", "secret1");
        submitListing("Red bike");
        menu(1);                                   // the submitted listing, reopened: discard it on the phone
        shown(ListingForm.class);
        press("Discard");
        menu(1);
        shown(ListingForm.class).titleField.setString("Blue lamp");
        shown(ListingForm.class).startPriceField.setString("5");
        press("Save");
        waitForTask();

        menu(3);
        ItemListScreen list = shown(ItemListScreen.class);
        // Before the download only the locally saved listing is there.
        assertEquals(1, list.size());
        press("Download Listings");
        settle();
        // The download runs in the background, so the test polls until the second entry appears.
        waitUntil(() -> list.size() == 2);
        assertEquals("Red bike", list.getString(0));   // newest first
        assertEquals("Blue lamp", list.getString(1));
        assertSame(StatusIcons.getIcon(ListingStatus.SUBMITTED_ACCEPTED), list.getImage(0));
        assertSame(StatusIcons.getIcon(ListingStatus.NOT_SUBMITTED), list.getImage(1));

        press("Clear List");
        waitUntil(() -> current() == app.mainMenu);
        assertEquals(0, AuctionStore.loadAll(true).size());
        menu(3);
        assertEquals(0, shown(ItemListScreen.class).size());
        press("Back");
        menu(1);   // the cleared listing is not reopened: a new one
        assertEquals("", shown(ListingForm.class).titleField.getString());
    }
}
