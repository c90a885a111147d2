package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import javax.microedition.rms.RecordStore;

/**
 * The start-up task: loads the environment and the saved settings, and
 * creates the main menu and the transfer screens.
 */
public final class AppStarter extends NetworkTask {

    private final RenlerexApp app;

    public AppStarter(RenlerexApp app) {
        this.app = app;
    }

    public final int getProgress() {
        return resultCode == 100 ? 100 : 0;
    }

    public final void run() {
        try {
            MidletEnvironment.refreshProperties(app, false);

            app.mainMenu = new MainMenu(app);
            app.mainMenu.setCommandListener(app);
            app.createTransferScreens();

            // settings are saved only once the user saves them: until the
            // "config" store exists, keep the boot-config values
            String[] stores = RecordStore.listRecordStores();
            for (int i = 0; stores != null && i < stores.length; i++) {
                if (stores[i].equals("config")) {
                    app.applySettings(SettingsStore.loadConfig());
                }
            }
            resultCode = 100;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMessage = app.appMessages.getString("general.error")
                    + XmlUtil.messageOrToString(ex);
            resultCode = -10;
        }
    }
}
