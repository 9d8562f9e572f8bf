/*
 * Tests AttributeUtils spec strings, which pick values from a map by key. "*" takes the remaining
 * keys in map order, a key name places that key, "-key" excludes a key, and "key=Label" entries
 * are accepted. map() gives each key its upper-cased name as value, so the expected lists show
 * which keys were chosen and in what order.
 */
package renretia.util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class AttributeUtilsTest {

    private static Map<String, String> map(String... keys) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String key : keys) {
            map.put(key, key.toUpperCase());
        }
        return map;
    }

    @Test
    public void theSpecSelectsOrdersAndExcludesKeys() {
        AttributeUtils<String> utils = new AttributeUtils<>();

        assertEquals(Arrays.asList("A", "B", "C"), utils.namedListFromCollection("*", map("a", "b", "c")));
        // "a,*" lists a once: the star adds only the keys not named elsewhere.
        assertEquals(Arrays.asList("A", "B"), utils.namedListFromCollection("a,*", map("a", "b")));
        // Worked example: "*,a,-b" over a, b, c, d gives C, D, A. The star skips a, which is named
        // later, and b, which is excluded; a then comes last, where it is named.
        assertEquals(Arrays.asList("C", "D", "A"), utils.namedListFromCollection("*,a,-b", map("a", "b", "c", "d")));
        // Labels after "=" leave the values unchanged, the order follows the spec, and the unknown
        // key x is skipped.
        assertEquals(Arrays.asList("B", "A"), utils.namedListFromCollection("b=Bee,a=Ay,x", map("a", "b")));
        // A key named twice yields its value twice.
        assertEquals(Arrays.asList("A", "A"), utils.namedListFromCollection("a,a", map("a", "b")));
    }

    @Test
    public void anArrayBackedMapIsRegroupedByKey() {
        Map<String, String[]> master = new LinkedHashMap<>();
        master.put("a", new String[] {"1", "2"});
        master.put("b", new String[] {"3"});

        Map<String, String[]> selected = new AttributeUtils<String>().namedFromArrayBackedMap("b,*", master);

        // Keys follow the spec, b then the rest. Each array is regrouped by key, and a's values
        // come back reversed as 2 then 1.
        assertEquals(Arrays.asList("b", "a"), Arrays.asList(selected.keySet().toArray()));
        assertArrayEquals(new String[] {"3"}, selected.get("b"));
        assertArrayEquals(new String[] {"2", "1"}, selected.get("a"));
    }
}
