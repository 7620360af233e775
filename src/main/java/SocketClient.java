/*
 * An AWT window that opens a TCP connection to a host and port typed by the user, sends text over
 * it and shows the text that comes back. Button clicks all reach actionPerformed, which picks its
 * branch by the button's label. Connect builds the socket, wraps its streams in a character writer
 * and reader, and starts a ReceiverThread on the reader. textReceived is the callback for incoming
 * text, and a null there means the remote side closed. The socket and writer are shared by
 * Connect, Send and disconnect, and disconnect is the one teardown path for errors, remote close
 * and the Disconnect button.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class SocketClient extends Frame implements ActionListener, ReceiverWindow {
    // Top widgets
    Button btnConnect;

    TextField editHost, editPort;

    // Middle widgets
    TextField editSend;

    Button btnSend;

    Checkbox checkAppend;

    // Lower widgets
    TextArea area;

    TextField editStatus;

    Button btnDisco;

    /**
     * Null means not connected; disconnect always resets it to null.
     */
    Socket sock = null;

    /**
     * Only Send writes to it, and it stays null until the first successful Connect.
     */
    OutputStreamWriter osw;

    InputStreamReader isr;

    public static void main(String[] argv) {
        // Simple graphical main program
        SocketClient win = new SocketClient();
        win.addWindowListener(
                new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                }
        );
        win.setVisible(true);
    }

    /**
     * Null is taken as the peer closing. Other text is appended as received, so any line breaks
     * must come from the data itself.
     */
    public void textReceived(String s) {
        if (s == null) {
            disconnect("Connection closed by remote host");
        } else {
            area.append(s);
        }
    }

    public SocketClient() {
        super("TCP Simple Client");
        setBackground(SystemColor.control);
        // Set up the GUI

        GridBagLayout gridBag = new GridBagLayout();
        setLayout(gridBag);

        GridBagConstraints r = null;

        // First row
        r = makegbc(0, 0);
        Label l = new Label("Remote Host");
        gridBag.setConstraints(l, r);
        add(l);

        r = makegbc(1, 0);
        l = new Label("Remote Port");
        gridBag.setConstraints(l, r);
        add(l);

        // Second row
        r = makegbc(0, 1);
        // With weight 4 against the default 1, the host field takes four times the spare width of
        // each other column.
        r.weightx = 4;
        editHost = new TextField();
        gridBag.setConstraints(editHost, r);
        add(editHost);

        r = makegbc(1, 1);
        editPort = new TextField("8000");
        gridBag.setConstraints(editPort, r);
        add(editPort);

        btnConnect = new Button("Connect");
        btnConnect.addActionListener(this);
        r = makegbc(2, 1);
        gridBag.setConstraints(btnConnect, r);
        add(btnConnect);

        // Third row
        r = makegbc(0, 2);
        l = new Label("Send Data");
        gridBag.setConstraints(l, r);
        add(l);

        r = makegbc(1, 2);
        checkAppend = new Checkbox("Append CR/LF");
        checkAppend.setState(true);
        gridBag.setConstraints(checkAppend, r);
        add(checkAppend);

        // Fourth row
        r = makegbc(0, 3);
        // Spans the host and port columns, which leaves column 2 free for the Send button.
        r.gridwidth = 2;
        editSend = new TextField("");
        gridBag.setConstraints(editSend, r);
        add(editSend);

        btnSend = new Button("Send");
        // Stays disabled until Connect succeeds, because osw is null before then.
        btnSend.setEnabled(false);
        btnSend.addActionListener(this);
        r = makegbc(2, 3);
        gridBag.setConstraints(btnSend, r);
        add(btnSend);

        // Fifth row
        r = makegbc(0, 4);
        l = new Label("Receive Data");
        gridBag.setConstraints(l, r);
        add(l);

        // Sixth row
        area = new TextArea(5, 40);
        area.setEditable(false);
        r = makegbc(0, 5);
        r.gridwidth = 2;
        // This is the only component with vertical weight, so the text area takes all extra height
        // when the window grows.
        r.weighty = 1;
        r.fill = GridBagConstraints.BOTH;
        gridBag.setConstraints(area, r);
        add(area);

        // Seventh row
        r = makegbc(0, 6);
        l = new Label("Status");
        gridBag.setConstraints(l, r);
        add(l);

        // Last row
        r = makegbc(0, 7);
        r.gridwidth = 2;
        editStatus = new TextField("Ready");
        editStatus.setEditable(false);
        gridBag.setConstraints(editStatus, r);
        add(editStatus);

        btnDisco = new Button("Disconnect");
        btnDisco.setEnabled(false);
        btnDisco.addActionListener(this);
        r = makegbc(2, 7);
        gridBag.setConstraints(btnDisco, r);
        add(btnDisco);

        pack();
    }

    /**
     * Every cell defaults to one column and row, stretches horizontally, hugs the left edge,
     * shares width equally and keeps a 2-pixel margin.
     */
    private GridBagConstraints makegbc(int x, int y) {
        // Utility routine to fill in a GridBagConstraints
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1;
        gbc.insets = new Insets(2, 2, 2, 2); // top, l, b, r
        return gbc;
    }

    /**
     * Any error from close is ignored because the socket is discarded either way. The buttons then
     * return to their idle state.
     */
    private void disconnect(String msg) {
        editStatus.setText(msg);
        if (sock != null) {
            try {
                sock.close();
            } catch (IOException e) {
            }
        }

        // Clearing the field makes a second disconnect skip the close.
        sock = null;
        btnConnect.setEnabled(true);
        btnSend.setEnabled(false);
        btnDisco.setEnabled(false);
    }

    public void actionPerformed(ActionEvent ae) {
        String cmd = ae.getActionCommand();

        // AWT uses the button label as the default action command, so these strings must match the
        // labels set in the constructor.
        if (cmd.equals("Connect")) {
            btnConnect.setEnabled(false);
            editStatus.setText("Connecting...");
            String host = editHost.getText();
            try {
                int port = Integer.parseInt(editPort.getText());
                // This runs on the event thread, so the window stops responding until the connect
                // succeeds or fails.
                sock = new Socket(host, port); // could block

                // A read on this socket gives up with a SocketTimeoutException after 100 ms
                // without data, instead of blocking indefinitely.
                sock.setSoTimeout(100);
                osw = new OutputStreamWriter(sock.getOutputStream());
                isr = new InputStreamReader(sock.getInputStream());
                // The area is cleared before the receiver thread starts, so old output is not
                // mixed with the new session.
                area.setText("");

                new ReceiverThread(this, isr).start();
                // Finally, update the user interface
                editStatus.setText("Connected");
                btnSend.setEnabled(true);
                btnDisco.setEnabled(true);
            } catch (IOException | IllegalArgumentException e) {
                // A non-numeric or out-of-range port lands here too. Disconnect re-enables the
                // Connect button that was disabled above.
                disconnect("" + e);
            }
        } else if (cmd.equals("Send")) {
            String toSend = editSend.getText();
            try {
                osw.write(toSend);
                // For example, "HELLO" with the box checked goes out as the seven characters
                // HELLO, CR, LF.
                if (checkAppend.getState())
                    osw.write("\r\n");
                // The writer buffers its output, so without this flush the text might not reach
                // the socket.
                osw.flush();
                // The field is cleared only after a successful write, so text that failed to send
                // stays for a retry.
                editSend.setText("");
            } catch (IOException e) {
                disconnect("" + e);
            }
        } else if (cmd.equals("Disconnect")) {
            disconnect("Ready");
        }
    }
}
