/*
 * Selects and orders key/value pairs by a comma-separated key specification. Each public method
 * first flattens its input (single values, collections, string arrays or plain strings) into
 * KeyValuePair entries. It hands them to namedListFromCollection, which applies the specification,
 * and then rebuilds the output shape from the surviving pairs. Named keys contribute their pairs
 * in specification order, "*" adds the rest, and "-" keys only exclude.
 */
package renretia.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AttributeUtils<T> {

	/**
	 * Wraps each value in a one-element list and keeps the map's iteration order, so a
	 * single-valued map can go through namedFromMap.
	 */
	public Map<String, Collection<T>> convertToSingleValueListMap(Map<String, T> master) {
		Map<String, Collection<T>> c = new LinkedHashMap<String, Collection<T>>(master.size());

		for (Map.Entry<String, T> entry : master.entrySet()) {
			List<T> singleValueList = new ArrayList<T>(1);
			singleValueList.add(entry.getValue());
			c.put(entry.getKey(), singleValueList);
		}

		return c;
	}

	public List<T> namedListFromCollection(String keysAsString, Map<String, T> master) {
		return namedFromMap(keysAsString, convertToSingleValueListMap(master));
	}
    /**
     * Values regrouped under one key come out in reverse order of the filtered pairs, because each
     * later value is inserted at the front: pairs x=1, x=2 give x -> [2, 1].
     */
    public Map<String, String[]> namedFromArrayBackedMap(String keysAsString, Map<String, String[]> master) {

        Collection<KeyValuePair<String, String>> c = new ArrayList<KeyValuePair<String, String>>(master.size());
        for (Map.Entry<String, String[]> entry : master.entrySet()) {
            for (String value : entry.getValue()) {
                c.add(new KeyValuePair<String, String>(entry.getKey(), value));
            }
        }

        c = new AttributeUtils<String>().namedListFromCollection(keysAsString, c);

        Map<String, String[]> m = new LinkedHashMap<String, String[]>(c.size());
        Iterator<KeyValuePair<String,String>> it = c.iterator();
        while(it.hasNext()){
            KeyValuePair<String,String> next = it.next();
            if (m.get(next.getKey()) != null) {
                List<String> values = new ArrayList<String>(Arrays.asList(m.get(next.getKey())));
                values.add(0, next.getValue());
                m.put(next.getKey(), values.toArray(new String[0]));
            } else {
                m.put(next.getKey(), new String[]{next.getValue()});
            }
        }
        return m;
    }

	public List<T> namedFromMap(String keysAsString, Map<String, Collection<T>> master) {

		// One pair per value, so a key with three values yields three pairs and a key with an
		// empty collection disappears.
		Collection<KeyValuePair<String, T>> c = new ArrayList<KeyValuePair<String, T>>(master.size());
		for (Map.Entry<String, Collection<T>> entry : master.entrySet()) {
			for (T value : entry.getValue()) {
				c.add(new KeyValuePair<String, T>(entry.getKey(), value));
			}
		}

		c = namedListFromCollection(keysAsString, c);

		List<T> l = new ArrayList<T>(c.size());
		Iterator<KeyValuePair<String, T>> it = c.iterator();
		while (it.hasNext()) {
			l.add(it.next().getValue());
		}

		return l;
	}

	public List<String> namedListFromStringCollection(String keysAsString, Collection<String> master) {
		// Each string is both key and value, so the result lists the surviving strings in
		// specification order.
		Collection<KeyValuePair<String, T>> c = new ArrayList<KeyValuePair<String, T>>(master.size());
		for (String s : master) {
			c.add(new KeyValuePair(s, s));
		}

		c = namedListFromCollection(keysAsString, c);

		List<String> l = new ArrayList<String>(c.size());
		Iterator<KeyValuePair<String, T>> it = c.iterator();
		while (it.hasNext()) {
			l.add(it.next().getKey());
		}

		return l;
	}

	/**
	 * An empty specification splits into one empty key, which matches only pairs whose key is
	 * empty.
	 */
	public List<KeyValuePair<String, T>> namedListFromCollection(String keysAsString, Collection<KeyValuePair<String, T>> master) {
		List<KeyValuePair<String, T>> masterList = new ArrayList<KeyValuePair<String, T>>(master);
		List<KeyValuePair<String, T>> candidates = new ArrayList<KeyValuePair<String, T>>();

		// Anything after "=" in an entry is ignored, so "title=Heading" selects by "title".
		String[] keys = keysAsString.split(",");

        for (int i = 0; i < keys.length; i++) {
			keys[i] = keys[i].split("=")[0];
		}

		List<String> keysList = Arrays.asList(keys);

		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];

			// A wildcard adds every pair not yet chosen whose key is neither named later nor
			// excluded with "-" anywhere: "*,b,-c" over a=1, b=2, c=3 gives a=1 from the wildcard,
			// then b=2.
			if (key.equals("*")) {
				int remainingKeys = keys.length - i;
				String[] futureKeysArray = new String[remainingKeys];
				System.arraycopy(keys, i, futureKeysArray, 0, remainingKeys);
				List<String> futureKeys = Arrays.asList(futureKeysArray);
				for (KeyValuePair<String, T> value : masterList) {
					if (!candidates.contains(value)
							&& !futureKeys.contains(value.getKey())
							&& !futureKeys.contains("-" + value.getKey())
							&& !keysList.contains("-" + value.getKey())) {
						candidates.add(value);
					}
				}
			} else if (!key.startsWith("-")) {
				// A plain key adds all of its values in their input order as fresh pairs; a key
				// absent from the input adds nothing.
				if (containsKey(masterList, key)) {
					for (T value : getValues(masterList, key)) {
						candidates.add(new KeyValuePair<String, T>(key, value));
					}
				}
			}
		}

		return candidates;
	}

	private List<T> getValues(List<KeyValuePair<String, T>> list, String key) {
		List<T> values = new ArrayList<T>();

		for (KeyValuePair<String,T> entry : list) {
			if (entry.getKey().equals(key)) {
				values.add(entry.getValue());
			}
		}

		return values;
	}

	private boolean containsKey(List<KeyValuePair<String, T>> list, String key) {
		for (KeyValuePair k : list) {
			if (k.getKey().equals(key)) {
				return true;
			}
		}
		return false;
	}
}
