/*
 * Builds a listing through the UI with a primary category picked from the title-based suggestions
 * and a secondary one picked from the chooser list. It then checks that both ids are saved in the
 * first listing record. It also checks that the category store holds five entries, including the
 * chosen primary.
 */
package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import unnamed.AuctionRecord;
import unnamed.AuctionStore;
import unnamed.CategoryChooserForm;
import unnamed.CategorySearchForm;
import unnamed.CategoryStore;
import unnamed.ListingForm;

public class CategoryTest extends PhoneTest {
    @Test
    public void chosenAndSuggestedCategoriesAreSavedWithTheListing() throws Exception {
        useFirstProfile();

        menu(1);
        ListingForm form = shown(ListingForm.class);
        form.titleField.setString("model trains");
        selectItem(form, "Category:");
        shown(CategoryChooserForm.class);
        press("Suggestions");
        CategorySearchForm search = shown(CategorySearchForm.class);
        // The suggestion search is prefilled with the listing title.
        assertEquals("model trains", search.getSearchText());
        press("Search");
        // The search runs as a task, so its results exist only after waitForTask.
        waitForTask();
        assertTrue(search.getString(0).endsWith("Model Trains"));
        search.setSelectedIndex(0, true);
        press("OK");
        CategoryChooserForm chooser = shown(CategoryChooserForm.class);
        assertEquals("10800", chooser.getSelectedCategory().id);
        press("OK");

        selectItem(shown(ListingForm.class), "2nd category:");
        // The same chooser instance is shown again for the second category.
        waitUntil(() -> current() == chooser);
        int camera = 0;
        while (!chooser.getString(camera).endsWith("Digital Cameras")) camera++;
        chooser.setSelectedIndex(camera, true);
        press("OK");
        shown(ListingForm.class);
        press("Save");
        waitForTask();
        waitUntil(() -> current() == app.mainMenu);

        // The saved listing is the first record in the listing store.
        AuctionRecord saved = AuctionStore.loadItem(1);
        assertEquals("10800", saved.primaryCategory.id);
        assertEquals("10200", saved.secondaryCategory.id);
        Vector<?> stored = CategoryStore.loadCategories();
        assertEquals(5, stored.size());
        assertTrue(stored.contains(saved.primaryCategory));
    }
}
