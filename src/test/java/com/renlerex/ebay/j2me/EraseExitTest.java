package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import unnamed.SettingsForm;
import unnamed.SettingsForm2;

public class EraseExitTest extends PhoneTest {
    @Test
    public void eraseDeletesEveryRecordStoreAndExitEndsTheMidlet() throws Exception {
        signIn("alice", "secret1");
        menu(4);
        press("Download Profiles");
        waitForTask();
        dismissAnyAlert();
        press("Back");
        menu(6);
        open(shown(SettingsForm.class).flagSetting.infoItem);
        shown(SettingsForm2.class);
        press("OK");
        assertEquals(4, RecordStore.listRecordStores().length);    // user, profiles, categories, config

        open(shown(SettingsForm.class).flagSetting.infoItem);
        shown(SettingsForm2.class);
        press("Erase All Data");
        waitUntil(() -> current() == app.mainMenu);
        assertNull(RecordStore.listRecordStores());

        press("Exit");
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    /** A success alert is set at once and its return screen through the event queue, so either may stay. */
    private static void dismissAnyAlert() throws Exception {
        Thread.sleep(500);
        if (current() instanceof Alert) dismissAlert();
    }

    /** Selects a Settings entry (its item command). */
    private static void open(Item item) throws Exception {
        Field command = Item.class.getDeclaredField("defaultCommand");
        command.setAccessible(true);
        app.commandAction((Command) command.get(item), item);
    }
}
