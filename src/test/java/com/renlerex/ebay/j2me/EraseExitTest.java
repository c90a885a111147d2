package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import unnamed.ListingForm;
import unnamed.PhotoAlbumForm;
import unnamed.ProfileListForm;
import unnamed.SettingsForm;
import unnamed.SystemSettingsForm;

/**
 * Checks that Erase All Data deletes every record store, and that an erased listing and its
 * profile do not survive the erase. It also checks that Exit ends the MIDlet and, with "Keep
 * photos after exit" off, deletes the photo store the album recreated.
 */
public class EraseExitTest extends PhoneTest {
    @Test
    public void eraseDeletesEveryRecordStoreAndExitEndsTheMidlet() throws Exception {
        signIn("alice", "secret1");
        menu(4);
        press("Download Profiles");
        waitForTask();
        settle();
        press("Back");
        menu(6);
        // The system settings open from the settings form's info item, pressed with no command
        // label.
        pressOn(shown(SettingsForm.class).systemSettingsForm.infoItem, null);
        shown(SystemSettingsForm.class);
        press("OK");
        // After sign-in and the profile download, four stores exist.
        assertEquals(4, RecordStore.listRecordStores().length);    // user, profiles, categories, config

        press("Back");   // a listing saved before the erase
        menu(4);
        shown(ProfileListForm.class).setSelectedIndex(0, true);
        press("Select");
        menu(1);
        shown(ListingForm.class).titleField.setString("Lamp");
        press("Save");
        waitForTask();
        menu(6);
        pressOn(shown(SettingsForm.class).systemSettingsForm.infoItem, null);
        shown(SystemSettingsForm.class);
        press("Erase All Data");
        waitUntil(() -> current() == app.mainMenu);
        // MIDP's listRecordStores returns null, not an empty array, when no store exists.
        assertNull(RecordStore.listRecordStores());

        menu(0);   // the album opens the photo store
        shown(PhotoAlbumForm.class);
        press("Back");
        // Opening the album recreated only the photo store.
        assertEquals(1, RecordStore.listRecordStores().length);
        menu(2);   // the erased listing is not submitted: a new one, whose profile is erased too
        // Creating a new listing after the erase fails because the selected profile no longer
        // exists.
        assertEquals(app.appMessages.getString("invalid.profile.selected.error"), dismissAlert());
        press("Exit");
        // The emulator returns to its launcher once the MIDlet has ended.
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("photos"));   // "Keep photos after exit" is off
    }
}
