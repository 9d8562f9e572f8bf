package renretia.util;

import java.util.Date;
import java.util.Locale;

import renretia.util.html.AbstractFormatter;

/**
 * Default implementation of {@link renretia.util.html.Formatter}
 */
public class FormatterImpl extends AbstractFormatter {

	private final Locale locale;
	private final DateUtils dateUtils;

	public FormatterImpl(Locale locale, DateUtils dateUtils) {
		this.locale = locale;
		this.dateUtils = dateUtils;
	}

	@Override
	public String formatDate(Date date, String format) {
		return this.dateUtils.getLocalisedDateAsString(date, format, locale);
	}

	@Override
	public String formatNumber(Number number, String format) {
		return NumberUtils.format(number, format, locale);
	}

	public String toRoundedString(long number) {
		return NumberUtils.toRoundedString(number);
	}

	public String limitLength(String s, int length) {
		return StringUtils.limitLength(s, length);
	}

	@Override
	public String formatAsCssName(String name) {

		// Null and empty names are returned as they are.
		if (name != null && name.length() > 0) {

			// A CSS class ID cannot start with a number,
			// so prefix if this is the case
			if (Character.isDigit(name.charAt(0))) {
				// The prefix is added before lowercasing. Example: "2col Layout" becomes
				// "_2col-layout", and "Foo & Bar" becomes "foo--bar".
				name = "_" + name;
			}

			// Perform a rough conversion.
			// First lower case, then any white spaces change
			// to dashes and finally remove any characters that
			// are not alphanumeric, a space or dash.
			return name.toLowerCase()
					.replaceAll(" ", "-")
					.replaceAll("[^\\w -]", "");
		}

		return name;
	}
}
