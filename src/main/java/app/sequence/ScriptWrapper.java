package app.sequence;

import org.mozilla.javascript.Script;

/**
 * Bundles a Rhino Script with its sumOfDigits and cacheable flags.
 */
public class ScriptWrapper {
    Script script;
    boolean sumOfDigits;
    boolean cacheable;

    ScriptWrapper(Script _script, boolean _sumOfDigits, boolean _cacheable) {
        script = _script;
        sumOfDigits = _sumOfDigits;
        cacheable = _cacheable;
    }
}
