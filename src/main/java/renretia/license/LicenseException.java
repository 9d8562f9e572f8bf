/*
 * Unchecked license failure tagged with a Type of INVALID, BAD_FILE or NOT_FOUND. The message
 * stays null unless the three-argument constructor supplies it.
 */
package renretia.license;

public class LicenseException extends RuntimeException
{

    private Type type;

    public enum Type
    {
        INVALID,
        BAD_FILE,
        NOT_FOUND
    }

    public LicenseException( Type type )
    {
        this( type, null );
    }

    public LicenseException( Type type, Throwable cause )
    {
        this( type, cause, null );
    }

    public LicenseException( Type type, Throwable cause, String message )
    {
        super( message, cause );
        this.type = type;
    }

    public Type getType()
    {
        return this.type;
    }

}
