/*
 * Builds HttpFormPost requests for the server. Each request carries the MIDlet version and the
 * current time in milliseconds as headers. The authenticated form adds a credentials parameter
 * made of two encoded parts. One is the token key crypted with a key derived from the request
 * time. The other is a user!password string, optionally with a crypted auction id, crypted with
 * 128 bytes from a Random seeded by the token value plus that time.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Random;

import javax.microedition.io.HttpConnection;

public final class RequestSigner {
    /**
     * Headers only, with no credentials; AuthenticationTask uses this to ask for a token.
     */
    public static HttpFormPost createRequest(HttpConnection connection)
            throws IOException {
        HttpFormPost request = new HttpFormPost(connection);
        request.setHeader(
                "Renlerex-MIDlet-version",
                MidletEnvironment.getAppVersion());
        Date datetime = new Date();
        request.setHeader(
                "Renlerex-Date",
                "" + datetime.getTime());
        return request;
    }

    public static HttpFormPost createAuthenticatedRequest(
                    HttpConnection connection,
                    KeyValue token,
                    String userName,
                    String password)
            throws AppException, IOException {

        // Passes a null auction id, so no auction part is appended.
        return createAuthenticatedRequest(connection, token, userName, password, null);
    }

    public static HttpFormPost createAuthenticatedRequest(
                    HttpConnection connection,
                    KeyValue token,
                    String userName,
                    String password,
                    String auctionId)
            throws AppException, IOException {

        HttpFormPost request = new HttpFormPost(connection);
        String appVersion = MidletEnvironment.getAppVersion();
        Date datetime = new Date();
        // The time is read once, so the Renlerex-Date header and both derived keys come from the
        // same millisecond value.
        long datetimeMilli = datetime.getTime();
        String datetimeString = "" + datetimeMilli;

        request.setHeader(
                "Renlerex-MIDlet-version",
                appVersion);
        request.setHeader(
                "Renlerex-Date",
                datetimeString);

        // The headers are already set when this check runs. A null token, or an empty or null key
        // or value, throws AppException before anything is crypted.
        if (token == null
              || token.key == null || token.key.length() == 0
              || token.value == null || token.value.length() == 0)
            throw new AppException("Authentication credentials are incorrect.  Please log out and back in again.");

        byte timeKeyBytes[] = timeKeyBytes(datetimeMilli);

        byte tokenKeyBytes[] = token.key.getBytes();
        byte tokenKeyCrypted[] = ByteCodec.crypt(tokenKeyBytes, timeKeyBytes);
        String auth1 = ByteCodec.encode(tokenKeyCrypted);

        StringBuffer remotelyEncryptedBuffer = new StringBuffer();

        remotelyEncryptedBuffer.append(userName);
        remotelyEncryptedBuffer.append("!");
        remotelyEncryptedBuffer.append(password);

        // "=" is appended only below 26 characters, then a tail of the time string starting at
        // min(26 - length, its length). E.g. with a 13-character time, a 20-character buffer gets
        // the last 7 digits (27 total), and a 6-character buffer gets nothing because the start
        // index is capped at 13.
        if (remotelyEncryptedBuffer.length() < 26)
            remotelyEncryptedBuffer.append("=");
        if (remotelyEncryptedBuffer.length() < 26)
            remotelyEncryptedBuffer.append(datetimeString.substring(Math.min(26 - remotelyEncryptedBuffer.length(), datetimeString.length())));

        // An empty auction id is treated like null. A present one is crypted with the same time
        // key as the token key.
        if (auctionId != null && auctionId.length() > 0) {
            remotelyEncryptedBuffer.append("!");

            byte auctionIdBytes[] = auctionId.getBytes();
            byte auctionIdCrypted[] = ByteCodec.crypt(auctionIdBytes, timeKeyBytes);
            String auctionIdEncoded = ByteCodec.encode(auctionIdCrypted);

            remotelyEncryptedBuffer.append(auctionIdEncoded);
        }

        // token.value is never sent; it only contributes to the Random seed.
        long tokenValueLong = ByteCodec.toLong(ByteCodec.decode(token.value));

        // The key stream is seeded from the token value and the request time.
        Random rnd = new Random(tokenValueLong + datetimeMilli);
        // java.util.Random is deterministic for a seed, so the same token value and time always
        // yield the same 128 key bytes.
        byte randomVerifierBytes[] = randomBytes(rnd);

        byte secretBytes[] = remotelyEncryptedBuffer.toString().getBytes();
        byte secretCrypted[] = ByteCodec.crypt(secretBytes, randomVerifierBytes);
        String auth2 = ByteCodec.encode(secretCrypted);

        // auth1 and auth2 are joined with no separator.
        request.addParameter(
                "credentials",
                auth1 + auth2);

        return request;
    }

    // 16 iterations following orig seed value
    // each iteration generates a long value,
    // gets it into its byte representation
    // and copies those bytes into the 128-byte array starting at offset i
    private static byte[] randomBytes(Random rnd) {
        byte bytes[] = null;
        byte rndBytes[] = new byte[16 * 8];

        for (int i = 0; i < 16; i++) {
            bytes = ByteCodec.toBytes(rnd.nextLong());
            for (int j = 0; j < bytes.length; j++) {
                rndBytes[i + j] = bytes[j];
            }
        }

        return rndBytes;
    }

    private static byte[] timeKeyBytes(long datetimeMilli) {
        return deriveTimeKey(datetimeMilli);
    }

    /**
     * Needs a time string of at least 9 characters, or substring(8, 9) throws. E.g.
     * "1234567890123" gives the reversed tail "32109876" and then "5", "0", "6", "1", "8", "2",
     * "9", "3". The key is "3210987650618293", whose bytes seed a Random whose first long is
     * returned as bytes.
     */
    private static byte[] deriveTimeKey(long datetimeMilli) {
        String time = "" + datetimeMilli;

        // digits from the end down to index 5, reversed, followed by a mix of single digits
        StringBuffer mix = new StringBuffer();
        for (int i = time.length() - 1; i >= 5; --i) {
            mix.append(time.charAt(i));
        }

        mix.append(time.substring(4, 5));
        mix.append(time.substring(time.length() - 4, time.length() - 3));
        mix.append(time.substring(5, 6));
        mix.append(time.substring(time.length() - 3, time.length() - 2));
        mix.append(time.substring(7, 8));
        mix.append(time.substring(time.length() - 2, time.length() - 1));
        mix.append(time.substring(8, 9));
        mix.append(time.substring(time.length() - 1, time.length()));

        String key = mix.toString();

        byte keyBytes[] = key.getBytes();

        long keyrand = ByteCodec.toLong(keyBytes);
        Random rndNums = new Random(keyrand);

        return ByteCodec.toBytes(rndNums.nextLong());
    }
}
