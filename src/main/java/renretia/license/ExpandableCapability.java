/*
 * Maps shortcut capability names to the capability names they stand for. find looks a constant up
 * by name, ignoring case, and returns null when none matches. expandCapability turns a match into
 * one unlimited-scope Capability per target name.
 */
package renretia.license;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public enum ExpandableCapability
{
    // Shortcut capabilities that expand to a set of other capabilities with unlimited scope
    FUSION_AI( "fusion.ai", new String[] { "fusion", "solr", "security", "webservices", "workflow", "media" } );

    private final String capabilityName;
    private final String[] expandsTo;

    ExpandableCapability( String capabilityName, String[] expandsTo )
    {
        this.capabilityName = capabilityName;
        this.expandsTo = expandsTo;
    }

    public String getCapabilityName()
    {
        return capabilityName;
    }

    public String[] getExpandsTo()
    {
        return expandsTo;
    }

    @Override
    public String toString()
    {
        return getCapabilityName();
    }

    /**
     * Scans the constants in order. A null argument matches nothing, because equalsIgnoreCase
     * returns false for null.
     */
    public static ExpandableCapability find( String capabilityName )
    {
        for ( ExpandableCapability ec : ExpandableCapability.values() )
        {
            if ( ec.getCapabilityName().equalsIgnoreCase( capabilityName ) )
            {
                return ec;
            }
        }
        return null;
    }

    protected static boolean isExpandable( String capabilityName )
    {
        return find( capabilityName ) != null;
    }

    /**
     * Returns an empty set when the name is not expandable. For "fusion.ai" it yields six
     * Capability objects, each with scope ["*"].
     */
    protected static Collection<Capability> expandCapability( String capabilityName )
    {
        Set<Capability> newCapabilities = new HashSet<>();
        ExpandableCapability ec = find( capabilityName );
        if ( ec != null )
        {
            for ( String newCapabilityName : ec.getExpandsTo() )
            {
                newCapabilities.add( new Capability( newCapabilityName ) );
            }
        }
        return newCapabilities;
    }
}
