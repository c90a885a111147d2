package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import unnamed.AuctionRecord;
import unnamed.AuctionStore;
import unnamed.ItemListScreen;
import unnamed.ListingForm;
import unnamed.ListingInfoForm;
import unnamed.PhotoAlbumForm;

/**
 * Submits a listing that has a photo, and checks that View fills the info form with server
 * details. It checks that Update fetches the details again over a changed local copy, and that a
 * noon time shows as 12 PM. It also checks that List Similar makes an unsubmitted copy that can be
 * opened for submission.
 */
public class ListingDetailsTest extends PhoneTest {
    @Test
    public void viewFetchesTheMissingDetailsAndUpdateFetchesThemAgain() throws Exception {
        signIn("alice", "secret1");
        // A PNG capture encoding is set in the configuration before the camera is used.
        app.appConfig.setProperty("renlerex.preferred.capture.encoding", "encoding=png");
        menu(0);
        PhotoAlbumForm album = shown(PhotoAlbumForm.class);
        press("Capture");
        press("Capture");   // the lone photo becomes the listings' main photo
        waitUntil(() -> current() == album && album.size() == 1);
        settle();
        press("Back");
        submitListing("Red bike");
        String itemId = server.getListings("alice").get(0).get("ebayItemId");
        menu(3);
        shown(ItemListScreen.class).setSelectedIndex(0, true);
        press("View");
        settle();
        ListingInfoForm form = shown(ListingInfoForm.class);
        assertEquals(itemId + "\n", text(form, "eBay item #:"));
        assertEquals("9.99\n", text(form, "Current bid:"));
        assertTrue(text(form, "Listing starts:").trim().length() > 0);
        assertTrue(text(form, "Listing ends:").trim().length() > 0);
        // The dates and receive time come from the server, so only their presence is checked.
        assertTrue(text(form, "Info received:").trim().length() > 0);

        AuctionRecord stored = AuctionStore.loadById(itemId);
        // The stored bid is changed locally so that Update must fetch 9.99 from the server again.
        stored.currentBid = "1.00";
        AuctionStore.update(stored, false);
        press("Update");
        settle();
        // Update runs in the background, so the test polls the store until the fetched bid is
        // saved.
        waitUntil(() -> "9.99".equals(AuctionStore.loadById(itemId).currentBid));
        assertEquals("9.99\n", text(shown(ListingInfoForm.class), "Current bid:"));

        // a date in the noon hour shows as 12 o'clock on the 12-hour clock, not 0
        Calendar noon = Calendar.getInstance();
        noon.set(2024, Calendar.JANUARY, 15, 12, 30, 0);
        stored = AuctionStore.loadById(itemId);
        stored.submittedDate = noon.getTime();
        AuctionStore.update(stored, false);
        press("OK");
        shown(ItemListScreen.class).setSelectedIndex(0, true);
        press("View");
        // The view is rebuilt from the store, so the test waits until the new date appears.
        waitUntil(() -> text(shown(ListingInfoForm.class), "Submitted:").startsWith("Mon Jan 15 "));
        // The first 21 characters cover the date and the 12-hour time; the zone after them is not
        // compared.
        assertEquals("Mon Jan 15 12:30:00PM", text(shown(ListingInfoForm.class), "Submitted:").substring(0, 21));

        press("List Similar");   // a copy with the photo, not submitted: viewed after the submitted one
        waitForTask();
        shown(ListingForm.class);
        press("Save");
        waitForTask();
        menu(3);
        shown(ItemListScreen.class).setSelectedIndex(0, true);
        press("View");
        // The unsubmitted copy has no item id, so the field holds only the line break.
        assertEquals("\n", text(shown(ListingInfoForm.class), "eBay item #:"));
        press("Submit");
        assertEquals("Red bike", shown(ListingForm.class).titleField.getString());
    }

    /**
     * Returns the text of the first StringItem with this label, and fails the test if no such item
     * exists.
     */
    private static String text(Form form, String label) {
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof StringItem && label.equals(item.getLabel())) return ((StringItem) item).getText();
        }
        throw new AssertionError("no field " + label);
    }
}
