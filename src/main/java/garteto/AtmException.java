package garteto;

/** A failed micro-ATM server call; the message is the one shown to the user. */
public class AtmException extends Exception {
    public final String code;

    public AtmException(String message, String code) {
        super(message);
        this.code = code;
    }
}
