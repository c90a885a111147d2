package unnamed;

/**
 * Possible status for a listing.
 */
public final class ListingStatus {
	
	/**
	 * Indicates that the listing has not been submitted to eBay.
	 */
	public static final ListingStatus NOT_SUBMITTED =
		new ListingStatus(0, "Not submitted to eBay");
	
	/**
	 * Indicates that the listing was not submitted to eBay by
	 * acceptItem.
	 */
	public static final ListingStatus NOT_SUBMITTED_BY_ACCEPT =
		new ListingStatus(1, "Not submitted to eBay by acceptItem.");
	
	/**
	 * Indicates that the listing has been submitted to the
	 * eBay servers and accepted.
	 */
	public static final ListingStatus SUBMITTED_ACCEPTED =
		new ListingStatus(3, "Submitted and accepted by eBay");
	
	/**
	 * Indicates that the listing was submitted to eBay
	 * but rejected.
	 */
	public static final ListingStatus SUBMITTED_REJECTED =
		new ListingStatus(4, "Submitted but rejected by eBay");
	
	/**
	 * Indicates that the listing has been cancelled.
	 */
	public static final ListingStatus CANCELLED =
		new ListingStatus(5, "Item listing cancelled with eBay");
	
	/**
	 * The numeric code for the listing status.
	 */
	public int code;
	
	/**
	 * The label for the listing status.
	 */
	public String label;
	
	/**
	 * Returns the status object for the numeric code.
	 * 
	 * @param code	the numeric code for the status
	 * @return		the corresponding status object
	 */
	public static ListingStatus fromCode(long code) {
		switch ((int)code) {
			case 0: return NOT_SUBMITTED;
			case 1: return NOT_SUBMITTED_BY_ACCEPT;
			case 3: return SUBMITTED_ACCEPTED;
			case 4: return SUBMITTED_REJECTED;
			case 5: return CANCELLED;
			default: return NOT_SUBMITTED;
		}
	}
	
	/**
	 * Construct a new ListingStatus.
	 * 
	 * @param code		the numeric code for the status
	 * @param label		the label for the status
	 */
	private ListingStatus(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	/**
	 * Returns true if the other object is a ListingStatus
	 * and its code matches this one.
	 * 
	 * @param other		the other object to compare
	 * @return			true if the code is the same
	 */
	public final boolean equals(Object other) {
		if (other == null)
			return false;
		else if (other == this)
			return true;
		else if (!(other instanceof ListingStatus))
			return false;
		ListingStatus os = (ListingStatus)other;
		if (this.code == os.code)
			return true;
		return false;
	}
	
	/**
	 * Returns the status label for the ListingStatus.
	 * 
	 * @return		the status label
	 */
	public final String toString() {
		return label;
	}

}
