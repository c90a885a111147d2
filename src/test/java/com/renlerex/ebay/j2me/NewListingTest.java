/*
 * Fills in a new listing from the first profile's defaults and appends a text shortcut to the
 * description. Save must refuse a listing with no price and one with quantity 0. The saved record
 * is then read back from the store, and Discard must remove it.
 */
package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.AuctionRecord;
import unnamed.AuctionStore;
import unnamed.DescriptionTextBox;
import unnamed.ListingForm;
import unnamed.ListingStatus;

public class NewListingTest extends PhoneTest {
    @Test
    public void saveStoresTheListingWithItsShortcutAndRefusesBadValues() throws Exception {
        useFirstProfile();
        // The leading space is kept, so appending it to "Maps." yields "Maps. Thanks!".
        app.appConfig.setProperty("renlerex.text.shortcut.1", " Thanks!");

        menu(1);
        ListingForm form = shown(ListingForm.class);
        assertEquals("Used books", form.profileField.getString());
        assertEquals("4.99", form.startPriceField.getString());
        assertEquals("3.50", form.shippingField.getString());
        form.titleField.setString("Old atlas");
        selectItem(form, "Description:");
        shown(DescriptionTextBox.class).setString("Maps.");
        press("Shortcut 1");
        // Save on the description box leads back to the listing form.
        press("Save");
        shown(ListingForm.class);

        form.startPriceField.setString("");
        // With both the start price and Buy It Now emptied there is no price at all.
        form.buyItNowField.setString("");
        press("Save");
        assertEquals(app.appMessages.getString("missing.price.val.error"), dismissAlert());
        form.startPriceField.setString("5.00");
        // A quantity of 0 is refused even with a valid price.
        form.quantityField.setString("0");
        press("Save");
        assertEquals(app.appMessages.getString("bad.quantity.val.error"), dismissAlert());
        form.quantityField.setString("2");
        press("Save");
        waitForTask();
        waitUntil(() -> current() == app.mainMenu);

        assertEquals(1, AuctionStore.loadAll(false).size());
        AuctionRecord saved = AuctionStore.loadItem(1);
        assertEquals("Old atlas", saved.title);
        assertEquals("Maps. Thanks!", saved.description);
        assertEquals("5.00", saved.startPrice);
        assertEquals(2, saved.quantity);
        assertEquals(ListingStatus.NOT_SUBMITTED, saved.status);
        // a random UUID with the RFC 4122 variant bits (10xx) in byte 8, not all ones
        assertTrue(saved.uuid, saved.uuid.matches("\\{[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[89ab][0-9a-f]{3}-[0-9a-f]{12}}"));

        menu(1);
        // Reopening New listing shows the stored listing, not an empty one.
        assertEquals("2", shown(ListingForm.class).quantityField.getString());
        press("Discard");
        waitUntil(() -> current() == app.mainMenu);
        assertEquals(0, AuctionStore.loadAll(false).size());
    }
}
