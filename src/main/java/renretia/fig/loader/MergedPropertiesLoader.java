/*
 * Reads the base folder through PropertiesLoader, then the overlay folder into the same map, so
 * overlay keys replace base keys while keys found only in the base stay.
 */
package renretia.fig.loader;

import java.util.Map;

/**
 * Reads a folder and an overlay folder; where both hold a config of one name, the overlay's
 * values win key by key.
 */
public class MergedPropertiesLoader extends PropertiesLoader {

    private final String overlayLocation;

    public MergedPropertiesLoader(String location, String overlayLocation) {
        super(location);
        this.overlayLocation = overlayLocation;
    }

    @Override
    protected void read(Map<String, Map<String, String>> configs) {
        // The base must be read first, because the later read overwrites what is already in the
        // map.
        super.read(configs);
        read(overlayLocation, configs);
    }
}
