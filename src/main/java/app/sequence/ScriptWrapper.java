package app.sequence;

import org.mozilla.javascript.Script;

/**
 * Bundles a Rhino Script with its trusted and cacheable flags.
 */
public class ScriptWrapper {
    Script script;
    boolean trusted;
    boolean cacheable;

    ScriptWrapper(Script _script, boolean _trusted, boolean _cacheable) {
        script = _script;
        trusted = _trusted;
        cacheable = _cacheable;
    }
}
