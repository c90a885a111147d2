package unnamed;

/**
 * The login record kept in the "user" record store by UserRecordStore.
 */
public final class UserInfo {

    /** The user id. */
    public String userId;

    /** The password (empty when it is not remembered). */
    public String password;

    /** The login token from the server; never null. */
    public KeyValue token = new KeyValue();

    /**
     * Creates an empty login record.
     */
    public UserInfo() {
    }
}
