/*
 * Changes one setting in each of the sign-in, camera, listing and system forms, and resets the
 * stored sign-in. restart then exits RenlerexApp and has the emulator launch a new instance on the
 * same record stores. The test reads each property back from the new config and checks that a new
 * listing starts with the chosen default profile.
 */
package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import unnamed.AppSettings;
import unnamed.CalibrateCameraForm;
import unnamed.CameraSettingsForm;
import unnamed.CategoryStore;
import unnamed.ListingForm;
import unnamed.ListingSettingsForm;
import unnamed.LoginSettingsForm;
import unnamed.ProfileListForm;
import unnamed.SettingsForm;
import unnamed.SystemSettingsForm;
import unnamed.UserRecordStore;

public class SettingsTest extends PhoneTest {
    /** What calibration picks for the camera stand-in (first encoding it offers, stubs/camera.png's size). */
    private static final String CALIBRATED = "encoding=jpeg&width=640&height=480";

    @Test
    public void eachSettingIsSavedAndInForceAfterARestart() throws Exception {
        signIn("alice", "secret1");
        menu(4);
        ProfileListForm profiles = shown(ProfileListForm.class);
        press("Download Profiles");
        waitForTask();
        settle();
        // Takes the second profile's name to set as the default later.
        String profile = profiles.getString(1);
        press("Back");

        menu(6);
        // Each settings sub-form opens through the default command of an item on the settings
        // form.
        pressOn(shown(SettingsForm.class).loginSettingsForm.explanationItem, null);
        shown(LoginSettingsForm.class).setSaveLogin(true);
        press("OK");

        pressOn(shown(SettingsForm.class).cameraSettingsForm.settingsInfo, null);
        CameraSettingsForm camera = shown(CameraSettingsForm.class);
        press("Calibrate Camera");
        shown(CalibrateCameraForm.class);
        press("Calibrate");
        // The calibration alert is dismissed before the camera form comes back with the new
        // encoding.
        assertEquals("Camera calibrated", dismissAlert());
        waitUntil(() -> current() == camera);
        assertEquals(CALIBRATED, camera.getPreferredEncoding());
        camera.setMaxPhotoSize(300000);
        for (int i = 0; i < camera.size(); i++) {
            // Index 0 of this choice is read back after the restart as "true".
            if ("Show placeholder photo:".equals(camera.get(i).getLabel())) ((ChoiceGroup) camera.get(i)).setSelectedIndex(0, true);
        }
        press("OK");

        // With the category store deleted, Reset Categories has to rebuild it from the downloaded
        // profiles.
        CategoryStore.deleteStore();
        pressOn(shown(SettingsForm.class).listingSettingsForm.titleItem, null);
        press("Reset Categories");
        assertEquals(4, CategoryStore.loadCategories().size());    // the two profiles' categories
        pressOn(shown(SettingsForm.class).listingSettingsForm.titleItem, null);
        ListingSettingsForm listing = shown(ListingSettingsForm.class);
        listing.setDefaultProfile(profile);
        listing.setShortcut1("Mint condition.");
        listing.setShortcut6("Ships in 2 days.");
        press("OK");

        pressOn(shown(SettingsForm.class).systemSettingsForm.infoItem, null);
        shown(SystemSettingsForm.class).setAggressiveGcEnabled(true);
        press("OK");
        shown(SettingsForm.class);
        press("OK");

        menu(6);
        pressOn(shown(SettingsForm.class).loginSettingsForm.explanationItem, null);
        shown(LoginSettingsForm.class);
        press("Reset Sign-in");
        shown(SettingsForm.class);
        // Reset Sign-in clears the stored user id, while the save-login setting is checked below
        // to survive.
        assertNull(UserRecordStore.loadUser().userId);
        press("Back");

        restart();
        AppSettings config = app.appConfig;
        assertEquals("true", config.getProperty("renlerex.saving.login"));
        assertEquals("300000", config.getProperty("renlerex.max.photo.size"));
        assertEquals("true", config.getProperty("renlerex.placeholder.enabled"));
        assertEquals(CALIBRATED, config.getProperty("renlerex.preferred.capture.encoding"));
        assertEquals(profile, config.getProperty("renlerex.default.profile"));
        assertEquals("Mint condition.", config.getProperty("renlerex.text.shortcut.1"));
        assertEquals("Ships in 2 days.", config.getProperty("renlerex.text.shortcut.6"));
        assertEquals("true", config.getProperty("renlerex.using.aggressive.gc"));
        // New listing picks up the default profile set before the restart.
        menu(1);
        assertEquals(profile, shown(ListingForm.class).profileField.getString());
    }

    /** Exit, then the phone launches the MIDlet again (a new RenlerexApp; the RMS stays). */
    private static void restart() throws Exception {
        // Exit is a main-menu command, so the menu must be shown first.
        waitUntil(() -> current() == app.mainMenu);
        press("Exit");
        // Waiting for the old instance to go keeps the next wait from seeing it.
        waitUntil(() -> !(MIDletBridge.getCurrentMIDlet() instanceof RenlerexApp));
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof RenlerexApp);
        // The static field is replaced so every helper drives the new instance.
        app = (RenlerexApp) MIDletBridge.getCurrentMIDlet();
        waitUntil(() -> app.mainMenu != null && current() == app.mainMenu);
    }
}
