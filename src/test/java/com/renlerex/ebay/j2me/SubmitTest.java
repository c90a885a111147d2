package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.ImageItem;

import org.junit.Test;

import unnamed.AuctionRecord;
import unnamed.AuctionStore;
import unnamed.ItemConfirmForm;
import unnamed.ListingForm;
import unnamed.ListingStatus;
import unnamed.PhotoAlbumForm;
import unnamed.PhotoSlotForm;
import unnamed.SubmitConfirmationForm;

public class SubmitTest extends PhoneTest {
    @Test
    public void submitSendsTheListingWithItsPhotoAndMarksItSubmitted() throws Exception {
        useFirstProfile();

        // Sets the app config so captures use PNG; the server then records the photo's type as
        // photo1Type.
        app.appConfig.setProperty("renlerex.preferred.capture.encoding", "encoding=png");
        menu(0);
        PhotoAlbumForm album = shown(PhotoAlbumForm.class);
        press("Capture");
        press("Capture");
        // Waits until the album is shown again with an image item last, which is the newly
        // captured photo.
        waitUntil(() -> current() == album && album.size() > 0 && album.get(album.size() - 1) instanceof ImageItem);
        settle();
        pressOn(album.get(album.size() - 1), "Select");
        shown(PhotoSlotForm.class);
        press("OK");
        shown(PhotoAlbumForm.class);
        press("Back");

        menu(2);
        ListingForm form = shown(ListingForm.class);
        form.titleField.setString("Atlas of the world");
        press("Save");
        shown(SubmitConfirmationForm.class);
        press("Submit Now");
        shown(ItemConfirmForm.class);
        press("OK");
        String message = dismissAlert();

        List<Map<String, String>> listings = server.getListings("alice");
        assertEquals(1, listings.size());
        // The alert shows the server's return string, two spaces included, with the item id the
        // server assigned.
        assertEquals("Item submitted.  eBay item id: " + listings.get(0).get("ebayItemId"), message);
        assertEquals("Atlas of the world", listings.get(0).get("title"));
        assertEquals("png", listings.get(0).get("photo1Type"));
        // The listing saved by this test reads back as record 1; after the submit, its status and
        // eBay item id match the server's reply.
        AuctionRecord stored = AuctionStore.loadItem(1);
        assertEquals(ListingStatus.SUBMITTED_ACCEPTED, stored.status);
        assertEquals(listings.get(0).get("ebayItemId"), stored.itemId);
    }
}
