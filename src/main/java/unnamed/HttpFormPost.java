package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * Sends a form POST (application/x-www-form-urlencoded) over an HttpConnection.
 * Headers and form fields are queued, then written by send().
 * The connection itself is closed by the caller.
 */
public final class HttpFormPost {

  private static final String HEX = "0123456789ABCDEF";

  private final HttpConnection connection;
  private final Vector headers = new Vector(); // name, value, name, value ...
  private final Vector params = new Vector();  // name, value, name, value ...
  private OutputStream out;

  /** Percentage (0..100) of the body written. */
  public int progress;

  /** HTTP status code, set by send(). */
  public int responseCode;

  public HttpFormPost(HttpConnection connection) {
    this.connection = connection;
  }

  public void setHeader(String name, String value) {
    headers.addElement(name);
    headers.addElement(value);
  }

  public void addParameter(String name, String value) {
    params.addElement(name);
    params.addElement(value == null ? "" : value);
  }

  public void send() throws IOException {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    for (int i = 0; i < params.size(); i += 2) {
      if (i > 0) body.write('&');
      encode((String)params.elementAt(i), body);
      body.write('=');
      encode((String)params.elementAt(i + 1), body);
    }
    byte[] data = body.toByteArray();

    // request properties must all be set before the output stream is opened
    connection.setRequestMethod(HttpConnection.POST);
    for (int i = 0; i < headers.size(); i += 2)
      connection.setRequestProperty((String)headers.elementAt(i), (String)headers.elementAt(i + 1));
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    connection.setRequestProperty("Content-Length", "" + data.length);

    out = connection.openOutputStream();
    for (int off = 0; off < data.length; off += 1024) {
      int len = Math.min(1024, data.length - off);
      out.write(data, off, len);
      progress = (off + len) * 100 / data.length;
    }
    finish();

    responseCode = connection.getResponseCode();
    progress = 100;
  }

  public void finish() {
    try {
      if (out != null) out.close();
    } catch (IOException e) {
      // ignore this one
    }
    out = null;
  }

  // percent-encodes the UTF-8 bytes of s: A-Za-z0-9 - _ . * kept, space as '+'
  private static void encode(String s, ByteArrayOutputStream to) throws IOException {
    byte[] bytes = s.getBytes("UTF-8");
    for (int i = 0; i < bytes.length; i++) {
      int b = bytes[i] & 0xFF;
      if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
          || b == '-' || b == '_' || b == '.' || b == '*') {
        to.write(b);
      } else if (b == ' ') {
        to.write('+');
      } else {
        to.write('%');
        to.write(HEX.charAt(b >> 4));
        to.write(HEX.charAt(b & 0x0F));
      }
    }
  }
}
