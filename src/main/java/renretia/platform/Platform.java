/*
 * Exposes an id, which has no setter, and a name that can be set after creation.
 */
package renretia.platform;

/**
 * A configured platform; its implementations come from the applications that use this library.
 */
public interface Platform {

    public String getId();

    public String getName();

    public void setName(String name);
}
