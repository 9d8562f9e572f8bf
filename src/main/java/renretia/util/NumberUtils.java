package renretia.util;

/**
 * Bound by InitializerModule; nothing in this code calls a member of it yet.
 */
public class NumberUtils {
}
