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
    private byte imageBytes[];
    private Image placeholderImage;
    private ImageItem imageItem;
    private ChoiceGroup slotChoice;
    private Command backCommand;
    private Command okCommand;

    public PhotoSlotForm(RenlerexApp midprofileapp)
    {
        super("");
        app = midprofileapp;
        midprofileapp.createLogger("com.renlerex.ebay.j2me.DisplayPhotoForm");
        buildForm();
    }

    public final void setPhoto(Image image)
    {
        imageItem.setImage(image);
        delete(0);
        insert(0, imageItem);
    }

    public final int getSelectedSlot()
    {
        return slotChoice.getSelectedIndex();
    }

    private void buildForm()
    {
        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            InputStream inputstream = app.getClass().getResourceAsStream("/placeholder.png");
            byte abyte0[] = new byte[1024];
            int i;
            while ((i = inputstream.read(abyte0)) != -1)
                bytearrayoutputstream.write(abyte0, 0, i);
            inputstream.close();
            imageBytes = bytearrayoutputstream.toByteArray();
            placeholderImage = Image.createImage(imageBytes, 0, imageBytes.length);
            imageItem = new ImageItem("", placeholderImage, 3, "");
        }
        catch (IOException _ex) { }
        slotChoice = new ChoiceGroup(app.appMessages.getMessage("photoSlot.field.label"), 1);
        slotChoice.append(app.appMessages.getMessage("photoSlot.main.choice.label"), null);
        slotChoice.append(app.appMessages.getMessage("photoSlot.addtnl1.choice.label"), null);
        slotChoice.append(app.appMessages.getMessage("photoSlot.addtnl2.choice.label"), null);
        slotChoice.append(app.appMessages.getMessage("photoSlot.addtnl3.choice.label"), null);
        slotChoice.append(app.appMessages.getMessage("photoSlot.addtnl4.choice.label"), null);
        slotChoice.append(app.appMessages.getMessage("photoSlot.addtnl5.choice.label"), null);
        slotChoice.append(app.appMessages.getMessage("photoSlot.none.choice.label"), null);
        backCommand = new Command(app.appMessages.getMessage("back.label"), 2, 1);
        okCommand = new Command(app.appMessages.getMessage("ok.label"), 4, 10);
        setTitle(app.appMessages.getMessage("choosePhoto.title.label"));
        append(imageItem);
        append(slotChoice);
        addCommand(backCommand);
        addCommand(okCommand);
    }
}
