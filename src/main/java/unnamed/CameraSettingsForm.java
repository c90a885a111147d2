package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Settings form detailing user-customizable camera things in Renlerex.
 */
public final class CameraSettingsForm extends Form
{
    // holds our reference to the Renlerex core application framework
    private RenlerexApp app;

    // member form data
    public StringItem     settingsInfo;

    // member form fields
    private ChoiceGroup   galleryChoice;
    private ChoiceGroup   placeholderChoice;
    private TextField     encodingField;
    private TextField     maxSizeField;

    // member commands on this form
    private Command       backCommand;
    private Command       okCommand;
    private Command       calibrateCommand;

    /**
     * Standard constructor.
     *
     * @param    app        the Renlerex application framework
     */
    public CameraSettingsForm(RenlerexApp app)
    {
        // The title given here is replaced by the localized title once initForm runs.
        super("Camera Settings");
        this.app = app;
        // initForm reads every label through app, so app has to be assigned before this call.
        initForm();
    }

    /**
     * Method to retrieve the entered maximum photo size.
     * <p>
     * If the field is blank, will return 0.
     * </p>
     *
     * @return         the maximum photo size
     */
    public int getMaxPhotoSize()
    {
        String str = maxSizeField.getString();

        // A blank field reads as 0 rather than reaching parseInt, which would throw on it.
        if (str == null || str.length() <= 0) {
            return 0;
        } else {
            // The field is NUMERIC with room for 10 characters, so it can hold text such as
            // "9999999999" that is beyond int range; parseInt then throws NumberFormatException to
            // the caller.
            return Integer.parseInt(str);
        }
    }

    /**
     * Method to set the viewed max photo size.
     *
     * @param    size        maximum photo size
     */
    public void setMaxPhotoSize(int size)
    {
        // The field accepts at most 10 characters, so the decimal text of size must fit that
        // length.
        maxSizeField.setString("" + size);
    }

    /**
     * Method to retrieve the yes/no state of placeholderChoice.
     * <p>
     * If the choice is 0 then it returns true, otherwise false
     * </p>
     *
     * @return         true if the placeholder has been enabled, false if not
     */
    public boolean isPlaceholderEnabled()
    {
        int i = placeholderChoice.getSelectedIndex();

        // Index 0 is the yes entry, appended first in initForm; the no entry is index 1.
        if (i == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Method to set the viewed enabled state of placeholderChoice.
     * <p>
     * If true, then sets the choice to 0, if false, sets the choice to 1
     * </p>
     *
     * @param   placeholderEnabled        true to enable the placeholder
     */
    public void setPlaceholderEnabled(boolean placeholderEnabled)
    {
        // In an EXCLUSIVE group a call passing false is ignored, so only the call passing true
        // changes the selection.
        placeholderChoice.setSelectedIndex(0, placeholderEnabled);
        placeholderChoice.setSelectedIndex(1, !placeholderEnabled);
    }

    /**
     * Method to retrieve the encoding type from encodingField.
     *
     * @return         the string encoding type
     */
    public String getPreferredEncoding()
    {
        return encodingField.getString();
    }

    /**
     * Method to set the viewed encoding type of encodingField.
     *
     * @param   encoding string encoding type
     */
    public void setPreferredEncoding(String encoding)
    {
        encodingField.setString(encoding == null ? "" : encoding);
    }

    /**
     * Method to retrieve the Yes/No state of galleryChoice.
     * <p>
     * If the choice is 0 then it returns true, otherwise false
     * </p>
     *
     * @return         true if the gallery save has been enabled, false if not
     */
    public boolean isSaveGallery()
    {
        int i = galleryChoice.getSelectedIndex();

        if (i == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Method to set the viewed enabled state of galleryChoice.
     * <p>
     * If true, then sets the choice to 0, if false, sets the choice to 1
     * </p>
     *
     * @param   gallerySave        true to enable saving to the gallery
     */
    public void setSaveGallery(boolean gallerySave)
    {
        galleryChoice.setSelectedIndex(0, gallerySave);
        galleryChoice.setSelectedIndex(1, !gallerySave);
    }

    //
    // private routines

    /**
     * Call to initialize the form and its members.
     */
    private void initForm()
    {
        settingsInfo
            = new StringItem(
                  app.getAppMessages().getMessage("camera.settings.title.label")
                + ":",
                app.getAppMessages().getMessage("settings.selection.more")
                + "\n");
        settingsInfo.setLayout(
            Item.LAYOUT_LEFT
            | Item.LAYOUT_EXPAND);

        galleryChoice
            = new ChoiceGroup(
                app.getAppMessages().getMessage("saveGallery.field.label"),
                ChoiceGroup.EXCLUSIVE);
        // Append order fixes index 0 as yes and 1 as no; the getters and setters of both choice
        // groups rely on it.
        galleryChoice.append(
            app.getAppMessages().getMessage("yes.choice.label"),
            null);
        galleryChoice.append(
            app.getAppMessages().getMessage("no.choice.label"),
            null);

        placeholderChoice
            = new ChoiceGroup(
                app.getAppMessages().getMessage(
                    "placeholderEnabled.field.label"),
                ChoiceGroup.EXCLUSIVE);
        placeholderChoice.append(
            app.getAppMessages().getMessage("yes.choice.label"),
            null);
        placeholderChoice.append(
            app.getAppMessages().getMessage("no.choice.label"),
            null);

        // UNEDITABLE makes this a display-only field filled through setPreferredEncoding;
        // setString rejects text longer than 40 characters.
        encodingField
            = new TextField(
                app.getAppMessages().getMessage(
                    "preferredEncoding.field.label"),
                null,
                40,
                TextField.UNEDITABLE);

        maxSizeField
            = new TextField(
                app.getAppMessages().getMessage("maxPhotoSize.field.label"),
                null,
                10,
                TextField.NUMERIC);

        backCommand = new Command(
            app.getAppMessages().getMessage("back.label"),
            Command.BACK,
            1);
        // Lower priority numbers rank first, so back (1) comes before ok (10) and calibrate (20).
        okCommand   = new Command(
            app.getAppMessages().getMessage("ok.label"),
            Command.OK,
            10);

        // This shares the OK type with okCommand, so a listener can only tell the two apart by the
        // Command instance.
        calibrateCommand
            = new Command(
                app.getAppMessages().getMessage("calibrate.camera.label"),
                Command.OK,
                20);

        // add items (on this form)
        setTitle(
            app.getAppMessages().getMessage("camera.settings.title.label"));
        append(galleryChoice);
        append(placeholderChoice);

        // if we don't have a filesystem, we don't get it!
        if (MidletEnvironment.supportsFileConnection()) {
            // When the field is not shown, getMaxPhotoSize still reads whatever setMaxPhotoSize
            // last put in it.
            append(maxSizeField);
        }

        // A full-width spacer 5 pixels high sets the read-only encoding apart from the choices
        // above.
        append(new Spacer(getWidth(), 5));
        append(encodingField);

        addCommand(backCommand);
        addCommand(okCommand);

        // calibration only where the device supports it
        if (MidletEnvironment.supportsVideoCapture()) {
            addCommand(calibrateCommand);
        }
    }
}
