/*
 * Keeps the raw string and parses it again on every call; the numeric and boolean readers trim
 * first, so " 42 " reads as 42.
 */
package renretia.fig;

/**
 * One labelled value of a Config, read as the type the caller asks for.
 */
public class Value {

    private final String label;
    private final String value;

    public Value(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String label() {
        return label;
    }

    public String as_string() {
        return value;
    }

    public int as_int() {
        return Integer.parseInt(value.trim());
    }

    public long as_long() {
        return Long.parseLong(value.trim());
    }

    /**
     * Only "true" in any letter case reads as true; "yes" or "1" read as false.
     */
    public boolean as_boolean() {
        return Boolean.parseBoolean(value.trim());
    }
}
