package app.resources;

/**
 * Each constant holds the R.id of the view it is named after.
 */
public abstract class ResourceIds {
    public static final int messageEditTextId = R.id.messageEditText;
    public static final int answerEditTextId = R.id.answerEditText;
    public static final int sendButtonId = R.id.sendButton;
}
