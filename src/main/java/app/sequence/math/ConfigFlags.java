/*
 * Two public mutable fields. label starts as "", so it can be read without a null check.
 */
package app.sequence.math;

/**
 * How the input was read: enabled when it was letters, label then holds their 1-based positions,
 * comma-separated.
 */
public class ConfigFlags {
    public boolean enabled;
    public String label = "";
}
