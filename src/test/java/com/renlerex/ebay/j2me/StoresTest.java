/*
 * Each test writes through a store's static methods and reads the data back. The checks cover what
 * the stores normalize or keep: prices, categories merged and sorted by title, profiles kept once
 * by name, blanked photo records and records shifted down by the helper.
 */
package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.Category;
import unnamed.AuctionRecord;
import unnamed.AuctionStore;
import unnamed.AuctionType;
import unnamed.CategoryList;
import unnamed.CategoryStore;
import unnamed.ImageCache;
import unnamed.ListingStatus;
import unnamed.PhotoRecord;
import unnamed.PhotoStore;
import unnamed.ProfileStore;
import unnamed.RecordStoreHelper;

/** The record stores' own rules, in MicroEmulator's memory RMS. */
public class StoresTest extends PhoneTest {
    @Test
    public void aListingRecordReadsBackFieldForField() throws Exception {
        AuctionRecord item = new AuctionRecord();
        item.itemId = "110042";
        item.profileName = "Used books";
        item.title = "Novel";
        item.status = ListingStatus.SUBMITTED_ACCEPTED;
        item.startPrice = "12.5";  // not 12.05
        // Prices come back with two decimals and a leading zero: 12.5 gives 12.50, .5 gives 0.50,
        // 3 gives 3.00.
        item.buyItNowPrice = ".5";
        item.shippingCost = "3";
        item.quantity = 2;
        item.duration = 7;
        item.uuid = "{f81d4fae-7dec-41d0-a765-00a0c91e6bf6}";  // bytes >= 0x80 (toHex masks with 0xff)
        // The millisecond part (123) must survive, so the stored date keeps full epoch
        // milliseconds.
        item.submittedDate = new Date(1700000000123L);
        item.listingType = AuctionType.FIXED_PRICE_ITEM;
        item.primaryCategory = category("10100", "Books");

        // insertNew returns the new record id, which loadItem reads back; the unset
        // secondaryCategory comes back null.
        AuctionRecord back = AuctionStore.loadItem(AuctionStore.insertNew(item));
        assertEquals("110042 Used books Novel 3 12.50 0.50 3.00 2 7 FixedPriceItem 10100 Books null",
                back.itemId + " " + back.profileName + " " + back.title + " " + back.status.code + " "
                + back.startPrice + " " + back.buyItNowPrice + " " + back.shippingCost + " " + back.quantity + " "
                + back.duration + " " + back.listingType.code + " " + back.primaryCategory.id + " "
                + back.primaryCategory.title + " " + back.secondaryCategory);
        assertEquals(item.uuid, back.uuid);
        assertEquals(item.submittedDate, back.submittedDate);

        // a listing downloaded without <UUID> reads back null, and saves again
        item.itemId = "110043";
        item.uuid = null;
        AuctionRecord noUuid = AuctionStore.loadItem(AuctionStore.insertNew(item));
        assertNull(noUuid.uuid);
        noUuid.status = ListingStatus.CANCELLED;
        // save writes under the loaded recordId, so loading that id shows the cancelled status
        // even with no UUID.
        AuctionStore.save(noUuid);
        assertEquals(ListingStatus.CANCELLED.code, AuctionStore.loadItem(noUuid.recordId).status.code);
    }

    @Test
    public void categoriesAreKeptOnceSortedByTitleAndParsedWithTheirIds() throws Exception {
        CategoryStore.deleteStore();  // no store yet: must not throw
        Category books = category("20", "Books"), cameras = category("10", "Cameras");
        // The same category (20, Books) is passed twice; it must end up stored once.
        CategoryStore.rebuildStore(new Vector<>(Arrays.asList(books, cameras, category("20", "Books"))));
        // The second rebuild does not drop Books from the first. Traced, the store ends with
        // Antiques 30, Books 20, Cameras 10, sorted by title, which is why the ids read 302010
        // rather than 102030.
        CategoryStore.rebuildStore(new Vector<>(Arrays.asList(category("30", "Antiques"), cameras)));
        StringBuilder ids = new StringBuilder();
        for (Object c : CategoryStore.loadCategories()) ids.append(((Category) c).id);
        assertEquals("302010", ids.toString());

        String xml = "<PrimaryCategory><ID>10100</ID><Name>Books</Name></PrimaryCategory>";
        // Parsed over offsets 0 to xml.length(), the whole block, the ID element gives 10100.
        assertEquals("10100", CategoryStore.parsePrimaryCategory(xml, 0, xml.length()).id);
    }

    @Test
    public void serverXmlIsStoredWithoutAnItemIdAndOnceUnderItsUnescapedProfileName() throws Exception {
        // The XML carries only a Title and no ebayItemId, yet it is stored and its record id
        // reloads the title.
        assertEquals("Lamp", AuctionStore.loadItem(AuctionStore.saveFromXml("<auction><Title>Lamp</Title></auction>").recordId).title);

        String profile = "<profile><ProfileName>Books &amp; more</ProfileName><ProfileType>Chinese</ProfileType></profile>";
        // Cleared first, so the name list below sees only this profile.
        ProfileStore.deleteStore();
        ProfileStore.parseProfiles(profile);
        // Parsing the same profile twice still yields one name, and &amp; is unescaped to &.
        ProfileStore.parseProfiles(profile);
        assertEquals("[Books & more]", ProfileStore.listProfileNames().toString());
    }

    @Test
    public void aCategoryListIsSetWholeAndAMissingImageIsNull() {
        CategoryList list = new CategoryList();
        // The array's elements become the list's content in order, as toString shows.
        list.setAllElements(new Object[] {"a", "b"});
        assertEquals("[a, b]", list.toString());

        // A resource that does not exist yields null rather than an exception.
        assertNull(ImageCache.getImage(RenlerexApp.class, "/no-such-image.png"));
    }

    @Test
    public void aDeletedPhotoIsBlankedAndTheNextKeepsItsNumber() throws Exception {
        PhotoStore.deleteStore();  // no store yet: must not throw
        PhotoStore.addPhoto(photo("jpg", new byte[] {1, 2, 3}));
        PhotoStore.addPhoto(photo("png", new byte[] {4, 5}));
        PhotoStore.deleteRecord(1);

        RecordStore rs = PhotoStore.openStore();
        // Deletion leaves the record count at 6, so later photos keep their record numbers.
        assertEquals(6, rs.getNumRecords());
        PhotoRecord first = new PhotoRecord(), second = new PhotoRecord();
        PhotoStore.loadRecord(rs, 1, first, true);
        assertEquals("null null", first.extension + " " + first.thumbnail);
        PhotoStore.loadRecord(rs, 2, second, true);
        assertEquals("png", second.extension);
        assertArrayEquals(new byte[] {4, 5}, second.data);
        // Width 3 matches the 3x2 image built by photo(), so the thumbnail round-trips along with
        // the data.
        assertEquals(3, second.thumbnail.getWidth());
    }

    @Test
    public void deletedRecordsAreShiftedOverAndAVersionKeepsItsMinor() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("helper", true);
        for (char c = 'a'; c <= 'h'; c++) rs.addRecord(new byte[] {(byte) c}, 0, 1);
        // Removes three records starting at index 2 (b, c, d).
        RecordStoreHelper.deleteRecords(rs, 2, 3);  // a partial block (h) follows e..g
        StringBuilder left = new StringBuilder();
        for (int i = 1; i <= rs.getNumRecords(); i++) left.append(rs.getRecordSize(i) == 0 ? "_" : new String(rs.getRecord(i)));
        // Traced: e..h move down to 2..5 and records 6..8 are left empty (size 0, shown as '_'),
        // so the count stays 8.
        assertEquals("aefgh___", left.toString());

        RecordStoreHelper.writeVersion(rs, 1, "1.2.3");
        // Written as 1.2.3, the version reads back as 1.20, so the third part is not kept.
        assertEquals("1.20", RecordStoreHelper.readVersion(rs, 1));
    }

    private static Category category(String id, String title) {
        Category c = new Category();
        c.id = id;
        c.title = title;
        return c;
    }

    private static PhotoRecord photo(String extension, byte[] data) {
        PhotoRecord p = new PhotoRecord();
        p.extension = extension;
        p.data = data;
        p.thumbnail = Image.createImage(3, 2);
        return p;
    }
}
