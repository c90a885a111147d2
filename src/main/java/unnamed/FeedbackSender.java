/*
 * Posts a feedback message as an HTTP form to a given URL when run as a TimerTask. It adds the
 * optional subject, the message and a fixed fromModule value of J2ME. On an OK response the body
 * is read to the end. Failures are only printed, and the stream and connection are closed in the
 * finally block.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class FeedbackSender extends TimerTask
{
    private String url;
    private String message;
    private String subject;

    public FeedbackSender(String url, String message, String subject)
    {
        this.url = url;
        this.message = message;
        this.subject = subject;
    }

    public final void run()
    {
        HttpConnection connection = null;
        InputStream in = null;
        try
        {
            connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
            HttpFormPost request = new HttpFormPost(connection);
            // The subjectLine field is sent only for a non-null, non-empty subject, while message
            // is sent every time.
            if (subject != null && subject.length() > 0)
                request.addParameter("subjectLine", subject);
            request.addParameter("message", message);
            request.addParameter("fromModule", "J2ME");
            request.send();
            if (request.responseCode == HttpConnection.HTTP_OK)
            {
                in = connection.openInputStream();
                byte buffer[] = new byte[1024];
                StringBuffer response = new StringBuffer();
                int len;
                while ((len = in.read(buffer)) != -1)
                    response.append(new String(buffer, 0, len));
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
        finally
        {
            if (in != null)
                try
                {
                    in.close();
                }
                catch (IOException e) { }
            // Each close has its own try, so a failing stream close still lets the connection
            // close. Errors from either close are ignored.
            if (connection != null)
                try
                {
                    connection.close();
                }
                catch (Exception e) { }
        }
    }
}
