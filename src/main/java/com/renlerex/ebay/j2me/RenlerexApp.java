/*
 * Runs the whole MIDlet: it builds the shared settings, strings, logger and error reporter, holds
 * every reusable screen, and routes every command through one dispatcher keyed on currentLocation,
 * the title of the screen last shown. Each show method sets the display and records its title, and
 * each handle method reacts to a command label on that screen. Multi-step flows such as submit,
 * download and login chain by storing a destination in nextLocation, plus a loginCallback where
 * login is needed, and resume through gotoNextLocation, navigateTo or a PendingAction. Long work
 * runs as at most one activeTask, and new tasks are refused until clearActiveTask is called. The
 * flags itemInfoSaved, submitNow and valuesConfirmed gate the submit flow in order.
 */
package com.renlerex.ebay.j2me;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.ActionCallback;
import unnamed.Alerts;
import unnamed.AppSettings;
import unnamed.AppStarter;
import unnamed.AuctionDownloader;
import unnamed.AuctionRecord;
import unnamed.AuctionStore;
import unnamed.AuthenticationTask;
import unnamed.BaseRequestScreen;
import unnamed.CalibrateCameraForm;
import unnamed.CancelItemTask;
import unnamed.CapturePhotoCanvas;
import unnamed.CategoryDownloadTask;
import unnamed.Category;
import unnamed.CategoryStore;
import unnamed.DataSaveScreen;
import unnamed.DeviceTransferScreen;
import unnamed.DownloadProfilesTask;
import unnamed.DuplicateListingTask;
import unnamed.EbayItemFetcher;
import unnamed.ErrorReporter;
import unnamed.FileBrowser;
import unnamed.ImportPhotoTask;
import unnamed.NetworkRequestScreen;
import unnamed.ItemConfirmForm;
import unnamed.ItemListScreen;
import unnamed.KeyValue;
import unnamed.SavedSettings;
import unnamed.ListingProfile;
import unnamed.ListingForm;
import unnamed.ListingHelpForm;
import unnamed.ListingInfoForm;
import unnamed.ListingStatus;
import unnamed.LocalizedStrings;
import unnamed.Logger;
import unnamed.LoginForm;
import unnamed.MainMenu;
import unnamed.MidletEnvironment;
import unnamed.PendingAction;
import unnamed.PhotoAlbumForm;
import unnamed.PhotoSlotForm;
import unnamed.PhotoStore;
import unnamed.ProfileListForm;
import unnamed.ProfileStore;
import unnamed.SaveListingTask;
import unnamed.ScreenTitles;
import unnamed.SettingsForm;
import unnamed.SettingsStore;
import unnamed.StartupTask;
import unnamed.SubmitConfirmationForm;
import unnamed.SubmitItemTask;
import unnamed.TimedRequestScreen;
import unnamed.UuidGenerator;
import unnamed.CategoryList;
import unnamed.UserInfo;
import unnamed.UserRecordStore;
import unnamed.Uuid;

/**
 * Registered as both the screen-level and the item-level command listener, so every form it
 * creates reports to one of the two commandAction methods below.
 */
public class RenlerexApp extends MIDlet implements CommandListener, ItemCommandListener {

    //------------------------------------------------------------------------
    //
    //  Singleton app members ...
    //
    //------------------------------------------------------------------------
    
    public AppSettings appConfig, config;
    /**
     * The constructor points messages at the same object as appMessages, and config at appConfig,
     * so each pair is one object under two names.
     */
    public LocalizedStrings appMessages, messages;
    public Logger logger;
    public ErrorReporter errorReporter;
    
    /**
     * Final, so it must be assigned inside the constructor's try block; each call to nextUuid
     * draws from it, and saveListing takes a fresh value on every save.
     */
    private final UuidGenerator uuidGenerator;
    /**
     * Stays null until startApp runs; every show method and task start dereferences it, so none of
     * them may run before the first startApp.
     */
    public Display display;
    
    
    //------------------------------------------------------------------------
    //
    //  Core members used for managing state ...
    //
    //------------------------------------------------------------------------
    
    private String defaultProfile;
    /**
     * When null or empty it is replaced by defaultProfile in openNewListing, showProfileList and
     * showProfileListScreen, so an unset choice falls back to the profile chosen in settings.
     */
    private String selectedProfile;
    
    // program logging/trace data ...
    private String currentAuction = "";
    /**
     * Key for both dispatchers: it must equal one of the ScreenTitles values, and when it is null
     * a command is only logged and ignored.
     */
    public String currentLocation = null;
    /**
     * One-slot return address for multi-step flows: screens that interrupt a flow store the
     * destination here, and gotoNextLocation consumes it.
     */
    private String nextLocation = null;
    /**
     * Holds an earlier nextLocation while calibration takes the slot; gotoNextLocation moves it
     * back into nextLocation after using the current one.
     */
    private String previousLocation = null;

    /**
     * Also attached to every error report sent through reportError and sendDeviceReport.
     */
    public String userName = null;
    private String password = null;
    /**
     * Token handed to every network task; when it is null or its key or value is empty, the login
     * handler starts a token download.
     */
    private KeyValue loginInfo = null;
    
    // some major UI elements (displayables) that are reused throughout the code ...
    public MainMenu mainMenu;
    public PhotoAlbumForm photoForm;
    /**
     * Shared by photo capture and camera calibration, so both flows start and stop the same
     * preview.
     */
    private CapturePhotoCanvas captureCanvas;
    private PhotoSlotForm photoChoiceForm;
    private LoginForm loginForm;
    private ProfileListForm profileListMenu;
    private ListingForm listingForm;
    private SubmitConfirmationForm confirmSubmitForm;
    private ItemConfirmForm confirmValuesForm;
    private ItemListScreen listItemsMenu;
    private ListingInfoForm itemInfoForm;
    private SettingsForm settingsForm;
    private CalibrateCameraForm calibrateForm;
    private FileBrowser fileBrowser;
    
    // the task that is currently running (it can be cancelled) ...
    private BaseRequestScreen activeTask;

    // the callback to fire when an interceptor forces the user to the login screen ...
    private ActionCallback loginCallback;
    
    // this flag tracks whether I'm logged in ...
    private boolean loggedIn;
    
    // miscellaneous flags and other data elements ...
    private int currentRecord;
    /**
     * Set through markItemInfoSaved once a listing has been stored; submitFlow sends the user back
     * to the listing editor while it is false.
     */
    private boolean itemInfoSaved;
    /**
     * Second-to-last submit gate: set by OK on the values confirmation screen, cleared by cancel,
     * by editStoredListing and by resetItemState.
     */
    private boolean valuesConfirmed;
    /**
     * Set by the submit-now choice; while false, submitFlow shows the submit confirmation screen
     * instead of sending.
     */
    private boolean submitNow;
    /**
     * Item id of the list row picked by selectItemId; null when nothing valid is selected or the
     * record has no id.
     */
    public String selectedItemId;
    /**
     * Written only by checkListingInfo and read right after it, to decide between a server fetch
     * and the stored info.
     */
    private boolean missingListingInfo;
    /**
     * Written by checkCancelable together with cancelMessage; cancelAuction refuses to run while
     * it is false.
     */
    private boolean canCancel;
    private String cancelMessage;
    /**
     * Set when the file browser is opened; the next navigateTo for the photo album runs
     * importPhoto first, and a finished import clears it.
     */
    private boolean importPending;
    /**
     * Tells the save and load paths to replace the listing's photos with the photos now in the
     * album slots; the save task receives it and it is cleared after each save starts.
     */
    private boolean newPhotosFromSelection;
    /**
     * Once set by pauseApp it keeps startApp from resetting currentLocation to the main menu, so a
     * resumed app returns to the screen it left.
     */
    public boolean paused;

    
    //------------------------------------------------------------------------
    //
    //  extras (transfer screens) ...
    //
    //------------------------------------------------------------------------
    
    private DataSaveScreen transferScreen;
    /**
     * Progress screen for network tasks, while transferScreen serves local tasks such as saving,
     * duplicating and importing; both are reset before each task starts.
     */
    private DeviceTransferScreen ioScreen;

    // 1 = primary category, 2 = secondary category
    private int categoryType = 0;


    //------------------------------------------------------------------------
    //
    //  constructor ...
    //
    //------------------------------------------------------------------------

    public RenlerexApp() {
        // A fresh instance has never been paused, so the first startApp goes to the main menu.
        paused = false;
        // Any failure while loading the bundled properties or building the helpers ends
        // construction, since the MIDlet cannot run without them.
        try {
            appConfig = new AppSettings(this.getClass(), "/com/renlerex/ebay/j2me/boot-config.properties");
            appMessages = new LocalizedStrings(this.getClass(), "/com/renlerex/ebay/j2me/boot-AppMessages.properties");
            // Aliases only: later setProperty calls through appConfig are seen through config as
            // well.
            config = appConfig;
            messages = appMessages;

            // createLogger needs this instance, so the logger can only be built once the object
            // exists, here in the constructor.
            logger = createLogger(this.getClass());
            errorReporter = new ErrorReporter(this);
            uuidGenerator = new UuidGenerator();
        } catch (Throwable ex) {
            // Rethrown as a RuntimeException carrying only the text of the original, which keeps
            // the constructor free of checked exceptions.
            throw new RuntimeException(ex.toString());
        }
        // -1 is the marker for no stored listing; the main menu label and the listing form title
        // both test for it.
        currentRecord = -1;
    }

    
    //------------------------------------------------------------------------
    //
    //  Exposed behavior for the form objects to use ...
    //
    //------------------------------------------------------------------------

    public final void updateSuggestions(Vector categoryList) {
        // Ignored while no listing form exists, so suggestions that arrive before the listing
        // editor was ever opened are dropped.
        if (listingForm != null) {
            listingForm.categorySearchForm.showSuggestions(categoryList);
        }
    }
    
    /**
     * Refreshes the user fields from the stored user record before setting the flag, so callers
     * get both in one step; a RecordStoreException from loading leaves the flag unchanged.
     */
    public final void setLoggedIn(boolean isLoggedIn) throws RecordStoreException {
        UserInfo record = UserRecordStore.loadUser();
        userName = record.userId;
        // Keeps the password held in memory only when the stored one is null; for example, a
        // memory value and a stored null keep the memory value, while a stored empty string
        // replaces it.
        if ((password == null) || (record.password != null)) {
            password = record.password;
        }
        loginInfo = record.token;
        loggedIn = isLoggedIn;
    }

    
    //------------------------------------------------------------------------
    //
    //  Main screen navigation event loop ...
    //
    //------------------------------------------------------------------------
    
    public void commandAction(Command cmd, Displayable disp) {
        // Any Throwable from a handler is caught below, so one failing screen cannot stop the
        // event loop.
        try {
            // for now, report the source, for tracking purposes ...
            logger.debug("source: " + disp);

            // Handlers compare this label with localized strings, so a label from a different
            // message bundle falls through to each handler's last branch.
            String label = cmd.getLabel();
            // Only the main menu handler uses the command type; every other handler decides on the
            // label.
            int cmdtype = cmd.getCommandType();

            logger.debug("current UI location: " + currentLocation);

            logger.debug("command label: " + label);

            // Checked first because every branch below calls equals on currentLocation.
            if (currentLocation == null) {
                logger.info("ERROR!  I have no idea where I am in the UI path.");
            }
            else if (cmd == mainMenu.exitCommand) {
                // Matched by identity before any screen check, so if the main menu's exit command
                // is also added to other screens it exits from there too.
                destroyApp(true);
            }
            else if (currentLocation.equals(ScreenTitles.mainMenuTitle)) {
                // The main menu picks its action from the selected list row, so only the command
                // type is passed.
                handleMainMenu(cmdtype);
            }
            else if (currentLocation.equals(ScreenTitles.loginTitle)) {
                handleLoginActions(label);
            }
            else if (currentLocation.equals(ScreenTitles.listProfilesTitle)) {
                handleProfileListActions(label);
            }
            else if (currentLocation.equals(ScreenTitles.getInputTitle)) {
                handleListingActions(label);
            }
            else if (currentLocation.equals(ScreenTitles.getInputDescriptionTitle)) {
                handleDescriptionActions(label);
            }
            else if (currentLocation.equals(ScreenTitles.getInputChooseCategoryTitle)) {
                handleCategoryActions(label);
            }
            else if (currentLocation.equals(ScreenTitles.getInputSearchCategoryTitle)) {
                handleCategorySearchActions(label);
            }
            else if (currentLocation.equals(ScreenTitles.confirmSubmitTitle)) {
                handleSubmitConfirmActions(label);
            }
            else if (currentLocation.equals(ScreenTitles.confirmItemTitle)) {
                handleValuesConfirmActions(label);
            }
            else if (currentLocation.equals(ScreenTitles.selectPhotosTitle)) {
                handlePhotoAlbumActions(label);
            }
            else if (currentLocation.equals(ScreenTitles.capturePhotoTitle)) {
                handleCapturePhotoActions(label);
            }
            else if (currentLocation.equals(ScreenTitles.choosePhotoSlotTitle)) {
                handlePhotoSlotActions(label);
            }
            else if (currentLocation.equals(ScreenTitles.listItemsTitle)) {
                handleListItemsActions(label);
            }
            else if (currentLocation.equals(ScreenTitles.getItemTitle) || currentLocation.equals(ScreenTitles.displayItemTitle)) {
                // Fetching and displaying item info share one handler because both screens show
                // the same item info commands.
                handleItemInfoActions(label);
            }
            else if (currentLocation.equals(ScreenTitles.settingsTitle)) {
                handleSettingsActions(label);
            }
            else if (currentLocation.equals(ScreenTitles.loginSettingsTitle)) {
                handleLoginSettingsActions(label);
            }
            else if (currentLocation.equals(ScreenTitles.cameraSettingsTitle)) {
                handleCameraSettingsActions(label);
            }
            else if (currentLocation.equals(ScreenTitles.listingSettingsTitle)) {
                handleListingSettingsActions(label);
            }
            else if (currentLocation.equals(ScreenTitles.systemSettingsTitle)) {
                handleSystemSettingsActions(label);
            }
            else if (currentLocation.equals(ScreenTitles.calibrateCameraTitle)) {
                handleCalibrateActions(label);
            }
            else if (currentLocation.equals(ScreenTitles.dataTransmissionTitle)
                    || currentLocation.equals(ScreenTitles.downloadProfilesTitle)
                    || currentLocation.equals(ScreenTitles.searchCategoriesTitle)
                    || currentLocation.equals(ScreenTitles.endItemTitle)
                    || currentLocation.equals(ScreenTitles.retrieveItemInfoTitle)
                    || currentLocation.equals(ScreenTitles.downloadAuctionsTitle)
                    || currentLocation.equals(ScreenTitles.submitItemTitle)) {
                // Every progress screen shares this handler, whose only action is cancelling the
                // running task.
                handleTransmissionActions(label);
            }
            else {
                // Reached when currentLocation holds a title with no handler, such as the file
                // browser title; the command is logged and dropped.
                handleUnknownActions();
            }
        }
        catch(Throwable e) {
            // The user gets an error alert with the exception text before the error is reported.
            showError(e.toString());
            reportError("Error in main command event loop handling.", e);
        }
    }


    //------------------------------------------------------------------------
    //
    //  Same as above, for devices that send item-based events ...
    //
    //------------------------------------------------------------------------

    public void commandAction(Command cmd, Item item) {
        // Item commands only matter on the photo album, settings and listing editor screens; on
        // other screens they are logged and dropped.
        try {
            // for now, report the source, for tracking purposes ...
            logger.debug("source: " + item);
            
            String label = cmd.getLabel();
            cmd.getCommandType();

            logger.debug("current UI location: " + currentLocation);
            logger.debug("command label: " + label);
            
            if (currentLocation == null) {
                logger.info("ERROR!  I have no idea where I am in the UI path.");
            }
            else if (currentLocation.equals(ScreenTitles.selectPhotosTitle)) {
                handlePhotoAlbumItemActions(item, label);
            }
            else if (currentLocation.equals(ScreenTitles.settingsTitle)) {
                handleSettingsItemActions(item, label);
            }
            else if (currentLocation.equals(ScreenTitles.getInputTitle)) {
                handleListingItemActions(item, label);
            }
            else {
                handleUnknownItemActions();
            }
        }
        catch(Throwable e) {
            // Unlike the screen dispatcher, this path shows no alert and only prints and reports
            // the error.
            e.printStackTrace();
            reportError("Error in main item event loop handling.", e);
        }
    }

    
    //------------------------------------------------------------------------
    //
    //  convenience methods for sharing objects with the custom form classes ...
    //
    //------------------------------------------------------------------------

    public final AppSettings getAppConfig() {
        // Shared with the custom forms so they read the same settings object the MIDlet updates.
        return appConfig;
    }
    public final LocalizedStrings getAppMessages() {
        return appMessages;
    }

    /**
     * Each logger is bound to this MIDlet as well as to the class or name it reports for.
     */
    public final Logger createLogger(Class theClass) {
        return new Logger(theClass, this);
    }
    public final Logger createLogger(String theClassName) {
        return new Logger(theClassName, this);
    }
    /**
     * Looks up a timeout in three steps: the endpoint's own ".ttl" key, then the shared network
     * key, then a fixed 120000.
     */
    public final int getNetworkTimeout(String endpointName) {
        int timeout = 0;
        // A null or empty endpoint name skips the first lookup and goes straight to the shared
        // key.
        if ((endpointName != null) && (endpointName.length() > 0)) {
            timeout = appConfig.getInt(endpointName + ".ttl");
        }
        // A result of zero from either lookup counts as unset, so a key set to 0 also falls
        // through to the next step.
        if (timeout==0) {
            timeout = appConfig.getInt("renlerex.network.io.ttl");
        }

        // fall back to a hard-coded value ...
        if (timeout==0) {
            timeout = 120000;
        }

        return timeout;
    }
    /**
     * Joins the configured base address and the endpoint's path value with exactly one slash
     * between them, picking the debug base when the settings are in debug mode.
     */
    public final String buildServerUrl(String endpointName) {
        StringBuffer rawUrl = new StringBuffer();
        if (appConfig.isDebug()) {
            rawUrl.append(appConfig.getProperty("renlerex.debug.server.url"));
        }
        else {
            rawUrl.append(appConfig.getProperty("renlerex.server.url"));
        }

        // Base "srv" with path "items" gives "srv/items", and base "srv/" gives the same result;
        // the base property must be non-empty because its last character is read.
        if (rawUrl.charAt(rawUrl.length()-1) != '/') {
            rawUrl.append("/");
        }

        // endpointName is a property key, not a path: the path text itself comes from the
        // settings.
        rawUrl.append(appConfig.getProperty(endpointName));

        return rawUrl.toString();
    }

    public final Uuid nextUuid() {
        return uuidGenerator.next();
    }

    //-------------------------------------------------------------------------
    //
    //  Here are convenience methods to be called by all displayables ...
    //
    //-------------------------------------------------------------------------

    public final void showError(String msg) {
        // Shows an error-type alert on the current display; display must already be set by
        // startApp.
        showAlert(msg, AlertType.ERROR);
    }
    public final void showAlert(String msg, AlertType mode) {
        Alerts.showAlert(display, msg, mode);
    }
    public final void reportError(Throwable t) {
        errorReporter.reportThrowable(t);
    }
    public final void reportError(String message, Throwable t) {
        // Each report form adds the current userName, which is null until a user record is loaded
        // or a login is saved.
        errorReporter.reportError(message, t, userName);
    }
    public final void reportError(String source, Throwable t, String extraInfo) {
        errorReporter.reportErrorWithInfo(source, t, userName, extraInfo);
    }
    public final void sendDeviceReport(String information) {
        // Sent as a device-configuration report with a null third argument and a true flag, along
        // with the current user name.
        errorReporter.submitReport(information, userName, null, "Device Configuration", true);
    }
    /**
     * Builds a 17-character stamp for a four-digit year: year, month, day, hour, minute, second
     * and millisecond, each padded to a fixed width.
     */
    public final String buildTimestamp() {
        Date today = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(today);
        int year = now.get (Calendar.YEAR);
        int month = now.get (Calendar.MONTH);
        // Calendar months count from zero, so MONTH 0 becomes 1 and then pads to "01".
        month++; // returns starting from zero
        int date = now.get (Calendar.DAY_OF_MONTH);
        int hour = now.get (Calendar.HOUR_OF_DAY);
        int minute = now.get (Calendar.MINUTE);
        int second = now.get (Calendar.SECOND);
        int msec = now.get (Calendar.MILLISECOND);

        String monthStr = Integer.toString(month);
        if (monthStr.length() < 2) {
            // need to pad ...
            monthStr = "0" + monthStr;
        }
        String dateStr = Integer.toString(date);
        if (dateStr.length() < 2) {
            // need to pad ...
            dateStr = "0" + dateStr;
        }
        String hourStr = Integer.toString(hour);
        if (hourStr.length() < 2) {
            // need to pad ...
            hourStr = "0" + hourStr;
        }
        String minStr = Integer.toString(minute);
        if (minStr.length() < 2) {
            // need to pad ...
            minStr = "0" + minStr;
        }
        String secStr = Integer.toString(second);
        if (secStr.length() < 2) {
            // need to pad ...
            secStr = "0" + secStr;
        }
        String mSecStr = Integer.toString(msec);
        // Milliseconds need up to two zeros: 7 becomes "07" here and then "007" in the next step,
        // while 45 skips this step and becomes "045".
        if (mSecStr.length() < 2) {
            // need to pad ...
            mSecStr = "0" + mSecStr;
        }
        if (mSecStr.length() < 3) {
            // need to pad ...
            mSecStr = "0" + mSecStr;
        }

        logger.debug("year=" + year + " month=" + month + " day=" + date);
        logger.debug("hour=" + hour + " min=" + minute + " sec=" + second + " msec=" + msec);

        // The year is not padded, so the fixed 17-character length holds only for four-digit
        // years.
        String fullTimeStampStr = Integer.toString(year) + monthStr + dateStr + hourStr + minStr + secStr + mSecStr;

        logger.debug("timestamp=" + fullTimeStampStr);

        return fullTimeStampStr;
    }

    /**
     * Maps a screen title to the action that shows or starts it; unlike gotoNextLocation it leaves
     * nextLocation and previousLocation as they are (except where the called method sets them) and
     * runs no login checks.
     */
    public final void navigateTo(String destination) {
        // A null destination is a no-op, so callers can pass an unset destination through
        // unchanged.
        if (destination == null) {
            logger.debug("no next UI location to navigate to (ignoring) ...");
            return;
        }

        logger.debug("UI location to navigate to: " + destination);

        if (destination.equals(ScreenTitles.mainMenuTitle)) {
            showMainScreen();
        }
        else if (destination.equals(ScreenTitles.loginTitle)) {
            showLoginScreen();
        }
        else if (destination.equals(ScreenTitles.listProfilesTitle)) {
            showProfileListScreen();
        }
        else if (destination.equals(ScreenTitles.downloadProfilesTitle)) {
            // Starts the download directly, with no login check, unlike the same title in
            // gotoNextLocation.
            downloadProfiles();
        }
        else if (destination.equals(ScreenTitles.getInputTitle)) {
            // Goes through openNewListing(null), which sets nextLocation to null, so any pending
            // destination is dropped here.
            openNewListing();
        }
        else if (destination.equals(ScreenTitles.getInputDescriptionTitle)) {
            showDescriptionScreen();
        }
        else if (destination.equals(ScreenTitles.getInputChooseCategoryTitle)) {
            showCategoryScreen();
        }
        else if (destination.equals(ScreenTitles.getInputSearchCategoryTitle)) {
            showCategorySearch();
        }
        else if (destination.equals(ScreenTitles.confirmSubmitTitle)) {
            showSubmitConfirm();
        }
        else if (destination.equals(ScreenTitles.confirmItemTitle)) {
            showValuesConfirm();
        }
        else if (destination.equals(ScreenTitles.submitItemTitle)) {
            // Re-enters the submit gates with returnToMenu true, so the main menu is shown after
            // the submit task starts.
            submitFlow(true);
        }
        else if (destination.equals(ScreenTitles.selectPhotosTitle)) {
            // A file chosen in the browser is imported before the album is shown; if no file was
            // picked, importPhoto leaves the flag set.
            if (importPending) {
                importPhoto();
            }
            showPhotoAlbum();
        }
        else if (destination.equals(ScreenTitles.capturePhotoTitle)) {
            showCaptureScreen();
        }
        else if (destination.equals(ScreenTitles.listItemsTitle)) {
            showListItemsScreen();
        }
        else if (destination.equals(ScreenTitles.listItemsRefreshTitle)) {
            // Reloads the list from the auction store, while the plain list title only redisplays
            // the existing list.
            showListItems();
        }
        else if (destination.equals(ScreenTitles.getItemTitle)) {
            // The item screen title triggers a non-forced fetch, which uses stored info whenever
            // it is already complete.
            refreshItemInfo();
        }
        else if (destination.equals(ScreenTitles.retrieveItemInfoTitle)) {
            // Forces a server fetch even when the stored record already has its listing info.
            downloadItemInfo(true);
        }
        else if (destination.equals(ScreenTitles.displayItemTitle)) {
            showItemInfoScreen();
        }
        else if (destination.equals(ScreenTitles.settingsTitle)) {
            showSettingsScreen();
        }
        else if (destination.equals(ScreenTitles.loginSettingsTitle)) {
            showLoginSettings();
        }
        else if (destination.equals(ScreenTitles.cameraSettingsTitle)) {
            showCameraSettings();
        }
        else if (destination.equals(ScreenTitles.listingSettingsTitle)) {
            showListingSettings();
        }
        else if (destination.equals(ScreenTitles.systemSettingsTitle)) {
            showSystemSettings();
        }
        else if (destination.equals(ScreenTitles.calibrateCameraTitle)) {
            showCalibrateScreen();
        }
        // NOTE: should never see this if all is well!
        else {
            // Unknown titles are logged and the user lands on the main menu, so navigation never
            // stops on a dead screen.
            logger.error("displayUILocation(): There's a hole in our UI pathing!");
            logger.error("UI location: " + destination);
            showMainScreen();
        }
    }
    public final void markNewPhotos() {
        // Makes the next listing load or save replace the record's photos with the album slots.
        newPhotosFromSelection = true;
    }
    public final void markItemInfoSaved() {
        // Marks the current listing as stored, which lets submitFlow move past its first gate.
        itemInfoSaved = true;
    }
    public final void setCurrentRecord(int id) {
        // The id is used as-is by load, validate and submit calls; -1 means no stored listing.
        currentRecord = id;
        logger.debug("current listing record: " + currentRecord);
    }
    public final void setSelectedProfile(String profileName) {
        // Read by openNewListing; setting it to null or an empty string makes the next listing use
        // the default profile.
        selectedProfile = profileName;
        logger.debug("selected profile name: " + selectedProfile);
    }
    public final void clearActiveTask() {
        // Every method that starts a task first checks this field and only logs when it is
        // non-null, so skipping this call blocks all later tasks.
        activeTask = null;
    }
    /**
     * A partial reset clears only the submit choices and keeps the current listing; a full reset
     * also clears the saved flag and the record pointer.
     */
    public final void resetItemState(boolean resetAll) {
        if (resetAll == false) {
            submitNow = false;
            valuesConfirmed = false;
        }
        else {
            itemInfoSaved = false;
            submitNow = false;
            valuesConfirmed = false;
            // After a full reset the main menu and the listing form show the new-listing state,
            // since both test for -1.
            currentRecord = -1;
        }
    }
    public final void collectGarbage() {
        // Only runs when the aggressive GC setting is true; otherwise it just logs.
        if (appConfig.getBoolean("renlerex.using.aggressive.gc")) {
            logger.debug("Calling GC explicitly ...");
            try {
                System.gc();
                // The calling thread, usually the UI thread, is held for 100 ms after the
                // collection request.
                Thread.sleep(100);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            logger.debug("aggressive GC not enabled ...");
        }
    }
    public final void releaseRecordStores() {
        // When the setting is on, every store handle is closed each time the main menu is shown,
        // through showMainScreen.
        if (appConfig.getBoolean("renlerex.using.aggressive.rs.handling")) {
            try {
                closeAllRecordStores();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            logger.debug("aggressive recordstore handling not enabled ...");
        }
    }
    /**
     * Precondition for every task start: resetTransferScreens dereferences both screens, so they
     * must exist before the first task.
     */
    public final void createTransferScreens() {
        transferScreen = new DataSaveScreen(this, "Data Transfer");
        ioScreen = new DeviceTransferScreen(this, "I/O");
    }
    public final void resetTransferScreens() {
        // Clears the previous task's progress state so the next task starts from a blank screen.
        transferScreen.reset();
        ioScreen.reset();
    }
    
    
    //-------------------------------------------------------------------------
    //
    //  Application lifecycle management (just 3 methods) ...
    //
    //-------------------------------------------------------------------------

    public void startApp() {
        // Runs on every start, including a resume, so a resumed app needs a fresh login and has no
        // current listing.
        loggedIn = false;
        currentRecord = -1;
        
        // On resume currentLocation keeps its value, and the startup task's PendingAction is built
        // with that title, so the app returns where it was paused.
        if (!paused) {
            currentLocation = ScreenTitles.mainMenuTitle;
        }

        try {
            // The display is fetched again here, and it is the first place it is set.
            display = Display.getDisplay(this);

            // A task still running from before a pause is left alone instead of starting a second
            // one.
            if (activeTask == null) {
                PendingAction nextAction = new PendingAction(this, currentLocation);
                activeTask = new StartupTask(this, this, display,
                        new AppStarter(this), appMessages.getString("loading.title"), false, mainMenu, nextAction);
                // The startup task's own screen is shown before the task starts, so its progress
                // is visible.
                display.setCurrent(activeTask.screen);
                activeTask.start();
            }
            else {
                logger.debug("Action already in progress ...");
            }
        }
        catch (Throwable e) {
            // If startup itself fails, a read-only text box shows the exception text; its maximum
            // size is set to the message length.
            Display temp = Display.getDisplay(this);
            String msg = e.toString();
            TextBox error = new TextBox("Failed to Start", msg, msg.length(), TextField.UNEDITABLE);
            temp.setCurrent(error);
        }
    }

    
    public void pauseApp() {
        logger.debug("Pausing app ...");
        // Only the listing editor is saved on pause, with flowComplete false and no destination,
        // so the save leads back to the main menu.
        if (ScreenTitles.getInputTitle.equals(currentLocation)) {
            saveListing(false, null);
        }
        // Read by startApp on resume to keep the current screen.
        paused = true;
    }
    
    
    public void destroyApp(boolean unconditional) {
        // MIDP returns null when the suite owns no record stores, in which case there is nothing
        // to close or delete.
        if (RecordStore.listRecordStores() != null) {
            closeAllRecordStores();
            // The photo store is deleted on exit unless the gallery-saving setting is true.
            if (appConfig.getBoolean("renlerex.saving.gallery")==false) {
                logger.debug("renlerex.saving.gallery: " + appConfig.getBoolean("renlerex.saving.gallery"));
                logger.debug("deleting record store ...");
                try {
                    PhotoStore.deleteStore();
                    logger.debug("Deleted photo_recordstore");
                } catch (Exception exRS) {
                }
            }
        }
        
        // NOTE: this is used to call the GC once, and really hit hard with
        //   what's left ...
        logger.debug("Freeing memory (or trying to) ...");
        // Dropping every cached screen lets the one collection below reclaim them; it runs only
        // when aggressive GC is on.
        photoForm = null;
        captureCanvas = null;
        photoChoiceForm = null;
        loginForm = null;
        profileListMenu = null;
        listingForm = null;
        confirmValuesForm = null;
        listItemsMenu = null;
        itemInfoForm = null;
        settingsForm = null;
        fileBrowser = null;
        activeTask = null;
        
        collectGarbage();
        // Tells the platform the MIDlet has finished; no MIDlet code should run after this call.
        notifyDestroyed();
    }

    
    //------------------------------------------------------------------------
    //
    //  Some "private" member functions for code separation and maintenance ...
    //
    //------------------------------------------------------------------------

    private void handleMainMenu(int cmdType) {
        logger.debug("handling main menu actions ...");

        // Exit and back come from command types rather than list rows; back on the main menu does
        // nothing.
        if (cmdType == Command.EXIT) {
            destroyApp(true);
        }
        else if (cmdType == Command.BACK) {
            return;
        }
        else {
            // Row order of the main menu decides the action, so reordering its rows requires
            // changing these cases; an index outside 0 to 6, such as -1, does nothing.
            switch (mainMenu.getSelectedIndex()) {
                case 0: showPhotoAlbum(); break;
                case 1: openNewListing(); break;
                case 2: submitListing(); break;
                case 3: showListItems(); break;
                case 4: showProfileList(); break;
                case 5: showLogin(); break;
                case 6: showSettingsScreen(); break;
                default: break;
            }
        }
    }

    private void handleLoginActions(String label) {
        logger.debug("handling login actions ...");

        // Saving the login first sets userName, password and loggedIn, which the token check and
        // any resumed action depend on.
        if (label.equals(appMessages.getString("login.label"))) {
            saveLogin();
            // A token is fetched when it is missing or its key or value is null or empty;
            // downloadMpToken gives the pending loginCallback to the task's PendingAction.
            if ((loginInfo == null) || (loginInfo.key == null) || (loginInfo.key.length()==0) || (loginInfo.value == null) || (loginInfo.value.length()==0)) {
                downloadMpToken();
            }
            else {
                // With a usable token the callback is dropped, and the flow continues only through
                // nextLocation below.
                loginCallback = null;
            }
            
            // The screen that asked for login, if any, is resumed; a plain login from the main
            // menu has no destination and returns there.
            if (nextLocation != null) {
                gotoNextLocation();
            }
            else {
                showMainScreen();
            }
            return;
        }

        // Any other command on the login screen abandons the pending flow.
        clearNextLocation();
        showMainScreen();
    }

    private void handleProfileListActions(String label) {
        logger.debug("handling list profiles actions ...");

        // Selecting a profile only records the choice in memory; it is not saved as the default.
        if (label.equals(appMessages.getString("select.label"))) {
            readProfileSelection();
            showMainScreen();
            return;
        }
        else if (label.equals(appMessages.getString("back.label"))
                || !label.equals(appMessages.getString("downloadProfiles.label"))) {
            // Every label other than select and download profiles ends here, so only the download
            // command reaches the login check below.
            clearNextLocation();
            showMainScreen();
            return;
        }

        // Downloading needs credentials: when not logged in, the download is stored as a callback
        // and the login form is shown with the download title as its destination.
        if (loggedIn == false) {
            logger.debug("not logged in, redirecting to login ...");
            
            loginCallback = new ActionCallback() {
                public final void onAction() {
                    downloadProfiles();
                    loginCallback = null;
                }
            };

            showLoginForm(ScreenTitles.downloadProfilesTitle);
        }
        else {
            downloadProfiles();
        }
    }

    private void handleListingActions(String label) {
        logger.debug("handling new/edit listing actions ...");

        // A plain save completes the flow and goes to whatever nextLocation holds, or to the main
        // menu when it is null.
        if (label.equals(appMessages.getString("save.label"))) {
            saveListing();
        }
        else if (label.equals(appMessages.getString("newPhotos.label"))) {
            // Sets the listing editor as the return point before going to the photos, so leaving
            // the album comes back to this listing.
            nextLocation = ScreenTitles.getInputTitle;
            // Cleared before the save so this intermediate save keeps the record's existing
            // photos.
            newPhotosFromSelection = false;
            saveListing(false, ScreenTitles.selectPhotosTitle);
        }
        else if (label.equals(appMessages.getString("discard.label"))) {
            // NOTE: this button deletes the record and redirects back to the main menu
            if (currentRecord != -1) {
                // Discard only deletes something when a stored record is loaded; a listing never
                // saved just returns to the main menu.
                AuctionStore.clearRecord(currentRecord);
                itemInfoSaved = false;
                submitNow = false;
                valuesConfirmed = false;
                currentRecord = -1;
                // The form is dropped so the next listing builds a fresh, empty one.
                listingForm = null;
            }

            clearNextLocation();
            showMainScreen();
        }
        else {
            clearNextLocation();
            showMainScreen();
        }
    }

    private void handleListingItemActions(Item item, String label) {
        logger.debug("handling new/edit listing (item-based) actions ...");

        // Only StringItems with an empty label or the select label open a sub-editor; which one is
        // chosen by the item's label text.
        if (((label.length() == 0) || label.equals(appMessages.getString("select.label"))) && (item instanceof StringItem)) {
            StringItem selItem = (StringItem)item;

            logger.debug("item: " + selItem);
            logger.debug("item label: " + selItem.getLabel());
            
            if (selItem.getLabel().equals(appMessages.getString("description.field.label"))) {
                logger.debug("going to description edit ...");
                showDescriptionScreen();
            }
            else if (selItem.getLabel().equals(appMessages.getString("primaryCategory.field.label"))) {
                // categoryType tells the chooser and the OK handler which field to fill: 1 is
                // primary, 2 is secondary, and it keeps its value until another field is picked.
                categoryType = 1;
                logger.debug("going to category edit, for category: " + categoryType);
                showCategoryScreen();
            }
            else if (selItem.getLabel().equals(appMessages.getString("secondaryCategory.field.label"))) {
                categoryType = 2;
                logger.debug("going to category edit, for category: " + categoryType);
                showCategoryScreen();
            }
            else {
                logger.error("handleGetInputActions(Item): There's a hole in our event handling!");
                logger.error("current UI location: " + currentLocation);
                logger.error("command label: " + label);
                logger.error("item: " + selItem);
                logger.error("item label: " + selItem.getLabel());
            }
        }
        else {
            logger.error("handleGetInputActions(Item): There's a hole in our event handling!");
            logger.error("current UI location: " + currentLocation);
            logger.error("command label: " + label);
            logger.error("item: " + item);
        }
    }

    private void handleDescriptionActions(String label) {
        logger.debug("handling new/edit listing description actions ...");

        // OK copies the edited text into the listing form before returning to it; without
        // updateDescription the edit would be lost.
        if (label.equals(appMessages.getString("save.label"))) {
            if (listingForm != null) {
                listingForm.updateDescription();
            }
            showListingScreen();
        }
        else if (label.equals(appMessages.getString("text.shortcut.1.label"))) {
            // Each shortcut command inserts the text of its matching shortcut setting into the
            // description box.
            if (listingForm != null) {
                listingForm.descriptionBox.insertShortcut1();
            }
        }
        else if (label.equals(appMessages.getString("text.shortcut.2.label"))) {
            if (listingForm != null) {
                listingForm.descriptionBox.insertShortcut2();
            }
        }
        else if (label.equals(appMessages.getString("text.shortcut.3.label"))) {
            if (listingForm != null) {
                listingForm.descriptionBox.insertShortcut3();
            }
        }
        else if (label.equals(appMessages.getString("text.shortcut.4.label"))) {
            if (listingForm != null) {
                listingForm.descriptionBox.insertShortcut4();
            }
        }
        else if (label.equals(appMessages.getString("text.shortcut.5.label"))) {
            if (listingForm != null) {
                listingForm.descriptionBox.insertShortcut5();
            }
        }
        else if (label.equals(appMessages.getString("back.label"))) {
            // NOTE: force back to NEW FORM state (blank) if cancelled ...
            if (listingForm != null) {
                listingForm.descriptionBox.setString("");
            }
            showListingScreen();
        }
        else {
            logger.error("handleNewEditListingDescriptionActions(Item): There's a hole in our event handling!");
            logger.error("current UI location: " + currentLocation);
            logger.error("command label: " + label);
            // Unknown commands return to the listing editor without copying the description text.
            showListingScreen();
        }
    }

    private void handleCategoryActions(String label) {
        logger.debug("handling new/edit listing choose category actions ...");

        // OK stores the chooser's selection into the field named by categoryType; any other value
        // is logged and nothing is stored.
        if (label.equals(appMessages.getString("ok.label"))) {
            if (listingForm != null) {
                if (categoryType == 1) {
                    listingForm.updatePrimaryCategory();
                }
                else if (categoryType == 2) {
                    listingForm.updateSecondaryCategory();
                }
                else {
                    logger.error("handleNewEditListingChooseCategoryActions(Item): choosing category number weird?? " + categoryType);
                }
            }
            showListingScreen();
        }
        else if (label.equals(appMessages.getString("suggestions.label"))) {
            // clear the suggestions ...
            showCategorySearch();
            listingForm.categorySearchForm.showSuggestions(null);
        }
        else if (label.equals(appMessages.getString("back.label"))) {
            showListingScreen();
        }
        else {
            logger.error("handleNewEditListingChooseCategoryActions(Item): There's a hole in our event handling!");
            logger.error("current UI location: " + currentLocation);
            logger.error("command label: " + label);
            showListingScreen();
        }
    }

    private void handleCategorySearchActions(String label) {
        logger.debug("handling new/edit listing search categories actions ...");

        if (label.equals(appMessages.getString("ok.label"))) {
            // Selected search results are added to the category store and then offered in the
            // chooser; a single result is also preselected there.
            Vector suggestions = listingForm.categorySearchForm.getSelectedCategories();
            addCategories(suggestions);
            showCategoryChooser(suggestions);
        }
        else if (label.equals(appMessages.getString("search.label"))) {
            if (loggedIn == false) {
                logger.debug("not logged in, redirecting to login ...");
                
                loginCallback = new ActionCallback() {
                    public final void onAction() {
                        downloadSuggestedCategories();
                        loginCallback = null;
                    }
                };
                
                showLoginForm(ScreenTitles.searchCategoriesTitle);
            }
            else {
                downloadSuggestedCategories();
            }
        }
        else if (label.equals(appMessages.getString("back.label"))) {
            // Leaving the search returns to the chooser with no new categories.
            showCategoryScreen();
        }
        else {
            logger.error("handleNewEditListingSearchCategoryActions(Item): There's a hole in our event handling!");
            logger.error("current UI location: " + currentLocation);
            logger.error("command label: " + label);
            showCategoryScreen();
        }
    }

    private void handleSubmitConfirmActions(String label) {
        logger.debug("handling confirm submit actions ...");

        // Choosing submit now marks the gate passed and resumes nextLocation; in the submit flow
        // that is the submit title, which re-enters submitFlow.
        if (label.equals(appMessages.getString("submitNow.label"))) {
            submitNow = true;
            confirmSubmitForm = null;
            if (nextLocation != null) {
                gotoNextLocation();
            }
            else {
                showMainScreen();
            }
        }
        else if (label.equals(appMessages.getString("saveForLater.label"))) {
            // Save for later clears the whole item state, so the stored listing is no longer the
            // current record.
            submitNow = false;
            resetItemState(true);
            confirmSubmitForm = null;
            clearNextLocation();
            showMainScreen();
        }
        else {
            // The form is dropped in every branch, so the next visit builds a new one.
            confirmSubmitForm = null;
            clearNextLocation();
            showMainScreen();
        }
    }

    private void handleValuesConfirmActions(String label) {
        logger.debug("handling confirm listing values actions ...");

        // OK passes the values gate and resumes the pending step, usually the submit flow again.
        if (label.equals(appMessages.getString("ok.label"))) {
            valuesConfirmed = true;
            confirmValuesForm = null;
            if (nextLocation != null) {
                gotoNextLocation();
            }
            else {
                showMainScreen();
            }
        }
        else {
            // Any other label abandons the flow, but only cancel clears the submit flags and drops
            // the form.
            clearNextLocation();
            if (label.equals(appMessages.getString("cancel.label"))) {
                valuesConfirmed = false;
                submitNow = false;
                confirmValuesForm = null;
            }
            showMainScreen();
        }
    }

    private void handlePhotoAlbumActions(String label) {
        logger.debug("handling photo album actions ...");

        if (label.equals(appMessages.getString("capture.label"))) {
            // A non-empty preferred encoding means the camera was calibrated, so capture starts at
            // once.
            String preferredEncoding = appConfig.getProperty("renlerex.preferred.capture.encoding");
            if ((preferredEncoding != null) && (preferredEncoding.length() != 0)) {
                logger.debug("preferred encoding set to: " + preferredEncoding);
                showCaptureScreen();
            }
            else {
                // no encoding chosen yet, so calibrate first ...
                if (nextLocation != null) {
                    // Keeps the outer return point: with nextLocation at the listing editor, it
                    // moves to previousLocation and capture takes the slot, so after calibration
                    // the capture screen opens and the listing editor becomes the next destination
                    // again.
                    previousLocation = nextLocation;
                }
                nextLocation = ScreenTitles.capturePhotoTitle;
                showCalibrateScreen();
            }
        }
        else if (label.equals(appMessages.getString("import.label"))) {
            // The import itself runs when the browser returns to the album through navigateTo.
            importPending = true;
            showFileBrowser();
        }
        else if (label.equals(appMessages.getString("back.label"))) {
            if (photoForm != null) {
                // Back clears the album's items and drops the slot chooser and file browser, so
                // they are rebuilt on the next visit.
                photoForm.deleteAll();    // make sure these are cleared out ...
                photoChoiceForm = null;
                fileBrowser = null;
            }
            // NOTE: This is for entering photos mid-workflow ...
            if (nextLocation != null) {
                // When photos were entered mid-flow, back resumes that flow, usually the listing
                // editor.
                gotoNextLocation();
            }
            else {
                showMainScreen();
            }
        }
        else if ((label.length() == 0) || label.equals(appMessages.getString("ok.label")) || label.equals(appMessages.getString("select.label"))) {
            // show the photo choice form ... (list of slots)
            showPhotoChoice();
        }
        else if (label.equals(appMessages.getString("clear.label"))) {
            // clear the photo workspace ...
            if (photoForm != null) {
                // Clear removes the stored photos as well as the form items and slot assignments.
                clearPhotoStore();
                photoForm.deleteAll();
                photoForm.resetSlots();
                photoChoiceForm = null;
                fileBrowser = null;

                // Only when the album was entered from the listing editor does clearing mark the
                // photos as new, so the listing drops its old photos on the next load.
                if ((nextLocation != null) && nextLocation.equals(ScreenTitles.getInputTitle)) {
                    newPhotosFromSelection = true;
                }
            }
            // Redisplaying after the clear reloads the album from the emptied store.
            showPhotoAlbum();
        }
        else {
            clearNextLocation();
            showMainScreen();
        }
    }

    private void handlePhotoAlbumItemActions(Item item, String label) {
        logger.debug("handling photo album (item-based) actions ...");

        // The tapped item is recorded first, because showPhotoChoice reads the album's selected
        // image.
        if ((label.length() == 0) || label.equals(appMessages.getString("ok.label")) || label.equals(appMessages.getString("select.label"))) {
            if (photoForm != null) {
                photoForm.setSelectedItem(item);
            }
            showPhotoChoice();
        }
        else if (label.equals(appMessages.getString("discard.label"))) {
            // Discarding removes the photo and reloads the album so the rest reflect the change.
            if (photoForm != null) {
                photoForm.removePhoto(item);
                photoForm.reloadPhotos();
            }
            showPhotoAlbum();
            // When the album was reached from the listing editor, the change is marked so the
            // listing picks up the new photo set.
            if ((nextLocation != null) && nextLocation.equals(ScreenTitles.getInputTitle)) {
                newPhotosFromSelection = true;
            }
        }
        else {
            logger.error("handleListItemsActions(): There's a hole in our event handling!");
            logger.error("current UI location: " + currentLocation);
            logger.error("command label: " + label);
        }
    }

    private void handleCapturePhotoActions(String label) {
        logger.debug("handling capture photo actions ...");

        // An empty label, sent by some devices when the canvas is selected, captures the same as
        // the capture command.
        if (label.length() == 0) {
            captureFrame();
            showPhotoAlbum();
        }
        else if (label.equals(appMessages.getString("ok.label")) || label.equals(appMessages.getString("capture.label"))) {
            // captureFrame only starts a capture; showPhotoAlbum then sees the canvas capturing
            // and refreshes the album.
            captureFrame();
            showPhotoAlbum();
        }
        else if (label.equals(appMessages.getString("back.label")) || label.equals(appMessages.getString("ok.label"))
                || label.equals(appMessages.getString("finished.label"))) {
            // Stopping the preview before leaving releases the camera for the next capture.
            if (captureCanvas != null) {
                captureCanvas.stopPreview();
            }
            showPhotoAlbum();
        }
        else {
            if (captureCanvas != null) {
                captureCanvas.stopPreview();
            }
            // Unknown commands also abandon the pending flow, though the album is still shown.
            clearNextLocation();
            showPhotoAlbum();
        }
    }

    private void handlePhotoSlotActions(String label) {
        logger.debug("handling choose photo slot actions ...");

        if ((label.length() == 0) || label.equals(appMessages.getString("ok.label"))) {
            // The selected photo goes into the chosen slot, and the listing is marked to take the
            // new slot layout.
            assignPhotoSlot();
            newPhotosFromSelection = true;
            showPhotoAlbum();
        }
        else {
            // Cancelling the slot choice abandons the pending flow and returns to the album.
            clearNextLocation();
            showPhotoAlbum();
        }
    }

    private void handleListItemsActions(String label) {
        logger.debug("handling list items actions ...");

        // Opening an item first picks its id, then checks whether local info is complete, then
        // either fetches from the server (after a login if needed) or shows the stored info.
        if ((label.length() == 0) || label.equals(appMessages.getString("getItem.label"))) {
            selectItemId();
            checkListingInfo();
            if ((missingListingInfo == true) && (loggedIn == false)) {
                logger.debug("not logged in, redirecting to login ...");
                
                loginCallback = new ActionCallback() {
                    public final void onAction() {
                        refreshItemInfo();
                        loginCallback = null;
                    }
                };
                
                showLoginForm(ScreenTitles.retrieveItemInfoTitle);
            }
            else {
                if (missingListingInfo == true) {
                    refreshItemInfo();
                }
                else {
                    // Stored info is complete, so the item screen is filled from the local record
                    // with no network call.
                    loadItemInfoForm();
                    showItemInfoScreen();
                }
            }
        }
        else if (label.equals(appMessages.getString("endAuction.label"))) {
            // The id and cancel check must both run before cancelAuction, which reads
            // selectedItemId and canCancel.
            selectItemId();
            checkCancelable();
            if (canCancel) {
                if (loggedIn == false) {
                    logger.debug("not logged in, redirecting to login ...");
                    
                    showLoginForm(ScreenTitles.endItemTitle);
                    loginCallback = new ActionCallback() {
                        public final void onAction() {
                            cancelAuction();
                            loginCallback = null;
                        }
                    };
                }
                else {
                    cancelAuction();
                }
            }
            else {
                // cancelMessage was set by checkCancelable and explains why the item cannot be
                // ended.
                showAlert(cancelMessage, AlertType.INFO);
            }
        }
        else if (label.equals(appMessages.getString("clearList.label"))) {
            // Clearing the list deletes the whole auction store and resets the current listing.
            selectedItemId = null;
            clearListingRecords();
            resetItemState(true);
            showMainScreen();
        }
        else if (label.equals(appMessages.getString("downloadAuctions.label"))) {
            // The download is followed at once by the list screen, which shows the progress of the
            // running task until it returns there.
            selectedItemId = null;
            if (loggedIn == false) {
                logger.debug("not logged in, redirecting to login ...");
                
                loginCallback = new ActionCallback() {
                    public final void onAction() {
                        downloadAuctions();
                        showListItemsScreen();
                        loginCallback = null;
                    }
                };
                
                showLoginForm(ScreenTitles.downloadAuctionsTitle);
            }
            else {
                downloadAuctions();
                showListItemsScreen();
            }
        }
        else if (label.equals(appMessages.getString("back.label"))) {
            selectedItemId = null;
            clearNextLocation();
            showMainScreen();
        }
        else if (label.equals(appMessages.getString("help.label"))) {
            // The help form does not change currentLocation, so its commands still reach this
            // handler.
            showHelpScreen(ScreenTitles.listItemsTitle);
        }
        // NOTE: default just defaults for back ...
        else {
            logger.error("handleListItemsActions(): There's a hole in our event handling!");
            logger.error("current UI location: " + currentLocation);
            logger.error("command label: " + label);
            clearNextLocation();
            showMainScreen();
        }
    }

    private void handleItemInfoActions(String label) {
        logger.debug("handling view item info actions ...");

        // Update always forces a server fetch, but only when the record has an item id.
        if (label.equals(appMessages.getString("update.label"))) {
            selectItemId();
            checkListingInfo();
            // A null id means the row has no item id or no valid position, so there is nothing to
            // fetch.
            if (selectedItemId==null) {
                showAlert("eBay item info cannot be retrieved.\n\nReason: Item was never successfully submitted to eBay.", AlertType.INFO);
            }
            else {
                if (loggedIn == false) {
                    logger.debug("not logged in, redirecting to login ...");
                    loginCallback = new ActionCallback() {
                        public final void onAction() {
                            downloadItemInfo(true);
                            loginCallback = null;
                        }
                    };
                    
                    showLoginForm(ScreenTitles.retrieveItemInfoTitle);
                }
                else {
                    downloadItemInfo(true);
                }
            }
        }
        else if (label.equals(appMessages.getString("endAuction.label"))) {
            selectItemId();
            checkCancelable();
            if (canCancel) {
                if (loggedIn == false) {
                    logger.debug("not logged in, redirecting to login ...");
                    loginCallback = new ActionCallback() {
                        public final void onAction() {
                            cancelAuction();
                            loginCallback = null;
                        }
                    };
                    
                    showLoginForm(ScreenTitles.endItemTitle);
                }
                else {
                    cancelAuction();
                }
            }
            else {
                showAlert(cancelMessage, AlertType.INFO);
            }
        }
        else if (label.equals(appMessages.getString("submit.label"))) {
            if (itemInfoForm != null) {
                // The form's itemId serves as a stored record position; the listing is reopened
                // with the submit title as its destination, so saving it continues into the submit
                // flow.
                editStoredListing(itemInfoForm.itemId, ScreenTitles.submitItemTitle);
            }
            else {
                showListItemsScreen();
            }
        }
        else if (label.equals(appMessages.getString("newFrom.label"))) {
            if (itemInfoForm != null) {
                // A new listing copied from this one must be saved and confirmed again before it
                // can be submitted.
                itemInfoSaved = false;
                valuesConfirmed = false;
                clearNextLocation();
                // The copy is made by a local task that then opens the listing editor.
                duplicateItem(itemInfoForm.itemId, ScreenTitles.getInputTitle);
            }
            else {
                showListItemsScreen();
            }
        }
        else if (label.equals(appMessages.getString("help.label"))) {
            showHelp();
        }
        else if (label.equals(appMessages.getString("back.label"))) {
            clearNextLocation();
            showListItemsScreen();
        }
        else if (label.equals(appMessages.getString("ok.label"))) {
            clearNextLocation();
            showListItemsScreen();
        }
        else if (label.length() == 0) {
            // An empty label here comes from selecting an item on touch devices and needs no
            // action.
            logger.debug("DOING NOTHING for selection (for devices with styluses, etc) ...");
        }
        else {
            logger.error("handleGetItemActions(): There's a hole in our event handling!");
            logger.error("current UI location: " + currentLocation);
            logger.error("command label: " + label);
            clearNextLocation();
            showListItemsScreen();
        }
    }

    private void handleSettingsActions(String label) {
        logger.debug("handling main settings actions ...");

        if (label.equals(appMessages.getString("ok.label"))) {
            // OK saves the form's values and then drops the form, so the next visit rebuilds it
            // from the settings.
            saveSettingsFromForm();
            settingsForm = null;
            showMainScreen();
        }
        else if (label.equals(appMessages.getString("back.label"))) {
            // Back drops the form without saving, discarding any edits.
            settingsForm = null;
            showMainScreen();
        }
        else if (label.length() == 0) {
            logger.debug("DOING NOTHING for selection (for devices with styluses, etc) ...");
        }
        else {
            logger.error("handleSettingsActions(): There's a hole in our event handling!");
            logger.error("current UI location: " + currentLocation);
            logger.error("command label: " + label);
            settingsForm = null;
            clearNextLocation();
            showMainScreen();
        }
    }

    private void handleLoginSettingsActions(String label) {
        logger.debug("handling login settings actions ...");

        if (label.equals(appMessages.getString("ok.label"))) {
            saveSettingsFromForm();
            showSettingsScreen();
        }
        else if (label.equals(appMessages.getString("resetCredentials.label"))) {
            // Resetting credentials deletes the stored user record and clears memory, so the next
            // network action asks for a login again.
            try {UserRecordStore.deleteStore(); } catch (Exception e) {};
            userName = null;
            password = null;
            loginInfo = null;
            loggedIn = false;
            showSettingsScreen();
        }
        else if (label.equals(appMessages.getString("back.label"))) {
            showSettingsScreen();
        }
        else if (label.length() == 0) {
            logger.debug("DOING NOTHING for selection (for devices with styluses, etc) ...");
        }
        else {
            logger.error("handleLoginSettingsActions(): There's a hole in our event handling!");
            logger.error("current UI location: " + currentLocation);
            logger.error("command label: " + label);
            settingsForm = null;
            clearNextLocation();
            showSettingsScreen();
        }
    }

    private void handleCameraSettingsActions(String label) {
        logger.debug("handling camera settings actions ...");

        if (label.equals(appMessages.getString("ok.label"))) {
            saveSettingsFromForm();
            showSettingsScreen();
        }
        else if (label.equals(appMessages.getString("calibrate.camera.label"))) {
            // NOTE: navigate here and then wait ...
            nextLocation = ScreenTitles.cameraSettingsTitle;
            // The camera settings title is stored so that back on the calibration screen returns
            // here.
            showCalibrateScreen();
        }
        else if (label.equals(appMessages.getString("back.label"))) {
            showSettingsScreen();
        }
        else if (label.length() == 0) {
            logger.debug("DOING NOTHING for selection (for devices with styluses, etc) ...");
        }
        else {
            logger.error("handleLoginSettingsActions(): There's a hole in our event handling!");
            logger.error("current UI location: " + currentLocation);
            logger.error("command label: " + label);
            settingsForm = null;
            clearNextLocation();
            showSettingsScreen();
        }
    }

    private void handleListingSettingsActions(String label) {
        logger.debug("handling listing settings actions ...");

        if (label.equals(appMessages.getString("ok.label"))) {
            saveSettingsFromForm();
            showSettingsScreen();
        }
        else if (label.equals(appMessages.getString("resetCategories.label"))) {
            // rebuild the category store from the stored profiles ...
            try {
                // Rebuilds the category store from every stored profile's categories; any failure
                // is printed and the settings screen is still shown.
                Vector profiles = ProfileStore.listProfiles(false);
                CategoryList categories = ProfileStore.collectItems(profiles);
                CategoryStore.replaceAll(categories);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            showSettingsScreen();
        }
        else if (label.equals(appMessages.getString("back.label"))) {
            showSettingsScreen();
        }
        else if (label.length() == 0) {
            logger.debug("DOING NOTHING for selection (for devices with styluses, etc) ...");
        }
        else {
            logger.error("handleLoginSettingsActions(): There's a hole in our event handling!");
            logger.error("current UI location: " + currentLocation);
            logger.error("command label: " + label);
            settingsForm = null;
            clearNextLocation();
            showSettingsScreen();
        }
    }

    private void handleSystemSettingsActions(String label) {
        logger.debug("handling system settings actions ...");

        if (label.equals(appMessages.getString("ok.label"))) {
            saveSettingsFromForm();
            showSettingsScreen();
        }
        else if (label.equals(appMessages.getString("sendConfiguration.label"))) {
            showAlert("Sending configuration.", AlertType.INFO);
            // The device report is sent with the app title in its text.
            sendDeviceReport("Device configuration from " + MidletEnvironment.getAppTitle());
        }
        else if (label.equals(appMessages.getString("eraseAllData.label"))) {
            showAlert("Erasing all Renlerex data on device.", AlertType.INFO);
            // Every store is deleted and the item state reset; the settings form is dropped so it
            // is rebuilt from the settings next time.
            deleteAllRecords();
            resetItemState(true);
            settingsForm = null;
            showMainScreen();
        }
        else if (label.equals(appMessages.getString("back.label"))) {
            showSettingsScreen();
        }
        else if (label.length() == 0) {
            logger.debug("DOING NOTHING for selection (for devices with styluses, etc) ...");
        }
        else {
            logger.error("handleLoginSettingsActions(): There's a hole in our event handling!");
            logger.error("current UI location: " + currentLocation);
            logger.error("command label: " + label);
            settingsForm = null;
            clearNextLocation();
            showSettingsScreen();
        }
    }

    private void handleSettingsItemActions(Item item, String label) {
        logger.debug("handling main settings (item-based) actions ...");

        if (item instanceof StringItem) {
            ((StringItem)item).getLabel();
        }

        // Only an empty, OK or select label opens a settings sub-screen; the item itself then
        // picks which one by identity.
        if ((label.length() != 0) && !label.equals(appMessages.getString("ok.label"))
                && !label.equals(appMessages.getString("select.label"))) {
            logger.error("handleSettingsActions(): There's a hole in our event handling!");
            logger.error("current UI location: " + currentLocation);
            logger.error("command label: " + label);
        }
        else if (item == settingsForm.loginSettingsForm.explanationItem) {
            showLoginSettings();
        }
        else if (item == settingsForm.cameraSettingsForm.settingsInfo) {
            showCameraSettings();
        }
        else if (item == settingsForm.listingSettingsForm.titleItem) {
            showListingSettings();
        }
        else if (item == settingsForm.systemSettingsForm.infoItem) {
            showSystemSettings();
        }
    }

    private void handleCalibrateActions(String label) {
        logger.debug("handling calibrate camera actions ...");

        if (label.equals(appMessages.getString("calibrate.label"))) {
            // startCalibration hands the current nextLocation to the canvas before it is cleared
            // here, so the canvas, not this field, now holds where to go afterwards.
            startCalibration();
            clearNextLocation();    //claim that I handled this already ...
        }
        else if (label.equals(appMessages.getString("back.label"))) {
            // Back resumes the stored destination; with none stored, gotoNextLocation only logs
            // and the calibration screen stays shown.
            settingsForm = null;
            gotoNextLocation();
        }
        else if (label.length() == 0) {
            logger.debug("DOING NOTHING for selection (for devices with styluses, etc) ...");
        }
        else {
            logger.error("handleGetItemActions(): There's a hole in our event handling!");
            logger.error("current UI location: " + currentLocation);
            logger.error("command label: " + label);
            settingsForm = null;
            clearNextLocation();
            showMainScreen();
        }
    }

    private void handleTransmissionActions(String label) {
        logger.debug("handling data transmission screen actions ...");

        if (label.equals(appMessages.getString("cancel.label"))) {
            if (activeTask != null) {
                logger.debug("calling cancel on on-going data transaction ...");
                // Cancel is passed to the running task; with no task running the user goes back to
                // the main menu.
                activeTask.cancel();
            }
            else {
                showMainScreen();
            }
        }
        else {
            logger.error("handleDataTransmissionActions(): There's a hole in our event handling!");
            logger.error("current UI location: " + currentLocation);
            logger.error("command label: " + label);
        }
    }

    /**
     * Reached for a screen title with no handler; the command is only logged.
     */
    private void handleUnknownActions() {
        logger.error("handleUnknownActions(): There's a hole in our event handling!");
        logger.error("current UI location: " + currentLocation);
    }

    private void handleUnknownItemActions() {
        logger.error("handleUnknownActions(): There's a hole in our event handling!");
        logger.error("current UI location: " + currentLocation);
    }

    
    //------------------------------------------------------------------------
    //
    //  private methods used for retrieving and storing data ...
    //
    //------------------------------------------------------------------------
    
    //    closeAllRecordStores()
    //
    //    close all RecordStores created and used by this MIDlet
    //
    private void closeAllRecordStores() {
        // Each store is closed in its own try, so one failure does not stop the rest from closing.
        if (RecordStore.listRecordStores() != null) {
            logger.debug("Closing open recordstore handles ...");
            try {AuctionStore.closeStore();} catch (Exception exRS) {};
            try {ProfileStore.closeStore();} catch (Exception exRS) {};
            try {CategoryStore.closeStore();} catch (Exception exRS) {};
            try {PhotoStore.closeStore();} catch (Exception exRS) {};
            try {SettingsStore.closeStore();} catch (Exception exRS) {};
            try {UserRecordStore.closeStore();} catch (Exception exRS) {};
        }
    }
    
    //    deleteAllRecords()
    //
    //    delete all RecordStores created and used by this MIDlet
    //
    private void deleteAllRecords() {
        // Each store is deleted on its own, so a failing delete still lets the others go.
        if (RecordStore.listRecordStores() != null) {
            logger.debug("Deleting all record stores ...");
            try {AuctionStore.deleteStore();} catch (Exception exRS) {};
            try {ProfileStore.deleteStore();} catch (Exception exRS) {};
            try {CategoryStore.deleteStore();} catch (Exception exRS) {};
            try {PhotoStore.deleteStore();} catch (Exception exRS) {};
            try {SettingsStore.deleteStore();} catch (Exception exRS) {};
            try {UserRecordStore.deleteStore();} catch (Exception exRS) {};
        }
    }

    /**
     * Copies a settings object into the live settings as strings; booleans become "true" or
     * "false", and the error reporter is switched on or off right away.
     */
    public final void applySettings(SavedSettings config)
    {
        logger.debug("setting renlerex.sending.error.reports: " + config.sendingErrorReports);
        appConfig.setProperty("renlerex.sending.error.reports", "" + config.sendingErrorReports);
        errorReporter.enabled = config.sendingErrorReports;
        
        logger.debug("setting renlerex.saving.login: " + config.savingLogin);
        appConfig.setProperty("renlerex.saving.login", "" + config.savingLogin);
        logger.debug("setting renlerex.saving.gallery: " + config.savingGallery);
        appConfig.setProperty("renlerex.saving.gallery", "" + config.savingGallery);
        logger.debug("setting renlerex.using.aggressive.gc: " + config.aggressiveGc);
        appConfig.setProperty("renlerex.using.aggressive.gc", "" + config.aggressiveGc);
        logger.debug("setting renlerex.using.aggressive.rs.handling: " + config.aggressiveRsHandling);
        appConfig.setProperty("renlerex.using.aggressive.rs.handling", "" + config.aggressiveRsHandling);
        logger.debug("setting renlerex.placeholder.enabled: " + config.placeholderEnabled);
        appConfig.setProperty("renlerex.placeholder.enabled", "" + config.placeholderEnabled);
        // An empty or null encoding is not written, so the current encoding stays.
        if ((config.captureEncoding != null) && (config.captureEncoding.length() > 0)) {
            logger.debug("setting renlerex.preferred.capture.encoding: " + config.captureEncoding);
            appConfig.setProperty("renlerex.preferred.capture.encoding", config.captureEncoding);
        }
        // A size of zero or less leaves the current size unchanged.
        if (config.maxPhotoSize > 0) {
            logger.debug("setting renlerex.max.photo.size: " + config.maxPhotoSize);
            appConfig.setProperty("renlerex.max.photo.size", "" + config.maxPhotoSize);
        }
        
        // The default profile is always written, with null turned into an empty string, so
        // clearing it in the form really clears it.
        if (config.defaultProfile == null) {
            config.defaultProfile = "";
        }
        logger.debug("setting renlerex.default.profile: " + config.defaultProfile);
        appConfig.setProperty("renlerex.default.profile", config.defaultProfile);
        // The in-memory default is updated too, so the next listing that has no selected profile
        // uses it.
        defaultProfile = config.defaultProfile;

        // text shortcuts
        if ((config.textShortcut1 != null) && (config.textShortcut1.length() > 0)) {
            // Empty shortcut values are skipped, so an existing shortcut stays set when its field
            // is cleared.
            logger.debug("setting renlerex.text.shortcut.1: " + config.textShortcut1);
            appConfig.setProperty("renlerex.text.shortcut.1", config.textShortcut1);
        }
        if ((config.textShortcut2 != null) && (config.textShortcut2.length() > 0)) {
            logger.debug("setting renlerex.text.shortcut.2: " + config.textShortcut2);
            appConfig.setProperty("renlerex.text.shortcut.2", config.textShortcut2);
        }
        if ((config.textShortcut3 != null) && (config.textShortcut3.length() > 0)) {
            logger.debug("setting renlerex.text.shortcut.3: " + config.textShortcut3);
            appConfig.setProperty("renlerex.text.shortcut.3", config.textShortcut3);
        }
        if ((config.textShortcut4 != null) && (config.textShortcut4.length() > 0)) {
            logger.debug("setting renlerex.text.shortcut.4: " + config.textShortcut4);
            appConfig.setProperty("renlerex.text.shortcut.4", config.textShortcut4);
        }
        if ((config.textShortcut5 != null) && (config.textShortcut5.length() > 0)) {
            logger.debug("setting renlerex.text.shortcut.5: " + config.textShortcut5);
            appConfig.setProperty("renlerex.text.shortcut.5", config.textShortcut5);
        }
        if ((config.textShortcut6 != null) && (config.textShortcut6.length() > 0)) {
            logger.debug("setting renlerex.text.shortcut.6: " + config.textShortcut6);
            appConfig.setProperty("renlerex.text.shortcut.6", config.textShortcut6);
        }
        if ((config.textShortcut7 != null) && (config.textShortcut7.length() > 0)) {
            logger.debug("setting renlerex.text.shortcut.7: " + config.textShortcut7);
            appConfig.setProperty("renlerex.text.shortcut.7", config.textShortcut7);
        }
        if ((config.textShortcut8 != null) && (config.textShortcut8.length() > 0)) {
            logger.debug("setting renlerex.text.shortcut.8: " + config.textShortcut8);
            appConfig.setProperty("renlerex.text.shortcut.8", config.textShortcut8);
        }
        if ((config.textShortcut9 != null) && (config.textShortcut9.length() > 0)) {
            logger.debug("setting renlerex.text.shortcut.9: " + config.textShortcut9);
            appConfig.setProperty("renlerex.text.shortcut.9", config.textShortcut9);
        }
        if ((config.textShortcut10 != null) && (config.textShortcut10.length() > 0)) {
            logger.debug("setting renlerex.text.shortcut.10: " + config.textShortcut10);
            appConfig.setProperty("renlerex.text.shortcut.10", config.textShortcut10);
        }
    }

    public final void saveSettingsFromForm() {
        // Saves exactly what the settings form holds.
        persistSettings(true);
    }
    /**
     * Collects settings from the form or from the live settings, writes them to the settings
     * store, then applies them; with fromForm true and no form, nothing happens.
     */
    public final void persistSettings(boolean fromForm) {
        if (fromForm && (settingsForm == null)) {
            return;
        }

        SavedSettings config = new SavedSettings();
        
        if (fromForm) {
            config.sendingErrorReports = settingsForm.isSendingErrorReports();
            
            config.savingLogin = settingsForm.isSavingLogin();
            config.savingGallery = settingsForm.isSavingGallery();
            config.aggressiveGc = settingsForm.isAggressiveGc();
            config.aggressiveRsHandling = settingsForm.isAggressiveRsHandling();
            config.placeholderEnabled = settingsForm.isPlaceholderEnabled();
            config.captureEncoding = settingsForm.getCaptureEncoding();
            config.maxPhotoSize = settingsForm.getMaxPhotoSize();

            config.defaultProfile = settingsForm.getDefaultProfile();
            config.textShortcut1 = settingsForm.getTextShortcut1();
            config.textShortcut2 = settingsForm.getTextShortcut2();
            config.textShortcut3 = settingsForm.getTextShortcut3();
            config.textShortcut4 = settingsForm.getTextShortcut4();
            config.textShortcut5 = settingsForm.getTextShortcut5();
            config.textShortcut6 = settingsForm.getTextShortcut6();
            config.textShortcut7 = settingsForm.getTextShortcut7();
            config.textShortcut8 = settingsForm.getTextShortcut8();
            config.textShortcut9 = settingsForm.getTextShortcut9();
            config.textShortcut10 = settingsForm.getTextShortcut10();
        }
        else {
            // The false path re-saves the live settings, used after one value was changed
            // directly, as in saveLogin.
            config.sendingErrorReports = appConfig.getBoolean("renlerex.sending.error.reports");
            
            config.savingLogin = appConfig.getBoolean("renlerex.saving.login");
            config.savingGallery = appConfig.getBoolean("renlerex.saving.gallery");
            config.aggressiveGc = appConfig.getBoolean("renlerex.using.aggressive.gc");
            config.aggressiveRsHandling = appConfig.getBoolean("renlerex.using.aggressive.rs.handling");
            config.placeholderEnabled = appConfig.getBoolean("renlerex.placeholder.enabled");
            config.captureEncoding = appConfig.getProperty("renlerex.preferred.capture.encoding");
            config.maxPhotoSize = appConfig.getInt("renlerex.max.photo.size");

            config.defaultProfile = appConfig.getProperty("renlerex.default.profile");
            config.textShortcut1 = appConfig.getProperty("renlerex.text.shortcut.1");
            config.textShortcut2 = appConfig.getProperty("renlerex.text.shortcut.2");
            config.textShortcut3 = appConfig.getProperty("renlerex.text.shortcut.3");
            config.textShortcut4 = appConfig.getProperty("renlerex.text.shortcut.4");
            config.textShortcut5 = appConfig.getProperty("renlerex.text.shortcut.5");
            config.textShortcut6 = appConfig.getProperty("renlerex.text.shortcut.6");
            config.textShortcut7 = appConfig.getProperty("renlerex.text.shortcut.7");
            config.textShortcut8 = appConfig.getProperty("renlerex.text.shortcut.8");
            config.textShortcut9 = appConfig.getProperty("renlerex.text.shortcut.9");
            config.textShortcut10 = appConfig.getProperty("renlerex.text.shortcut.10");
        }

        // The per-value logging is skipped entirely when debug is off.
        if (logger.isDebugEnabled()) {
            logger.debug("saving renlerex.sending.error.reports: " + config.sendingErrorReports);
            logger.debug("saving renlerex.saving.login: " + config.savingLogin);
            logger.debug("saving renlerex.saving.gallery: " + config.savingGallery);
            logger.debug("saving renlerex.using.aggressive.gc: " + config.aggressiveGc);
            logger.debug("saving renlerex.using.aggressive.rs.handling: " + config.aggressiveRsHandling);
            logger.debug("saving renlerex.placeholder.enabled: " + config.placeholderEnabled);
            logger.debug("saving renlerex.preferred.capture.encoding: " + config.captureEncoding);
            logger.debug("saving renlerex.max.photo.size: " + config.maxPhotoSize);
            logger.debug("saving renlerex.default.profile: " + config.defaultProfile);
            logger.debug("saving renlerex.text.shortcut.1: " + config.textShortcut1);
            logger.debug("saving renlerex.text.shortcut.2: " + config.textShortcut2);
            logger.debug("saving renlerex.text.shortcut.3: " + config.textShortcut3);
            logger.debug("saving renlerex.text.shortcut.4: " + config.textShortcut4);
            logger.debug("saving renlerex.text.shortcut.5: " + config.textShortcut5);
            logger.debug("saving renlerex.text.shortcut.6: " + config.textShortcut6);
            logger.debug("saving renlerex.text.shortcut.7: " + config.textShortcut7);
            logger.debug("saving renlerex.text.shortcut.8: " + config.textShortcut8);
            logger.debug("saving renlerex.text.shortcut.9: " + config.textShortcut9);
            logger.debug("saving renlerex.text.shortcut.10: " + config.textShortcut10);
        }

        try {
            SettingsStore.saveConfig(config);
        } catch (RecordStoreException e) {
            // A failed store write is only printed, and the values are still applied below, so
            // they last only until the next start.
            e.printStackTrace();
        }

        // Applying after saving keeps the live settings and the in-memory default profile in step
        // with what was stored.
        applySettings(config);
    }
    
    private void openNewListing() {
        // null will just use the direct path ...
        openNewListing(null);
    }

    private void openNewListing(String destination) {
        // Always overwrites nextLocation, so a null destination clears any pending flow.
        nextLocation = destination;
        
        String profileName = null;
        // With no chosen profile the default is tried; if that is also empty the listing cannot
        // open.
        if ((selectedProfile == null) || (selectedProfile.length() == 0)) {
            // check for the default profile ...
            selectedProfile = defaultProfile;
        }
        if ((selectedProfile != null) && (selectedProfile.length() != 0)) {
            profileName = selectedProfile;
        }
        else {
            showError(appMessages.getString("profile.not.selected.error"));
            return;
        }

        if ((profileName == null) || (profileName.length() == 0)) {
            showError(appMessages.getString("invalid.profile.selected.error"));
            return;
        }


        ListingProfile profile = null;
        try {
            // Any failure finding the profile is shown with its exception text, and the listing
            // does not open.
            profile = ProfileStore.findProfile(profileName);
            logger.debug(profile);
        } catch (Throwable exPS) {
            // NOTE: Show error if ANY exception occurs ...
            showError(appMessages.getString("invalid.profile.selected.error") + "  " + appMessages.getString("general.error") + exPS.toString());
            return;
        }

        if (profile == null) {
            // NOTE: Show error if profile doesn't exist ...
            showError(appMessages.getString("invalid.profile.selected.error"));
            // A missing profile also clears the record pointer, so the next attempt starts a new
            // listing.
            currentRecord = -1;
            return;
        }
        
        try {
            // The form is reused so unsaved field values and category choices survive between
            // visits.
            if (listingForm == null) {
                listingForm = new ListingForm(this);
                listingForm.setCommandListener(this);
            }

            // first, get any new photos (if available) ...
            Vector newPhotos = null;
            // Album photos are read even for stored records, but they are only written into the
            // record when they were marked as new.
            if (photoForm != null) {
                newPhotos = photoForm.getSlotPhotos();
            }
            
            AuctionRecord record = null;
            if (currentRecord != -1) {
                logger.debug("loading current record " + currentRecord);
                // An existing record is reloaded from the store; new slot photos replace its
                // photos, and any stored photos beyond the new count are cleared, so three new
                // photos over five stored leave three.
                record = AuctionStore.loadItem(currentRecord, false, true);
                if (newPhotosFromSelection) {
                    PhotoStore.storePhotos(this, newPhotos, record, true, false);
                    AuctionStore.clearBlobsAbove(record, newPhotos.size());
                }
            }
            else {
                // A new record starts from the profile's values with blank title and subtitle, and
                // takes the current album photos.
                record = new AuctionRecord();
                ProfileStore.copyProfile(profile, record);
                record.title = "";
                record.subtitle = "";

                PhotoStore.storePhotos(this, newPhotos, record, true, false);
            }

            // Older records may lack a profile name or listing type, so both are filled from the
            // profile.
            if ((record.profileName == null) || (record.profileName.length() == 0)) {
                record.profileName = profile.name;
            }
            if (record.listingType == null) {
                record.listingType = profile.type;
            }

            listingForm.loadListing(record);
        }
        catch (Throwable ex) {
            ex.printStackTrace();
            reportError("Error occurred while trying to load information for displayNewEditListing.", ex);
        }

        showListingScreen();
    }
    
    private void saveListing() {
        // The full save goes to nextLocation, which in the submit flow carries the user on to the
        // submit steps.
        saveListing(true, nextLocation);
    }
    private void saveListing(boolean flowComplete, String nextDestination) {
        // Without a listing form there is nothing to save, so the call does nothing, as in a pause
        // before any listing was opened.
        if (listingForm == null) {
            logger.debug("No form to extract data from.");
            return;
        }
        
        logger.debug("saving listing information ...");

        // A missing destination means the main menu.
        if (nextDestination == null) {
            nextDestination = ScreenTitles.mainMenuTitle;
        }

        // A fresh record is built from the form on every save, so any record fields not set here
        // keep their defaults.
        AuctionRecord record = new AuctionRecord();

        record.status = ListingStatus.NOT_SUBMITTED;    // default all data entered to "Not Submitted" status
        
        record.profileName = listingForm.profileField.getString();
        ListingProfile profile = null;
        try {
            profile = ProfileStore.findProfile(record.profileName, false);
        } catch (Exception exPS) {
            // NOTE: Show error if ANY exception occurs ...
            showError(appMessages.getString("invalid.profile.selected.error") + "  " + appMessages.getString("general.error") + exPS.toString());
            return;
        }

        if (profile == null) {
            // NOTE: Show error if profile doesn't exist ...
            showError(appMessages.getString("invalid.profile.selected.error"));
            currentRecord = -1;
            return;
        }
        // The listing type always follows the profile, not any earlier value of the record.
        record.listingType = profile.type;

        record.title = listingForm.titleField.getString();
        record.subtitle = listingForm.subtitleField.getString();
        record.description = listingForm.descriptionBox.getString();
        record.startPrice = listingForm.startPriceField.getString();
        record.reservePrice = listingForm.reservePriceField.getString();
        record.buyItNowPrice = listingForm.buyItNowField.getString();
        record.shippingCost = listingForm.shippingField.getString();

        if ((record.profileName == null) || (record.profileName.length() == 0)) {
            showError(appMessages.getString("missing.profile.name.val.error"));
            return;
        }

        // refuse to store with a missing price ...
        if (((record.startPrice == null) || (record.startPrice.length() == 0))
                && ((record.buyItNowPrice == null) || (record.buyItNowPrice.length() == 0))) {
            showError(appMessages.getString("missing.price.val.error"));
            return;
        }

        try {
            // Quantity must parse as a whole number of at least 1: "3" passes, while "0", "" and
            // "abc" all show the same error.
            record.quantity = Integer.parseInt(listingForm.quantityField.getString());
            if (record.quantity < 1) {
                throw new RuntimeException("Bad quantity value.");
            }
        } catch (Exception exNF) {
            logger.info("Quantity is a bad value.");
            showError(appMessages.getString("bad.quantity.val.error"));
            return;
        }
        
        try {
            // The form's duration code must be 1 or more; a lower code or a thrown error rejects
            // the save.
            int duration = listingForm.getDurationCode();
            if (duration < 1) {
                throw new RuntimeException("Bad value.");
            }
            record.duration = duration;
        } catch (Exception exNF) {
            logger.info("Duration is a bad value.");
            showError(appMessages.getString("bad.duration.val.error"));
            return;
        }

        record.primaryCategory = listingForm.primaryCategory;
        record.secondaryCategory = listingForm.secondaryCategory;

        // Each save takes a new uuid, so saving the same listing twice gives two different values.
        record.uuid = nextUuid().toString();
        
        Vector photos = null;
        if (photoForm != null) {
            photos = photoForm.getSlotPhotos();
        }
        if (activeTask == null) {
            logger.debug("starting saving task ...");
            // The task gets the current record id (-1 for a new one), the flow flag and the
            // new-photo flag, and decides itself whether to add or update.
            SaveListingTask saveTask = new SaveListingTask(this, currentRecord, record, photos, flowComplete, newPhotosFromSelection);
            PendingAction nextAction = new PendingAction(this, nextDestination);
            
            resetTransferScreens();
            transferScreen.setTitle(appMessages.getString("save.listing.action.title"));
            activeTask = new TimedRequestScreen(this, this, display, saveTask, appMessages.getString("save.listing.action.title"), false, mainMenu, nextAction, transferScreen);
            activeTask.start();
            
            // Cleared once the save starts, so the next save keeps the photos unless they are
            // marked new again.
            newPhotosFromSelection = false;
        }
        else {
            logger.debug("saving task already in progress ...");
        }
    }

    //-------------------------------------------------------------------------
    //
    //  Category setup from the keyword search ...
    //
    //-------------------------------------------------------------------------

    private void downloadSuggestedCategories() {
        // Needs the listing form because the query is read from its search form.
        if (listingForm == null) {
            logger.debug("No form to extract data from.");
            return;
        }

        String query = listingForm.categorySearchForm.getSearchText();

        // An empty query is refused before any network call.
        if ((query == null) || (query.length()==0)) {
            showError(appMessages.getString("invalid.category.query.error"));
            return;
        }
        
        if (activeTask == null) {
            logger.debug("starting download suggested categories task ...");
            CategoryDownloadTask downloadTask = new CategoryDownloadTask(this, userName, password, loginInfo, query);
            // The results return to the search screen, where the user picks from them.
            PendingAction nextAction = new PendingAction(this, ScreenTitles.getInputSearchCategoryTitle);
            
            resetTransferScreens();
            ioScreen.setTitle(appMessages.getString("suggested.categories.action.title"));
            activeTask = new NetworkRequestScreen(this, this, display, downloadTask, appMessages.getString("suggested.categories.action.title"), false, mainMenu, nextAction, ioScreen);
            // The progress title routes the cancel command to the transmission handler while the
            // search runs.
            currentLocation = ScreenTitles.searchCategoriesTitle;
            activeTask.start();
            
            newPhotosFromSelection = false;
        }
        else {
            logger.debug("download suggested categories task already in progress ...");
        }
    }
    
    //-------------------------------------------------------------------------
    //
    //  Login prompt and storage ...
    //
    //  -uses persistent storage to load up fields
    //
    //-------------------------------------------------------------------------
    
    private void showValuesConfirmThen(String destination) {
        // Sets the return point first, so OK on the values screen resumes it.
        nextLocation = destination;
        showValuesConfirm();
    }
    
    private void showLogin() {
        // A plain login has no destination and returns to the main menu.
        showLoginForm(null);
    }
    
    private void showLoginForm(String destination) {
        // Overwrites nextLocation even with null, which ends any pending destination.
        nextLocation = destination;
        
        // NOTE: default from local store, so we don't have to do it every time ...
        try {
            // Reloads the stored user, replacing the in-memory values; a load failure keeps the
            // old ones.
            UserInfo localRecord = UserRecordStore.loadUser();

            userName = localRecord.userId;
            password = localRecord.password;
            loginInfo = localRecord.token;
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }

        if (loginForm == null) {
            loginForm = new LoginForm(this);
            loginForm.setCommandListener(this);
        }

        // MicroEmulator's TextField.setString throws on null (MIDP allows it)
        loginForm.userIdField.setString(userName == null ? "" : userName);
        // The form shows the stored password only when remembering was on, since saveLogin stores
        // an empty string otherwise.
        loginForm.passwordField.setString(password == null ? "" : password);
        
        showLoginScreen();
    }
    
    private void downloadMpToken() {
        if (activeTask == null) {
            try {
                AuthenticationTask authTask = new AuthenticationTask(this);
                // The pending destination and the login callback both ride on the task's
                // PendingAction, so the deferred action runs after the token arrives.
                PendingAction nextAction = new PendingAction(this, nextLocation, loginCallback);
                
                resetTransferScreens();
                ioScreen.setTitle(appMessages.getString("download.mptoken.action.title"));
                activeTask = new NetworkRequestScreen(this, this, display, authTask, appMessages.getString("download.mptoken.action.title"), false, mainMenu, nextAction, ioScreen);
                activeTask.start();
            }
            catch(Throwable e) {
                e.printStackTrace();
                reportError("Error in executing downloadProfiles().", e);
            }
        }
        else {
            logger.debug("download task already in progress ...");
        }
    }
    
    private void saveLogin() {
        if (loginForm == null) {
            logger.info("No login form object to extract info from.");
            return;
        }
        
        logger.debug("saving login information ...");

        // Null field values become empty strings, so the credentials checks see non-null values
        // after a saved login.
        String uname = loginForm.userIdField.getString();
        if (uname == null) {
            uname = "";
        }
        String pass = loginForm.passwordField.getString();
        if (pass == null) {
            pass = "";
        }
        boolean rememberPass = loginForm.isRememberPassword();

        // NOTE: update the flag immediately from the UI ...
        if (rememberPass != appConfig.getBoolean("renlerex.saving.login")) {
            appConfig.setProperty("renlerex.saving.login", ""+rememberPass);
            persistSettings(false);
        }
        
        userName = uname;
        password = pass;
        try {
            UserInfo record = new UserInfo();
            if (loginInfo != null) {
                record.token = loginInfo;
            }
            record.userId = uname;
            // The password is stored only when remembering is on; otherwise an empty string is
            // stored.
            record.password = "";
            if (rememberPass) {
                record.password = pass;
            }
            UserRecordStore.saveUser(record);

            // Logged-in status is set locally once the record is stored, with no server check; the
            // form is dropped so the next login rebuilds it.
            loggedIn = true;
            loginForm = null;
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
            reportError("Error in saving login info.", e);
        }
    }

    //-------------------------------------------------------------------------
    //
    //  item profiles from the server ...
    //
    //-------------------------------------------------------------------------
    
    private void showProfileList() {
        if (profileListMenu == null) {
            profileListMenu = new ProfileListForm(this);
            profileListMenu.setCommandListener(this);
        }

        try {
            // The list is filled from the profile store each time it is shown; any failure is
            // printed and the screen is not shown.
            profileListMenu.setProfiles(ProfileStore.listProfiles(false));
            
            if ((selectedProfile == null) || (selectedProfile.length() == 0)) {
                selectedProfile = defaultProfile;
            }

            showProfileListScreen();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void readProfileSelection() {
        if (profileListMenu == null) {
            logger.info("No profile list menu to read from.");
            return;
        }
        
        // Reads the row chosen on the list form into selectedProfile.
        selectedProfile = profileListMenu.getSelectedProfile();
    }

    private void downloadProfiles() {
        if (activeTask == null) {
            try {
                // The task is handed the profile list form, and the list is shown again when it
                // ends.
                DownloadProfilesTask profilesTask = new DownloadProfilesTask(this, userName, password, loginInfo, "profiles", profileListMenu);

                PendingAction nextAction = new PendingAction(this, ScreenTitles.listProfilesTitle);
                
                resetTransferScreens();
                ioScreen.setTitle(appMessages.getString("download.profiles.action.title"));
                activeTask = new NetworkRequestScreen(this, this, display, profilesTask, appMessages.getString("download.profiles.action.title"), true, profileListMenu, nextAction, ioScreen);
                // Set after the task is built so the cancel command reaches the transmission
                // handler.
                currentLocation = ScreenTitles.downloadProfilesTitle;
                activeTask.start();
            }
            catch(Throwable e) {
                e.printStackTrace();
                reportError("Error in executing downloadProfiles().", e);
            }
        }
        else {
            logger.debug("download task already in progress ...");
        }
    }

    //-------------------------------------------------------------------------
    //
    //  list your active and completed item listing from the server ...
    //
    //-------------------------------------------------------------------------
    private void clearListingRecords() {
        try {
            // The whole auction store is dropped, and the visible list is emptied to match.
            AuctionStore.deleteStore();
        }
        catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listItemsMenu != null) {
            listItemsMenu.clearItems();
        }
    }
    private void downloadAuctions() {
        logger.debug("In downloadItemListing, curr_auction=" + currentAuction);
        
        // Both credentials must be non-null; they stay null until a user record is loaded or a
        // login is saved.
        if ((userName != null) && (password != null)) {
            if (listItemsMenu == null) {
                logger.info("No List Items Menu to work with!");
                return;
            }

            // Set before the task check, so even when a task is already running the cancel command
            // reaches the transmission handler.
            currentLocation = ScreenTitles.downloadAuctionsTitle;
            
            if (activeTask == null) {
                try {
                    logger.debug("retrieving renlerex auctions informaton ...");

                    AuctionDownloader fetchTask = new AuctionDownloader(this, userName, password, loginInfo, 5, listItemsMenu);

                    PendingAction nextAction = new PendingAction(this, ScreenTitles.listItemsTitle);
                    
                    resetTransferScreens();
                    ioScreen.setTitle(appMessages.getString("download.listings.action.title"));
                    // Uses the endpoint-specific timeout, falling back as described in
                    // getNetworkTimeout.
                    int timeout = getNetworkTimeout("renlerex.download.listings.action");
                    activeTask = new NetworkRequestScreen(this, this, display, fetchTask, appMessages.getString("download.listings.action.title"), false, listItemsMenu, nextAction, 500, timeout, ioScreen);
                    currentLocation = ScreenTitles.downloadAuctionsTitle;
                    activeTask.start();
                }
                catch(Throwable e) {
                    e.printStackTrace();
                    reportError("Error in executing downloadAuctions().", e);
                }
            }
            else {
                logger.debug("download task already in progress ...");
            }
        }
        else {
            showError("You have not signed in yet");
        }
    }

    private void showListItems() {
        if (listItemsMenu == null) {
            listItemsMenu = new ItemListScreen(this);
            listItemsMenu.setCommandListener(this);
        }
        
        Vector items = null;
        
        logger.debug("retrieving listing records ...");
        try {
            // Loads every stored record; a failure shows an empty list instead of the error.
            items = AuctionStore.loadAll(true);
        } catch (Exception ex) {
            logger.info("ERROR retrieving listing records!");
            ex.printStackTrace();
            items = new Vector();
        }

        if (logger.isDebugEnabled()) {
            logger.debug("setting up list with " + items.size() + " records ...");
        }
        
        listItemsMenu.showItems(items);

        showListItemsScreen();
    }
    
    
    //-------------------------------------------------------------------------
    //
    //  get information about a specific listing from the server ...
    //
    //-------------------------------------------------------------------------

    private void refreshItemInfo() {
        // A non-forced fetch uses stored info when the record has no item id or already has its
        // listing info.
        downloadItemInfo(false);
    }
    private void downloadItemInfo(boolean force) {
        logger.debug("In downloadItemListing, curr_auction=" + currentAuction);

        if (listItemsMenu == null) {
            logger.info("No List Items Menu to extract data from!");
            return;
        }
        
        currentLocation = ScreenTitles.retrieveItemInfoTitle;
        
        logger.debug("itemid=" + selectedItemId);
        
        // Uses the 1-based record position of the selected row; -1 means no selection.
        int itemSel = listItemsMenu.getSelectedPosition();
        AuctionRecord record = null;

        if (itemSel == -1) {
            logger.info("Error!  No selection to load?");
            return;
        }

        record = AuctionStore.loadItemAt(itemSel);

        // Without force, a record with no item id or with a created date is shown from the store
        // with no network call.
        if ((force == false) && ((record.itemId == null) || (record.createdDate != null))) {
            showItemInfoScreen();
            return;
        }
        
        // The fetch needs both credentials, so an unset one stops it with an error.
        if ((userName == null) || (password == null)) {
            showError("You have not signed in yet");
            return;
        }

        if (logger.isDebugEnabled()) {
            if (force) {
                logger.debug("forcing load ...");
            }
            else if (record == null) {
                logger.debug("listing record is null, getting fresh from server (THIS SHOULD NOT HAPPEN) ...");
            }
            else if (record.createdDate == null) {
                logger.debug("listing record doesn't have any eBay listing info ...");
            }
        }
        
        if (activeTask == null) {
            try {
                logger.debug("retrieving eBay listing informaton ...");

                // Fetches by the id found by selectItemId, not by the row position read above.
                EbayItemFetcher fetchTask = new EbayItemFetcher(this, userName, password, loginInfo, selectedItemId, "");

                // go to the item info form afterwards ...
                PendingAction nextAction = new PendingAction(this, ScreenTitles.displayItemTitle);
                
                resetTransferScreens();
                ioScreen.setTitle(appMessages.getString("get.listing.action.title"));
                activeTask = new NetworkRequestScreen(this, this, display, fetchTask, appMessages.getString("get.listing.action.title"), false, listItemsMenu, nextAction, ioScreen);
                currentLocation = ScreenTitles.retrieveItemInfoTitle;
                activeTask.start();
            }
            catch(Throwable e) {
                e.printStackTrace();
                reportError("Error in executing downloadItemListing().", e);
            }
        }
        else {
            logger.debug("download task already in progress ...");
        }
    }

    private void loadItemInfoForm() {
        logger.debug("loading item string from datastore (should have been set by download process) ...");

        if (itemInfoForm == null) {
            logger.debug("creating new listing info form object ...");
            itemInfoForm = new ListingInfoForm(this);
            itemInfoForm.setCommandListener(this);
        }

        // The list shows records in reverse store order, so the row index is mirrored: with 4
        // rows, row 0 loads position 4 and row 3 loads position 1.
        int itemSel = listItemsMenu.getSelectedIndex();

        if (itemSel != -1) {
            itemSel = listItemsMenu.size() - itemSel;    //take mirror to align with original recordStore ordering
            AuctionRecord record = AuctionStore.loadItemAt(itemSel);

            if (logger.isDebugEnabled()) {
                logger.debug("setting listing info form fields ...");
            }
            
            try {
                itemInfoForm.showListing(record);
            }
            catch (Exception ex) {
                logger.info("Error while setting the listing info form fields!");
                ex.printStackTrace();
            }
            
            if (logger.isDebugEnabled()) {
                logger.debug("... listing info form fields loaded successfully");
            }
        }
        else {
            // With no row selected the form is cleared, so it does not keep a previous item's
            // values.
            logger.debug("no item selected, clearing fields (this is an error) ...");
            itemInfoForm.clearListing();
        }
    }

    //-------------------------------------------------------------------------
    //
    //  item retriever check and state setup ...
    //
    //-------------------------------------------------------------------------

    private void selectItemId() {
        // Positions start at 1; anything lower, including -1 for no selection, leaves no item id.
        int ndx = listItemsMenu.getSelectedPosition();
        if (ndx >= 1) {
            selectedItemId = AuctionStore.loadItemAt(ndx).itemId;
        }
        else {
            selectedItemId = null;
        }
    }
    
    private void checkListingInfo() {
        // an item id without local eBay info means the info has to be fetched ...
        if ((selectedItemId != null) && (selectedItemId.length() != 0)) {
            AuctionRecord record = AuctionStore.loadById(selectedItemId);
            if ((record != null) && (record.createdDate != null)) {
                missingListingInfo = false;
            }
            else {
                missingListingInfo = true;
            }
        }
        else {
            // No item id means nothing can be fetched, so the stored info is shown as it is.
            missingListingInfo = false;
        }
    }
    
    private void checkCancelable() {
        // Three outcomes: no id or no stored record cannot be cancelled, an already cancelled
        // record cannot be cancelled again, and anything else can.
        if ((selectedItemId != null) && (selectedItemId.length() != 0)) {
            AuctionRecord record = AuctionStore.loadById(selectedItemId);
            if (record == null) {
                canCancel = false;
                cancelMessage = "This item cannot be cancelled.\n\nReason: Item was never successfully submitted.";
            }
            else if (ListingStatus.CANCELLED.equals(record.status)) {
                canCancel = false;
                cancelMessage = "Item is already cancelled.";
            }
            else {
                canCancel = true;
                cancelMessage = null;
            }
        }
        else {
            canCancel = false;
            cancelMessage = "This item cannot be cancelled.\n\nReason: Item was never successfully submitted.";
        }
    }

    //-------------------------------------------------------------------------
    //
    //  cancel the selected listing on eBay (using the server) ...
    //
    //-------------------------------------------------------------------------

    private void cancelAuction() {
        logger.debug("In cancel_auction, curr_auction=" + currentAuction);

        // The cancel task needs both credentials.
        if ((userName == null) || (password == null)) {
            showError("You have not signed in yet");
            return;
        }

        if (listItemsMenu == null) {
            logger.info("No List Items Menu to extract data from!");
            return;
        }
        
        // Set before the checks so the cancel command on the progress screen is routed to the
        // transmission handler.
        currentLocation = ScreenTitles.endItemTitle;
        
        logger.debug("end_itemid=" + selectedItemId);
        
        if ((selectedItemId == null) || (selectedItemId.length() == 0)) {
            showError("Invalid item id cannot be cancelled.");
            return;
        }

        // Relies on checkCancelable having run for the same selection first; a stale value would
        // come from an earlier item.
        if (!canCancel) {
            showError("Item cannot be cancelled (either it isn't submitted or it is already cancelled).");
            return;
        }
        
        if (activeTask == null) {
            try {
                CancelItemTask cancelTask = new CancelItemTask(this, userName, password, loginInfo, selectedItemId);
                
                // The list is reloaded from the store when the task ends, so the cancelled status
                // shows.
                PendingAction nextAction = new PendingAction(this, ScreenTitles.listItemsRefreshTitle);
                
                resetTransferScreens();
                ioScreen.setTitle(appMessages.getString("cancel.listing.action.title"));
                activeTask = new NetworkRequestScreen(this, this, display, cancelTask, appMessages.getString("cancel.listing.action.title"), true, listItemsMenu, nextAction, ioScreen);
                currentLocation = ScreenTitles.endItemTitle;
                activeTask.start();
            }
            catch(Throwable e) {
                e.printStackTrace();
                reportError("Error in executing endItemListing().", e);
            }
        }
        else {
            logger.debug("cancel item task already in progress ...");
        }
    }
    
    //-------------------------------------------------------------------------
    //
    //  photo logic to capture using the built-in photo functionality ...
    //
    //-------------------------------------------------------------------------
    
    private void captureFrame() {
        if (captureCanvas == null) {
            logger.info("No photo canvas to draw data from.");
            return;
        }
        
        // Only starts the capture; the album picks up the new frame the next time it is shown.
        captureCanvas.beginCapture();
    }
    
    //-------------------------------------------------------------------------
    //
    //  calibrating the photo capture device ...
    //
    //-------------------------------------------------------------------------
    
    private void startCalibration() {
        if (captureCanvas == null) {
            captureCanvas = new CapturePhotoCanvas(this);
            captureCanvas.setCommandListener(this);
        }
        
        logger.debug("starting the capture video controls ...");
        // Clears the encoding before the preview, whereas showCaptureScreen sets the configured
        // one.
        captureCanvas.setEncoding(null);
        captureCanvas.startPreview();
        // The canvas is given the current return point, so it can continue there when calibration
        // finishes.
        captureCanvas.calibrate(nextLocation);
    }

    //-------------------------------------------------------------------------
    //
    //  photo album logic to capture and insert any number of photos ...
    //
    //-------------------------------------------------------------------------
    
    private void refreshPhotoForm() {
        if (photoForm == null) {
            logger.info("No photo form to draw on.");
            return;
        }

        // if this is a new form, load up the photos ...
        if ((nextLocation != null) && nextLocation.equals(ScreenTitles.getInputTitle) && (photoForm.size() == 0)) {
            logger.debug("setting newPhotosFromSelection because of auto-select scenario ...");
            newPhotosFromSelection = true;
        }
        
        logger.debug("loading photo into display form ...");
        
        photoForm.reloadPhotos();
        // Called only from showPhotoAlbum after it checked the canvas is non-null and capturing;
        // this resets that capturing state.
        captureCanvas.resetCapturing();
    }
    
    //-------------------------------------------------------------------------
    //
    //  photo browser logic for adding any number of photos directly ...
    //
    //-------------------------------------------------------------------------

    private void importPhoto() {
        if (fileBrowser == null) {
            logger.info("No photo form to draw on.");
            importPending = false;
            return;
        }

        // With no file chosen, importPending stays true, so the next album visit tries the import
        // again.
        if (fileBrowser.hasInputStream() == false) {
            logger.debug("No file selected, aborting import ...");
            return;
        }
        
        if (activeTask == null) {
            logger.debug("loading photo into display form ...");
            
            // The task reads from the browser's stream and adds the result to the album, then
            // returns to the album.
            ImportPhotoTask importTask = new ImportPhotoTask(this, fileBrowser, photoForm);
            PendingAction nextAction = new PendingAction(this, ScreenTitles.selectPhotosTitle);
            
            resetTransferScreens();
            transferScreen.setTitle(appMessages.getString("import.photo.action.title"));
            activeTask = new TimedRequestScreen(this, this, display, importTask, appMessages.getString("import.photo.action.title"), false, photoForm, nextAction, transferScreen);
            activeTask.start();
            
            // Cleared only once the import task is started, so a busy task leaves the import
            // pending.
            importPending = false;
        }
        else {
            logger.debug("import task already in progress ...");
        }
    }
    
    private static void clearPhotoStore() {
        try {
            PhotoStore.deleteStore();
        }
        catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    //-------------------------------------------------------------------------
    //
    //  photo slot selection logic ...
    //
    //-------------------------------------------------------------------------
    
    private void assignPhotoSlot() {
        if (photoChoiceForm == null) {
            logger.info("No photo choice form to draw on.");
            return;
        }

        // Puts the album's selected photo into the slot picked on the chooser.
        photoForm.assignSlot(photoChoiceForm.getSelectedSlot());
    }
    
    //-------------------------------------------------------------------------
    //
    //  item submission logic for adding a listing to your eBay account ...
    //
    //-------------------------------------------------------------------------

    private void submitListing() {
        // From the main menu the submit flow does not force a return to the menu afterwards.
        submitFlow(false);
    }

    /**
     * Checks the submit steps in order: saved, valid, submit now, values confirmed and logged in,
     * each unmet step sending the user to its screen with the submit title as return point, so
     * finishing that step runs this method again.
     */
    private void submitFlow(boolean returnToMenu) {
        String errorMsg = null;
        
        if (itemInfoSaved == false) {
            logger.debug("no item info saved, redirecting to item input ...");
            
            openNewListing(ScreenTitles.submitItemTitle);
        }
        else if ((itemInfoSaved == true) && ((errorMsg=AuctionStore.validateItem(currentRecord, this)) != null)) {
            // The validation message from the auction store is shown, and the flow stops until the
            // listing is fixed.
            showError(errorMsg);
        }
        else if (submitNow == false) {
            logger.debug("submit now or later? redirecting to confirm submit ...");
            
            showSubmitConfirmScreen(ScreenTitles.submitItemTitle);
        }
        else if (valuesConfirmed == false) {
            logger.debug("confirmation needed, redirecting to confirm input ...");
            
            showValuesConfirmThen(ScreenTitles.submitItemTitle);
        }
        else if (loggedIn == false) {
            logger.debug("not logged in, redirecting to login ...");
            
            loginCallback = new ActionCallback() {
                public final void onAction() {
                    submitItem();
                    loginCallback = null;
                }
            };
            
            // The login form resumes the submit title, while the callback sends the item after a
            // token download.
            showLoginForm(ScreenTitles.submitItemTitle);
        } else {
            // All steps are passed, so the send starts now.
            submitItem();
            
            if (returnToMenu) {
                showMainScreen();
            }
        }
    }

    private void submitItem() {
        // Set first so the cancel command is routed to the transmission handler while sending.
        currentLocation = ScreenTitles.submitItemTitle;

        if ((userName == null) || (password == null)) {
            showError("You have not signed in yet");
            return;
        }

        if (activeTask == null) {
            try {
                AuctionRecord record = null;
                try {
                    // The current record is loaded just before sending; a load failure is reported
                    // here.
                    record = AuctionStore.loadItem(currentRecord, false);
                } catch (Exception exE) {
                    exE.printStackTrace();
                    reportError("Error occurred while trying to retrieve photo in submitItem().", exE);
                }

                // The stamp is built only for the log.
                String timestamp = buildTimestamp();
                logger.debug("auction timestamp=" + timestamp);
                
                // A collection is requested before sending, when aggressive GC is on.
                collectGarbage();

                SubmitItemTask submitTask = new SubmitItemTask(this, userName, password, loginInfo, record, "auctions");

                // After a send the app returns to the main menu.
                PendingAction nextAction = new PendingAction(this, ScreenTitles.mainMenuTitle);
                
                resetTransferScreens();
                ioScreen.setTitle(appMessages.getString("submit.item.action.title"));
                activeTask = new NetworkRequestScreen(this, this, display, submitTask, appMessages.getString("submit.item.action.title"), true, mainMenu, nextAction, ioScreen);
                currentLocation = ScreenTitles.submitItemTitle;
                activeTask.start();
            }
            catch(Throwable e) {
                e.printStackTrace();
                reportError("Error in executing submitItem().", e);
            }
        }
        else {
            logger.debug("submit task already in progress ...");
        }
    }

    /**
     * The parameter named nextLocation hides the field of the same name, so this value is passed
     * to openNewListing, which stores it in the field.
     */
    private void editStoredListing(int itemPos, String nextLocation) {
        ListingProfile profile = null;
        try {
            // A record whose profile no longer exists cannot be opened for submission.
            String profileName = AuctionStore.readProfile(itemPos);
            profile = ProfileStore.findProfile(profileName, false);
        } catch (Exception ex) {
            profile = null;
        }

        if (profile == null) {
            // NOTE: Show error if profile doesn't exist ...
            showError(appMessages.getString("submit.stored.invalid.profile.selected.error"));
            return;
        }

        // The stored position becomes the current record, and the submit steps are reset so the
        // listing must be saved and confirmed again.
        currentRecord = itemPos;    // use the stored record here ...
        itemInfoSaved = false;
        valuesConfirmed = false;
        selectedProfile = profile.name;
        openNewListing(nextLocation);
    }

    private void duplicateItem(int itemPos, String nextLocation) {
        if (activeTask == null) {
            // Duplicating runs as a local task that opens the given destination when it ends.
            DuplicateListingTask saveTask = new DuplicateListingTask(this, itemPos);
        
            PendingAction nextAction = new PendingAction(this, nextLocation);
        
            resetTransferScreens();
            transferScreen.setTitle(appMessages.getString("save.listing.action.title"));
            activeTask = new TimedRequestScreen(this, this, display, saveTask, appMessages.getString("save.listing.action.title"), false, mainMenu, nextAction, transferScreen);
            activeTask.start();
        }
        else {
            logger.debug("duplicate task already in progress ...");
        }
    }

    //-------------------------------------------------------------------------
    //
    //  screen display methods ...
    //
    //-------------------------------------------------------------------------
    
    private void showMainScreen() {
        // NOTE: collect any garbage after leaving forms ...
        collectGarbage();
        // Leaving any form for the menu is when store handles are released and memory collected,
        // each only when its setting is on.
        releaseRecordStores();
        
        // The menu and the listing form title show whether a stored listing is loaded or a new one
        // will be made.
        mainMenu.setInputLabel(currentRecord == -1);
        if (listingForm != null) {
            listingForm.updateTitle(currentRecord == -1);
        }
        display.setCurrent(mainMenu);
        currentLocation = ScreenTitles.mainMenuTitle;
        if (logger.isDebugEnabled()) {
            logger.debug(currentLocation + " has been displayed.");
        }
    }
    
    private void showLoginScreen() {
        if (loginForm == null) {
            loginForm = new LoginForm(this);
            loginForm.setCommandListener(this);
        }

        // Reuses the form built by showLoginForm, so fields set there are kept.
        display.setCurrent(loginForm);
        currentLocation = ScreenTitles.loginTitle;
        if (logger.isDebugEnabled()) {
            logger.debug(currentLocation + " has been displayed.");
        }
    }
    
    private void showProfileListScreen() {
        if (profileListMenu == null) {
            profileListMenu = new ProfileListForm(this);
            profileListMenu.setCommandListener(this);
        }

        // Falls back to the default profile before marking the selection in the list.
        if ((selectedProfile == null) || (selectedProfile.length() == 0)) {
            selectedProfile = defaultProfile;
        }
        profileListMenu.selectProfile(selectedProfile);

        display.setCurrent(profileListMenu);
        currentLocation = ScreenTitles.listProfilesTitle;
        if (logger.isDebugEnabled()) {
            logger.debug(currentLocation + " has been displayed.");
        }
    }

    private void showListItemsScreen() {
        if (listItemsMenu == null) {
            listItemsMenu = new ItemListScreen(this);
            listItemsMenu.setCommandListener(this);
        }

        // Shows the list as it is; showListItems reloads it from the store first.
        display.setCurrent(listItemsMenu);
        currentLocation = ScreenTitles.listItemsTitle;
        if (logger.isDebugEnabled()) {
            logger.debug(currentLocation + " has been displayed.");
        }
    }

    private void showPhotoAlbum() {
        if (photoForm == null) {
            photoForm = new PhotoAlbumForm(this);
            photoForm.setCommandListener(this);
        }
        
        // After a capture the album reloads its photos and ends the capturing state.
        if ((captureCanvas != null) && captureCanvas.capturing) {
            refreshPhotoForm();
        }
        // An empty album is filled from the photo store on each visit.
        if (photoForm.size() == 0) {
            photoForm.reloadPhotos();
        }
        
        display.setCurrent(photoForm);
        currentLocation = ScreenTitles.selectPhotosTitle;
        if (logger.isDebugEnabled()) {
            logger.debug(currentLocation + " has been displayed.");
        }
    }
    
    private void showCaptureScreen() {
        if (captureCanvas == null) {
            captureCanvas = new CapturePhotoCanvas(this);
            captureCanvas.setCommandListener(this);
        }
        // The preferred encoding is set before the display change and the preview start.
        captureCanvas.setEncoding(appConfig.getProperty("renlerex.preferred.capture.encoding"));
        display.setCurrent(captureCanvas);
        logger.debug("starting the capture video controls ...");
        captureCanvas.startPreview();
        logger.debug("... finished starting capture video controls");
        currentLocation = ScreenTitles.capturePhotoTitle;
        if (logger.isDebugEnabled()) {
            logger.debug(currentLocation + " has been displayed.");
        }
    }
    private void showFileBrowser() {
        if (fileBrowser == null) {
            // Built once, with the maximum photo size and image file types read from the settings
            // at that time; later changes apply only after the album drops the browser.
            fileBrowser = new FileBrowser(display, this, new PendingAction(this, ScreenTitles.selectPhotosTitle),
                    appMessages.getString("filebrowser.title"), Connector.READ,
                    appConfig.getInt("renlerex.max.photo.size"),
                    appConfig.getStringArray("renlerex.image.files"));
        }
        // Reset and reloaded on each visit so an earlier selection is not reused.
        fileBrowser.reset();
        
        display.setCurrent(fileBrowser);
        fileBrowser.reload();
        currentLocation = ScreenTitles.fileBrowserTitle;
        if (logger.isDebugEnabled()) {
            logger.debug(currentLocation + " has been displayed.");
        }
    }
    private void showPhotoChoice() {
        // NOTE: this displays the photo slot chooser screen ...
        if (photoForm == null) {
            showPhotoAlbum();
            return;
        }
        if (photoChoiceForm == null) {
            photoChoiceForm = new PhotoSlotForm(this);
            photoChoiceForm.setCommandListener(this);
        }
        if (photoForm != null) {
            logger.debug("setting selected photo ...");
            // The chooser shows the photo selected in the album.
            photoChoiceForm.setPhoto(photoForm.getSelectedImage());
        }
        
        display.setCurrent(photoChoiceForm);
        currentLocation = ScreenTitles.choosePhotoSlotTitle;
        if (logger.isDebugEnabled()) {
            logger.debug(currentLocation + " has been displayed.");
        }
    }
    
    private void showListingScreen() {
        if (listingForm == null) {
            listingForm = new ListingForm(this);
            listingForm.setCommandListener(this);
        }
        
        // Only shows the form; data is loaded by openNewListing.
        display.setCurrent(listingForm);
        currentLocation = ScreenTitles.getInputTitle;
        if (logger.isDebugEnabled()) {
            logger.debug(currentLocation + " has been displayed.");
        }
    }
    
    private void showDescriptionScreen() {
        if (listingForm == null) {
            listingForm = new ListingForm(this);
            listingForm.setCommandListener(this);
        }

        // Shortcut commands are added each time before the description box is shown.
        listingForm.descriptionBox.addShortcutCommands();
        display.setCurrent(listingForm.descriptionBox);
        currentLocation = ScreenTitles.getInputDescriptionTitle;
        if (logger.isDebugEnabled()) {
            logger.debug(currentLocation + " has been displayed.");
        }
    }
    
    private void showCategoryScreen() {
        showCategoryChooser(null);
    }
    
    private void showCategoryChooser(Vector newCategories) {
        if (listingForm == null) {
            listingForm = new ListingForm(this);
            listingForm.setCommandListener(this);
        }

        try {
            // The none choice is offered only for the secondary category, which may be left empty.
            listingForm.categoryPicker.includeNone = (categoryType == 2);
            
            Vector categories = CategoryStore.loadCategories();

            Category selectedCategory = null;
            // A single new search result becomes the selection; otherwise the field being edited
            // supplies it.
            if (newCategories != null && newCategories.size() == 1) {
                selectedCategory = (Category) newCategories.elementAt(0);
            }
            else if (categoryType == 1) {
                selectedCategory = listingForm.primaryCategory;
            }
            else if (categoryType == 2) {
                selectedCategory = listingForm.secondaryCategory;
            }
            
            listingForm.categoryPicker.setCategories(categories, selectedCategory);
        } catch (Exception ex) {
            // Wrapped so the dispatcher's catch shows it as an error alert.
            throw new RuntimeException(ex.toString());
        }
        
        display.setCurrent(listingForm.categoryPicker);
        currentLocation = ScreenTitles.getInputChooseCategoryTitle;
        if (logger.isDebugEnabled()) {
            logger.debug(currentLocation + " has been displayed.");
        }
    }
    
    private void addCategories(Vector newCategories) {
        if ((newCategories == null) || (newCategories.isEmpty())) {
            logger.debug("nothing to add ...");
        }
        else {
            logger.debug(newCategories.size() + " new categories to try and add ...");
            try {
                // New categories are merged into the store; a store error is only printed.
                CategoryStore.rebuildStore(newCategories);
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    private void showCategorySearch() {
        if (listingForm == null) {
            listingForm = new ListingForm(this);
            listingForm.setCommandListener(this);
        }

        try {
            String query = listingForm.categorySearchForm.getSearchText();
            // An empty search defaults to the listing title as the query.
            if ((query == null) || (query.length() == 0)) {
                query = listingForm.titleField.getString();
            }
            listingForm.categorySearchForm.setSearchText(query);
        } catch (Exception ex) {
            throw new RuntimeException(ex.toString());
        }
        
        display.setCurrent(listingForm.categorySearchForm);
        currentLocation = ScreenTitles.getInputSearchCategoryTitle;
        if (logger.isDebugEnabled()) {
            logger.debug(currentLocation + " has been displayed.");
        }
    }
    
    private void showSubmitConfirm() {
        showSubmitConfirmScreen(null);
    }
    private void showSubmitConfirmScreen(String destination) {
        // A null destination keeps the existing return point, unlike showLoginForm which clears
        // it.
        if (destination != null) {
            nextLocation = destination;
        }
        
        if (confirmSubmitForm == null) {
            confirmSubmitForm = new SubmitConfirmationForm(this);
            confirmSubmitForm.setCommandListener(this);
        }

        display.setCurrent(confirmSubmitForm);
        currentLocation = ScreenTitles.confirmSubmitTitle;
        if (logger.isDebugEnabled()) {
            logger.debug(currentLocation + " has been displayed.");
        }
    }
    
    private void showValuesConfirm() {
        if (confirmValuesForm == null) {
            confirmValuesForm = new ItemConfirmForm(this);
            confirmValuesForm.setCommandListener(this);
        }

        try {
            // Loads the current record with its details for the user to confirm; a failure is
            // reported and the screen stays unchanged.
            AuctionRecord record = AuctionStore.loadItem(currentRecord, false, true);
            confirmValuesForm.showItem(record);
            
            display.setCurrent(confirmValuesForm);
            currentLocation = ScreenTitles.confirmItemTitle;
            if (logger.isDebugEnabled()) {
                logger.debug(currentLocation + " has been displayed.");
            }
        }
        catch (Throwable t) {
            reportError("Error displaying confirmation dialog", t);
        }
    }
    
    private void showItemInfoScreen() {
        if (itemInfoForm == null) {
            itemInfoForm = new ListingInfoForm(this);
            itemInfoForm.setCommandListener(this);
        }

        // Reloads the form from the selected row each time it is shown.
        loadItemInfoForm();
        
        display.setCurrent(itemInfoForm);
        
        currentLocation = ScreenTitles.displayItemTitle;
        
        if (logger.isDebugEnabled()) {
            logger.debug(currentLocation + " has been displayed.");
            logger.debug("Current displayable: " + display.getCurrent());
        }
    }
    
    private void showSettingsScreen() {
        if (settingsForm == null) {
            settingsForm = new SettingsForm(this);
            settingsForm.setCommandListener(this);
        }

        // Memory figures are refreshed each time the settings open.
        settingsForm.refreshMemoryInfo();
        
        // NOTE: list out all config values being set ...
        settingsForm.setSendingErrorReports(appConfig.getBoolean("renlerex.sending.error.reports"));
        settingsForm.setSavingLogin(appConfig.getBoolean("renlerex.saving.login"));
        settingsForm.setSavingGallery(appConfig.getBoolean("renlerex.saving.gallery"));
        settingsForm.setAggressiveGc(appConfig.getBoolean("renlerex.using.aggressive.gc"));
        settingsForm.setAggressiveRsHandling(appConfig.getBoolean("renlerex.using.aggressive.rs.handling"));
        settingsForm.setPlaceholderEnabled(appConfig.getBoolean("renlerex.placeholder.enabled"));
        settingsForm.setCaptureEncoding(appConfig.getProperty("renlerex.preferred.capture.encoding"));
        settingsForm.setMaxPhotoSize(appConfig.getInt("renlerex.max.photo.size"));

        settingsForm.setDefaultProfile(appConfig.getProperty("renlerex.default.profile"));
        settingsForm.setTextShortcut1(appConfig.getProperty("renlerex.text.shortcut.1"));
        settingsForm.setTextShortcut2(appConfig.getProperty("renlerex.text.shortcut.2"));
        settingsForm.setTextShortcut3(appConfig.getProperty("renlerex.text.shortcut.3"));
        settingsForm.setTextShortcut4(appConfig.getProperty("renlerex.text.shortcut.4"));
        settingsForm.setTextShortcut5(appConfig.getProperty("renlerex.text.shortcut.5"));
        // Also sets the profile choices and all ten shortcuts, overwriting the first five set just
        // above with the same values.
        loadListingSettings();
        
        display.setCurrent(settingsForm);
        currentLocation = ScreenTitles.settingsTitle;
        if (logger.isDebugEnabled()) {
            logger.debug(currentLocation + " has been displayed.");
            logger.debug("Current displayable: " + display.getCurrent());
        }
    }

    private void showLoginSettings() {
        if (settingsForm == null) {
            settingsForm = new SettingsForm(this);
            settingsForm.setCommandListener(this);
        }

        settingsForm.setSavingLogin(appConfig.getBoolean("renlerex.saving.login"));
        
        display.setCurrent(settingsForm.loginSettingsForm);
        currentLocation = ScreenTitles.loginSettingsTitle;
        if (logger.isDebugEnabled()) {
            logger.debug(currentLocation + " has been displayed.");
            logger.debug("Current displayable: " + display.getCurrent());
        }
    }

    private void showCameraSettings() {
        if (settingsForm == null) {
            settingsForm = new SettingsForm(this);
            settingsForm.setCommandListener(this);
        }
        
        settingsForm.setSavingLogin(appConfig.getBoolean("renlerex.saving.login"));
        settingsForm.setSavingGallery(appConfig.getBoolean("renlerex.saving.gallery"));
        settingsForm.setPlaceholderEnabled(appConfig.getBoolean("renlerex.placeholder.enabled"));
        settingsForm.setCaptureEncoding(appConfig.getProperty("renlerex.preferred.capture.encoding"));
        settingsForm.setMaxPhotoSize(appConfig.getInt("renlerex.max.photo.size"));
        
        display.setCurrent(settingsForm.cameraSettingsForm);
        currentLocation = ScreenTitles.cameraSettingsTitle;
        if (logger.isDebugEnabled()) {
            logger.debug(currentLocation + " has been displayed.");
            logger.debug("Current displayable: " + display.getCurrent());
        }
    }

    // the profile choices and all ten shortcuts, so that OK on any settings screen keeps them
    private void loadListingSettings() {
        // load profile names into a vector ...
        Vector choices = new Vector();
        // A failure leaves an empty list, so only the blank choice is offered.
        try {
            choices = ProfileStore.listProfileNames();
        }
        catch (Exception ex) {
            logger.debug("Error loading profile names?");
            logger.info(ex);
        }

        // A blank first choice stands for no default profile: profiles "A" and "B" become "", "A",
        // "B".
        choices.insertElementAt("", 0);
        // The stored default profile is preselected among the choices.
        settingsForm.setProfileChoices(choices, appConfig.getProperty("renlerex.default.profile"));
        
        settingsForm.setTextShortcut1(appConfig.getProperty("renlerex.text.shortcut.1"));
        settingsForm.setTextShortcut2(appConfig.getProperty("renlerex.text.shortcut.2"));
        settingsForm.setTextShortcut3(appConfig.getProperty("renlerex.text.shortcut.3"));
        settingsForm.setTextShortcut4(appConfig.getProperty("renlerex.text.shortcut.4"));
        settingsForm.setTextShortcut5(appConfig.getProperty("renlerex.text.shortcut.5"));
        settingsForm.setTextShortcut6(appConfig.getProperty("renlerex.text.shortcut.6"));
        settingsForm.setTextShortcut7(appConfig.getProperty("renlerex.text.shortcut.7"));
        settingsForm.setTextShortcut8(appConfig.getProperty("renlerex.text.shortcut.8"));
        settingsForm.setTextShortcut9(appConfig.getProperty("renlerex.text.shortcut.9"));
        settingsForm.setTextShortcut10(appConfig.getProperty("renlerex.text.shortcut.10"));
    }

    private void showListingSettings() {
        if (settingsForm == null) {
            settingsForm = new SettingsForm(this);
            settingsForm.setCommandListener(this);
        }

        // Listing settings need the profile choices and shortcuts loaded first.
        loadListingSettings();

        display.setCurrent(settingsForm.listingSettingsForm);
        currentLocation = ScreenTitles.listingSettingsTitle;
        if (logger.isDebugEnabled()) {
            logger.debug(currentLocation + " has been displayed.");
            logger.debug("Current displayable: " + display.getCurrent());
        }
    }

    private void showSystemSettings() {
        if (settingsForm == null) {
            settingsForm = new SettingsForm(this);
            settingsForm.setCommandListener(this);
        }
        
        // Only the two system flags are refreshed for this screen.
        settingsForm.setAggressiveGc(appConfig.getBoolean("renlerex.using.aggressive.gc"));
        settingsForm.setAggressiveRsHandling(appConfig.getBoolean("renlerex.using.aggressive.rs.handling"));

        display.setCurrent(settingsForm.systemSettingsForm);
        currentLocation = ScreenTitles.systemSettingsTitle;
        if (logger.isDebugEnabled()) {
            logger.debug(currentLocation + " has been displayed.");
            logger.debug("Current displayable: " + display.getCurrent());
        }
    }
    
    private void showCalibrateScreen() {
        if (calibrateForm == null) {
            calibrateForm = new CalibrateCameraForm(this);
            calibrateForm.setCommandListener(this);
        }

        // The form is built once and reused for every calibration.
        display.setCurrent(calibrateForm);
        currentLocation = ScreenTitles.calibrateCameraTitle;
        if (logger.isDebugEnabled()) {
            logger.debug(currentLocation + " has been displayed.");
            logger.debug("Current displayable: " + display.getCurrent());
        }
    }
    
    private void showHelp() {
        showHelpScreen(ScreenTitles.getItemTitle);
    }
    private void showHelpScreen(String helpTitle) {
        // A new help form each time; currentLocation is unchanged, so its commands reach the
        // handler of the screen it came from.
        display.setCurrent(new ListingHelpForm(this, helpTitle));
    }


    //-------------------------------------------------------------------------
    //
    //  workflow chaining between screens ...
    //
    //-------------------------------------------------------------------------
    
    private void clearNextLocation() {
        // Ends any pending flow, so later return points go to the defaults.
        nextLocation = null;
    }
    /**
     * Goes to the stored destination, clearing the slot before moving there, and checks login
     * before any destination that needs the server.
     */
    private void gotoNextLocation() {
        if (nextLocation == null) {
            logger.debug("no next UI location to navigate to (ignoring) ...");
            return;
        }

        // The destination is copied out before the slot is reused, since the action below may set
        // nextLocation again.
        String tempNextUILocation = nextLocation;

        // previousLocation is moved back into the slot, so a flow interrupted by calibration
        // resumes its outer return point.
        nextLocation = previousLocation;
        previousLocation = null;

        logger.debug("*** next UI location to navigate to: " + tempNextUILocation);

        if (nextLocation != null) {
            logger.debug("(restored previos location: " + nextLocation);
        }

        if (tempNextUILocation.equals(ScreenTitles.mainMenuTitle)) {
            showMainScreen();
        }
        else if (tempNextUILocation.equals(ScreenTitles.loginTitle)) {
            showLoginScreen();
        }
        else if (tempNextUILocation.equals(ScreenTitles.listProfilesTitle)) {
            showProfileListScreen();
        }
        else if (tempNextUILocation.equals(ScreenTitles.getInputTitle)) {
            openNewListing();
        }
        else if (tempNextUILocation.equals(ScreenTitles.getInputDescriptionTitle)) {
            showDescriptionScreen();
        }
        else if (tempNextUILocation.equals(ScreenTitles.getInputChooseCategoryTitle)) {
            showCategoryScreen();
        }
        else if (tempNextUILocation.equals(ScreenTitles.getInputSearchCategoryTitle)) {
            showCategorySearch();
        }
        else if (tempNextUILocation.equals(ScreenTitles.searchCategoriesTitle)) {
            // Search needs credentials: without a login it is deferred to a callback, and the
            // login form takes the search title as its return point.
            if (loggedIn == false) {
                logger.debug("not logged in, redirecting to login ...");
                
                loginCallback = new ActionCallback() {
                    public final void onAction() {
                        downloadSuggestedCategories();
                        loginCallback = null;
                    }
                };
                
                showLoginForm(ScreenTitles.searchCategoriesTitle);
            }
            else {
                downloadSuggestedCategories();
            }
        }
        else if (tempNextUILocation.equals(ScreenTitles.confirmSubmitTitle)) {
            showSubmitConfirm();
        }
        else if (tempNextUILocation.equals(ScreenTitles.confirmItemTitle)) {
            showValuesConfirm();
        }
        else if (tempNextUILocation.equals(ScreenTitles.selectPhotosTitle)) {
            showPhotoAlbum();
        }
        else if (tempNextUILocation.equals(ScreenTitles.capturePhotoTitle)) {
            showCaptureScreen();
        }
        else if (tempNextUILocation.equals(ScreenTitles.downloadProfilesTitle)) {
            // After a download starts, the profile list screen is shown at once, so the download
            // sets the display and then the list replaces it.
            if (loggedIn == false) {
                logger.debug("not logged in, redirecting to login ...");
                
                loginCallback = new ActionCallback() {
                    public final void onAction() {
                        downloadProfiles();
                        showProfileListScreen();
                        loginCallback = null;
                    }
                };
                
                showLoginForm(ScreenTitles.downloadProfilesTitle);
            }
            else {
                downloadProfiles();
                showProfileListScreen();
            }
        }
        else if (tempNextUILocation.equals(ScreenTitles.submitItemTitle)) {
            submitFlow(true);
        }
        else if (tempNextUILocation.equals(ScreenTitles.listItemsTitle)) {
            showListItemsScreen();
        }
        else if (tempNextUILocation.equals(ScreenTitles.endItemTitle)) {
            // Ending an item and showing the list run together after login, through the callback
            // when one is needed.
            if (loggedIn == false) {
                logger.debug("not logged in, redirecting to login ...");
                
                loginCallback = new ActionCallback() {
                    public final void onAction() {
                        cancelAuction();
                        showListItemsScreen();
                        loginCallback = null;
                    }
                };
                
                showLoginForm(ScreenTitles.endItemTitle);
            }
            else {
                cancelAuction();
                showListItemsScreen();
            }
        }
        else if (tempNextUILocation.equals(ScreenTitles.getItemTitle)) {
            if (loggedIn == false) {
                logger.debug("not logged in, redirecting to login ...");
                
                loginCallback = new ActionCallback() {
                    public final void onAction() {
                        refreshItemInfo();
                        loginCallback = null;
                    }
                };
                
                showLoginForm(ScreenTitles.getItemTitle);
            }
            else {
                refreshItemInfo();
            }
        }
        else if (tempNextUILocation.equals(ScreenTitles.retrieveItemInfoTitle)) {
            if (loggedIn == false) {
                logger.debug("not logged in, redirecting to login ...");
                
                loginCallback = new ActionCallback() {
                    public final void onAction() {
                        refreshItemInfo();
                        loginCallback = null;
                    }
                };
                
                showLoginForm(ScreenTitles.retrieveItemInfoTitle);
            }
            else {
                // Logged in, this destination forces the fetch, while the callback path after
                // login uses the non-forced fetch.
                downloadItemInfo(true);
            }
        }
        else if (tempNextUILocation.equals(ScreenTitles.downloadAuctionsTitle)) {
            if (loggedIn == false) {
                logger.debug("not logged in, redirecting to login ...");
                
                loginCallback = new ActionCallback() {
                    public final void onAction() {
                        downloadAuctions();
                        loginCallback = null;
                    }
                };
                
                showLoginForm(ScreenTitles.downloadAuctionsTitle);
            }
            else {
                downloadAuctions();
            }
        }
        else if (tempNextUILocation.equals(ScreenTitles.displayItemTitle)) {
            showItemInfoScreen();
        }
        else if (tempNextUILocation.equals(ScreenTitles.settingsTitle)) {
            showSettingsScreen();
        }
        else if (tempNextUILocation.equals(ScreenTitles.loginSettingsTitle)) {
            showLoginSettings();
        }
        else if (tempNextUILocation.equals(ScreenTitles.cameraSettingsTitle)) {
            showCameraSettings();
        }
        else if (tempNextUILocation.equals(ScreenTitles.listingSettingsTitle)) {
            showListingSettings();
        }
        else if (tempNextUILocation.equals(ScreenTitles.systemSettingsTitle)) {
            showSystemSettings();
        }
        else if (tempNextUILocation.equals(ScreenTitles.calibrateCameraTitle)) {
            showCalibrateScreen();
        }
        else if (tempNextUILocation.equals(ScreenTitles.dataTransmissionTitle)) {
            // The progress screen title is not a return point, so reaching it sends the user to
            // the main menu.
            logger.error("gotoNextUILocation(): There's a bug in our UI pathing!");
            logger.error("next UI location: " + tempNextUILocation);
            showMainScreen();
        }
        // NOTE: should never see this if all is well!
        else {
            logger.error("gotoNextUILocation(): There's a hole in our UI pathing!");
            logger.error("next UI location: " + tempNextUILocation);
            showMainScreen();
        }
    }
}
