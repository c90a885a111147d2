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

    public FeedbackSender(String s, String s1, String s2)
    {
        url = s;
        message = s1;
        subject = s2;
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
                byte abyte0[] = new byte[1024];
                StringBuffer stringbuffer = new StringBuffer();
                int i;
                while ((i = inputstream.read(abyte0)) != -1)
                    stringbuffer.append(new String(abyte0, 0, i));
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
