/*
 * Saves a listing titled "Lamp" and copies it with List Similar into a second stored record,
 * unsubmitted and with no item id. It then submits the original from its detail form and checks
 * that only record 1 reached the server and changed status.
 */
package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import unnamed.AuctionRecord;
import unnamed.AuctionStore;
import unnamed.ItemListScreen;
import unnamed.ListingForm;
import unnamed.ListingInfoForm;
import unnamed.ListingStatus;

public class ReuseListingTest extends PhoneTest {
    @Test
    public void newFromCopiesAsANewListingAndSubmitSendsTheStoredOne() throws Exception {
        useFirstProfile();
        menu(1);
        shown(ListingForm.class).titleField.setString("Lamp");
        press("Save");
        waitForTask();

        view("Lamp");
        press("List Similar");
        waitForTask();
        ListingForm copy = shown(ListingForm.class);
        assertEquals("Lamp", copy.titleField.getString());
        assertEquals(2, AuctionStore.loadAll(false).size());
        AuctionRecord copied = AuctionStore.loadItem(2);
        assertEquals(ListingStatus.NOT_SUBMITTED, copied.status);
        // The copy has no item id of its own.
        assertNull(copied.itemId);
        copy.titleField.setString("Lamp shade");
        press("Save");
        waitForTask();

        view("Lamp");
        // Submit opens the original listing's form first; Submit Now is pressed after its Save.
        press("Submit");
        assertEquals("Lamp", shown(ListingForm.class).titleField.getString());
        press("Save");
        press("Submit Now");
        press("OK");
        waitForTask();
        List<Map<String, String>> listings = server.getListings("alice");
        assertEquals(1, listings.size());
        assertEquals("Lamp", listings.get(0).get("title"));
        assertEquals(ListingStatus.SUBMITTED_ACCEPTED, AuctionStore.loadItem(1).status);
        assertEquals(ListingStatus.NOT_SUBMITTED, AuctionStore.loadItem(2).status);
    }

    /** Listings > the entry with this title > View. */
    private static void view(String title) throws Exception {
        menu(3);
        ItemListScreen list = shown(ItemListScreen.class);
        int i = 0;
        while (!list.getString(i).equals(title)) i++;
        list.setSelectedIndex(i, true);
        press("View");
        shown(ListingInfoForm.class);
    }
}
