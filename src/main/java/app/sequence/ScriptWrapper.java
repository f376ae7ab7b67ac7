package app.sequence;

import org.mozilla.javascript.Script;

/**
 * Bundles a Rhino Script with its sumOfDigits flag and whether its text is fully bracketed.
 */
public class ScriptWrapper {
    Script script;
    boolean sumOfDigits;
    boolean bracketed;

    ScriptWrapper(Script _script, boolean _sumOfDigits, boolean _bracketed) {
        script = _script;
        sumOfDigits = _sumOfDigits;
        bracketed = _bracketed;
    }
}
