/**
 * What the receiver thread hands its text to. A null string means that the remote end closed.
 */
public interface ReceiverWindow {
    void textReceived(String s);
}
