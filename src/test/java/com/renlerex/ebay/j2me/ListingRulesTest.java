/*
 * Walks the refusals a new listing meets: New listing before any profile is chosen, an empty
 * category search, and submitting a stored listing with no title. Then it checks that leaving the
 * form with Back drops the edit, and that Save for Later stores the listing without sending it.
 */
package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.AuctionStore;
import unnamed.CategorySearchForm;
import unnamed.ListingForm;
import unnamed.ListingStatus;

/** The checks new listings and submitting rest on: profile first, search words, title, save for later. */
public class ListingRulesTest extends PhoneTest {
    @Test
    public void listingNeedsAProfileSearchWordsAndATitleAndCanBeSubmittedLater() throws Exception {
        menu(1);
        assertEquals(app.appMessages.getString("profile.not.selected.error"), dismissAlert());

        useFirstProfile();
        menu(1);
        ListingForm form = shown(ListingForm.class);
        selectItem(form, "Category:");
        press("Suggestions");
        shown(CategorySearchForm.class).setSearchText("");
        press("Search");
        assertEquals(app.appMessages.getString("invalid.category.query.error"), dismissAlert());
        press("Back");
        press("Back");
        shown(ListingForm.class);
        press("Save");
        waitForTask();
        menu(2);
        // Saving without a title is allowed; only submitting it is refused.
        assertEquals(app.appMessages.getString("submit.missing.title.error"), dismissAlert());

        menu(1); // the stored listing without a title: an edit left with Back is not kept
        shown(ListingForm.class).shippingField.setString("1.00");
        press("Back");
        menu(1);
        // Back dropped the 1.00, so the profile's shipping default is shown again.
        assertEquals("3.50", shown(ListingForm.class).shippingField.getString());
        // Writes to the form fetched earlier, which relies on New listing showing that same
        // ListingForm object again.
        form.titleField.setString("Vase");
        press("Save");
        waitForTask();
        menu(2);
        press("Save for Later");
        waitUntil(() -> current() == app.mainMenu);
        assertEquals(0, server.getListings("alice").size());
        assertEquals("Vase", AuctionStore.loadItem(1).title);
        assertEquals(ListingStatus.NOT_SUBMITTED, AuctionStore.loadItem(1).status);
    }
}
