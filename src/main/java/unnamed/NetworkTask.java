package unnamed;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

public abstract class NetworkTask implements Runnable {
    public int resultCode;

    public String errorMessage;

    public HttpConnection connection = null;

    public NetworkTask() {
    }

    public final int getResultCode() {
        return resultCode;
    }

    public final void setResultCode(final int v) {
        resultCode = v;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final void closeConnection() {
        resultCode = -1;
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException ex) {
            }
        }
    }

    public abstract int getProgress();

    public abstract void run();
}
