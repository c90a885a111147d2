/*
 * Holds fixed English screen titles as public static strings, one per screen or sub-step. The
 * private constructor means the class only serves as a holder for these values.
 */
package unnamed;

public final class ScreenTitles
{
    /**
     * The fields are not final, so any code can reassign a title at run time and every later
     * reader sees the new text.
     */
    public static String mainMenuTitle = "Main Menu";
    public static String dataTransmissionTitle = "Data Transmission";
    public static String fileBrowserTitle = "File Browser";
    public static String loginTitle = "Login";
    public static String listProfilesTitle = "List Profiles";
    public static String selectPhotosTitle = "Select Photos";
    public static String capturePhotoTitle = "Capture Photo";
    public static String choosePhotoSlotTitle = "Choose Photo Slot";
    public static String getInputTitle = "Get Input";
    /**
     * Parenthesized suffixes name a sub-step of the screen before them, as with the three Get
     * Input variants.
     */
    public static String getInputDescriptionTitle = "Get Input (Description)";
    public static String getInputChooseCategoryTitle = "Get Input (Choose Category)";
    public static String getInputSearchCategoryTitle = "Get Input (Search Category)";
    public static String searchCategoriesTitle = "Search Categories";
    public static String confirmSubmitTitle = "Confirm Submit";
    public static String confirmItemTitle = "Confirm Item";
    public static String listItemsTitle = "List Items";
    public static String listItemsRefreshTitle = "List Items (Refresh)";
    public static String downloadProfilesTitle = "Download Profiles";
    public static String submitItemTitle = "Submit Item";
    public static String endItemTitle = "End Item";
    public static String getItemTitle = "Get Item";
    public static String retrieveItemInfoTitle = "Retrieve Item Info";
    public static String displayItemTitle = "Display Item";
    public static String downloadAuctionsTitle = "Download Auctions";
    /**
     * The last six titles cover the settings screens and the camera calibration screen.
     */
    public static String settingsTitle = "Settings";
    public static String loginSettingsTitle = "Login Settings";
    public static String cameraSettingsTitle = "Camera Settings";
    public static String listingSettingsTitle = "Listing Settings";
    public static String systemSettingsTitle = "System Settings";
    public static String calibrateCameraTitle = "Calibrate Camera";

    /**
     * Private so no instances are created. All members are static.
     */
    private ScreenTitles()
    {
    }
}
