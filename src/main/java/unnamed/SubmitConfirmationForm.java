/*
 * Builds a confirmation form whose title and text come from localized message keys. It holds one
 * labelled text item and three commands: "submit now" and "save for later" as ITEM commands with
 * priority 10, and cancel as a CANCEL command with priority 20. No listener is set here, so
 * whoever shows the form must handle the commands.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class SubmitConfirmationForm extends Form {
    private RenlerexApp app;

    public SubmitConfirmationForm(final RenlerexApp app) {
        super("");
        this.app = app;
        app.createLogger("com.renlerex.ebay.j2me.CalibrateCameraForm");
        buildForm();
    }

    private void buildForm() {
        setTitle(this.app.appMessages.getMessage("submitConfirmation.title.label"));
        append(new StringItem( this.app.appMessages.getMessage("submitConfirmation.message.label"), this.app.appMessages.getMessage("submitConfirmation.message") ));
        addCommand(new Command(this.app.appMessages.getMessage("submitNow.label"), Command.ITEM, 10));
        addCommand(new Command(this.app.appMessages.getMessage("saveForLater.label"), Command.ITEM, 10));
        addCommand(new Command(this.app.appMessages.getMessage("cancel.label"), Command.CANCEL, 20));

    }
}
