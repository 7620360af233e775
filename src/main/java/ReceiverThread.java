import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

public class ReceiverThread extends Thread {
    ReceiverWindow window;

    InputStreamReader isr;

    public ReceiverThread(ReceiverWindow window, InputStreamReader isr) {
        this.window = window;
        this.isr = isr;
    }

    public void run() {
        char[] buf = new char[1024];
        try {
            while (true) {
                int n;
                try {
                    n = isr.read(buf);
                } catch (SocketTimeoutException e) {
                    // Nothing came within the socket's read timeout; keep waiting.
                    continue;
                }
                if (n < 0) {
                    // End of stream: the remote end closed.
                    window.textReceived(null);
                    return;
                }
                window.textReceived(new String(buf, 0, n));
            }
        } catch (IOException e) {
            // The socket was closed on this side, so the window has already moved on.
        }
    }
}
