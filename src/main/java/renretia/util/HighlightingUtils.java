/*
 * Turns search highlight fragments into fields, either by joining them into one snippet value or
 * by setting the display text of each stored value that contains a fragment's untagged text.
 */
package renretia.util;

import java.util.List;

import renretia.model.Field;
import renretia.model.Value;

public class HighlightingUtils {

	public static Field createHighlightSnippetField(List<? extends String> inputs, String name) {
		StringBuilder buf = new StringBuilder();
		for (String input : inputs) {
			if (buf.length() > 0) {
				// The separator goes only between fragments, so [a, b] gives a...b and an empty
				// list gives one empty string.
				buf.append("...");
			}

			buf.append(input);

		}
		return new Field(name + "_hl", new String[] { buf.toString() });
	}

	public static Field createHighlightedField(List<String> highlights, List<String> fieldValues, String fieldName) {

		Field<String> field = new Field<String>(fieldName, fieldValues.toArray(new String[fieldValues.size()]));

		// show each field value containing a highlight's plain text with that highlighting applied
		for (String highlight : highlights) {

			// Dropping em tags lets <em>foo</em> match the stored text foo.
			String strippedHighlighting = highlight.replaceAll("<(/)?em( [^>]+)?>", "");

			for (Value<String> fieldValue : field.getValues()) {
				if (fieldValue.getActualAsString().contains(strippedHighlighting)) {
					// Built from the actual text, so a later matching highlight replaces an
					// earlier display.
					String highlightedFieldValue = fieldValue.getActualAsString().replace(strippedHighlighting, highlight);
					fieldValue.setDisplay(highlightedFieldValue);
				}
			}

		}
		
		return field;

	}
	
}
