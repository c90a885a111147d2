/*
 * Adds a listing record based on an existing one, in the background. run reads the profile name
 * stored with record recordIndex and looks that profile up in ProfileStore. Only if the profile is
 * found does AuctionStore insert a record with status NOT_SUBMITTED from that index. The returned
 * index then becomes the app's current record, and the profile becomes the selected one.
 * getProgress and resultCode report the state: 100 means done, and -10 means an error with
 * errorMessage set.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class DuplicateListingTask extends NetworkTask {
    /** a reference to the actual MIDlet and main application */
    private RenlerexApp renlerexApp;

    /** the logger of this task */
    private final Logger logger;

    /**
     * run sets this to 1, 5, 10, 99 and 100 as it passes each stage.
     */
    private int step; // progress, from 0 to 100

    private int recordIndex;

    public DuplicateListingTask(final RenlerexApp renlerexApp,
            final int recordIndex) {
        this.renlerexApp = renlerexApp;
        this.logger = this.renlerexApp
                .createLogger("com.renlerex.ebay.j2me.SaveNewListingAction");

        this.resultCode = 0;

        this.recordIndex = recordIndex;
    }

    /**
     * While resultCode is 0, the stage in step is returned, e.g. 10 once the profile is found. A
     * result of 100 or any negative code, such as -10 or a cancelling -1, gives 100.
     */
    public final int getProgress() {
        if (resultCode != 100 && resultCode >= 0) {
            return step;
        } else {
            return 100;
        }
    }

    public final void run() {
        try {
            resultCode = 0;
            step = 1;
            ListingProfile profile = null;
            String profileName = null;

            //
            // assemble the profile
            //
            profileName = AuctionStore.readProfile(recordIndex);

            //
            // perform some validation
            //
            step = 5;

            profile = null;
            // A lookup that throws becomes an error here instead of ending run. profile stays
            // null, so the branch below skips the insert.
            try {
                profile = ProfileStore.findProfile(profileName, false);
                step = 10;
            } catch (Exception ex) {
                errorMessage = renlerexApp.appMessages.getMessage(
                        "list.similar.invalid.profile.selected.error")
                        + "  "
                        + renlerexApp.appMessages.getMessage(
                                "general.error") + ex.toString();
                resultCode = -10;
            }
            if (profile == null) {
                // no profile selected
                errorMessage = renlerexApp.appMessages
                        .getMessage("list.similar.invalid.profile.selected.error");
                resultCode = -10;
            } else {
                //
                // append the aucton record
                //
                recordIndex = AuctionStore.insertWithStatus(recordIndex, false, true,
                        ListingStatus.NOT_SUBMITTED);

                step = 99;
                // This runs only after the insert has returned, so a failing insert leaves the
                // current record unchanged.
                renlerexApp.setCurrentRecord(recordIndex);

                //
                // update the profile view
                //
                renlerexApp.setSelectedProfile(profile.name);
                step = 100;
                resultCode = 100;
            }
        } catch (RecordStoreFullException ex) {
            // This handler must come before the RecordStoreException handler, because it is a
            // subclass of it; a full store gets its own message.
            ex.printStackTrace();
            if (logger.isDebugEnabled()) {
                logger.debug("... transaction failed");
            }
            // -1 marks a cancellation; keeping it stops a cancelled task from being reported as a
            // store error.
            if (resultCode != -1) {
                resultCode = -10;
                errorMessage = renlerexApp.appMessages.getMessage(
                        "record.store.full.error");
            }
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
            if (logger.isDebugEnabled()) {
                logger.debug("... transaction failed");
            }
            if (resultCode != -1) {
                resultCode = -10;
                errorMessage = renlerexApp.appMessages.getMessage(
                        "record.store.error")
                        + XmlUtil.messageOrToString(ex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMessage = renlerexApp.appMessages.getMessage(
                    "general.error")
                    + XmlUtil.messageOrToString(ex);
            resultCode = -10;
        } finally {
            // run opens no connection itself; any connection held in the inherited field is closed
            // here, with close errors ignored.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ex) {
                }
            }
        }
    }
}
