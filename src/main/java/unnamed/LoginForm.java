/*
 * Builds the sign-in screen: a user ID field, a masked password field, a yes/no choice for
 * remembering the password preset from saved configuration, and Back and Login commands. Other
 * code reads the public text fields and isRememberPassword.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;

public final class LoginForm extends Form {


    private RenlerexApp app;


    public TextField userIdField, passwordField;
    private ChoiceGroup rememberChoice;

    private Command backCommand;
    private Command loginCommand;


    /**
     * Constructs a new Login form in the context of the specified
     * RenlerexApp instance.
     * @param app RenlerexApp instance associated with this form.
     */
    public LoginForm(RenlerexApp app) {
        super("");
        this.app = app;
        buildLayout();
    }


    /**
     * Indicates whether the password should be remembered.
     */
    public final boolean isRememberPassword() {
        // Index 0 is the yes option appended first in buildLayout, so this depends on that order.
        if (rememberChoice.getSelectedIndex() == 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Creates the form's fields and commands and lays them out.
     */
    private void buildLayout() {
        // The user ID allows at most 15 characters; the password allows at most 10 and is masked
        // on entry.
        userIdField = new TextField(app.getAppMessages().getMessage("userId.field.label"), null, 15,
            TextField.ANY);
        passwordField = new TextField(app.getAppMessages().getMessage("password.field.label"), null, 10,
            TextField.ANY | TextField.PASSWORD);
        rememberChoice = new ChoiceGroup(app.getAppMessages().getMessage(
            "rememberPassword.field.label"), Choice.EXCLUSIVE);
        rememberChoice.append(app.getAppMessages().getMessage("yes.choice.label"), null);
        rememberChoice.append(app.getAppMessages().getMessage("no.choice.label"), null);
        // The boolean config key renlerex.saving.login picks yes or no, and both indexes are set
        // so exactly one stays selected in the exclusive group.
        boolean b = app.getAppConfig().getBoolean("renlerex.saving.login");
        rememberChoice.setSelectedIndex(0, b);
        rememberChoice.setSelectedIndex(1, !b);

        backCommand = new Command(app.getAppMessages().getMessage("back.label"), Command.BACK, 1);
        loginCommand = new Command(app.getAppMessages().getMessage("login.label"), Command.OK, 1);

        this.setTitle(app.getAppMessages().getMessage("signin.title.label"));
        this.append(userIdField);
        this.append(passwordField);
        // A 20-pixel-high, full-width gap between the text fields and the choice.
        this.append(new Spacer(this.getWidth(), 20));
        this.append(rememberChoice);

        this.addCommand(backCommand);
        this.addCommand(loginCommand);
    }


}
