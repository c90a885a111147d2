/*
 * Each request goes to a one-shot local HttpServer from open(), whose handler records the method,
 * headers and body into the test's fields; the tests build requests with the app's classes and
 * assert on that record. The second test rebuilds the server's reading of the credentials from the
 * Renlerex-Date header and the token, undoing XOR layers keyed by seeded Random values.
 */
package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.junit.Test;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import unnamed.HttpFormPost;
import unnamed.KeyValue;
import unnamed.RequestSigner;

/** What goes on the wire: HttpFormPost's form POST and RequestSigner's credentials. */
public class RequestTest extends PhoneTest {
    private static final KeyValue TOKEN = new KeyValue("0123456789abcdef0123456789abcdef:8f00ee11aa55c3d7");
    private Headers headers;
    private String method, body;

    @Test
    public void theFormIsUrlEncodedInOrderAfterTheHeaders() throws Exception {
        HttpFormPost request = RequestSigner.createRequest(open());
        request.addParameter("query", "a b&c=d");
        request.addParameter("name", "\u00e9\u20ac~");
        request.addParameter("empty", null);
        request.send();

        assertEquals(200, request.responseCode);
        assertEquals("POST", method);
        // Parameters keep the order they were added in, joined by &; spaces become +, other
        // characters are percent-encoded from their UTF-8 bytes, and a null value gives an empty
        // one.
        assertEquals("query=a+b%26c%3Dd&name=%C3%A9%E2%82%AC%7E&empty=", body);
        assertEquals("application/x-www-form-urlencoded", headers.getFirst("Content-Type"));
        // The body was read as ISO-8859-1, one char a byte, so its length is the byte count.
        assertEquals("" + body.length(), headers.getFirst("Content-Length"));
        assertTrue(Math.abs(Long.parseLong(headers.getFirst("Renlerex-Date")) - System.currentTimeMillis()) < 60000);
        assertTrue(headers.containsKey("Renlerex-MIDlet-version"));
    }

    @Test
    public void theCredentialsDecodeToUserPasswordAndAuctionId() throws Exception {
        HttpFormPost request = RequestSigner.createAuthenticatedRequest(open(), TOKEN, "bob", "pw");
        request.send();
        // Without an auction id the secret has a single '!' and is returned after the first layer
        // alone.
        assertEquals("bob!pw=", decodeCredentials());

        request = RequestSigner.createAuthenticatedRequest(open(), TOKEN, "alice", "secret1", "4711");
        request.addParameter("itemid", "4711");
        request.send();
        // With an auction id the decoded secret also carries the date header's characters from
        // index 12, and the id after a second '!'.
        assertEquals("alice!secret1=" + headers.getFirst("Renlerex-Date").substring(12) + "!4711", decodeCredentials());
        assertTrue(body.endsWith("&itemid=4711"));
    }

    /** Opens a connection to a one-shot server that records the request it gets. */
    private HttpConnection open() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            for (int c; (c = exchange.getRequestBody().read()) != -1;) in.write(c);
            body = in.toString("ISO-8859-1");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            // Stops after the first request, so each open() serves exactly one.
            http.stop(0);
        });
        http.start();
        return (HttpConnection) Connector.open("http://127.0.0.1:" + http.getAddress().getPort() + "/x",
                Connector.READ_WRITE);
    }

    /** The server's side of it; the auction id's hex tail is replaced by the id it hides. */
    private String decodeCredentials() {
        String t = headers.getFirst("Renlerex-Date");
        String credentials = body.split("&")[0].substring("credentials=".length());
        // charAt(12) below needs at least 13 digits; with exactly 13, the reversed tail from index
        // 5 has 8 chars, and the 8 picked ones make 16.
        StringBuilder mix = new StringBuilder(t.substring(5)).reverse();
        for (int i : new int[] {4, 9, 5, 10, 7, 11, 8, 12}) mix.append(t.charAt(i));
        // Only the last 8 bytes of the mix seed the Random; its first long, as 8 bytes, is the
        // time key.
        byte[] timeKey = bytes(new Random(fold(mix.toString().getBytes())).nextLong());
        // The key's part is hex, two digits for each byte, and ends where the secret's part
        // starts.
        int split = 2 * TOKEN.key.length();
        assertEquals(TOKEN.key, new String(xor(unhex(credentials.substring(0, split)), timeKey)));

        Random rnd = new Random(fold(unhex(TOKEN.value)) + Long.parseLong(t));
        byte[] stream = new byte[128];
        for (int i = 0; i < 16; i++) System.arraycopy(bytes(rnd.nextLong()), 0, stream, i, 8);  // shipped i + j
        String secret = new String(xor(unhex(credentials.substring(split)), stream));
        // For "bob!pw=" the second search starts after index 3 and finds none, giving -1.
        int bang = secret.indexOf('!', secret.indexOf('!') + 1);
        // Past the second '!' is hex XORed with the time key, which is decoded back to the auction
        // id.
        return bang < 0 ? secret : secret.substring(0, bang + 1)
                + new String(xor(unhex(secret.substring(bang + 1)), timeKey));
    }

    /** ByteCodec.toLong: the last 8 bytes, big-endian; toBytes: 8 bytes, big-endian. */
    private static long fold(byte[] b) { return ByteBuffer.wrap(b, b.length - 8, 8).getLong(); }

    private static byte[] bytes(long v) { return ByteBuffer.allocate(8).putLong(v).array(); }

    private static byte[] unhex(String hex) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < hex.length(); i += 2) out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
        return out.toByteArray();
    }

    private static byte[] xor(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        // The key repeats: with an 8-byte key, data byte 8 uses key byte 0 again.
        for (int i = 0; i < data.length; i++) out[i] = (byte) (data[i] ^ key[i % key.length]);
        return out;
    }
}
