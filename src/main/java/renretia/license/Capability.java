/*
 * A named license capability with a scope list, where a "*" entry means unlimited. Every
 * constructor rejects a null or empty name. merge combines two entries of the same name: an
 * unlimited side wins, and otherwise their scopes are concatenated.
 */
package renretia.license;

import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;

public class Capability
{
    public static final String SCOPE_UNLIMITED = "*";

    protected String name;
    protected String[] scope = {};

    /**
     * SCOPE_UNLIMITED is a String, so this delegates to the CSV constructor and gives the scope
     * ["*"].
     */
    public Capability( String name )
    {
        this( name, SCOPE_UNLIMITED );
    }

    public Capability( String name, String[] scope )
    {
        if ( name == null )
        {
            throw new NullPointerException( "Capability name cannot be null" );
        }
        if ( name.isEmpty() )
        {
            throw new IllegalArgumentException( "Capability name cannot be empty" );
        }
        this.name = name;
        if ( scope != null )
        {
            this.scope = scope;
        }
    }

    public Capability( String name, String scopeCsv )
    {
        if ( name == null )
        {
            throw new NullPointerException( "Capability name cannot be null" );
        }
        if ( name.isEmpty() )
        {
            throw new IllegalArgumentException( "Capability name cannot be empty" );
        }
        this.name = name;
        if ( scopeCsv != null )
        {
            // Example: " Dev, QA " becomes ["dev", "qa"]. The array constructor stores entries
            // without trimming or lowercasing, which containsScope tolerates by comparing ignoring
            // case.
            scope = Arrays.stream( scopeCsv.split( "," ) ).map( String::trim ).map( String::toLowerCase ).toArray( String[]::new );
        }
    }

    /**
     * An empty scope counts as limited; only a "*" entry makes this false.
     */
    public boolean hasLimitations()
    {
        return scope != null && !containsScope( SCOPE_UNLIMITED );
    }

    public String[] getScope()
    {
        return scope;
    }

    public boolean containsScope( String scopeToCheck )
    {
        return Arrays.stream( scope ).anyMatch( x -> x.equalsIgnoreCase( scopeToCheck ) );
    }

    public String getName()
    {
        return name;
    }

    /**
     * Names must match ignoring case, or IllegalArgumentException is thrown. Scopes ["a"] and
     * ["a","b"] give ["a","a","b"], so duplicates are kept.
     */
    protected static Capability merge( Capability first, Capability second )
    {
        if ( !first.getName().equalsIgnoreCase( second.getName() ) )
        {
            throw new IllegalArgumentException();
        }
        if ( !first.hasLimitations() )
        {
            return first;
        }
        if ( !second.hasLimitations() )
        {
            return second;
        }
        return new Capability( first.getName(), (String[]) ArrayUtils.addAll( first.getScope(), second.getScope() ) );
    }
}
