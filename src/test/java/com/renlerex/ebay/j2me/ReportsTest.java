package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.CameraSettingsForm;
import unnamed.SettingsForm;
import unnamed.SystemSettingsForm;

public class ReportsTest extends PhoneTest {
    @Test
    public void configurationAndCommandLoopErrorsReachTheServer() throws Exception {
        menu(6);
        sendConfiguration();
        // The report reaches the server some time after the action, so the count is polled instead
        // of read once.
        waitUntil(() -> server.getReports().size() == 1);
        assertTrue(server.getReports().get(0).contains("Device Configuration"));

        // a photo size of just "-" (a number begun): the OK fails in the command loop, and is reported
        enterMaxPhotoSize("-");
        assertTrue(dismissAlert().contains("NumberFormatException"));
        waitUntil(() -> server.getReports().size() == 2);
        assertTrue(server.getReports().get(1).contains("Error in main command event loop handling."));

        // with reports off, the same error sends nothing (the reports leave in order, so the next
        // configuration report comes right after the first error's)
        press("Back");
        // This opens Settings > System, as sendConfiguration does.
        pressOn(shown(SettingsForm.class).systemSettingsForm.infoItem, null);
        // Only the reports switch is changed. The next '-' must then fail exactly as before, but
        // send nothing.
        shown(SystemSettingsForm.class).setErrorReportsEnabled(false);
        press("OK");
        enterMaxPhotoSize("-");
        dismissAlert();
        press("Back");
        sendConfiguration();
        waitUntil(() -> server.getReports().size() >= 3);
        assertTrue(server.getReports().get(2).contains("Device Configuration"));
    }

    /** Settings > System > Send Configuration. */
    private static void sendConfiguration() throws Exception {
        pressOn(shown(SettingsForm.class).systemSettingsForm.infoItem, null);
        shown(SystemSettingsForm.class);
        press("Send Configuration");
        assertEquals("Sending configuration.", dismissAlert());
        press("Back");
    }

    /** Settings > Camera: types the largest photo size, then OK. */
    private static void enterMaxPhotoSize(String size) throws Exception {
        pressOn(shown(SettingsForm.class).cameraSettingsForm.settingsInfo, null);
        CameraSettingsForm camera = shown(CameraSettingsForm.class);
        // Every item is scanned because the photo-size field is found by its type, not by its
        // position.
        for (int i = 0; i < camera.size(); i++) {
            Item item = camera.get(i);
            // The constraints must equal NUMERIC exactly, so a numeric field that also carries
            // modifier flags would not be matched.
            if (item instanceof TextField && ((TextField) item).getConstraints() == TextField.NUMERIC) {
                ((TextField) item).setString(size);
            }
        }
        press("OK");
    }
}
