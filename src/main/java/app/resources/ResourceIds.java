package app.resources;

/**
 * Each constant holds the R.id view named on its right, whatever its own name says.
 */
public abstract class ResourceIds {
    public static final int titleId = R.id.messageEditText;
    public static final int messageId = R.id.answerEditText;
    public static final int buttonId = R.id.sendButton;
}
