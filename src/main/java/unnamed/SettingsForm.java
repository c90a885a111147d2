package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class SettingsForm extends Form {
    private RenlerexApp app;
    private Command backCommand;
    private Command okCommand;
    private Command selectCommand;

    private StringItem totalMemoryItem;
    private StringItem availMemoryItem;

    public LoginSettingsForm autoSetting;
    public CameraSettingsForm listingSetting;
    public ListingSettingsForm profileSetting;
    public SystemSettingsForm flagSetting;

    public SettingsForm(RenlerexApp app) {
        super("Settings");
        this.app = app;
        this.buildUi();
    }

    public void refreshMemoryInfo() {
      this.totalMemoryItem.setText("" + MidletEnvironment.getTotalMemory());
      this.availMemoryItem.setText("" + MidletEnvironment.getFreeMemory());
    }

    public int getMaxPhotoSize() {
      return this.listingSetting.getMaxPhotoSize();
    }
    public void setMaxPhotoSize(int val) {
      this.listingSetting.setMaxPhotoSize(val);
    }

    public boolean isPlaceholderEnabled() {
      return this.listingSetting.isPlaceholderEnabled();
    }

    public void setPlaceholderEnabled(boolean val) {
      this.listingSetting.setPlaceholderEnabled(val);
    }

    public String getCaptureEncoding() {
      return this.listingSetting.getPreferredEncoding();
    }

    public void setCaptureEncoding(String val) {
      this.listingSetting.setPreferredEncoding(val);
    }

    // Login setting
    public boolean isSavingLogin() {
        return this.autoSetting.isSaveLoginSelected();
    }

    public void setSavingLogin(boolean val) {
        this.autoSetting.setSaveLogin(val);
    }

    public boolean isSavingGallery() {
      return this.listingSetting.isSaveGallery();
    }

    public void setSavingGallery(boolean val) {
      this.listingSetting.setSaveGallery(val);
    }

    // Flag settings
    public boolean isSendingErrorReports() {
      return this.flagSetting.isErrorReportsEnabled();
    }

    public void setSendingErrorReports(boolean val) {
      this.flagSetting.setErrorReportsEnabled(val);
    }

    public boolean isAggressiveGc() {
      return this.flagSetting.isAggressiveGcEnabled();
    }

    public void setAggressiveGc(boolean val) {
      this.flagSetting.setAggressiveGcEnabled(val);
    }

    public boolean isAggressiveRsHandling() {
      return this.flagSetting.isAggressiveRsEnabled();
    }

    public void setAggressiveRsHandling(boolean val) {
      this.flagSetting.setAggressiveRsEnabled(val);
    }

    public String getDefaultProfile() {
      return this.profileSetting.getDefaultProfile();
    }

    public void setDefaultProfile(String val) {
      this.profileSetting.setDefaultProfile(val);
    }

    public void setProfileChoices(Vector choices, String currentChoice) {
      this.profileSetting.setChoices(choices, currentChoice);
    }

    public String getTextShortcut1() {
      return this.profileSetting.getShortcut1();
    }

    public void setTextShortcut1(String val) {
      this.profileSetting.setShortcut1(val);
    }

    public String getTextShortcut2() {
      return this.profileSetting.getShortcut2();
    }

    public void setTextShortcut2(String val) {
      this.profileSetting.setShortcut2(val);
    }

    public String getTextShortcut3() {
      return this.profileSetting.getShortcut3();
    }

    public void setTextShortcut3(String val) {
      this.profileSetting.setShortcut3(val);
    }

    public String getTextShortcut4() {
      return this.profileSetting.getShortcut4();
    }

    public void setTextShortcut4(String val) {
      this.profileSetting.setShortcut4(val);
    }

    public String getTextShortcut5() {
      return this.profileSetting.getShortcut5();
    }

    public void setTextShortcut5(String val) {
      this.profileSetting.setShortcut5(val);
    }

    public String getTextShortcut6() {
      return this.profileSetting.getShortcut6();
    }

    public void setTextShortcut6(String val) {
      this.profileSetting.setShortcut6(val);
    }

    public String getTextShortcut7() {
      return this.profileSetting.getShortcut7();
    }

    public void setTextShortcut7(String val) {
      this.profileSetting.setShortcut7(val);
    }

    public String getTextShortcut8() {
      return this.profileSetting.getShortcut8();
    }

    public void setTextShortcut8(String val) {
      this.profileSetting.setShortcut8(val);
    }

    public String getTextShortcut9() {
      return this.profileSetting.getShortcut9();
    }

    public void setTextShortcut9(String val) {
      this.profileSetting.setShortcut9(val);
    }

    public String getTextShortcut10() {
      return this.profileSetting.getShortcut10();
    }

    public void setTextShortcut10(String val) {
      this.profileSetting.setShortcut10(val);
    }

    public void setCommandListener(CommandListener l) {
      super.setCommandListener(l);
      ((Displayable)this.autoSetting).setCommandListener(l);
      ((Displayable)this.listingSetting).setCommandListener(l);
      ((Displayable)this.profileSetting).setCommandListener(l);
      ((Displayable)this.flagSetting).setCommandListener(l);
    }

    private void buildUi() {
        this.selectCommand = new Command(this.app.appMessages.getString("select.label"), Command.ITEM, 10);
        this.totalMemoryItem = new StringItem(this.app.appMessages.getString("total.memory.label"), "" + MidletEnvironment.getTotalMemory());
        this.availMemoryItem = new StringItem(this.app.appMessages.getString("avail.memory.label"), "" + MidletEnvironment.getFreeMemory());

        this.autoSetting = new LoginSettingsForm(app);
        this.autoSetting.explanationItem.setDefaultCommand(this.selectCommand);
        this.autoSetting.explanationItem.setItemCommandListener(app);

        this.listingSetting = new CameraSettingsForm(app);
        this.listingSetting.settingsInfo.setDefaultCommand(this.selectCommand);
        this.listingSetting.settingsInfo.setItemCommandListener(app);

        this.profileSetting = new ListingSettingsForm(app);
        this.profileSetting.titleItem.setDefaultCommand(this.selectCommand);
        this.profileSetting.titleItem.setItemCommandListener(app);

        this.flagSetting = new SystemSettingsForm(app);
        this.flagSetting.infoItem.setDefaultCommand(this.selectCommand);
        this.flagSetting.infoItem.setItemCommandListener(app);

        this.backCommand = new Command(this.app.appMessages.getString("back.label"), Command.BACK, 1);
        this.okCommand = new Command(this.app.appMessages.getString("ok.label"), Command.OK, 20);

        this.setTitle(this.app.appMessages.getString("settings.title.label"));

        String title = MidletEnvironment.getAppTitle();
        int len = title == null ? 20 : title.length();
        int space0 = this.getWidth();
        int space4 = 5;
        int space1 = 15;

        this.append(new StringItem(MidletEnvironment.getAppTitle(), ""));
        this.append(new Spacer(space0, 1));

        // These items are updated by refreshMemoryInfo().
        this.append(this.totalMemoryItem);
        this.append(new Spacer(space0, 1));
        this.append(this.availMemoryItem);

        this.append(new Spacer(space0, space1));

        this.append(this.autoSetting.explanationItem);
        this.append(new Spacer(space0, space4));

        this.append(this.listingSetting.settingsInfo);
        this.append(new Spacer(space0, space4));

        this.append(this.profileSetting.titleItem);
        this.append(new Spacer(space0, space4));

        this.append(this.flagSetting.infoItem);
        this.append(new Spacer(space0, space4));

        this.addCommand(this.backCommand);
        this.addCommand(this.okCommand);

    }

}
