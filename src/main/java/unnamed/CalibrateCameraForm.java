package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Form containing instructions to calibrate the camera.
 */
public final class CalibrateCameraForm extends Form {
    /**
     * Reference to the MIDlet.  Provides operational context for CalibrateCameraForm
     * views.
     */
    private RenlerexApp app;
    
    /**
     * Constructor for this class.
     * @param app The reference back to the app instance.
     */
    public CalibrateCameraForm(RenlerexApp app) {
        // The real title comes from the message bundle in buildLayout.
        super("");
        this.app = app;
        this.app.createLogger("com.renlerex.ebay.j2me.CalibrateCameraForm");

        // This runs after app is assigned, because buildLayout reads the messages from it.
        this.buildLayout();
    }

    /**
     * Builds the form layout for this component.
     */
    private void buildLayout() {
        this.setTitle(this.app.messages.getMessage("calibrate.title.label"));

        StringItem helpText = new StringItem(
                this.app.messages.getMessage("calibrate.message.label"),
                this.app.messages.getMessage("calibrate.message"));
        this.append(helpText);

        // commands
        this.addCommand(new Command(this.app.messages.getMessage("calibrate.label"), Command.OK, 10));
        // In MIDP a lower priority value ranks higher, so the calibrate command at 10 comes before
        // back at 20.
        this.addCommand(new Command(this.app.messages.getMessage("back.label"), Command.BACK, 20));
    }
}
