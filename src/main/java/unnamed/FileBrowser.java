/*
 * Shows a selectable list of file system roots, directories and files, lets the user walk up and
 * down the tree, and opens a chosen file for reading. Each navigation or selection starts a new
 * thread that calls the synchronized changeDirectory or listDirectory; these share currentDir and
 * rebuild the list before making it the current screen. Opening a file fills selectedPath,
 * inputStream and fileSize and then runs the PendingAction given at construction, which reads
 * those public fields. The constructor leaves the list empty at the roots, so reload must be
 * called to show the first listing.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;

/**
 * FileBrowser allows the user to browse the file system with a
 * navigable list interface. Implemented as a single class that
 * displays file system contents to the user. 
 */
public final class FileBrowser extends List implements CommandListener, ItemCommandListener {
    // ------------------------
    // Static Fields
    // ------------------------
    public static final String[] imageExtensions = { ".png", ".jpg" };

    // ------------------------
    // Instance Fields
    // ------------------------
    private RenlerexApp app;
    private Logger log;
    private Display display;
    /**
     * Executed after a file is opened successfully and when the finish command is chosen.
     */
    private PendingAction listener;

    // Icons for the FileBrowser
    private Image errorIcon;
    private Image folderIcon;
    private Image fileIcon;
    private Image imageIcon;
    
    // Commands
    private Command backCommand;
    private Command selectCommand;
    private Command chooseCommand;
    private Command finishCommand;

    // Values set by FileBrowser when its job is done
    public String selectedPath;
    /**
     * Holds the stream opened by openFile; reload and reset set it to null.
     */
    public InputStream inputStream;
    /**
     * -1 after reset; otherwise the byte count read from the connection once the file passed every
     * check.
     */
    public long fileSize;

    // Directory currently displayed
    private String currentDir;

    // Values provided to FileBrowser at its creation and used to limit its behavior
    private int connectionMode;
    /**
     * Zero or less disables the size check in openFile.
     */
    private int maxFileSize;
    /**
     * Extensions including the dot, such as ".jpg"; null or empty shows every file.
     */
    private String[] allowedTypes;

    // ------------------------
    // Constructors
    // ------------------------
    public FileBrowser(Display display, 
            RenlerexApp app, 
            PendingAction listener, 
            String initialTitle, 
            int connectionMode, 
            int maxFileSize,
            String[] allowedTypes) {
        super(initialTitle, Choice.IMPLICIT);
        this.app = app;
        this.log = app.createLogger("com.renlerex.jme.file.FileBrowser");
        this.display = display;
        this.listener = listener;
        
        this.connectionMode = connectionMode;
        this.maxFileSize = maxFileSize;
        this.allowedTypes = allowedTypes;
        initUi();
    }

    // ------------------------
    // Instance Methods
    // ------------------------
    public final void reload() {
        // Clears only the stream, leaving selectedPath and fileSize, then re-lists currentDir on a
        // new thread; it does not return to the roots.
        this.inputStream = null;
        new Thread(new Runnable() {
            private final FileBrowser browser;
            { this.browser = FileBrowser.this; }

            public final void run() {
                FileBrowser.refreshListing(browser);
            }
        }).start();
    }

    /*
     * Handle user actions from Screen Commands. File system
     * work is handed off to worker threads.
     */
    public final void commandAction(Command c, Displayable s) {
        log.debug("processing command from Displayable ...");
        try {
            log.debug("current dir: " + currentDir);
            log.debug("source: " + s);

            // Dispatch command
            String cmdLabel = c.getLabel();
            int cmdType = c.getCommandType();
            log.debug("command label: " + cmdLabel);
            // Besides matching selectCommand itself, a command with an empty label or with the
            // same label as selectCommand is treated as a select.
            if (c == selectCommand || c.equals(selectCommand) || cmdLabel.length() == 0 || cmdLabel.equals(selectCommand.getLabel())) {
                // The entry is captured on the event thread when the command fires, so a later
                // change of selection cannot alter what the worker acts on. With an empty list
                // getSelectedIndex returns -1, getString throws, and the catch below rethrows it.
                final String selectedEntry = this.getString(this.getSelectedIndex());
                new Thread(new Runnable() {
                    private final String path;
                    private final FileBrowser browser;
                    {
                        this.browser = FileBrowser.this;
                        this.path = selectedEntry;
                    }
                    public final void run() {
                        // listDirectory shows folders as names ending in '/' and prepends ".." as
                        // the parent entry; anything else is treated as a file.
                        if (path.endsWith("/") || path.equals("..")) {
                            FileBrowser.navigateTo(this.browser, this.path);
                        } else {
                            try {
                                FileBrowser.openSelectedFile(this.browser, this.path);
                                // The listener runs only if openFile returned without throwing, so
                                // it can rely on selectedPath, inputStream and fileSize being set.
                                FileBrowser.getListener(this.browser).execute();
                            } 
                            catch (IOException ioe) {
                                ioe.printStackTrace();
                                // The exception's message, localized for the checks in openFile,
                                // is shown in an error alert while the list keeps the current
                                // directory.
                                Alerts.showAlert(FileBrowser.getDisplay(this.browser), ioe.getMessage(), AlertType.ERROR);
                            }
                        }
                    }
                }).start();
            } else if (c == finishCommand || c.equals(finishCommand)) {
                // Runs on the event thread without checking that a file was opened; the listener
                // can call hasInputStream to tell.
                this.listener.execute();
            } else if (c == backCommand || c.equals(backCommand)) {
                new Thread(new Runnable() { 
                    private final FileBrowser browser;
                    { this.browser = FileBrowser.this; }
                    public final void run() {
                        // At the roots changeDirectory ignores "..", so back does nothing there.
                        FileBrowser.navigateTo(this.browser, "..");
                    }
                }).start();
            } else {
                this.logUnknownDisplayableCommand(s, cmdLabel, cmdType);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            // Any failure is printed, then rethrown unchecked carrying only its toString text.
            throw new RuntimeException(ex.toString());
        }
    }

    public final void commandAction(Command c, Item i) {
        log.debug("processing command from Item ...");
        try {
            log.debug("current dir: " + currentDir);
            log.debug("source: " + i.getLabel());
            String cmdLabel = c.getLabel();
            int cmdType = c.getCommandType();
            log.debug("command label: " + cmdLabel);

            // Dispatch command
            this.logUnknownItemCommand(i, cmdLabel, cmdType);
        } catch (Throwable ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex.toString());
        }
    }

    public final boolean hasInputStream() {
        // True from a successful openFile until reset or reload clears the stream.
        if (this.inputStream != null) {
            return true;
        } else {
            return false;
        }
    }

    public final void reset() {
        this.selectedPath = null;
        this.inputStream = null;
        this.fileSize = -1L;
    }

    // ------------------------
    // Private Methods
    // ------------------------
    private void initUi() {
        try {
            // Icons are read as class-path resources; failing to read any one aborts construction
            // with a RuntimeException.
            this.errorIcon = ImageLoader.readImage(app.getClass().getResourceAsStream("/filebrowser-error.png"));
            this.folderIcon = ImageLoader.readImage(app.getClass().getResourceAsStream("/filebrowser-folder.png"));
            this.fileIcon = ImageLoader.readImage(app.getClass().getResourceAsStream("/filebrowser-file.png"));
            this.imageIcon = ImageLoader.readImage(app.getClass().getResourceAsStream("/filebrowser-image-file.png"));
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new RuntimeException("Error loading image resources: " + ioe.toString());
        }
        this.backCommand = new Command(app.getAppMessages().getMessage("filebrowser.back.label"), Command.BACK, 1);
        this.selectCommand = new Command(app.getAppMessages().getMessage("filebrowser.select.label"), Command.OK, 1);
        this.chooseCommand = new Command(app.getAppMessages().getMessage("filebrowser.choose.label"), Command.ITEM, 10);
        this.finishCommand = new Command(app.getAppMessages().getMessage("filebrowser.finish.label"), Command.SCREEN, 50);
        // In an IMPLICIT list, setSelectCommand makes selectCommand the command delivered when the
        // user picks an entry, which routes picks into the select branch of commandAction.
        this.setSelectCommand(selectCommand);
        this.addCommand(backCommand);
        this.addCommand(chooseCommand);
        this.addCommand(finishCommand);
        // "/" is a pseudo-directory that listDirectory renders as the file system roots.
        this.currentDir = "/";
        this.setCommandListener(this);
        this.reset();
    }

    private void logUnknownDisplayableCommand(Displayable source, String cmdLabel, int cmdType) {
        log.debug("handleUnknownActions(): There's a hole in our event handling (displayable command)!");
        log.debug("displayable: " + source.toString());
        log.debug("command label: " + cmdLabel);
        log.debug("command type: " + cmdType);
        log.debug("current dir: " + currentDir);
    }

    private void logUnknownItemCommand(Item source, String cmdLabel, int cmdType) {
        log.debug("handleUnknownActions(): There's a hole in our event handling (item command)!");
        log.debug("item: " + source.getLabel() + ", " + source.toString());
        log.debug("command label: " + cmdLabel);
        log.debug("command type: " + cmdType);
        log.debug("current dir: " + currentDir);
    }

    /*
     * Change directory. Navigate within the file system, then
     * list the new directory.
     */
    private synchronized void changeDirectory(String nextDir) {
        // Apart from "/", currentDir is built by appending folder entries that end in '/'. For
        // example, picking "card/" at the roots gives "card/", and then picking "pics/" gives
        // "card/pics/".
        if (currentDir.equals("/")) {
            if (nextDir.equals("..")) {
                return;
            } else {
                currentDir = nextDir;
            }
        } else if (nextDir.equals("..")) {
            // The search starts before the trailing '/'. For "card/pics/" (length 10) it starts at
            // index 8 and finds the '/' at 4, giving "card/"; for "card/" it finds none, so the
            // path returns to the roots.
            int last = currentDir.lastIndexOf('/', currentDir.length() - 2);
            if (last != -1) {
                currentDir = currentDir.substring(0, last + 1);
            } else {
                currentDir = "/";
            }
        } else {
            currentDir += nextDir;
        }
        // Called while the lock is still held; Java monitors are reentrant, so the synchronized
        // listDirectory does not block here.
        listDirectory();
    }

    private void openFile(String fileName) throws IOException {
        // Set before the checks and cleared again on each rejected case below.
        selectedPath = currentDir + fileName;
        if (log.isDebugEnabled()) log.debug("opening file " + selectedPath + " ...");
        FileConnection fc = (FileConnection)Connector.open("file:///" + selectedPath, connectionMode);
        if (!fc.exists()) {
            selectedPath = null;
            fc.close();
            throw new IOException(app.getAppMessages().getMessage("filebrowser.file.does.not.exist"));
        }
        long length = fc.fileSize();
        // For example, with maxFileSize 500000 a 600000-byte file is rejected, while a maxFileSize
        // of 0 accepts any size.
        if (maxFileSize > 0 && maxFileSize < length) {
            log.debug(length + " is larger than " + maxFileSize);
            selectedPath = null;
            fc.close();
            throw new IOException(app.getAppMessages().getMessage("filebrowser.file.too.large"));
        }
        // Zero-length files are rejected, so the listener never receives an empty stream.
        if (length <= 0) {
            selectedPath = null;
            fc.close();
            throw new IOException(app.getAppMessages().getMessage("filebrowser.file.is.empty"));
        } else {
            log.debug("getting stream for file ...");
            // On success the connection is left open and the stream is kept for the listener to
            // read.
            inputStream = fc.openInputStream();
            fileSize = fc.fileSize();
            log.debug("... stream saved");
        }
    }

    /*
     * Get file system contents, then render in UI.
     */
    private synchronized void listDirectory() {
        // Clear the list
        this.deleteAll();
        Enumeration e = null;
        FileConnection fc = null;
        String entry;

        try {
            // Get file system contents
            if ("/".equals(currentDir)) {
                // At the roots the registry's root names are listed, and no ".." entry is added.
                log.debug("getting file system roots ...");
                e = FileSystemRegistry.listRoots();
            } else {
                if (log.isDebugEnabled()) log.debug("opening dir " + currentDir + " ...");
                fc = (FileConnection)Connector.open("file:///" + currentDir, connectionMode);
                if (log.isDebugEnabled()) log.debug("getting contents of dir " + currentDir + " ...");
                e = fc.list();
                // Added before the entries so the parent link stays at the top of the list.
                this.append("..", folderIcon);
            }

            // Render the contents
            boolean addFile, imgFile;
            int point;
            String extension, lowercase;

            log.debug("iterating over directory contents to display ...");
            // The enumeration is read completely here, before finally closes the directory
            // connection.
            while (e.hasMoreElements()) {
                entry = (String)e.nextElement();
                // First try to interpret as a folder
                if (entry.charAt(entry.length() - 1) == '/') {
                    // Names ending in '/' are folders. An empty name makes charAt throw, and the
                    // listing ends with an error row.
                    this.append(entry, folderIcon);
                } else {
                    // Try to interpret it as a file
                    // Check if is an image
                    addFile = true;
                    imgFile = false;
                    // The extension runs from the last dot and keeps the dot, so "IMG_1.JPG" gives
                    // ".JPG" and lowercase ".jpg", which matches imageExtensions. A name with no
                    // dot skips these checks and is shown with the plain file icon.
                    point = entry.lastIndexOf('.');

                    if (point != -1) {
                        extension = entry.substring(point);
                        if (extension != null) {
                            lowercase = extension.toLowerCase();
                        } else {
                            lowercase = "";
                        }
                        if (extension != null && extension.length() > 0) {
                            // 1.  Detect image files
                            for (int j = 0; j < imageExtensions.length; j++) {
                                if (imageExtensions[j].equals(extension) || imageExtensions[j].equals(lowercase)) {
                                    imgFile = true;
                                    break;
                                }
                            }

                            // 2.  Hide files which are not of the supported types
                            if (allowedTypes != null && allowedTypes.length > 0) {
                                // With a filter present, a file is hidden unless its extension, as
                                // written or lowercased, equals one of the non-null allowedTypes
                                // entries.
                                addFile = false;
                                for (int k = 0; k < allowedTypes.length; k++) {
                                    if (allowedTypes[k] != null && (allowedTypes[k].equals(extension) || allowedTypes[k].equals(lowercase))) {
                                        addFile = true;
                                        break;
                                    }
                                }
                            }
                        } else if (allowedTypes != null && allowedTypes.length > 0) {
                            addFile = false;
                        }
                    }

                    // Render the directory entry
                    if (addFile) {
                        if (imgFile) {
                            this.append(entry, imageIcon);
                        } else {
                            this.append(entry, fileIcon);
                        }
                    } else {
                        log.debug("NOT displaying " + entry);
                    }
                }
            }

            // Display the contents
            display.setCurrent(this);
        } 
        catch (IOException ioe) {
            // On failure the error text becomes a list row with the error icon, and setCurrent is
            // skipped, so the list is visible only if it is already the current screen.
            this.append(ioe.toString(), errorIcon);
        } 
        catch (Exception ex) {
            this.append(ex.toString(), errorIcon);
        }
        finally {
            if (fc != null) {
                if (log.isDebugEnabled()) log.debug("closing dir " + currentDir + " ...");
                try {
                    // Close errors are ignored because the listing is already built.
                    fc.close();
                } catch (IOException ioe) { }
            }
        }
    }
    
    // ------------------------
    // Static Accessors for Background Tasks
    // ------------------------
     public static void refreshListing(FileBrowser browser) {
         // These static forwarders let the background Runnables reach the browser's private
         // methods and fields.
         browser.listDirectory();
     }
     
     public static void navigateTo(FileBrowser browser, String path) {
         browser.changeDirectory(path);
     }
     
     public static void openSelectedFile(FileBrowser browser, String path) throws IOException {
         browser.openFile(path);
     }

     public static PendingAction getListener(FileBrowser browser) {
         return browser.listener;
     }

     public static Display getDisplay(FileBrowser browser) {
         return browser.display;    
     }
}
