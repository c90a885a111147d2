/*
 * Shows the top-level settings screen: the app title, total and free memory, and one entry item
 * from each of four sub-forms (login, camera, listing, system). Every get and set pair forwards to
 * the sub-form that holds the value, so no setting is stored in this class. buildUi, called from
 * the constructor, creates the sub-forms, and every accessor relies on that. setCommandListener
 * passes one listener to this form and all four sub-forms, while the app is the item listener for
 * each entry item.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class SettingsForm extends Form {
    private RenlerexApp app;
    private Command backCommand;
    private Command okCommand;
    /**
     * Shared default command of all four entry items: type Command.ITEM, priority 10, not added to
     * the form itself.
     */
    private Command selectCommand;

    /**
     * Filled with the memory figures read in buildUi; they keep those values until
     * refreshMemoryInfo is called.
     */
    private StringItem totalMemoryItem;
    private StringItem availMemoryItem;

    /**
     * Public, non-final references, each created once in buildUi; the accessors below read
     * whichever instance these fields hold.
     */
    public LoginSettingsForm loginSettingsForm;
    public CameraSettingsForm cameraSettingsForm;
    public ListingSettingsForm listingSettingsForm;
    public SystemSettingsForm systemSettingsForm;

    /**
     * super("Settings") sets a fixed title that buildUi replaces with the localized settings
     * title.
     */
    public SettingsForm(RenlerexApp app) {
        super("Settings");
        this.app = app;
        this.buildUi();
    }

    /**
     * Values are shown as plain decimal strings built by concatenation with an empty string.
     */
    public void refreshMemoryInfo() {
      this.totalMemoryItem.setText("" + MidletEnvironment.getTotalMemory());
      this.availMemoryItem.setText("" + MidletEnvironment.getFreeMemory());
    }

    /**
     * Max photo size, placeholder, capture encoding and gallery saving all forward to
     * cameraSettingsForm. Some names differ from the sub-form's, e.g. getCaptureEncoding reads
     * getPreferredEncoding.
     */
    public int getMaxPhotoSize() {
      return this.cameraSettingsForm.getMaxPhotoSize();
    }
    public void setMaxPhotoSize(int val) {
      this.cameraSettingsForm.setMaxPhotoSize(val);
    }

    public boolean isPlaceholderEnabled() {
      return this.cameraSettingsForm.isPlaceholderEnabled();
    }

    public void setPlaceholderEnabled(boolean val) {
      this.cameraSettingsForm.setPlaceholderEnabled(val);
    }

    public String getCaptureEncoding() {
      return this.cameraSettingsForm.getPreferredEncoding();
    }

    public void setCaptureEncoding(String val) {
      this.cameraSettingsForm.setPreferredEncoding(val);
    }

    // Login setting
    public boolean isSavingLogin() {
        return this.loginSettingsForm.isSaveLoginSelected();
    }

    public void setSavingLogin(boolean val) {
        this.loginSettingsForm.setSaveLogin(val);
    }

    public boolean isSavingGallery() {
      return this.cameraSettingsForm.isSaveGallery();
    }

    public void setSavingGallery(boolean val) {
      this.cameraSettingsForm.setSaveGallery(val);
    }

    // System settings
    public boolean isSendingErrorReports() {
      return this.systemSettingsForm.isErrorReportsEnabled();
    }

    public void setSendingErrorReports(boolean val) {
      this.systemSettingsForm.setErrorReportsEnabled(val);
    }

    /**
     * Each call reads the current state of systemSettingsForm, so a value set there is seen here
     * at once.
     */
    public boolean isAggressiveGc() {
      return this.systemSettingsForm.isAggressiveGcEnabled();
    }

    public void setAggressiveGc(boolean val) {
      this.systemSettingsForm.setAggressiveGcEnabled(val);
    }

    public boolean isAggressiveRsHandling() {
      return this.systemSettingsForm.isAggressiveRsEnabled();
    }

    public void setAggressiveRsHandling(boolean val) {
      this.systemSettingsForm.setAggressiveRsEnabled(val);
    }

    public String getDefaultProfile() {
      return this.listingSettingsForm.getDefaultProfile();
    }

    public void setDefaultProfile(String val) {
      this.listingSettingsForm.setDefaultProfile(val);
    }

    /**
     * Hands the choice list and the current selection to listingSettingsForm.setChoices in one
     * call.
     */
    public void setProfileChoices(Vector choices, String currentChoice) {
      this.listingSettingsForm.setChoices(choices, currentChoice);
    }

    /**
     * Shortcuts 1 to 10 each forward to the same-numbered getter and setter on
     * listingSettingsForm; there is no indexed access.
     */
    public String getTextShortcut1() {
      return this.listingSettingsForm.getShortcut1();
    }

    public void setTextShortcut1(String val) {
      this.listingSettingsForm.setShortcut1(val);
    }

    public String getTextShortcut2() {
      return this.listingSettingsForm.getShortcut2();
    }

    public void setTextShortcut2(String val) {
      this.listingSettingsForm.setShortcut2(val);
    }

    public String getTextShortcut3() {
      return this.listingSettingsForm.getShortcut3();
    }

    public void setTextShortcut3(String val) {
      this.listingSettingsForm.setShortcut3(val);
    }

    public String getTextShortcut4() {
      return this.listingSettingsForm.getShortcut4();
    }

    public void setTextShortcut4(String val) {
      this.listingSettingsForm.setShortcut4(val);
    }

    public String getTextShortcut5() {
      return this.listingSettingsForm.getShortcut5();
    }

    public void setTextShortcut5(String val) {
      this.listingSettingsForm.setShortcut5(val);
    }

    public String getTextShortcut6() {
      return this.listingSettingsForm.getShortcut6();
    }

    public void setTextShortcut6(String val) {
      this.listingSettingsForm.setShortcut6(val);
    }

    public String getTextShortcut7() {
      return this.listingSettingsForm.getShortcut7();
    }

    public void setTextShortcut7(String val) {
      this.listingSettingsForm.setShortcut7(val);
    }

    public String getTextShortcut8() {
      return this.listingSettingsForm.getShortcut8();
    }

    public void setTextShortcut8(String val) {
      this.listingSettingsForm.setShortcut8(val);
    }

    public String getTextShortcut9() {
      return this.listingSettingsForm.getShortcut9();
    }

    public void setTextShortcut9(String val) {
      this.listingSettingsForm.setShortcut9(val);
    }

    public String getTextShortcut10() {
      return this.listingSettingsForm.getShortcut10();
    }

    public void setTextShortcut10(String val) {
      this.listingSettingsForm.setShortcut10(val);
    }

    /**
     * Dereferences all four sub-forms, so it must not run before buildUi has created them.
     */
    public void setCommandListener(CommandListener l) {
      super.setCommandListener(l);
      this.loginSettingsForm.setCommandListener(l);
      this.cameraSettingsForm.setCommandListener(l);
      this.listingSettingsForm.setCommandListener(l);
      this.systemSettingsForm.setCommandListener(l);
    }

    private void buildUi() {
        // selectCommand is created before the sub-forms because each sub-form's entry item gets it
        // as its default command just below.
        this.selectCommand = new Command(this.app.appMessages.getString("select.label"), Command.ITEM, 10);
        this.totalMemoryItem = new StringItem(this.app.appMessages.getString("total.memory.label"), "" + MidletEnvironment.getTotalMemory());
        this.availMemoryItem = new StringItem(this.app.appMessages.getString("avail.memory.label"), "" + MidletEnvironment.getFreeMemory());

        this.loginSettingsForm = new LoginSettingsForm(app);
        // With the app as ItemCommandListener, choosing an entry item calls the app's
        // commandAction with selectCommand and that item.
        this.loginSettingsForm.explanationItem.setDefaultCommand(this.selectCommand);
        this.loginSettingsForm.explanationItem.setItemCommandListener(app);

        this.cameraSettingsForm = new CameraSettingsForm(app);
        this.cameraSettingsForm.settingsInfo.setDefaultCommand(this.selectCommand);
        this.cameraSettingsForm.settingsInfo.setItemCommandListener(app);

        this.listingSettingsForm = new ListingSettingsForm(app);
        this.listingSettingsForm.titleItem.setDefaultCommand(this.selectCommand);
        this.listingSettingsForm.titleItem.setItemCommandListener(app);

        this.systemSettingsForm = new SystemSettingsForm(app);
        this.systemSettingsForm.infoItem.setDefaultCommand(this.selectCommand);
        this.systemSettingsForm.infoItem.setItemCommandListener(app);

        // In MIDP a lower priority number ranks higher, so back (1) ranks above select (10) and ok
        // (20).
        this.backCommand = new Command(this.app.appMessages.getString("back.label"), Command.BACK, 1);
        this.okCommand = new Command(this.app.appMessages.getString("ok.label"), Command.OK, 20);

        this.setTitle(this.app.appMessages.getString("settings.title.label"));

        String title = MidletEnvironment.getAppTitle();
        int len = title == null ? 20 : title.length();
        int width = this.getWidth();
        // Spacer heights in pixels: 1 between header lines, 15 before the sub-form entries and 5
        // after each entry. Every spacer spans the form's width.
        int itemGap = 5;
        int sectionGap = 15;

        // The app title is the label of an item with empty text.
        this.append(new StringItem(MidletEnvironment.getAppTitle(), ""));
        this.append(new Spacer(width, 1));

        // These items are updated by refreshMemoryInfo().
        this.append(this.totalMemoryItem);
        this.append(new Spacer(width, 1));
        this.append(this.availMemoryItem);

        this.append(new Spacer(width, sectionGap));

        // Entries appear in append order: login, camera, listing, system.
        this.append(this.loginSettingsForm.explanationItem);
        this.append(new Spacer(width, itemGap));

        this.append(this.cameraSettingsForm.settingsInfo);
        this.append(new Spacer(width, itemGap));

        this.append(this.listingSettingsForm.titleItem);
        this.append(new Spacer(width, itemGap));

        this.append(this.systemSettingsForm.infoItem);
        this.append(new Spacer(width, itemGap));

        // Only back and ok are attached to the form; select lives on the items.
        this.addCommand(this.backCommand);
        this.addCommand(this.okCommand);

    }

}
