package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * This form shows the photo album and lets the user assign the photos
 * to the photo slots of a listing.
 */
public final class PhotoAlbumForm extends Form {
    /**
     * Private reference to the global RenlerexApp shell.
     */
    private RenlerexApp app;

    /**
     * Internal logger.
     */
    private Logger logger;

    /**
     * Private store for the placeholder image bytes.
     */
    private byte[] placeholderBytes;

    /**
     * Private reference to the placeholder image.
     */
    private Image placeholderImage;

    /**
     * Private reference to the placeholder image item.
     */
    private ImageItem placeholderItem;

    /**
     * Private reference to the Command object for a back command.
     */
    private Command backCommand;

    /**
     * Private reference to the Command object for a capture command.
     */
    private Command captureCommand;

    /**
     * Private reference to the Command object for an import command.
     */
    private Command importCommand;

    /**
     * Private reference to the Command object for a select command.
     */
    private Command selectCommand;

    /**
     * Private reference to the Command object for a discard command.
     */
    private Command discardCommand;

    /**
     * Private reference to the Command object for a clear command.
     */
    private Command clearCommand;

    /**
     * Private reference index of current displayed (record) for main photo.
     */
    private int mainPhotoSlot;

    /**
     * Private reference index of currently displayed (record) for first photo.
     */
    private int photoSlot1;

    /**
     * Private reference index of currently displayed (record) for second photo.
     */
    private int photoSlot2;

    /**
     * Private reference index of currently displayed (record) for third photo.
     */
    private int photoSlot3;

    /**
     * Private reference index of currently displayed (record) for fourth photo.
     */
    private int photoSlot4;

    /**
     * Private reference index of currently displayed (record) for fifth photo.
     */
    private int photoSlot5;

    /**
     * Private reference for the last selected image slot item.
     */
    private ImageItem selectedItem;

    /**
     * Creates a new instance of PhotoAlbumForm.
     *
     * @param app reference to the client midlet's environment
     */
    public PhotoAlbumForm(RenlerexApp app) {
        // app must be set before buildLayout, since every label and command text comes from
        // app.appMessages.
        super("");
        this.app = app;
        this.logger = app.createLogger("com.renlerex.ebay.j2me.PhotoAlbumForm");
        this.buildLayout();
    }

    /**
     * This method reloads the photo thumbnails from the photo store into
     * this form.
     */
    public final void reloadPhotos() {
        // Keeps the form in step with the photo store. The n-th loaded thumbnail sits at index n
        // when the placeholder is shown and at n-1 otherwise. Existing positions are replaced,
        // missing ones appended and surplus ones deleted. Errors are reported to the app, never
        // thrown.
        try {
            RecordStore rs = PhotoStore.openStore();
            int numRecords = rs.getNumRecords();
            int recordCount = 0;
            int startingDisplaySize = this.size();
            PhotoRecord photoRec;

            // If the form is empty and the placeholder is enabled, show it here now.
            boolean hasPlaceholder = app.appConfig.getBoolean("renlerex.placeholder.enabled");
            // The placeholder is only added to an empty form, so it always sits at index 0.
            if (startingDisplaySize == 0 && hasPlaceholder) {
                this.append(placeholderItem);
            }

            // Resync the form size after possible placeholder image set.
            startingDisplaySize = this.size();

            // Each photo takes three records.
            if (numRecords > 1) {
                String label;
                ImageItem photo;

                // Load all thumbnails from each record.
                for (int currentRecord = 1; currentRecord <= (numRecords / 3); currentRecord++) {
                    // Fresh record for each iteration.
                    photoRec = new PhotoRecord();
                    PhotoStore.loadRecord(rs, currentRecord, photoRec, false);
                    // Records without a thumbnail are skipped and do not advance recordCount.
                    // Display positions therefore follow loaded thumbnails, not record ids.
                    if (photoRec.thumbnail != null) {
                        recordCount++;

                        // The label stays blank unless the photo is assigned to a slot.
                        label = " ";

                        // Set the label for this appended photo.
                        if (mainPhotoSlot == currentRecord) {
                            label = app.appMessages.getMessage("photo.field.label");
                        } else if (photoSlot1 == currentRecord) {
                            label = app.appMessages.getMessage("photo1.field.label");
                        } else if (photoSlot2 == currentRecord) {
                            label = app.appMessages.getMessage("photo2.field.label");
                        } else if (photoSlot3 == currentRecord) {
                            label = app.appMessages.getMessage("photo3.field.label");
                        } else if (photoSlot4 == currentRecord) {
                            label = app.appMessages.getMessage("photo4.field.label");
                        } else if (photoSlot5 == currentRecord) {
                            label = app.appMessages.getMessage("photo5.field.label");
                        }

                        // Create the image item with the new image; the alt text holds the record id.
                        photo = new ImageItem(label, photoRec.thumbnail, Item.LAYOUT_LEFT, "" + currentRecord);
                        // Select and discard are item commands, and the app is their listener.
                        photo.setItemCommandListener(app);
                        photo.addCommand(selectCommand);
                        photo.addCommand(discardCommand);

                        try {
                            // Is there a placeholder image present?
                            if (hasPlaceholder && (startingDisplaySize - 1) < recordCount) {
                                this.append(photo);
                            } else if (startingDisplaySize < recordCount) {
                                // Is this a re-added thumbnail?
                                this.append(photo);
                            } else {
                                // Update the displayed thumbnail.
                                this.set((hasPlaceholder ? ((recordCount - 1) + 1) : (recordCount - 1)), photo);
                            }
                        } catch (Throwable t) {
                            // Returning here skips the stale removal and the automatic selection
                            // below.
                            app.reportError("Error adding new thumbnail to display.", t);
                            return;
                        }
                    }
                }
            } else if (numRecords == 0) {
                // Perform the general reset.
                mainPhotoSlot = -1;
                photoSlot1 = -1;
                photoSlot2 = -1;
                photoSlot3 = -1;
                photoSlot4 = -1;
                photoSlot5 = -1;
            }

            // Remove any stale thumbnails from the display.
            if ((hasPlaceholder && (startingDisplaySize - 1) > recordCount) || (!hasPlaceholder && startingDisplaySize > recordCount)) {
                int startStaleDelete = (hasPlaceholder ? recordCount + 1 : recordCount);
                while (startStaleDelete < startingDisplaySize) {
                    this.delete(hasPlaceholder ? recordCount + 1 : recordCount);
                    startStaleDelete++;
                }
            }

            // If just one record created thumbnail, select it and propagate the notice.
            if (recordCount == 1) {
                // Reset the selected item to the new item.
                selectedItem = (ImageItem)this.get(hasPlaceholder ? 1 : 0);
                // Set the main photo slot index.
                this.assignSlot(0);
                // Update indicator.
                app.markNewPhotos();
            }
        } catch (RecordStoreException rse) {
            app.reportError("Error laoding photo from record store.", rse);
            logger.trace(rse);
        } catch (Exception e) {
            app.reportError("Error loading photo.", e);
            logger.trace(e);
        }
    }

    /**
     * This method will set the selected image slot item for the form.
     *
     * @param item current Item.
     */
    public final void setSelectedItem(Item item) {
        // Anything other than an ImageItem leaves the previous selection in place.
        if (item instanceof ImageItem) {
            selectedItem = (ImageItem)item;
        }
    }

    /**
     * This method will remove the photo belonging to this ImageItem from the
     * PhotoStore.
     *
     * @param item the item object to remove.
     */
    public final void removePhoto(Item item) {
        if (item instanceof ImageItem) {
            ImageItem photo = (ImageItem)item;
            int recordId = 0;

            // Get the photo's PhotoStore slot record id.
            try {
                // The placeholder's alt text "0" and any unparsable text give id 0, which the
                // check below treats as nothing to remove.
                recordId = Integer.parseInt(photo.getAltText());
            } catch (NumberFormatException nfe) {
                // ignore and cotinue;
            }

            if (recordId > 0) {
                // Remove this id from the currently set slots
                if (mainPhotoSlot == recordId) {
                    mainPhotoSlot = -1;
                }
                if (photoSlot1 == recordId) {
                    photoSlot1 = -1;
                }
                if (photoSlot2 == recordId) {
                    photoSlot2 = -1;
                }
                if (photoSlot3 == recordId) {
                    photoSlot3 = -1;
                }
                if (photoSlot4 == recordId) {
                    photoSlot4 = -1;
                }
                if (photoSlot5 == recordId) {
                    photoSlot5 = -1;
                }

                // Remove the record and image from the PhotoStore.
                PhotoStore.deleteRecord(recordId);

                // Now remove from the items inthis form.
                int size = this.size();
                // Items are matched by identity. The size is read once, which holds because the
                // loop stops right after its only delete.
                for (int i = 0; i < size; i++) {
                    if (this.get(i) == item) {
                        this.delete(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * This method returns the image associated with the item selected in this
     * form.
     *
     * @return reference to the selected image; may be the placeholder image.
     */
    public final Image getSelectedImage() {
        // With no selection the placeholder image is returned. It stays null if loading it failed
        // with an IOException.
        if (selectedItem != null) {
            return selectedItem.getImage();
        }
        // default to returning the placeholder image.
        return placeholderImage;
    }

    /**
     * This method allows the caller to assign the image associate with this
     * PhotoRecord to the designated photo slot.
     *
     * @param slot the value flag of the photo slot to assign.
     */
    public final void assignSlot(int slot) {
        // Slots 0 to 5 are the main photo and photos 1 to 5; 6 only unassigns the photo; any other
        // value just clears the label. A photo id is held by at most one slot, so each case frees
        // it from all others. With no selection nothing changes.
        if (selectedItem == null) return;
        int currentPhotoId = 0;
        try {
            // Unparsable alt text leaves id 0, which is then stored in the slot like any other id.
            currentPhotoId = Integer.parseInt(selectedItem.getAltText());
        } catch (NumberFormatException nfe) {
            // Value is already set to 0 possibly use as a bad record flag.
        }

        String slotLabel = "";
        int previousSlotValue = -1;
        switch (slot) {
            case 0:
                slotLabel = app.appMessages.getMessage("photo.field.label");
                previousSlotValue = mainPhotoSlot;
                // Reassigning a photo to the slot it already holds keeps its label. Otherwise
                // previousSlotValue is the displaced record id, whose label is blanked below.
                if (previousSlotValue == currentPhotoId) {
                    previousSlotValue = -1;
                }

                // Reset all other slot values for this id.
                mainPhotoSlot = currentPhotoId;
                if (photoSlot1 == currentPhotoId) {
                    photoSlot1 = -1;
                }
                if (photoSlot2 == currentPhotoId) {
                    photoSlot2 = -1;
                }
                if (photoSlot3 == currentPhotoId) {
                    photoSlot3 = -1;
                }
                if (photoSlot4 == currentPhotoId) {
                    photoSlot4 = -1;
                }
                if (photoSlot5 == currentPhotoId) {
                    photoSlot5 = -1;
                }
                break;
            case 1:
                slotLabel = app.appMessages.getMessage("photo1.field.label");
                previousSlotValue = photoSlot1;
                if (previousSlotValue == currentPhotoId) {
                    previousSlotValue = -1;
                }
                photoSlot1 = currentPhotoId;

                // Reset all other slot values for this id.
                if (mainPhotoSlot == currentPhotoId) {
                    mainPhotoSlot = -1;
                }
                if (photoSlot2 == currentPhotoId) {
                    photoSlot2 = -1;
                }
                if (photoSlot3 == currentPhotoId) {
                    photoSlot3 = -1;
                }
                if (photoSlot4 == currentPhotoId) {
                    photoSlot4 = -1;
                }
                if (photoSlot5 == currentPhotoId) {
                    photoSlot5 = -1;
                }
                break;
            case 2:
                slotLabel = app.appMessages.getMessage("photo2.field.label");
                previousSlotValue = photoSlot2;
                if (previousSlotValue == currentPhotoId) {
                    previousSlotValue = -1;
                }
                photoSlot2 = currentPhotoId;

                // Reset all other slot values for this id.
                if (mainPhotoSlot == currentPhotoId) {
                    mainPhotoSlot = -1;
                }
                if (photoSlot1 == currentPhotoId) {
                    photoSlot1 = -1;
                }
                if (photoSlot3 == currentPhotoId) {
                    photoSlot3 = -1;
                }
                if (photoSlot4 == currentPhotoId) {
                    photoSlot4 = -1;
                }
                if (photoSlot5 == currentPhotoId) {
                    photoSlot5 = -1;
                }
                break;
            case 3:
                slotLabel = app.appMessages.getMessage("photo3.field.label");
                previousSlotValue = photoSlot3;
                if (previousSlotValue == currentPhotoId) {
                    previousSlotValue = -1;
                }
                photoSlot3 = currentPhotoId;

                // Reset all other slot values for this id.
                if (mainPhotoSlot == currentPhotoId) {
                    mainPhotoSlot = -1;
                }
                if (photoSlot1 == currentPhotoId) {
                    photoSlot1 = -1;
                }
                if (photoSlot2 == currentPhotoId) {
                    photoSlot2 = -1;
                }
                if (photoSlot4 == currentPhotoId) {
                    photoSlot4 = -1;
                }
                if (photoSlot5 == currentPhotoId) {
                    photoSlot5 = -1;
                }
                break;
            case 4:
                slotLabel = app.appMessages.getMessage("photo4.field.label");
                previousSlotValue = photoSlot4;
                if (previousSlotValue == currentPhotoId) {
                    previousSlotValue = -1;
                }
                photoSlot4 = currentPhotoId;

                // Reset all other slot values for this id.
                if (mainPhotoSlot == currentPhotoId) {
                    mainPhotoSlot = -1;
                }
                if (photoSlot1 == currentPhotoId) {
                    photoSlot1 = -1;
                }
                if (photoSlot2 == currentPhotoId) {
                    photoSlot2 = -1;
                }
                if (photoSlot3 == currentPhotoId) {
                    photoSlot3 = -1;
                }
                if (photoSlot5 == currentPhotoId) {
                    photoSlot5 = -1;
                }
                break;
            case 5:
                slotLabel = app.appMessages.getMessage("photo5.field.label");
                previousSlotValue = photoSlot5;
                if (previousSlotValue == currentPhotoId) {
                    previousSlotValue = -1;
                }
                photoSlot5 = currentPhotoId;

                // Reset all other slot values for this id.
                if (mainPhotoSlot == currentPhotoId) {
                    mainPhotoSlot = -1;
                }
                if (photoSlot1 == currentPhotoId) {
                    photoSlot1 = -1;
                }
                if (photoSlot2 == currentPhotoId) {
                    photoSlot2 = -1;
                }
                if (photoSlot3 == currentPhotoId) {
                    photoSlot3 = -1;
                }
                if (photoSlot4 == currentPhotoId) {
                    photoSlot4 = -1;
                }
                break;
            case 6:
                // This case leaves previousSlotValue at -1, so no other item's label changes.
                slotLabel = "";
                // Reset all other slot values for this id.
                if (mainPhotoSlot == currentPhotoId) {
                    mainPhotoSlot = -1;
                }
                if (photoSlot1 == currentPhotoId) {
                    photoSlot1 = -1;
                }
                if (photoSlot2 == currentPhotoId) {
                    photoSlot2 = -1;
                }
                if (photoSlot3 == currentPhotoId) {
                    photoSlot3 = -1;
                }
                if (photoSlot4 == currentPhotoId) {
                    photoSlot4 = -1;
                }
                if (photoSlot5 == currentPhotoId) {
                    photoSlot5 = -1;
                }
                break;
        }

        // Set the photo alt image label field.
        selectedItem.setLabel(slotLabel);

        // The displaced record id is used as a form index: record n is at index n when the
        // placeholder is at 0, and at n-1 without it. This requires display order to match record
        // ids.
        if (previousSlotValue >= 0) {
            // If a value was previously set, reset the label of its selection ImageItem.
            if (!app.appConfig.getBoolean("renlerex.placeholder.enabled")) {
                // Account for placeholder item when ajusting the selectedItem by index from "set".
                previousSlotValue--;
            }

            // Ids beyond the current item count are skipped.
            if (previousSlotValue >= 0 && previousSlotValue < this.size()) {
                ImageItem previousSelectedItem = (ImageItem)this.get(previousSlotValue);
                previousSelectedItem.setLabel(" ");
            }
        }
    }

    /**
     * This method allows the caller to retrieve the currently set slot photos.
     *
     * @return Vector set of photo slot assignments
     */
    public final Vector getSlotPhotos() {
        // -1 marks an empty slot; any other value, including 0, is returned. Empty slots are
        // skipped, so the order is main, then 1 to 5, but a position does not identify a slot.
        Vector slots = new Vector(6);

        // Add each non -1 assignement to the vecotr object.
        if (mainPhotoSlot > -1) {
            slots.addElement(new Integer(mainPhotoSlot));
        }
        if (photoSlot1 > -1) {
            slots.addElement(new Integer(photoSlot1));
        }
        if (photoSlot2 > -1) {
            slots.addElement(new Integer(photoSlot2));
        }
        if (photoSlot3 > -1) {
            slots.addElement(new Integer(photoSlot3));
        }
        if (photoSlot4 > -1) {
            slots.addElement(new Integer(photoSlot4));
        }
        if (photoSlot5 > -1) {
            slots.addElement(new Integer(photoSlot5));
        }

        return slots;
    }

    /**
     * This method allows the caller to revert all photo slot assignments to -1
     * thereby clearing their use status.
     */
    public final void resetSlots() {
        // Only the ids are reset; the labels on displayed thumbnails are left as they are.
        mainPhotoSlot = -1;
        photoSlot1 = -1;
        photoSlot2 = -1;
        photoSlot3 = -1;
        photoSlot4 = -1;
        photoSlot5 = -1;
    }

    /**
     * Private method to build the layout of this form.
     */
    private void buildLayout() {
        // Initialize the photo slots.
        mainPhotoSlot = -1;
        photoSlot1 = -1;
        photoSlot2 = -1;
        photoSlot3 = -1;
        photoSlot4 = -1;
        photoSlot5 = -1;

        // Add a select command to pass back the selected image.
        selectCommand = new Command(app.appMessages.getMessage("select.label"), Command.ITEM, 10);

        // Load the placeholder image to a bytes[] object.
        ByteArrayOutputStream os;
        InputStream is;
        byte[] buffer;
        int bytesRead;

        // If reading the resource throws an IOException, placeholderImage and placeholderItem stay
        // null.
        try {
            os = new ByteArrayOutputStream();
            is = app.getClass().getResourceAsStream("/placeholder.png");
            buffer = new byte[1024];
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            placeholderBytes = os.toByteArray();
            placeholderImage = Image.createImage(placeholderBytes, 0, placeholderBytes.length);
            // Alt text "0" marks the placeholder; the reload loop only uses ids from 1 up.
            placeholderItem = new ImageItem("", placeholderImage, Item.LAYOUT_CENTER, "0");
            placeholderItem.setItemCommandListener(app);
            placeholderItem.addCommand(selectCommand);
        } catch (IOException e) {
            // ignore and continue
        }

        // Unknown camera icon
        try {
            os = new ByteArrayOutputStream();
            is = app.getClass().getResourceAsStream("/camera-unknown.png");
            buffer = new byte[1024];
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            buffer = os.toByteArray();
            Image.createImage(buffer, 0, buffer.length);
        } catch (IOException e) {
            // ignore and continue
        }

        // Define the commands for this form.
        backCommand = new Command(app.appMessages.getMessage("back.label"), Command.BACK, 1);
        // Capture and import exist only when the device supports them. Otherwise they stay null
        // and are skipped when adding commands.
        if (MidletEnvironment.supportsVideoCapture()) {
            captureCommand = new Command(app.appMessages.getMessage("capture.label"), Command.ITEM, 10);
        }

        if (MidletEnvironment.supportsFileConnection()) {
            importCommand = new Command(app.appMessages.getMessage("import.label"), Command.ITEM, 11);
        }

        // Discard is attached to each thumbnail, not to the form; clear applies to the whole form.
        discardCommand = new Command(app.appMessages.getMessage("discard.label"), Command.ITEM, 20);
        clearCommand = new Command(app.appMessages.getMessage("clear.label"), Command.SCREEN, 21);

        // Set the form title.
        this.setTitle(app.appMessages.getMessage("photoAlbum.title.label"));

        // Add the command references to the form.
        this.addCommand(backCommand);
        if (captureCommand != null) {
            this.addCommand(captureCommand);
        }
        if (importCommand != null) {
            this.addCommand(importCommand);
        }
        this.addCommand(clearCommand);
    }
}
