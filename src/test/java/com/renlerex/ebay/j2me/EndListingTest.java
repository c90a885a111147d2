package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import unnamed.AuctionStore;
import unnamed.ItemListScreen;
import unnamed.ListingInfoForm;
import unnamed.ListingStatus;
import unnamed.StatusIcons;

/**
 * Submits a listing, ends it from the item list, and checks the server, the stored record and the
 * list icon. It then views the listing to check that the status text reads as cancelled and that a
 * second End Listing is refused with an alert while the same info form stays shown.
 */
public class EndListingTest extends PhoneTest {
    @Test
    public void endListingEndsItOnTheServerAndEndingItAgainIsRefused() throws Exception {
        signIn("alice", "secret1");
        submitListing("Red bike");
        // The fake server's copy of the listing gives the item id the server assigned.
        String itemId = server.getListings("alice").get(0).get("ebayItemId");
        menu(3);
        ItemListScreen list = shown(ItemListScreen.class);
        list.setSelectedIndex(0, true);
        press("End Listing");
        settle();
        assertEquals("5", server.getListings("alice").get(0).get("status"));
        assertEquals(ListingStatus.CANCELLED, AuctionStore.loadById(itemId).status);
        // Comparing by identity works because StatusIcons caches each icon, so the same Image
        // instance is returned for a status.
        waitUntil(() -> list.getImage(0) == StatusIcons.getIcon(ListingStatus.CANCELLED));

        list.setSelectedIndex(0, true);
        press("View");
        settle();
        ListingInfoForm form = shown(ListingInfoForm.class);
        String status = null;
        // Finds the StringItem labelled "Status:"; status stays null if there is none, which fails
        // the assertion below.
        for (int i = 0; i < form.size(); i++)
            if ("Status:".equals(form.get(i).getLabel())) status = ((StringItem) form.get(i)).getText();
        assertEquals("Item listing cancelled with eBay\n", status);
        press("End Listing");
        assertEquals("Item is already cancelled.", dismissAlert());
        // Identity check: the refusal returns to the existing form instead of building a new one.
        assertSame(form, shown(ListingInfoForm.class));
    }
}
