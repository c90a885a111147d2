/*
 * Drives the photo album through the emulated phone UI. It captures three photos, moves them
 * between slots, discards one, clears them all, and then checks that an enabled placeholder is not
 * counted as a slot photo. Slot contents are read through getSlotPhotos, and storage is read from
 * the photo record store, where each photo takes three records.
 */
package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.CapturePhotoCanvas;
import unnamed.PhotoAlbumForm;
import unnamed.PhotoSlotForm;
import unnamed.PhotoStore;

public class ArrangePhotosTest extends PhoneTest {
    /**
     * Static so that the helper putInSlot can wait on the same album.
     */
    private static PhotoAlbumForm album;

    @Test
    public void chosenSlotsHoldTheirPhotosADiscardedOneLeavesAndClearEmptiesAll() throws Exception {
        menu(0);
        album = shown(PhotoAlbumForm.class);
        // The first capture leads to calibration, so Capture here is followed by Calibrate and its
        // alert.
        press("Capture");
        press("Calibrate");
        dismissAlert();
        for (int n = 1; n <= 3; n++) {
            if (n > 1) press("Capture");
            shown(CapturePhotoCanvas.class);
            press("Capture");
            // Copied into a local because the lambda can capture only an effectively final
            // variable, and n changes.
            int count = n;
            waitUntil(() -> current() == album && album.size() == count);
            settle();
        }
        assertEquals("[1]", album.getSlotPhotos().toString());   // a lone photo becomes the main one

        putInSlot(1, 0);   // photo 2 -> main photo
        putInSlot(0, 2);   // photo 1 -> additional photo 2
        putInSlot(2, 5);   // photo 3 -> additional photo 5
        assertEquals("[2, 1, 3]", album.getSlotPhotos().toString());
        // The album keeps capture order while the labels follow the slots, so item 1, photo 2, is
        // now labelled as the main photo.
        assertEquals("Main photo", album.get(1).getLabel());

        pressOn(album.get(2), "Discard");
        waitUntil(() -> current() == album && album.size() == 2);
        assertEquals("[2, 1]", album.getSlotPhotos().toString());
        RecordStore rs = PhotoStore.openStore();
        // Discarding photo 3 leaves records 7 to 9 in place with size 0, so the count stays 9.
        assertEquals(9, rs.getNumRecords());   // blanked, not removed
        for (int r = 7; r <= 9; r++) assertEquals(0, rs.getRecordSize(r));

        press("Clear All");
        waitUntil(() -> album.size() == 0);
        assertEquals("[]", album.getSlotPhotos().toString());
        assertEquals(0, PhotoStore.openStore().getNumRecords());

        app.appConfig.setProperty("renlerex.placeholder.enabled", "true");
        press("Back");
        menu(0);
        waitUntil(() -> current() == album && album.size() == 1);   // the placeholder
        press("Capture");
        press("Capture");
        waitUntil(() -> current() == album && album.size() == 2);
        settle();
        assertEquals("[1]", album.getSlotPhotos().toString());   // the lone photo, not the placeholder
    }

    /** Selects the album's item at this index and puts its photo in this slot choice. */
    private static void putInSlot(int index, int slot) throws Exception {
        waitUntil(() -> current() == album);
        pressOn(album.get(index), "Select");
        PhotoSlotForm form = shown(PhotoSlotForm.class);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(slot, true);
        press("OK");
        waitUntil(() -> current() == album);
    }
}
