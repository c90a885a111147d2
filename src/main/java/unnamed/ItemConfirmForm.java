package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

/**
 * This form encapsulates a view of the displayed item information
 * before committing the item.
 */
public final class ItemConfirmForm extends Form {
    /**
     * Private reference to the global RenlerexApp shell.
     */
    private RenlerexApp app;

    /**
     * StringItem private reference for the profile field.
     */
    private StringItem profileField;

    /**
     * StringItem private reference for the title field.
     */
    private StringItem titleField;

    /**
     * StringItem private reference for the subtitle field.
     */
    private StringItem subtitleField;

    /**
     * StringItem private reference for the description field.
     */
    private StringItem descriptionField;

    /**
     * StringItem private reference for the startPrice field.
     */
    private StringItem startPriceField;

    /**
     * StringItem private reference for the reservePrice field.
     */
    private StringItem reservePriceField;

    /**
     * StringItem private referenece for the buyitnow field.
     */
    private StringItem buyNowField;

    /**
     * StringItem private reference for the shipping field.
     */
    private StringItem shippingField;

    /**
     * StringItem private reference for the quantity field.
     */
    private StringItem quantityField;

    /**
     * StringItem private reference for the duration field.
     */
    private StringItem durationField;

    /**
     * StringItem private reference for the primary Category.
     */
    private StringItem primaryCategoryField;

    /**
     * StringItem private reference for the secondary Category field.
     */
    private StringItem secondaryCategoryField;

    /**
     * ImageItem private reference for portrait image thumbnail.
     */
    private ImageItem photoItem;

    /**
     * ImageItem private reference for photo album thumbnail.
     */
    private ImageItem photo1Item;

    /**
     * ImageItem private reference for photo album thumbnail.
     */
    private ImageItem photo2Item;

    /**
     * ImageItem private reference for photo album thumbnail.
     */
    private ImageItem photo3Item;

    /**
     * ImageItem private reference for photo album thumbnail.
     */
    private ImageItem photo4Item;

    /**
     * ImageItem private reference for photo album thumbnail.
     */
    private ImageItem photo5Item;

    /**
     * Private reference to the Command object for a cancel command.
     */
    private Command cancelCommand;

    /**
     * Private reference to the Command object for an ok command.
     */
    private Command okCommand;

    /**
     * Creates a new instance of ItemConfirmForm.
     *
     * @param app
     *            instance of the current MidletSuite
     */
    public ItemConfirmForm(RenlerexApp app) {
        // app must be assigned before buildLayout, because every label and command text is looked
        // up through it.
        super("");
        this.app = app;
        buildLayout();
    }

    /**
     * Fills the fixed fields from the record and appends one thumbnail per non-null photo after
     * the 26 fixed items. A null record clears the form instead. Thumbnails are only ever appended
     * here, so clearItems is what removes those of an earlier item.
     */
    public final void showItem(AuctionRecord item) {
        if (item == null) {
            this.clearItems();
            return;
        }
        String label;

        // Profile
        profileField.setText(item.profileName + "\n");

        // Title
        label = ((label = item.title) == null ? "" : label);
        titleField.setText(label + "\n");

        // Subtitle
        label = ((label = item.subtitle) == null ? "" : label);
        subtitleField.setText(label + "\n");

        // Description
        label = ((label = item.description) == null ? "" : label);
        // Long descriptions are cut to 100 characters: the first 96 plus " ..." (4 characters). A
        // 150-character text shows 96 characters and the ellipsis.
        if (label.length() > 100) {
            label = label.substring(0, 96) + " ...";
        }
        descriptionField.setText(label + "\n");

        // Start Price
        label = ((item.startPrice != null && !item.startPrice.equals("0.00")) ? item.startPrice + "\n" : "\n");
        startPriceField.setText(label);

        // Reserve Price
        label = ((item.reservePrice != null && !item.reservePrice.equals("0.00")) ? item.reservePrice + "\n" : "\n");
        reservePriceField.setText(label);

        // BuyItNow Price
        label = ((item.buyItNowPrice != null && !item.buyItNowPrice.equals("0.00")) ? item.buyItNowPrice + "\n" : "\n");
        buyNowField.setText(label);

        // Shipping Costs
        label = ((item.shippingCost != null && !item.shippingCost.equals("0.00")) ? item.shippingCost + "\n" : "\n");
        shippingField.setText(label);

        // Quantity
        label = String.valueOf(item.quantity);
        quantityField.setText(label + "\n");

        // Duration
        label = DurationMapper.durationLabel(this.app, item.duration);
        durationField.setText(label + "\n");

        // PrimaryCategory
        label = CategoryStore.formatCategory(item.primaryCategory, false, false);
        primaryCategoryField.setText(label);

        // SecondaryCategory
        label = (CategoryStore.formatCategory(item.secondaryCategory, false, false));
        // An empty or null secondary category is shown as "NONE" so the row is never blank.
        if (label == null || label.length() == 0) {
            label = "NONE";
        }
        secondaryCategoryField.setText(label);

        // One-pixel-high spacers as wide as the form put each thumbnail on its own row.
        int width = this.getWidth();

        // Add image thumbnails.
        if (item.photo1 != null) {
            photoItem.setImage(item.photo1.thumbnail);
            this.append(photoItem);
            this.append(new Spacer(width, 1));
        }

        if (item.photo2 != null) {
            photo1Item.setImage(item.photo2.thumbnail);
            this.append(photo1Item);
            this.append(new Spacer(width, 1));
        }

        if (item.photo3 != null) {
            photo2Item.setImage(item.photo3.thumbnail);
            this.append(photo2Item);
            this.append(new Spacer(width, 1));
        }

        if (item.photo4 != null) {
            photo3Item.setImage(item.photo4.thumbnail);
            this.append(photo3Item);
        }

        if (item.photo5 != null) {
            photo4Item.setImage(item.photo5.thumbnail);
            this.append(photo4Item);
            this.append(new Spacer(width, 1));
        }

        if (item.photo6 != null) {
            photo5Item.setImage(item.photo6.thumbnail);
            this.append(photo5Item);
            this.append(new Spacer(width, 1));
        }
    }

    /**
     * Set all of the form item field strings to null in order to clear
     * those items which were previously set.
     */
    private void clearItems() {
        // Text Fields.
        profileField.setText(null);
        titleField.setText(null);
        subtitleField.setText(null);
        descriptionField.setText(null);
        startPriceField.setText(null);
        reservePriceField.setText(null);
        buyNowField.setText(null);
        shippingField.setText(null);
        quantityField.setText(null);
        durationField.setText(null);
        primaryCategoryField.setText(null);
        secondaryCategoryField.setText(null);

        // Remove photo thumbnails
        while (this.size() > 26) {
            this.delete(26);
        }

        // Images
        photoItem.setImage(null);
        photo1Item.setImage(null);
        photo2Item.setImage(null);
        photo3Item.setImage(null);
        photo4Item.setImage(null);
        photo5Item.setImage(null);
    }

    /**
     * Private method to build the layout of this form.
     */
    private void buildLayout() {
        // Initialize the data label fields.
        profileField = new StringItem(app.getAppMessages().getMessage("profile.field.label"), null);
        titleField = new StringItem(app.getAppMessages().getMessage("title.field.label"), null);
        subtitleField = new StringItem(app.getAppMessages().getMessage("subtitle.field.label"), null);
        descriptionField = new StringItem(app.getAppMessages().getMessage("description.field.label"), null);
        startPriceField = new StringItem(app.getAppMessages().getMessage("startPrice.field.label"), null);
        reservePriceField = new StringItem(app.getAppMessages().getMessage("reservePrice.field.label"), null);
        buyNowField = new StringItem(app.getAppMessages().getMessage("buyitnow.field.label"), null);
        shippingField = new StringItem(app.getAppMessages().getMessage("shipping.field.label"), null);
        quantityField = new StringItem(app.getAppMessages().getMessage("quantity.field.label"), null);
        durationField = new StringItem(app.getAppMessages().getMessage("duration.field.label"), null);
        primaryCategoryField = new StringItem(app.getAppMessages().getMessage("primaryCategory.field.label"), null);
        secondaryCategoryField = new StringItem(app.getAppMessages().getMessage("secondaryCategory.field.label"), null);

        // Load the photo thumbnail image.
        ByteArrayOutputStream os;
        byte[] buffer;
        // The resource is read fully in 1 KB chunks. An IOException is swallowed so the form still
        // builds.
        try {
            os = new ByteArrayOutputStream();
            InputStream is = app.getClass().getResourceAsStream("/no-camera.png");
            buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            buffer = os.toByteArray();
            Image.createImage(buffer, 0, buffer.length);
        } catch (IOException e) {
            // ignore and continue....
        }

        // Unknown Camera icon
        try {
            os = new ByteArrayOutputStream();
            InputStream is = app.getClass().getResourceAsStream("/camera-unknown.png");
            buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            buffer = os.toByteArray();
            Image.createImage(buffer, 0, buffer.length);
        } catch (IOException e) {
            // ignore and continue....
        }

        photoItem = new ImageItem(app.getAppMessages().getMessage("photo.field.label"), null, Item.LAYOUT_LEFT, null);
        photo1Item = new ImageItem(app.getAppMessages().getMessage("photo1.field.label"), null, Item.LAYOUT_LEFT, null);
        photo2Item = new ImageItem(app.getAppMessages().getMessage("photo2.field.label"), null, Item.LAYOUT_LEFT, null);
        photo3Item = new ImageItem(app.getAppMessages().getMessage("photo3.field.label"), null, Item.LAYOUT_LEFT, null);
        photo4Item = new ImageItem(app.getAppMessages().getMessage("photo4.field.label"), null, Item.LAYOUT_LEFT, null);
        photo5Item = new ImageItem(app.getAppMessages().getMessage("photo5.field.label"), null, Item.LAYOUT_LEFT, null);

        // Define the commands for this form.
        cancelCommand = new Command(app.getAppMessages().getMessage("cancel.label"), Command.BACK, 1);
        okCommand = new Command(app.getAppMessages().getMessage("ok.label"), Command.OK, 1);

        // Set the form title.
        this.setTitle(app.getAppMessages().getMessage("itemConfirm.title.label"));

        // Instructions.
        StringItem instructions = new StringItem(app.getAppMessages().getMessage("itemConfirm.message.label"), null);
        instructions.setText(app.getAppMessages().getMessage("itemConfirm.message") + "\n");

        // The width is read once here and used for every separating spacer.
        int width = this.getWidth();

        // Append the form items to the form.
        this.append(instructions);
        this.append(new Spacer(width, 1));
        this.append(profileField);
        this.append(new Spacer(width, 1));
        this.append(titleField);
        this.append(new Spacer(width, 1));
        this.append(subtitleField);
        this.append(new Spacer(width, 1));
        this.append(primaryCategoryField);
        this.append(new Spacer(width, 1));
        this.append(secondaryCategoryField);
        this.append(new Spacer(width, 1));
        this.append(descriptionField);
        this.append(new Spacer(width, 1));
        this.append(startPriceField);
        this.append(new Spacer(width, 1));
        this.append(reservePriceField);
        this.append(new Spacer(width, 1));
        this.append(buyNowField);
        this.append(new Spacer(width, 1));
        this.append(shippingField);
        this.append(new Spacer(width, 1));
        this.append(quantityField);
        this.append(new Spacer(width, 1));
        this.append(durationField);
        this.append(new Spacer(width, 1));

        // Add the command references to the form.
        this.addCommand(cancelCommand);
        this.addCommand(okCommand);
    }
}
