/*
 * Contract for getting and registering instances by dotted name.
 */
package renretia.conf;

public interface ConfigurationProvider<T> {

    public static final String SEPARATOR = "\\.";

    T get(String name);

    void set(String name, T instance);

}
