/*
 * Checked exception that keeps its message both in Exception and in its own message field.
 */
package app.sequence;

/**
 * Sequence exceptions.
 */
public class SequenceException extends Exception {

    String message = "";

    public SequenceException(String message) {
        super(message);
        this.message = message;
    }
}
