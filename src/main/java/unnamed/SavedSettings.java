package unnamed;

/**
 * This is a simple bean Object that encapsulates the settings that SettingsStore saves.
 */
public final class SavedSettings {
    /**
     * Whether the placeholder photo is shown.
     */
    public boolean placeholderEnabled;

    /**
     * Whether error reports are sent.
     */
    public boolean sendingErrorReports;

    /**
     * Whether the login is saved.
     */
    public boolean savingLogin;

    /**
     * Whether the photos are kept after exit.
     */
    public boolean savingGallery;

    /**
     * Whether the garbage collector is called explicitly.
     */
    public boolean aggressiveGc;

    /**
     * The preferred camera capture encoding.
     */
    public String captureEncoding;

    /**
     * The largest photo size, in bytes.
     */
    public int maxPhotoSize;

    /**
     * Whether the record stores are closed aggressively.
     */
    public boolean aggressiveRsHandling;

    /**
     * The default listing profile.
     */
    public String defaultProfile;

    /**
     * Text shortcut 1.
     */
    public String textShortcut1;

    /**
     * Text shortcut 2.
     */
    public String textShortcut2;

    /**
     * Text shortcut 3.
     */
    public String textShortcut3;

    /**
     * Item listing reserve price.
     */
    public String reservePrice;

    /**
     * Text shortcut 4.
     */
    public String textShortcut4;

    /**
     * Text shortcut 5.
     */
    public String textShortcut5;

    /**
     * Text shortcut 6.
     */
    public String textShortcut6;

    /**
     * Text shortcut 7.
     */
    public String textShortcut7;

    /**
     * Text shortcut 8.
     */
    public String textShortcut8;

    /**
     * Text shortcut 9.
     */
    public String textShortcut9;

    /**
     * Text shortcut 10.
     */
    public String textShortcut10;
}
