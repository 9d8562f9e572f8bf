package renretia.conf.utils;

import renretia.fig.Config;

/**
 * Helpers for reading typed values from a configuration, falling back to a default.
 */
public class ConfUtils {

	/**
	 * Returns the key's value as an integer, or the default if the key is absent.
	 */
	public static int getInt(Config config, String name, int defaultValue) {
		// A null config or missing key gives the default; a present value is read once for the
		// check and again for the result.
		return has(config, name) ? config.value(name).as_int() : defaultValue;
	}
	
	/**
	 * Returns the key's value if it is a positive integer (greater than 0), otherwise the default.
	 * 
	 * @param config the configuration to get a positive (greater than 0) integer on.
	 * @param name
	 * @return the value at this key.
	 */
	public static int getPositiveInt(Config config, String name, int defaultValue) {
		// Zero and negative values fall back to the default, e.g. a value of -1 with default 10
		// returns 10.
		return hasPositiveInt(config, name) ? config.value(name).as_int() : defaultValue;
	}
	
	/**
	 * Returns the key's value as a long, or the default if the key is absent.
	 */
	public static long getLong(Config config, String name, long defaultValue) {
		return has(config, name) ? config.value(name).as_long() : defaultValue;
	}
	
	/**
	 * Returns the key's value if it is a positive long (greater than 0), otherwise the default.
	 *
	 * @param config the configuration to get a positive (greater than 0) long on.
	 * @param name
	 * @return the value at this key.
	 */
	public static long getPositiveLong(Config config, String name, long defaultValue) {
		// Zero and negative values fall back to the default, e.g. a value of 0 with default 500
		// returns 500.
		return hasPositiveLong(config, name) ? config.value(name).as_long() : defaultValue;
	}
	
	/**
	 * Returns the key's value as a boolean, or the default if the key is absent.
	 */
	public static boolean getBoolean(Config config, String name, boolean defaultValue) {
		return has(config, name) ? config.value(name).as_boolean() : defaultValue;
	}
	
	
	/**
	 * Returns the key's value as a string, or the default if the key is absent.
	 */
	public static String getString(Config config, String name, String defaultValue) {
		return has(config, name) ? config.value(name).as_string() : defaultValue;
	}
	
	/**
	 * Returns the key's value if it is a non-empty string, otherwise the default.
	 * 
	 * @param config the configuration to get a non-empty string value on.
	 * @param name
	 * @return the value at this key.
	 */
	public static String getNonEmptyString(Config config, String name, String defaultValue) {
		// Only an empty value falls back; a value of spaces is returned as it is.
		return hasNonEmptyString(config, name) ? config.value(name).as_string() : defaultValue;
	}
	
	/**
	 * Checks if this key's value is a positive integer.
	 * 
	 * @param config the configuration to get a positive integer value on.
	 * @param name
	 * @return true if this key returns a positive integer and false otherwise.
	 */
	public static boolean hasPositiveInt(Config config, String name) {
		return has(config, name) && config.value(name).as_int() > 0;
	}
	
	/**
	 * Checks if this key's value is a positive long.
	 * 
	 * @param config the configuration to get a positive long value on.
	 * @param name
	 * @return true if this key returns a positive long and false otherwise.
	 */
	public static boolean hasPositiveLong(Config config, String name) {
		return has(config, name) && config.value(name).as_long() > 0;
	}
	
	/**
	 * Checks if this key's value has a non-empty string.
	 * 
	 * @param config the configuration to get a non-empty string on,
	 * @param name
	 * @return true if this key returns a non-empty string and false otherwise.
	 */
	public static boolean hasNonEmptyString(Config config, String name) {
		// Only isEmpty is checked, so a whitespace-only value counts as non-empty.
		return has(config, name) && !config.value(name).as_string().isEmpty();
	}
	
	/**
	 * Checks if the configuration is present and has this key.
	 * 
	 * @param config the configuration to check.
	 * @param name
	 * @return true if the configuration is not null and has this key, false otherwise.
	 */
	public static boolean has(Config config, String name) {
		// A null config counts as having no keys, so every getter returns its default for it.
		return config != null && config.has(name);
	}
}
