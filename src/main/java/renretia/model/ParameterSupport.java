/*
 * Takes one name and string value per call; TestPlatform stores each pair in a map.
 */
package renretia.model;

/**
 * An instance that takes named parameters, such as the values of its configuration.
 */
public interface ParameterSupport {

    public void setParameterValue(String name, String value);
}
