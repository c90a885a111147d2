/*
 * Builds and drives the listing-entry screen. buildForm creates the text fields, the category and
 * description summary items, the duration popup and the commands, and appends twelve controls,
 * each followed by a full-width spacer, as 24 fixed items. loadListing copies an AuctionRecord
 * into those controls, picks the duration options by listing type and appends a thumbnail item
 * after the fixed items for each photo present; a null record clears the form instead. The
 * description box and category picker are separate screens held here, and the update methods read
 * their current content and redraw the matching summary line. setCommandListener hands one
 * listener to this form and to the three sub-screens.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ListingForm extends Form {

    /**
     * Supplies localized strings through appMessages and acts as item command listener for the
     * three summary items.
     */
    private RenlerexApp app;

    public TextField profileField;
    public TextField titleField;
    public TextField subtitleField;

    private StringItem descriptionItem;
    private StringItem primaryCategoryItem;

    /**
     * Chosen primary category, which may be null; loadListing and updatePrimaryCategory replace
     * it.
     */
    public Category primaryCategory;

    private StringItem secondaryCategoryItem;
    /**
     * Optional second category; null is shown as NONE, and a picker result with a null id resets
     * it to null.
     */
    public Category secondaryCategory;

    /**
     * Full description editor; its text is the source for the shortened summary in
     * descriptionItem.
     */
    public DescriptionTextBox descriptionBox;
    public CategoryChooserForm categoryPicker;
    public CategorySearchForm categorySearchForm;

    public TextField startPriceField;
    public TextField reservePriceField;
    public TextField buyItNowField;
    public TextField shippingField;
    public TextField quantityField;

    private TextField notesField;

    private ChoiceGroup durationChoice;

    /**
     * Initial image of the six photo items; it stays null if the resource cannot be read.
     */
    private Image noCameraImage;

    /**
     * Six reusable thumbnail items that loadListing fills and appends and clearPhotos empties.
     */
    private ImageItem photoItem1;
    private ImageItem photoItem2;
    private ImageItem photoItem3;
    private ImageItem photoItem4;
    private ImageItem photoItem5;
    private ImageItem photoItem6;

    private Command backCommand;
    private Command saveCommand;
    private Command discardCommand;
    private Command newPhotosCommand;
    private Command selectCommand;

    /**
     * Labels for the duration keys 1, 3, 5, 7 and 10; this is the default set and the fallback for
     * other or missing listing types.
     */
    private String[] durationLabels;

    /**
     * Fixed-price set: drops the 1 key and adds the 30 and 90 keys.
     */
    private String[] durationLabelsWithoutOne;

    /**
     * Store fixed-price set: the fixed-price keys plus GTC.
     */
    private String[] durationLabelsWithGtc;

    /**
     * Lead-generation set: only the 30, 90 and GTC keys.
     */
    private String[] gtcDurationLabels;

    public ListingForm(RenlerexApp app) {
        super("");
        this.app = app;

        buildForm();
    }

    /**
     * Returns -1 when nothing is selected; otherwise DurationMapper turns the selected label text
     * back into a code, so the labels here and those the mapper expects must match.
     */
    public final int getDurationCode() {
        int code;
        String label = null;
        code = -1;
        if (durationChoice.getSelectedIndex() != -1)
            label = durationChoice.getString(durationChoice.getSelectedIndex());
        if (label != null)
            code = DurationMapper.parseDurationLabel(app, label);
        return code;
    }

    public final void updateDescription() {
        refreshDescriptionLabel();
    }

    /**
     * Keeps the previous primary category when the picker reports no selection, but redraws the
     * label either way.
     */
    public final void updatePrimaryCategory() {
        Category cat;
        if ((cat = categoryPicker.getSelectedCategory()) != null)
            primaryCategory = cat;
        refreshPrimaryCategoryLabel();
    }

    /**
     * Three outcomes: a picked category with a null id clears the secondary category, one with an
     * id replaces it, and no pick leaves it unchanged.
     */
    public final void updateSecondaryCategory() {
        Category cat;
        if ((cat = categoryPicker.getSelectedCategory()) != null && cat.id == null)
            secondaryCategory = null;
        else if (cat != null && cat.id != null)
            secondaryCategory = cat;
        refreshSecondaryCategoryLabel();
    }

    /**
     * true restores the title set in buildForm; false shows the alternate getInput2 title.
     */
    public final void updateTitle(boolean start) {
        if (start)
            setTitle(app.appMessages.getString("getInput.label"));
        else
            setTitle(app.appMessages.getString("getInput2.label"));
    }

    public final void loadListing(AuctionRecord item) {
        if (item == null) {
            clearForm();
            return;
        }
        profileField.setString(item.profileName);
        titleField.setString(item.title == null ? "" : item.title);
        subtitleField.setString(item.subtitle == null ? "" : item.subtitle);
        // The box must be filled before refreshDescriptionLabel, because the summary is computed
        // from the box's text.
        descriptionBox.setString(item.description);
        refreshDescriptionLabel();
        String sval = null;
        // A missing price and the exact text 0.00 both show as an empty field, e.g. a reserve of
        // 0.00 leaves the reserve field blank.
        sval = item.startPrice == null || item.startPrice.equals("0.00") ? "" : item.startPrice;
        startPriceField.setString(sval);
        sval = item.reservePrice == null || item.reservePrice.equals("0.00") ? "" : item.reservePrice;
        reservePriceField.setString(sval);
        sval = item.buyItNowPrice == null || item.buyItNowPrice.equals("0.00") ? "" : item.buyItNowPrice;
        buyItNowField.setString(sval);
        sval = item.shippingCost == null || item.shippingCost.equals("0.00") ? "" : item.shippingCost;
        shippingField.setString(sval);
        // A quantity of zero or below displays as 1; a quantity of 3 displays as 3.
        sval = "1";
        if (item.quantity > 0)
            sval = (new StringBuffer()).append("").append(item.quantity).toString();
        quantityField.setString(sval);
        // The popup is rebuilt for every listing because each listing type offers a different set
        // of durations.
        durationChoice.deleteAll();
        String labels[] = null;
        AuctionType type;
        // Fixed-price items get the set without 1, store fixed-price adds GTC, lead generation
        // gets only 30, 90 and GTC, and any other or null type gets the default set.
        if ((type = item.listingType) != null) {
            if (type.equals(AuctionType.FIXED_PRICE_ITEM))
                labels = durationLabelsWithoutOne;
            else
            if (type.equals(AuctionType.STORES_FIXED_PRICE))
                labels = durationLabelsWithGtc;
            else
            if (type.equals(AuctionType.LEAD_GENERATION))
                labels = gtcDurationLabels;
            else
                labels = durationLabels;
        } else
        {
            labels = durationLabels;
        }
        // A duration of zero or less stays as empty text, which matches no label, so the first
        // option ends up selected.
        sval = "";
        if (item.duration > 0)
            sval = DurationMapper.durationLabel(app, item.duration);
        boolean found;
        found = false;
        // Appends each label and selects the one equal to the listing's duration label.
        for (int i = 0; i < labels.length; i++) {
            durationChoice.append(labels[i], null);
            if (labels[i].equals(sval)) {
                durationChoice.setSelectedIndex(i, true);
                found = true;
            }
        }

        // With no match, e.g. a duration label absent from the chosen set, the first option is
        // selected so the popup always has a selection.
        if (!found && durationChoice.size() > 0)
            durationChoice.setSelectedIndex(0, true);
        // Removes thumbnails left by the previous listing before appending this one's.
        clearPhotos();
        int width = getWidth();
        if (item.photo1 != null) {
            photoItem1.setImage(item.photo1.thumbnail);
            // After clearPhotos the form holds 24 items and each earlier photo adds two, so the
            // size is 24 before photo1 (limit 28) and at most 34 before photo6 (limit 38); a limit
            // blocks the append only if the form already holds that many items.
            if (size() < 28) {
                append(photoItem1);
                append(new Spacer(width, 1));
            }
        }
        if (item.photo2 != null) {
            photoItem2.setImage(item.photo2.thumbnail);
            if (size() < 30) {
                append(photoItem2);
                append(new Spacer(width, 1));
            }
        }
        if (item.photo3 != null) {
            photoItem3.setImage(item.photo3.thumbnail);
            if (size() < 32) {
                append(photoItem3);
                append(new Spacer(width, 1));
            }
        }
        if (item.photo4 != null) {
            photoItem4.setImage(item.photo4.thumbnail);
            if (size() < 34) {
                append(photoItem4);
                append(new Spacer(width, 1));
            }
        }
        if (item.photo5 != null) {
            photoItem5.setImage(item.photo5.thumbnail);
            if (size() < 36) {
                append(photoItem5);
                append(new Spacer(width, 1));
            }
        }
        if (item.photo6 != null) {
            photoItem6.setImage(item.photo6.thumbnail);
            if (size() < 38) {
                append(photoItem6);
                append(new Spacer(width, 1));
            }
        }
        // Categories are taken as stored, even when null, unlike updatePrimaryCategory, which
        // ignores a null pick.
        primaryCategory = item.primaryCategory;
        refreshPrimaryCategoryLabel();
        secondaryCategory = item.secondaryCategory;
        refreshSecondaryCategoryLabel();
    }

    /**
     * Empties the text fields, description and both categories, keeps the current duration options
     * but selects the first, and removes thumbnails.
     */
    private void clearForm() {
        profileField.setString(null);
        titleField.setString(null);
        subtitleField.setString(null);
        startPriceField.setString(null);
        reservePriceField.setString(null);
        buyItNowField.setString(null);
        shippingField.setString(null);
        quantityField.setString(null);
        if (notesField != null)
            notesField.setString(null);
        descriptionBox.setString(null);
        refreshDescriptionLabel();
        primaryCategory = null;
        secondaryCategory = null;
        // Both summaries are blanked directly, so the secondary line shows no NONE text until its
        // next refresh.
        primaryCategoryItem.setText(null);
        secondaryCategoryItem.setText(null);
        if (durationChoice.size() > 0)
            durationChoice.setSelectedIndex(0, true);
        clearPhotos();
    }

    /**
     * Forwards the listener to the description box and both category screens so one handler serves
     * them all; those screens are created in buildForm, which the constructor runs first.
     */
    public final void setCommandListener(CommandListener listener) {
        super.setCommandListener(listener);
        descriptionBox.setCommandListener(listener);
        categoryPicker.setCommandListener(listener);
        categorySearchForm.setCommandListener(listener);
    }

    /**
     * Empty or null text shows as <NONE>. Text over 100 characters is cut to 96 characters plus "
     * ...", e.g. 150 characters become 96 + 4 = 100; text of 100 characters or fewer is shown
     * whole.
     */
    private void refreshDescriptionLabel() {
        String label;
        if ((label = descriptionBox.getString()) == null || label.length() == 0) {
            descriptionItem.setText("<NONE>");
        } else {
            if (label.length() > 100) {
                label = label.substring(0, 96);
                label = (new StringBuffer()).append(label).append(" ...").toString();
            }
            descriptionItem.setText(label);
        }
    }

    /**
     * Shows whatever formatCategory returns for the current primary category, with no fallback
     * text.
     */
    private void refreshPrimaryCategoryLabel() {
        String text = CategoryStore.formatCategory(primaryCategory, false, false);
        primaryCategoryItem.setText(text);
    }

    /**
     * Null or empty formatted text for the secondary category shows as NONE.
     */
    private void refreshSecondaryCategoryLabel() {
        String text;
        if ((text = CategoryStore.formatCategory(secondaryCategory, false, false)) == null)
            text = "NONE";
        else
        if (text.length() == 0)
            text = "NONE";
        secondaryCategoryItem.setText(text);
    }

    private void clearPhotos() {
        // remove the photo items appended after the 24 fixed form items
        for (; size() > 24; delete(23));
        // Drops the thumbnail held by each of the six items, including any no longer on the form.
        photoItem1.setImage(null);
        photoItem2.setImage(null);
        photoItem3.setImage(null);
        photoItem4.setImage(null);
        photoItem5.setImage(null);
        photoItem6.setImage(null);
    }

    /**
     * Creates every control, then appends them in a fixed order that yields the 24 items
     * loadListing and clearPhotos count on; changing that order or count moves where the photo
     * items sit.
     */
    private void buildForm() {
        ByteArrayOutputStream baos = null;
        // Default item command for the three summary items, so selecting one of them reaches the
        // app's item command listener.
        selectCommand = new Command(app.appMessages.getString("select.label"), Command.ITEM, 10);

        // Profile name is display-only, up to 20 characters.
        profileField = new TextField(app.appMessages.getString("profile.field.label"), null, 20, TextField.UNEDITABLE);

        titleField = new TextField(app.appMessages.getString("title.field.label"), null, 50, TextField.ANY);

        subtitleField = new TextField(app.appMessages.getString("subtitle.field.label"), null, 80, TextField.ANY);

        descriptionItem = new StringItem(app.appMessages.getString("description.field.label"), null);
        descriptionItem.setItemCommandListener(app);
        descriptionItem.setDefaultCommand(selectCommand);

        primaryCategoryItem = new StringItem(app.appMessages.getString("primaryCategory.field.label"), null);
        primaryCategoryItem.setItemCommandListener(app);
        primaryCategoryItem.setDefaultCommand(selectCommand);

        secondaryCategoryItem = new StringItem(app.appMessages.getString("secondaryCategory.field.label"), null);
        secondaryCategoryItem.setItemCommandListener(app);
        secondaryCategoryItem.setDefaultCommand(selectCommand);

        // Price fields accept decimal input of up to 10 characters; quantity accepts whole numbers
        // only.
        startPriceField = new TextField(app.appMessages.getString("startPrice.field.label"), null, 10, TextField.DECIMAL);

        reservePriceField = new TextField(app.appMessages.getString("reservePrice.field.label"), null, 10, TextField.DECIMAL);

        buyItNowField = new TextField(app.appMessages.getString("buyitnow.field.label"), null, 10, TextField.DECIMAL);

        shippingField = new TextField(app.appMessages.getString("shipping.field.label"), null, 10, TextField.DECIMAL);

        quantityField = new TextField(app.appMessages.getString("quantity.field.label"), null, 10, TextField.NUMERIC);

        durationLabels = (new String[] {
            app.appMessages.getString("duration.1.label"), app.appMessages.getString("duration.3.label"), app.appMessages.getString("duration.5.label"), app.appMessages.getString("duration.7.label"), app.appMessages.getString("duration.10.label")
        });

        durationLabelsWithoutOne = (new String[] {
            app.appMessages.getString("duration.3.label"), app.appMessages.getString("duration.5.label"), app.appMessages.getString("duration.7.label"), app.appMessages.getString("duration.10.label"), app.appMessages.getString("duration.30.label"), app.appMessages.getString("duration.90.label")
        });

        durationLabelsWithGtc = (new String[] {
            app.appMessages.getString("duration.3.label"), app.appMessages.getString("duration.5.label"), app.appMessages.getString("duration.7.label"), app.appMessages.getString("duration.10.label"), app.appMessages.getString("duration.30.label"), app.appMessages.getString("duration.90.label"), app.appMessages.getString("duration.GTC.label")
        });

        gtcDurationLabels = (new String[] {
            app.appMessages.getString("duration.30.label"), app.appMessages.getString("duration.90.label"), app.appMessages.getString("duration.GTC.label")
        });

        // Starts with the default set; loadListing replaces the entries for each listing type.
        durationChoice = new ChoiceGroup(app.appMessages.getString("duration.field.label"), ChoiceGroup.POPUP, durationLabels, null);

        // Reads the placeholder image in 1024-byte chunks; an IOException is ignored and leaves
        // noCameraImage null.
        try {
            baos = new ByteArrayOutputStream();
            InputStream strm = app.getClass().getResourceAsStream("/no-camera.png");
            byte[] buf = new byte[1024];
            int num;
            while ((num = strm.read(buf)) != -1)
                baos.write(buf, 0, num);
            strm.close();
            byte data[] = baos.toByteArray();
            noCameraImage = Image.createImage(data, 0, data.length);
        } catch (IOException ex) { }

        try {
            baos = new ByteArrayOutputStream();
            InputStream strm = app.getClass().getResourceAsStream("/camera-unknown.png");
            byte[] buf = new byte[1024];
            int num;
            while ((num = strm.read(buf)) != -1)
                baos.write(buf, 0, num);
            strm.close();
            byte data[] = baos.toByteArray();
            Image.createImage(data, 0, data.length);
        } catch (IOException ex) { }

        // All six items start with the placeholder image, left-aligned.
        photoItem1 = new ImageItem(app.appMessages.getString("photo.field.label"), noCameraImage, ImageItem.LAYOUT_LEFT, null);
        photoItem2 = new ImageItem(app.appMessages.getString("photo1.field.label"), noCameraImage, ImageItem.LAYOUT_LEFT, null);
        photoItem3 = new ImageItem(app.appMessages.getString("photo2.field.label"), noCameraImage, ImageItem.LAYOUT_LEFT, null);
        photoItem4 = new ImageItem(app.appMessages.getString("photo3.field.label"), noCameraImage, ImageItem.LAYOUT_LEFT, null);
        photoItem5 = new ImageItem(app.appMessages.getString("photo4.field.label"), noCameraImage, ImageItem.LAYOUT_LEFT, null);
        photoItem6 = new ImageItem(app.appMessages.getString("photo5.field.label"), noCameraImage, ImageItem.LAYOUT_LEFT, null);
        descriptionBox = new DescriptionTextBox(app);
        categoryPicker = new CategoryChooserForm(app);
        categorySearchForm = new CategorySearchForm(app);
        // Lower priority numbers are shown more prominently; the listener passed to
        // setCommandListener handles all four commands.
        backCommand = new Command(app.appMessages.getString("back.label"), Command.BACK, 1);
        saveCommand = new Command(app.appMessages.getString("save.label"), Command.OK, 20);
        newPhotosCommand = new Command(app.appMessages.getString("newPhotos.label"), Command.SCREEN, 30);
        discardCommand = new Command(app.appMessages.getString("discard.label"), Command.SCREEN, 40);
        int width = getWidth();
        setTitle(app.appMessages.getString("getInput.label"));
        // Twelve controls, each followed by a one-pixel, full-width spacer that keeps the next
        // control on a new row, give 24 items at indices 0 to 23.
        append(profileField);
        append(new Spacer(width, 1));
        append(titleField);
        append(new Spacer(width, 1));
        append(subtitleField);
        append(new Spacer(width, 1));
        append(primaryCategoryItem);
        append(new Spacer(width, 1));
        append(secondaryCategoryItem);
        append(new Spacer(width, 1));
        append(descriptionItem);
        append(new Spacer(width, 1));
        append(startPriceField);
        append(new Spacer(width, 1));
        append(reservePriceField);
        append(new Spacer(width, 1));
        append(buyItNowField);
        append(new Spacer(width, 1));
        append(shippingField);
        append(new Spacer(width, 1));
        append(quantityField);
        append(new Spacer(width, 1));
        append(durationChoice);
        append(new Spacer(width, 1));
        addCommand(backCommand);
        addCommand(saveCommand);
        addCommand(newPhotosCommand);
        addCommand(discardCommand);
    }
}
