/*
 * Displays one listing record as a read-only form of labelled text items, a status icon, an
 * optional logo and up to six photo thumbnails. The commands it offers depend on whether the
 * listing has an eBay item ID. The constructor builds a fixed block of 40 items once, and
 * showListing fills them from an AuctionRecord while clearListing blanks them. Both methods rely
 * on that fixed count: the logo, when present, is inserted at index 0 to make 41 items. trimPhotos
 * deletes everything past that base before photos are appended again.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class ListingInfoForm extends Form {


    /**
     * Source of every localized label and of the duration text used in showListing.
     */
    private RenlerexApp app;


    /**
     * ID of the listing shown in this form.
     */
    public int itemId;


    /**
     * Sits at index 0 only while the shown listing has an eBay item ID; trimPhotos and
     * clearListing test index 0 against it to tell whether the base block has 40 or 41 items.
     */
    private ImageItem logoItem;
    /**
     * Set each time a listing is shown, from the icon and label of the listing's status.
     */
    private ImageItem statusImage;
    /**
     * Value items for the listing fields, labelled from the app messages; most values set by
     * showListing end in a newline.
     */
    private StringItem statusField, ebayItemIdField, titleField, subtitleField,
        descriptionField, startPriceField, reservePriceField, buyItNowField,
        currentBidField, listingInfoReceivedField, submittedField,
        listingStartField, listingEndField, shippingField, quantityField,
        durationField, primaryCategoryField, secondaryCategoryField;
    /**
     * Placeholder image for photo slots; stays null if the resource cannot be loaded.
     */
    private Image noCameraImage;
    /**
     * Six thumbnail slots, matched in order to photo1 through photo6 of the listing.
     */
    private ImageItem photoItem, photoItem1, photoItem2, photoItem3, photoItem4,
        photoItem5;

    /**
     * ok, help and newFrom stay on the form, while showListing swaps submit, update and
     * endAuction.
     */
    private Command okCommand;
    private Command helpCommand;
    private Command submitCommand;
    private Command newFromCommand;
    private Command updateCommand;
    private Command endAuctionCommand;


    /**
     * Constructs a new, empty Listing Info form.
     * @param app RenlerexApp instance creating this form.
     */
    public ListingInfoForm(RenlerexApp app) {
        // The title starts empty because buildLayout sets the localized one, which needs app to be
        // stored first.
        super("");
        this.app = app;
        // -1 marks that no listing is shown; showListing replaces it with the record ID, not the
        // eBay item ID.
        itemId = -1;
        buildLayout();
    }


    /**
     * Show the specified listing in this form.
     * @param listing listing to display here.
     */
    public final void showListing(AuctionRecord listing) {
        // A null listing only blanks the form and leaves the commands as they are.
        if (listing == null) {
            clearListing();
            return;
        }

        Item firstItem = null;

        itemId = listing.recordId;

        // Show image representing status.
        statusImage.setImage(StatusIcons.getIcon(listing.status));
        statusImage.setAltText(listing.status.label);
        statusField.setText(listing.status.label + "\n");

        String s;
        if ((s = listing.itemId) == null) { s = ""; };
        ebayItemIdField.setText(s + "\n");

        // This must run before trimPhotos, which reads index 0 to choose a base of 40 or 41 items.
        // Index 0 holds an ImageItem only when the logo is there, because the block from
        // buildLayout starts with a spacer.
        firstItem = this.get(0);
        if (listing.itemId != null && !(firstItem instanceof ImageItem)) {
            this.insert(0,logoItem);
        } else if (listing.itemId == null && (firstItem instanceof ImageItem)){
            this.delete(0);
        }

        if ((s = listing.title) == null) { s = ""; };
        titleField.setText(s + "\n");
        if ((s = listing.subtitle) == null) { s = ""; };
        subtitleField.setText(s + "\n");

        if ((s = listing.description) == null) {
            s = "";
        } else {
            // Descriptions over 100 characters are cut to 96 plus " ..." so the shown text is
            // exactly 100 long; for example, 150 characters become 96 + 4 = 100.
            if (s.length() > 100) {
                s = s.substring(0, 96) + " ...";
            }
        }
        descriptionField.setText(s + "\n");

        // A missing price or the text "0.00" shows as a blank line; reserve, Buy It Now, current
        // bid and shipping follow the same rule.
        if (listing.startPrice == null || listing.startPrice.equals("0.00")) {
            s = "\n";
        } else {
            s = listing.startPrice + "\n";
        }
        startPriceField.setText(s);

        if (listing.reservePrice == null || listing.reservePrice.equals("0.00")) {
            s = "\n";
        } else {
            s = listing.reservePrice + "\n";
        }
        reservePriceField.setText(s);

        if (listing.buyItNowPrice == null || listing.buyItNowPrice.equals("0.00")){
            s = "\n";
        } else {
            s = listing.buyItNowPrice + "\n";
        }
        buyItNowField.setText(s);

        if ((s = listing.currentBid) == null || s.equals("0.00")) {
            s = "";
        }
        currentBidField.setText(s + "\n");

        // A formatter result equal to the text "null" is shown as blank, and each date field
        // repeats this check.
        s = HttpDateFormat.formatHttpDate(listing.submittedDate);
        if (s.equals("null")) s = "";
        submittedField.setText(s + "\n");

        s = HttpDateFormat.formatHttpDate(listing.startDate);
        if (s.equals("null")) s = "";
        listingStartField.setText(s + "\n");

        s = HttpDateFormat.formatHttpDate(listing.createdDate);
        if (s.equals("null")) s = "";
        listingInfoReceivedField.setText(s + "\n");

        s = HttpDateFormat.formatHttpDate(listing.endDate);
        if (s.equals("null")) s = "";
        listingEndField.setText(s + "\n");

        if (listing.shippingCost == null || listing.shippingCost.equals("0.00")) {
            s = "\n";
        } else {
            s = listing.shippingCost + "\n";
        }
        shippingField.setText(s);

        if ((s = "" + listing.quantity) == null) { s = ""; }
        quantityField.setText("" + s + "\n");
        
        // Unlike most fields above, the duration label gets no trailing newline.
        s = DurationMapper.durationLabel(app, listing.duration);
        durationField.setText(s);

        primaryCategoryField.setText(CategoryStore.formatCategory(listing.primaryCategory, false, false));

        // A null or empty secondary category is shown as NONE; the primary category has no such
        // fallback.
        if ((s = CategoryStore.formatCategory(listing.secondaryCategory, false, false)) == null ||
            s.length() == 0) {
            s = "NONE";
        }
        secondaryCategoryField.setText(s);

        // Show images, if there are any.
        if (listing.photo1 != null) {
            photoItem.setImage(listing.photo1.thumbnail);
        } else {
            photoItem.setImage(noCameraImage);
        }
        if (listing.photo2 != null) {
            photoItem1.setImage(listing.photo2.thumbnail);
        } else {
            photoItem1.setImage(noCameraImage);
        }
        if (listing.photo3 != null) {
            photoItem2.setImage(listing.photo3.thumbnail);
        } else {
            photoItem2.setImage(noCameraImage);
        }
        if (listing.photo4 != null) {
            photoItem3.setImage(listing.photo4.thumbnail);
        } else {
            photoItem3.setImage(noCameraImage);
        }
        if (listing.photo5 != null) {
            photoItem4.setImage(listing.photo5.thumbnail);
        } else {
            photoItem4.setImage(noCameraImage);
        }
        if (listing.photo6 != null) {
            photoItem5.setImage(listing.photo6.thumbnail);
        } else {
            photoItem5.setImage(noCameraImage);
        }

        // Removes the previous listing's photo items and spacers so they are not appended twice.
        trimPhotos();
        // Each photo is followed by a full-width spacer, the same wrapping approach buildLayout
        // uses.
        int w = this.getWidth();
        // We must append to UI the photos that exist.
        if (listing.photo1 != null) {
            photoItem.setImage(listing.photo1.thumbnail);
            // After trimPhotos the form has 40 or 41 items, and each limit (42, 44, up to 52)
            // allows one more photo-and-spacer pair than the last; for example, with the logo and
            // photos 1 and 2, size goes 41, 43, 45.
            if (this.size() < 42) {
                this.append(photoItem);
                this.append(new Spacer(w, 1));
            }
        }
        if (listing.photo2 != null) {
            photoItem1.setImage(listing.photo2.thumbnail);
            if (this.size() < 44) {
                this.append(photoItem1);
                this.append(new Spacer(w, 1));
            }
        }
        if (listing.photo3 != null) {
            photoItem2.setImage(listing.photo3.thumbnail);
            if (this.size() < 46) {
                this.append(photoItem2);
                this.append(new Spacer(w, 1));
            }
        }
        if (listing.photo4 != null) {
            photoItem3.setImage(listing.photo4.thumbnail);
            if (this.size() < 48) {
                this.append(photoItem3);
                this.append(new Spacer(w, 1));
            }
        }
        if (listing.photo5 != null) {
            photoItem4.setImage(listing.photo5.thumbnail);
            if (this.size() < 50) {
                this.append(photoItem4);
                this.append(new Spacer(w, 1));
            }
        }
        if (listing.photo6 != null) {
            photoItem5.setImage(listing.photo6.thumbnail);
            if (this.size() < 52) {
                this.append(photoItem5);
                this.append(new Spacer(w, 1));
            }
        }

        // UPDATE commands:

        if (listing.itemId == null) {
            // A listing without an eBay item ID can only be submitted, and a listed one can be
            // updated or ended. In MIDP, adding a command already present or removing an absent
            // one has no effect, so repeated calls do no harm.
            removeCommand(updateCommand);
            removeCommand(endAuctionCommand);
            addCommand(submitCommand);
        } else {
            removeCommand(submitCommand);
            addCommand(updateCommand);
            addCommand(endAuctionCommand);
        }
    }


    /**
     * Removes all data values from this form, so it will appear
     * as "new".
     */
    public final void clearListing() {
        // Commands are left unchanged; the next showListing sets them.
        itemId = -1;

        statusField.setText(null);
        ebayItemIdField.setText(null);
        titleField.setText(null);
        subtitleField.setText(null);
        descriptionField.setText(null);
        startPriceField.setText(null);
        reservePriceField.setText(null);
        buyItNowField.setText(null);
        currentBidField.setText(null);
        listingInfoReceivedField.setText(null);
        submittedField.setText(null);
        listingStartField.setText(null);
        listingEndField.setText(null);
        shippingField.setText(null);
        quantityField.setText(null);
        durationField.setText(null);
        primaryCategoryField.setText(null);
        secondaryCategoryField.setText(null);

        // The logo must go first so that trimPhotos cuts back to the 40-item base.
        if (this.get(0) == logoItem) {
            this.delete(0);
        }
        trimPhotos();
        // After the photo items leave the form, each is reset to the placeholder image.
        photoItem.setImage(noCameraImage);
        photoItem1.setImage(noCameraImage);
        photoItem2.setImage(noCameraImage);
        photoItem3.setImage(noCameraImage);
        photoItem4.setImage(noCameraImage);
        photoItem5.setImage(noCameraImage);
    }


    /**
     * Creates the form's items and commands and lays them out.
     */
    private void buildLayout() {
        // Create items corresponding to fields to be displayed:

        // Create a font dynamically:
        Font labelFont;
        // Bold italic in the default face and size, applied only to the listing-info-received
        // field.
        final Font defaultFont = Font.getDefaultFont();
        labelFont = Font.getFont(defaultFont.getFace(), Font.STYLE_BOLD | Font.STYLE_ITALIC,
            defaultFont.getSize());

        // Starts with the not-submitted icon and uses its label as alt text.
        statusImage = new ImageItem(null, StatusIcons.getIcon(ListingStatus.NOT_SUBMITTED),
            ImageItem.LAYOUT_LEFT, ListingStatus.NOT_SUBMITTED.label, Item.PLAIN);
        statusField = new StringItem(app.getAppMessages().getMessage("status.field.label"), null);
        ebayItemIdField = new StringItem(app.getAppMessages().getMessage("ebayItemId.field.label"), null);
        titleField = new StringItem(app.getAppMessages().getMessage("title.field.label"), null);
        subtitleField = new StringItem(app.getAppMessages().getMessage("subtitle.field.label"), null);
        descriptionField = new StringItem(app.getAppMessages().getMessage("description.field.label"), null);
        startPriceField = new StringItem(app.getAppMessages().getMessage("startPrice.field.label"), null);
        reservePriceField = new StringItem(app.getAppMessages().getMessage("reservePrice.field.label"), null);
        buyItNowField = new StringItem(app.getAppMessages().getMessage("buyitnow.field.label"), null);
        currentBidField = new StringItem(app.getAppMessages().getMessage("currentBid.field.label"), null);
        listingInfoReceivedField = new StringItem(
            app.getAppMessages().getMessage("listingInfoReceived.field.label"), null);
        listingInfoReceivedField.setFont(labelFont);
        submittedField = new StringItem(
            app.getAppMessages().getMessage("submitted.field.label"), null);
        listingStartField = new StringItem(
            app.getAppMessages().getMessage("listingStart.field.label"), null);
        listingEndField = new StringItem(
            app.getAppMessages().getMessage("listingEnd.field.label"), null);
        shippingField = new StringItem(app.getAppMessages().getMessage("shipping.field.label"), null);
        quantityField = new StringItem(app.getAppMessages().getMessage("quantity.field.label"), null);
        durationField = new StringItem(app.getAppMessages().getMessage("duration.field.label"), null);
        primaryCategoryField = new StringItem(
            app.getAppMessages().getMessage("primaryCategory.field.label"), null);
        secondaryCategoryField = new StringItem(
            app.getAppMessages().getMessage("secondaryCategory.field.label"), null);

        // Logo image (shown at top of screen if item submitted already):
        logoItem = null;
        // If the placeholder fails to load, the logo is never attempted and both stay null; the
        // exception is ignored.
        try {
            noCameraImage = Image.createImage("/no-camera.png");

            logoItem = new ImageItem("", Image.createImage("/RGB_RightNowOn_Sm.png"),
                ImageItem.LAYOUT_LEFT, "", Item.PLAIN);
        } catch (IOException e) { }
        try {
            Image.createImage("/camera-unknown.png");
        } catch (IOException e) { }

        photoItem = new ImageItem(app.getAppMessages().getMessage("photo.field.label"),
            noCameraImage, ImageItem.LAYOUT_LEFT, null);
        // Height is the item's preferred height minus 32 plus 64, so 50 becomes 82, and width is
        // at least 64; all six slots share this size.
        int prefHeight = photoItem.getPreferredHeight() - 32 + 64,
            prefWidth = photoItem.getPreferredWidth();
        if (prefWidth < 64) prefWidth = 64;
        photoItem.setPreferredSize(prefWidth, prefHeight);
        photoItem1 = new ImageItem(app.getAppMessages().getMessage("photo1.field.label"),
            noCameraImage, ImageItem.LAYOUT_LEFT, null);
        photoItem1.setPreferredSize(prefWidth, prefHeight);
        photoItem2 = new ImageItem(app.getAppMessages().getMessage("photo2.field.label"),
            noCameraImage, ImageItem.LAYOUT_LEFT, null);
        photoItem2.setPreferredSize(prefWidth, prefHeight);
        photoItem3 = new ImageItem(app.getAppMessages().getMessage("photo3.field.label"),
            noCameraImage, ImageItem.LAYOUT_LEFT, null);
        photoItem3.setPreferredSize(prefWidth, prefHeight);
        photoItem4 = new ImageItem(app.getAppMessages().getMessage("photo4.field.label"),
            noCameraImage, ImageItem.LAYOUT_LEFT, null);
        photoItem4.setPreferredSize(prefWidth, prefHeight);
        photoItem5 = new ImageItem(app.getAppMessages().getMessage("photo5.field.label"),
            noCameraImage, ImageItem.LAYOUT_LEFT, null);
        photoItem5.setPreferredSize(prefWidth, prefHeight);

        // Construct commands.
        okCommand = new Command(app.getAppMessages().getMessage("ok.label"), Command.BACK, 1);
        helpCommand = new Command(app.getAppMessages().getMessage("help.label"), Command.SCREEN, 100);
        updateCommand = new Command(
            app.getAppMessages().getMessage("update.label"),
            Command.ITEM, 10);
        submitCommand = new Command(
            app.getAppMessages().getMessage("submit.label"),
            Command.ITEM, 20);
        newFromCommand = new Command(
            app.getAppMessages().getMessage("newFrom.label"),
            Command.ITEM, 20);
        endAuctionCommand = new Command(
            app.getAppMessages().getMessage("endAuction.label"),
            Command.ITEM, 30);

        // Some items-in-a-form must have extra space so they
        // will wrap to the next line; we get the width of the
        // form:
        this.setTitle(app.getAppMessages().getMessage("listingInfo.title.label"));
        // Read after the title is set; used for every line-breaking spacer below.
        int w = this.getWidth();


        // Narrower than the form by the logo width plus 10, so 240 - 100 - 10 = 130. With the
        // full-width spacer after it and 19 item-and-spacer pairs, this makes the 40-item base
        // that trimPhotos keeps.
        this.append(new Spacer(w - this.logoItem.getImage().getWidth() - 10, 1));
        this.append(new Spacer(w, 1));
        this.append(statusImage);
        this.append(new Spacer(w, 1));
        this.append(statusField);
        this.append(new Spacer(w, 1));
        this.append(listingInfoReceivedField);
        this.append(new Spacer(w, 1));
        this.append(ebayItemIdField);
        this.append(new Spacer(w, 1));
        this.append(titleField);
        this.append(new Spacer(w, 1));
        this.append(subtitleField);
        this.append(new Spacer(w, 1));
        this.append(submittedField);
        this.append(new Spacer(w, 1));
        this.append(primaryCategoryField);
        this.append(new Spacer(w, 1));
        this.append(secondaryCategoryField);
        this.append(new Spacer(w, 1));
        this.append(listingStartField);
        this.append(new Spacer(w, 1));
        this.append(listingEndField);
        this.append(new Spacer(w, 1));
        this.append(currentBidField);
        this.append(new Spacer(w, 1));
        this.append(descriptionField);
        this.append(new Spacer(w, 1));
        this.append(startPriceField);
        this.append(new Spacer(w, 1));
        this.append(reservePriceField);
        this.append(new Spacer(w, 1));
        this.append(buyItNowField);
        this.append(new Spacer(w, 1));
        this.append(shippingField);
        this.append(new Spacer(w, 1));
        this.append(quantityField);
        this.append(new Spacer(w, 1));
        this.append(durationField);
        this.append(new Spacer(w, 1));

        // submitCommand is not added here; showListing adds it for listings without an eBay item
        // ID.
        addCommand(okCommand);
        addCommand(helpCommand);
        addCommand(updateCommand);
        addCommand(endAuctionCommand);
        addCommand(newFromCommand);
    }


    /**
     * Removes all items after the first 40 (41 when the logo is shown),
     * i.e. the photos, and clears the photo images.
     */
    private void trimPhotos() {
        // Repeatedly deleting at index base removes every trailing photo and spacer until the form
        // is back to its base size.
        int base = (this.get(0) == logoItem) ? 41 : 40;
        while(true) {
            if (this.size() > base) {
                this.delete(base);
            } else {
                break;
            }
        }
        // Images are cleared so showListing sets only those of existing photos.
        photoItem.setImage(null);
        photoItem1.setImage(null);
        photoItem2.setImage(null);
        photoItem3.setImage(null);
        photoItem4.setImage(null);
        photoItem5.setImage(null);
    }


} // end of class
