/*
 * Tests a SocketClient AWT window against a loopback ServerSocket that plays the remote peer. Each
 * test builds a fresh window on the event thread, aimed at that server's port, then presses
 * buttons and checks status text, button states and the bytes or text exchanged. Waits on the
 * peer's side give up after five seconds, and two tests also join receiver threads, so they end
 * only after the reading thread has stopped.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class SocketClientTest {
    SocketClient win;

    ServerSocket server;

    @BeforeEach
    void setUp() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // A stalled accept throws SocketTimeoutException after five seconds.
        server.setSoTimeout(5000);
        EventQueue.invokeAndWait(() -> {
            win = new SocketClient();
            win.setVisible(true);
            win.editHost.setText("127.0.0.1");
            win.editPort.setText("" + server.getLocalPort());
        });
    }

    @AfterEach
    void tearDown() throws Exception {
        EventQueue.invokeAndWait(() -> win.dispose());
        server.close();
    }

    void press(Button btn) throws Exception {
        // invokeAndWait returns only after the button's action listeners have finished on the
        // event thread, so assertions right after press see the handler's result.
        EventQueue.invokeAndWait(() -> btn.dispatchEvent(
                new ActionEvent(btn, ActionEvent.ACTION_PERFORMED, btn.getActionCommand())));
    }

    // Waits on the peer's side are bounded, so a broken job fails instead of hanging.
    Socket accept() throws Exception {
        Socket s = server.accept();
        s.setSoTimeout(5000);
        return s;
    }

    /**
     * Polls every 10 ms and fails the test once five seconds pass without the check holding.
     */
    static void waitFor(BooleanSupplier check) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!check.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(10);
        }
    }

    /**
     * ReceiverThreads are found by scanning every live thread, since the test holds no reference
     * to them.
     */
    static void joinReceivers() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof ReceiverThread) {
                t.join(5000);
                assertFalse(t.isAlive(), "receiver still running");
            }
        }
    }

    /**
     * readNBytes blocks until n bytes or end of stream, so a short reply trips the peer's
     * five-second read timeout.
     */
    static String read(InputStream in, int n) throws Exception {
        return new String(in.readNBytes(n), StandardCharsets.UTF_8);
    }

    @Test
    void connect() throws Exception {
        press(win.btnConnect);
        try (Socket peer = accept()) {
            assertEquals("Connected", win.editStatus.getText());
            assertTrue(win.btnSend.isEnabled() && win.btnDisco.isEnabled());
            assertFalse(win.btnConnect.isEnabled());
            press(win.btnDisco);
        }

        // A non-numeric and an out-of-range port: the error in Status, Connect enabled again.
        String[][] cases = {{"abc", "NumberFormatException"}, {"99999", "IllegalArgumentException"}};
        for (String[] c : cases) {
            win.editPort.setText(c[0]);
            press(win.btnConnect);
            assertTrue(win.editStatus.getText().contains(c[1]), win.editStatus.getText());
            assertTrue(win.btnConnect.isEnabled());
        }
    }

    @Test
    void send() throws Exception {
        press(win.btnConnect);
        try (Socket peer = accept()) {
            InputStream in = peer.getInputStream();
            win.editSend.setText("hello");
            press(win.btnSend);
            // With append on, the line ends in CRLF: 5 letters plus 2 gives the 7 bytes read.
            assertEquals("hello\r\n", read(in, 7));
            assertEquals("", win.editSend.getText());

            // With append off, nothing is added, so "bye" and "!" arrive back to back as 4 bytes.
            win.checkAppend.setState(false);
            win.editSend.setText("bye");
            press(win.btnSend);
            win.editSend.setText("!");
            press(win.btnSend);
            assertEquals("bye!", read(in, 4));
        }
    }

    @Test
    void receive() throws Exception {
        // The peer greets as soon as it accepts, while Connect is still running.
        Future<Socket> accepted = Executors.newSingleThreadExecutor().submit(() -> {
            Socket s = accept();
            s.getOutputStream().write("HELLO\r\n".getBytes(StandardCharsets.UTF_8));
            return s;
        });
        press(win.btnConnect);
        try (Socket peer = accepted.get()) {
            // The area accumulates everything received, so each wait checks the whole text so far.
            waitFor(() -> win.area.getText().equals("HELLO\r\n"));
            peer.getOutputStream().write("second".getBytes(StandardCharsets.UTF_8));
            waitFor(() -> win.area.getText().equals("HELLO\r\nsecond"));
        }
        // Closing the peer ends the try block, so the receiver reads end of stream and reports the
        // close before exiting.
        joinReceivers();
        assertEquals("Connection closed by remote host", win.editStatus.getText());
        assertTrue(win.btnConnect.isEnabled());
        assertFalse(win.btnSend.isEnabled() || win.btnDisco.isEnabled());
    }

    @Test
    void disconnect() throws Exception {
        press(win.btnConnect);
        try (Socket peer = accept()) {
            press(win.btnDisco);
            assertEquals("Ready", win.editStatus.getText());
            // -1 shows that Disconnect closed the client's socket.
            assertEquals(-1, peer.getInputStream().read());
        }
        joinReceivers();
        // The receiver leaves through its IOException path after a local close, so the status is
        // still Ready.
        assertEquals("Ready", win.editStatus.getText());
    }
}
