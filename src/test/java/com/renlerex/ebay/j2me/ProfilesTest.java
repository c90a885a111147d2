/*
 * Downloads alice's two profiles and checks that they are listed and stored with the four
 * categories they bring. It also checks that the profile chosen in the list is the one a new
 * listing uses.
 */
package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import unnamed.Category;
import unnamed.CategoryStore;
import unnamed.ListingForm;
import unnamed.ProfileListForm;
import unnamed.ProfileStore;

public class ProfilesTest extends PhoneTest {
    @Test
    public void downloadedProfilesAreStoredListedAndTheChosenOneIsUsed() throws Exception {
        signIn("alice", "secret1");
        menu(4);
        ProfileListForm list = shown(ProfileListForm.class);
        press("Download Profiles");
        settle();
        assertEquals(2, list.size());
        assertEquals(2, ProfileStore.listProfileNames().size());
        Set<String> ids = new TreeSet<>();
        // The TreeSet sorts the ids, so the check does not depend on the store's order.
        for (Object category : CategoryStore.loadCategories()) ids.add(((Category) category).id);
        assertEquals("[10100, 10110, 10200, 10210]", ids.toString());

        list.setSelectedIndex(1, true);
        press("Select");
        menu(1);
        assertEquals(list.getString(1), shown(ListingForm.class).profileField.getString());
    }
}
