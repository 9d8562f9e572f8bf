/*
 * Flattens nested maps into one sorted map whose keys are dot-joined paths, such as "a.b" for {a:
 * {b: v}}. walkThroughMap descends depth-first while pushing and popping segments on a shared
 * StringBuilder. addEntryToFlattenedMap writes each leaf under the current path.
 */
package renretia.util;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import renretia.model.Field;
import renretia.model.Value;

public class MapUtils {

	public static <E> Map<String, E> flattenAndSortMap(Map<String, E> map, Class keyClass) {

		Map<String, E> flattenedMap = new TreeMap<String, E>();
		walkThroughMap(flattenedMap, map, new StringBuilder(), keyClass);
		return flattenedMap;
	}

	private static <E> void walkThroughMap(Map<String, E> flattenedMap, Map<String, E> map,
	                                       StringBuilder keyChain, Class keyClass) {
		// Counts entries so that the last one in this map can pop the segment its parent pushed.
		int entryCount = 1;
		for (Map.Entry<String, E> entry : map.entrySet()) {
			String key = entry.getKey();
			E value = entry.getValue();

			// Values of keyClass are leaves. Lists of maps and non-empty maps are walked into, and
			// an empty list or empty map is stored as a leaf under its own key.
			if (!keyClass.isInstance(value)) {
				if (value instanceof List) {
					if (((List) value).size() > 0) {
						for (Map<String, E> fieldValue : (List<Map<String, E>>) (List) value) {
							// The "key." segment pushed here is popped by the child's last entry.
							// This is why the chain is back to the parent prefix after each child.
							// An empty map has no last entry and adds nothing, so it is skipped.
							if (fieldValue.isEmpty()) {
								continue;
							}
							walkThroughMap(flattenedMap, fieldValue, keyChain.append(key).append('.'), keyClass);
						}
					} else {
						addEntryToFlattenedMap(flattenedMap, entry, keyChain);
					}
				} else if (((Map) value).size() > 0) {
					walkThroughMap(flattenedMap, (Map<String, E>) value, keyChain.append(key).append('.'), keyClass);
				} else {
					addEntryToFlattenedMap(flattenedMap, entry, keyChain);
				}
			} else {
				addEntryToFlattenedMap(flattenedMap, entry, keyChain);
			}
			// With chain "a.b." the last entry removes "b.", leaving "a." for the parent's next
			// sibling.
			if (keyChain.length() > 0 && entryCount == map.size()) {
				String[] keys = keyChain.toString().split("\\.");
				String parentKey = keys[keys.length - 1];
				keyChain.delete(keyChain.length() - parentKey.length() - 1, keyChain.length());
			}

			entryCount++;
		}
	}

	private static <E> void addEntryToFlattenedMap(Map<String, E> map, Map.Entry<String, E> entry,
	                                               StringBuilder keyChain) {
		String key = entry.getKey();
		E value = entry.getValue();
		if (keyChain.length() > 0) {
			String targetKey = keyChain.append(key).toString();
			// A repeated path adds the value to an existing Field; if the stored value is not a
			// Field, the new value is dropped.
			if (map.containsKey(targetKey)) {
				E targetValue = map.get(targetKey);
				if (targetValue instanceof Field) {
					((Field) targetValue).addValue(new Value(value));
				}
			} else {
				map.put(targetKey, value);
			}
			// Removes only the key just appended, leaving the prefix in place for the next
			// sibling.
			keyChain.delete(keyChain.length() - key.length(), keyChain.length());
		} else {
			map.put(key, value);
		}
	}
}
