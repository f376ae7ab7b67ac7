package matcher;

/*
 * ValueLabel objects are used to attach label to values.
 */

public class ValueLabel {
    /**
     * A boxed value, so it may be null.
     */
    public Double value;
    public String label;

    public ValueLabel(Double value, String label) {
        this.value = value;
        this.label = label;
    }
}
