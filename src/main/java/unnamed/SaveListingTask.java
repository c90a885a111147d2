package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Saves a listing and its photos to the RMS database as a
 * background task.
 */
public final class SaveListingTask extends NetworkTask {
	
	// members
	private RenlerexApp app;
	/**
	 * The logger name differs from the class name, so filter its log output by that name.
	 */
	private final Logger logger;
	private int step;
	private int recordIndex;
	private AuctionRecord sourceListing;
	private Vector photos;
	
	private boolean savePhotos;
	private boolean newPhotosFromSelection;
	
	/**
	 * Creates an instance of the task.
	 * 
	 * @param app					the application object
	 * @param recordIndex			the index of the RMS record (or -1 if
	 * 								a new record should be created)
	 * @param sourceListing			the object containing the field
	 * 								values typed or chosen at the last
	 * 								screen
	 * @param photos				vector of integers, each integer
	 * 								representing an index of a saved
	 * 								photo to use for the listing
	 * @param savePhotos			true if photos should be added/updated
	 * @param newPhotosFromSelection
	 * 								true if a new set of photos has been
	 * 								selected by user
	 */
	public SaveListingTask(RenlerexApp app, int recordIndex,
		AuctionRecord sourceListing, Vector photos, boolean savePhotos,
		boolean newPhotosFromSelection) {
		super();
		this.app = app;
		this.logger = this.app.createLogger(
				"com.renlerex.ebay.j2me.SaveNewListingAction");
		// 0 is pending. run sets 100 on success and -10 on any caught failure.
		this.resultCode = 0;
		this.recordIndex = recordIndex;
		this.sourceListing = sourceListing;
		this.photos = photos;
		this.savePhotos = savePhotos;
		this.newPhotosFromSelection = newPhotosFromSelection;
	}

	/**
	 * Returns the progress when run in a progress bar.
	 * 
	 * @return		the percent complete (where 100 is done)
	 */
	public final int getProgress() {
		// A finished or failed task reports 100, so a progress bar always completes. Otherwise the
		// last step value is returned.
		if ((resultCode == 100) || (resultCode < 0))
			return 100;
		return step;
	}
	
	/**
	 * Runs the task in a background thread.
	 */
	public final void run() {
		// initialize the result code...
		resultCode = 0;
		step = 1;
		boolean newListingRecord = false;
		String stepText = null;
		try {
			// get the record...
			AuctionRecord item = null;
			// A recordIndex of -1 creates a new record. Any other value loads the existing one
			// first.
			if (recordIndex != -1) {
				stepText = "loading";
				logger.debug("loading current record ...");
				item = AuctionStore.loadItem(recordIndex, false);
			}
			else {
				logger.debug("using new record ...");
				item = new AuctionRecord();
				newListingRecord = true;
			}
			
			// copy their inputs into the current listing object...
			item.itemId = sourceListing.itemId;
			item.profileName = sourceListing.profileName;
			item.title = sourceListing.title;
			item.subtitle = sourceListing.subtitle;
			item.description = sourceListing.description;
			item.startPrice = sourceListing.startPrice;
			item.reservePrice = sourceListing.reservePrice;
			item.buyItNowPrice = sourceListing.buyItNowPrice;
			item.shippingCost = sourceListing.shippingCost;
			item.quantity = sourceListing.quantity;
			item.duration = sourceListing.duration;
			// A fresh uuid is assigned on every save, not only when the listing is created.
			item.uuid = app.nextUuid().toString();
			item.listingType = sourceListing.listingType;
			item.primaryCategory = sourceListing.primaryCategory;
			item.secondaryCategory = sourceListing.secondaryCategory;
			item.status = sourceListing.status;
			
			// save it to the rms...
		    step = 5;
			logger.debug("Saving new listing (part 1) ...");
			// The listing record is written before its photos, because photo copying is keyed by
			// item.recordId.
			if (recordIndex != -1) {
				stepText = "saving";
				AuctionStore.update(item, false);
			}
			else {
				stepText = "adding";
				recordIndex = AuctionStore.insertNew(item);
			}
			logger.debug("... done saving new listing (part 1)");
			
			// now save or re-store all the photos...
	        step = 30;
	        // A new listing always gets its photos copied. An existing one only when both
	        // savePhotos and newPhotosFromSelection are true; otherwise its photo records stay as
	        // they are.
	        if (newListingRecord ||	// adding
	        	(savePhotos && newPhotosFromSelection)	// user selected photos
	        )
	        {
		        step = 35;
				logger.debug("beginning photo copy ...");
		        copyPhotos(item);
				logger.debug("... all photos copied (if any)");
	        }
	        else {
	        	if (logger.isDebugEnabled()) {
					logger.debug("newLisingRecord: " + newListingRecord +
						", savePhotos: " + savePhotos + ", newPhotosFromSelection: " +
						newPhotosFromSelection);
					logger.debug("not saving the photo records " +
						"(they will remain in their current state) ...");
	        	}
	        }
		    
		    // adjust the status...
		    step = 99;
		    // Reached only when every earlier step succeeded, so a failure never marks the item as
		    // saved.
		    app.markItemInfoSaved();
			app.setCurrentRecord(item.recordId);
			
			// done with task...
			step = 100;
			resultCode = 100;
		}
		catch (RecordStoreFullException rse) {
			// This must stay before the RecordStoreException catch. Being a subclass, it would
			// otherwise never be reached.
			rse.printStackTrace();
			if (logger.isDebugEnabled())
				logger.debug("... transaction failed");
			if (resultCode != -1) {
				resultCode = -10;
				errorMessage = app.appMessages.getString(
						"record.store.full.error");
			}
		}
		catch (RecordStoreException rse) {
			rse.printStackTrace();
			String errorDetails = rse.getMessage();
			if (errorDetails == null) {
				errorDetails = rse.toString();
			}
			if (logger.isDebugEnabled())
				logger.debug("... transaction failed");
			if (resultCode != -1) {
				resultCode = -10;
				errorMessage = app.appMessages.getString(
						"record.store.error") + errorDetails;
			}
			// stepText names the stage that failed: "loading", "saving", or "adding"; it stays
			// null if the failure came before any of these.
			app.reportError(stepText, rse);
		}
		catch (Exception rse) {
			rse.printStackTrace();
			String errorDetails = rse.getMessage();
			if (errorDetails == null) {
				errorDetails = rse.toString();
			}
			// Any other exception also ends as -10, with the general error message followed by the
			// exception details.
			errorMessage = app.appMessages.getString("general.error") + errorDetails;
			resultCode = -10;
			app.reportError(rse);
		}
		finally {
			// Runs whether the task succeeded or failed. Close errors are ignored so they cannot
			// replace the result.
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception ex) { }
			}
		}
	}
	
	/**
	 * Copies photos from the selected saved photos record into the listing
	 * record's BLOB fields.
	 * 
	 * @param listingRecord		the current listing record
	 * @exception RecordStoreException
	 */
	private void copyPhotos(AuctionRecord listingRecord) throws RecordStoreException {
		
		// if we have no photos to use, simply delete any photo records
		// for this auction record...
		if (photos == null || photos.isEmpty()) {
			logger.debug("photo selection was null/empty, " +
					"deleting any photo records for listing ...");
			// With no selection, every photo record of the listing is removed and no store is
			// opened.
			AuctionStore.clearMedia(listingRecord.recordId);
			return;
		}
		
		// open the two databases...
		RecordStore photosRecordStore = PhotoStore.openStore();
		// Each copy reads from the photos store and writes into the listing store, so both stay
		// open across all six slots.
		RecordStore auctionRecordStore = AuctionStore.openStore();
		Integer sourceRecordIndex = null;
		// The 60 percent range is split over six slots, 10 each. Step goes from 35 to 85 over the
		// five increments below, then run sets 99.
		int available = 60;
		int sz = 6;	// each of the six slots below adds its share
		if (sz > 0) {
			available = 60 / sz;
		}

		// copy any of the six photos they've chosen...
		if (photos.size() > 0) {
			// A null entry within the selection leaves that slot unchanged. Slots past the end of
			// the vector are cleared.
			if ((sourceRecordIndex = (Integer)photos.elementAt(0)) != null) {
				logger.debug("copying photo #1 ...");
				// Slot numbers 0 to 5 select the target field in the listing record.
				PhotoStore.copyPhoto(app, photosRecordStore, auctionRecordStore,
						sourceRecordIndex.intValue(), 0, listingRecord.recordId);
			}
		} else {
			// no photo selected for this slot, clear its BLOB field...
			logger.debug("removing photo #1 ...");
			AuctionStore.clearBlob(auctionRecordStore, listingRecord.recordId, 0);
		}
		step += available;
		if (photos.size() > 1) {
			if ((sourceRecordIndex = (Integer)photos.elementAt(1)) != null) {
				logger.debug("copying photo #2 ...");
				PhotoStore.copyPhoto(app, photosRecordStore, auctionRecordStore,
						sourceRecordIndex.intValue(), 1, listingRecord.recordId);
			}
		} else {
			// no photo selected for this slot, clear its BLOB field...
			logger.debug("removing photo #2 ...");
			AuctionStore.clearBlob(auctionRecordStore, listingRecord.recordId, 1);
		}
		step += available;
		if (photos.size() > 2) {
			if ((sourceRecordIndex = (Integer)photos.elementAt(2)) != null) {
				logger.debug("copying photo #3 ...");
				PhotoStore.copyPhoto(app, photosRecordStore, auctionRecordStore,
						sourceRecordIndex.intValue(), 2, listingRecord.recordId);
			}
		} else {
			// no photo selected for this slot, clear its BLOB field...
			logger.debug("removing photo #3 ...");
			AuctionStore.clearBlob(auctionRecordStore, listingRecord.recordId, 2);
		}
		step += available;
		if (photos.size() > 3) {
			if ((sourceRecordIndex = (Integer)photos.elementAt(3)) != null) {
				logger.debug("copying photo #4 ...");
				PhotoStore.copyPhoto(app, photosRecordStore, auctionRecordStore,
						sourceRecordIndex.intValue(), 3, listingRecord.recordId);
			}
		} else {
			// no photo selected for this slot, clear its BLOB field...
			logger.debug("removing photo #4 ...");
			AuctionStore.clearBlob(auctionRecordStore, listingRecord.recordId, 3);
		}
		step += available;
		if (photos.size() > 4) {
			if ((sourceRecordIndex = (Integer)photos.elementAt(4)) != null) {
				logger.debug("copying photo #5 ...");
				PhotoStore.copyPhoto(app, photosRecordStore, auctionRecordStore,
						sourceRecordIndex.intValue(), 4, listingRecord.recordId);
			}
		} else {
			// no photo selected for this slot, clear its BLOB field...
			logger.debug("removing photo #5 ...");
			AuctionStore.clearBlob(auctionRecordStore, listingRecord.recordId, 4);
		}
		step += available;
		if (photos.size() > 5) {
			if ((sourceRecordIndex = (Integer)photos.elementAt(5)) != null) {
				logger.debug("copying photo #6 ...");
				PhotoStore.copyPhoto(app, photosRecordStore, auctionRecordStore,
						sourceRecordIndex.intValue(), 5, listingRecord.recordId);
			}
		} else {
			// no photo selected for this slot, clear its BLOB field...
			logger.debug("removing photo #6 ...");
			AuctionStore.clearBlob(auctionRecordStore, listingRecord.recordId, 5);
		}
	}
}
