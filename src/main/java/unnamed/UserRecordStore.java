/*
 * Persists one user's login data in the RMS record store named user, as four string records: user
 * id, password, token key and token value. The store is opened lazily and cached in a static
 * field. closeStore and deleteStore clear that field, so the next call reopens the store. saveUser
 * and loadUser both pad the store with empty records before touching slot 1, so a fresh store can
 * be read or written.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class UserRecordStore
{
    /**
     * Shared by all the static methods. null means the store is closed or was never opened.
     */
    private static RecordStore store;

    private static RecordStore openStore()
        throws RecordStoreException
    {
        // Opens the store once and reuses the handle until closeStore sets it back to null.
        if (store == null)
            store = RecordStoreHelper.openRecordStore("user", 4);
        return store;
    }

    public static void deleteStore()
        throws RecordStoreException
    {
        // MIDP refuses to delete a record store that is still open, so the cached handle is closed
        // first.
        if (store != null)
            closeStore();
        RecordStore.deleteRecordStore("user");
    }

    public static void closeStore()
        throws RecordStoreException
    {
        if (store != null)
        {
            store.closeRecordStore();
            store = null;
        }
    }

    public static void saveUser(UserInfo userinfo)
        throws RecordStoreException
    {
        RecordStore recordstore;
        try
        {
            recordstore = openStore();
            // Integer division makes this true for 0 to 3 records. With 3 records, 3 / 4 = 0, so
            // empty records are added.
            if (recordstore.getNumRecords() / 4 < 1)
                RecordStoreHelper.addEmptyRecords(recordstore, 4);
        }
        catch (RecordStoreException recordstoreexception)
        {
            recordstoreexception.printStackTrace();
            throw recordstoreexception;
        }
        try
        {
            writeUser(recordstore, 1, userinfo);
        }
        catch (RecordStoreException recordstoreexception1)
        {
            // Record store errors pass through unchanged. Anything else, such as a
            // NullPointerException from a null token, becomes a RuntimeException.
            throw recordstoreexception1;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            throw new RuntimeException(exception.toString());
        }
    }

    public static UserInfo loadUser()
        throws RecordStoreException
    {
        RecordStore recordstore;
        try
        {
            recordstore = openStore();
            if (recordstore.getNumRecords() / 4 < 1)
                RecordStoreHelper.addEmptyRecords(recordstore, 4);
        }
        catch (RecordStoreException recordstoreexception)
        {
            recordstoreexception.printStackTrace();
            throw recordstoreexception;
        }
        try
        {
            UserInfo userinfo = new UserInfo();
            readUser(recordstore, 1, userinfo);
            return userinfo;
        }
        catch (RecordStoreException recordstoreexception1)
        {
            throw recordstoreexception1;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            throw new RuntimeException(exception.toString());
        }
    }

    // Each user occupies four consecutive records, starting at record id 1
    private static void writeUser(RecordStore recordstore, int i, UserInfo userinfo)
        throws RecordStoreException
    {
        // Slot i starts at record (i - 1) * 4 + 1. So slot 1 uses records 1 to 4, and slot 2 would
        // use records 5 to 8.
        int j = (i - 1) * 4 + 1;
        RecordStoreHelper.writeString(recordstore, j + 0, userinfo.userId);
        RecordStoreHelper.writeString(recordstore, j + 1, userinfo.password);
        RecordStoreHelper.writeString(recordstore, j + 2, userinfo.token.key);
        RecordStoreHelper.writeString(recordstore, j + 3, userinfo.token.value);
    }

    private static void readUser(RecordStore recordstore, int i, UserInfo userinfo)
        throws RecordStoreException
    {
        int j = (i - 1) * 4 + 1;
        userinfo.userId = RecordStoreHelper.readString(recordstore, j + 0);
        userinfo.password = RecordStoreHelper.readString(recordstore, j + 1);
        userinfo.token.key = RecordStoreHelper.readString(recordstore, j + 2);
        userinfo.token.value = RecordStoreHelper.readString(recordstore, j + 3);
    }

    private UserRecordStore()
    {
    }
}
