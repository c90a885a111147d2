/*
 * Shows a photo above an exclusive choice of which slot it should fill: the main slot, five
 * additional slots or none. buildForm loads a placeholder PNG from the app's resources as the
 * first item, and setPhoto later swaps in a real image at that same position. getSelectedSlot
 * returns the raw row index.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

public final class PhotoSlotForm extends Form
{
    private RenlerexApp app;
    /**
     * Raw bytes of the placeholder, kept after the image is decoded from them.
     */
    private byte imageBytes[];
    private Image placeholderImage;
    private ImageItem imageItem;
    private ChoiceGroup slotChoice;
    private Command backCommand;
    private Command okCommand;

    public PhotoSlotForm(RenlerexApp app)
    {
        super("");
        this.app = app;
        app.createLogger("com.renlerex.ebay.j2me.DisplayPhotoForm");
        buildForm();
    }

    public final void setPhoto(Image image)
    {
        imageItem.setImage(image);
        // The image item is the first item appended in buildForm, so index 0 is removed and the
        // item is reinserted there with the new image.
        delete(0);
        insert(0, imageItem);
    }

    public final int getSelectedSlot()
    {
        // 0 is the main slot, 1 to 5 are the additional slots and 6 is none, matching the order in
        // which the rows are appended.
        return slotChoice.getSelectedIndex();
    }

    private void buildForm()
    {
        try
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            InputStream is = app.getClass().getResourceAsStream("/placeholder.png");
            // The resource is copied in 1024-byte chunks until read returns -1, then decoded with
            // Image.createImage.
            byte buffer[] = new byte[1024];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1)
                os.write(buffer, 0, bytesRead);
            is.close();
            imageBytes = os.toByteArray();
            placeholderImage = Image.createImage(imageBytes, 0, imageBytes.length);
            imageItem = new ImageItem("", placeholderImage, ImageItem.LAYOUT_CENTER, "");
        }
        catch (IOException e) { }
        slotChoice = new ChoiceGroup(app.appMessages.getMessage("photoSlot.field.label"), ChoiceGroup.EXCLUSIVE);
        slotChoice.append(app.appMessages.getMessage("photoSlot.main.choice.label"), null);
        slotChoice.append(app.appMessages.getMessage("photoSlot.addtnl1.choice.label"), null);
        slotChoice.append(app.appMessages.getMessage("photoSlot.addtnl2.choice.label"), null);
        slotChoice.append(app.appMessages.getMessage("photoSlot.addtnl3.choice.label"), null);
        slotChoice.append(app.appMessages.getMessage("photoSlot.addtnl4.choice.label"), null);
        slotChoice.append(app.appMessages.getMessage("photoSlot.addtnl5.choice.label"), null);
        slotChoice.append(app.appMessages.getMessage("photoSlot.none.choice.label"), null);
        backCommand = new Command(app.appMessages.getMessage("back.label"), Command.BACK, 1);
        okCommand = new Command(app.appMessages.getMessage("ok.label"), Command.OK, 10);
        setTitle(app.appMessages.getMessage("choosePhoto.title.label"));
        append(imageItem);
        append(slotChoice);
        addCommand(backCommand);
        addCommand(okCommand);
    }
}
