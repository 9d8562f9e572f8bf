/*
 * A Platform that keeps every parameter it gets in a public map and lets its name be set, so tests
 * can read back what configuration passed in; its id is always primary.
 */
package renretia;

import java.util.HashMap;
import java.util.Map;

import renretia.model.ParameterSupport;
import renretia.platform.Platform;

public class TestPlatform implements Platform, ParameterSupport {

    /**
     * A repeated name keeps only its last value.
     */
    public final Map<String, String> parameters = new HashMap<>();
    private String name;

    @Override
    public String getId() {
        return "primary";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setParameterValue(String name, String value) {
        parameters.put(name, value);
    }
}
