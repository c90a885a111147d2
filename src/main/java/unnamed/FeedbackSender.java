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
        HttpConnection httpconnection = null;
        InputStream inputstream = null;
        try
        {
            httpconnection = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
            HttpDownloader httpdownloader = new HttpDownloader(httpconnection);
            if (subject != null && subject.length() > 0)
                httpdownloader.addParam("subjectLine", subject);
            httpdownloader.addParam("message", message);
            httpdownloader.addParam("fromModule", "J2ME");
            httpdownloader.send();
            if (httpdownloader.responseCode == HttpConnection.HTTP_OK)
            {
                inputstream = httpconnection.openInputStream();
                byte buffer[] = new byte[1024];
                StringBuffer response = new StringBuffer();
                int len;
                while ((len = inputstream.read(buffer)) != -1)
                    response.append(new String(buffer, 0, len));
            }
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
        finally
        {
            if (inputstream != null)
                try
                {
                    inputstream.close();
                }
                catch (IOException _ex) { }
            if (httpconnection != null)
                try
                {
                    httpconnection.close();
                }
                catch (Exception _ex) { }
        }
    }
}
