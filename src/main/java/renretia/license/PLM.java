package renretia.license;

import com.google.common.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.padlocksoftware.padlock.license.ImportException;
import net.padlocksoftware.padlock.license.License;
import net.padlocksoftware.padlock.license.LicenseIO;
import net.padlocksoftware.padlock.license.LicenseTest;
import net.padlocksoftware.padlock.license.TestResult;
import net.padlocksoftware.padlock.validator.Validator;
import net.padlocksoftware.padlock.validator.ValidatorException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LicenseManager is responsible for ensuring a valid, in-date 
 * RenreTia license is present and correct.
 */
public class PLM extends AbstractLicenseManager {

	private static final Logger logger = LoggerFactory.getLogger(PLM.class);

	/**
	 * Interval for which the license check will be cached between multiple application requests
	 */
	private static final int CHECK_CACHE_INTERVAL = 1000*60*60*24*1; 

	/**
	 * Time when the next check is scheduled
	 */
	private Date nextCheck;

	/**
	 * The leading slash makes getResourceAsStream resolve from the classpath root rather than from
	 * this class's package.
	 */
	public static final String DEFAULT_LICENSE_FILE_NAME = "/renretia.lic";
	public static final String PARAMETER_LICENSE_FILE_PATH = "renretia.license.path"; 
	
	private static final String FILE_PREFIX = "file://";
	
	private boolean valid;

	private Map<String, Capability> capabilities = new HashMap<String, Capability>();

	private static final String publicKey = "308201b73082012c06072a8648ce3804013082011f02818100fd7f5381"
		+ "1d75122952df4a9c2eece4e7f611b7523cef4400c31e3f80b651"
		+ "2669455d402251fb593d8d58fabfc5f5ba30f6cb9b556cd7813b"
		+ "801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7fe"
		+ "b7c61bf83b57e7c6a8a6150f04fb83f6d3c51ec3023554135a16"
		+ "9132f675f3ae2b61d72aeff22203199dd14801c70215009760508"
		+ "f15230bccb292b982a2eb840bf0581cf502818100f7e1a085d69"
		+ "b3ddecbbcab5c36b857b97994afbbfa3aea82f9574c0b3d07826"
		+ "75159578ebad4594fe67107108180b449167123e84c281613b7cf"
		+ "09328cc8a6e13c167a8b547c8d28e0a3ae1e2bb3a675916ea37f"
		+ "0bfa213562f1fb627a01243bcca4f1bea8519089a883dfe15ae59"
		+ "f06928b665e807b552564014c3bfecf492a03818400028180"
		+ "7a73c580ca20a92cc8061f54e38b44fb45b446fb684187631"
		+ "9ddad9318134ec58d40ae3263044538e9da5f6c4b013f66db233a"
		+ "291aaf151e12c4e8d12a5eca2a018f7291cb42d1422bd06ec5f89"
		+ "bcf2ca3ed95f9187a9c3bf97b82376ebc471ab3a099cad9291ddc"
		+ "9f00000db6fd0fb33f459bbe131ca05bc446951bc255f8f0";

	private License license;

	private String host = null;

	public PLM() {
		this(null);
	}

	/**
	 * Creates a license manager that loads the license file with the default name.
	 * @param eventBus
	 */
	public PLM(EventBus eventBus) {
		this(DEFAULT_LICENSE_FILE_NAME,eventBus);
	}

	/**
	 * Creates a license manager that loads the license file with the given name.
	 * @param licenseFileName
	 * @param eventBus
	 */
	public PLM(String licenseFileName, EventBus eventBus) {
		super(eventBus);
		try {
			// The host name is resolved before any license lookup. If it throws
			// UnknownHostException, the catch below ends construction with no license loaded. The
			// host is later checked by HostNameValidator.
			host = InetAddress.getLocalHost().getHostName();

			// Check if license path has been set in the Java System Properties (use -Dtwigkit.license.path=/path/to/license.lic)
			if (System.getProperty(PARAMETER_LICENSE_FILE_PATH) != null && !System.getProperty(PARAMETER_LICENSE_FILE_PATH).isEmpty()) {

				// If so, try and read the license from that location
				String sysPropPath = System.getProperty(PARAMETER_LICENSE_FILE_PATH);

				logger.info("Found license path System Property, attempting to load from {}", sysPropPath);

				File sysPropFile = new File(cleanFilePath(sysPropPath));

				if (sysPropFile.isDirectory()) {
					// License path is a directory - append supplied file name
					final File licenseFile = new File(sysPropFile, licenseFileName);
					if (licenseFile.isFile()) {
						license = LicenseIO.importLicense(licenseFile);
						logger.info("Loaded license {} from System Property directory path", licenseFileName);
					}
				} else if (sysPropFile.isFile()) {
					// License path is a file
					license = LicenseIO.importLicense(sysPropFile);
					logger.info("Loaded license file from System Property path");
				} else if (sysPropFile.exists()) {
					logger.info("Unable to load license from {} as path does not refer to a file or a directory", sysPropPath);
				} else {
					logger.info("Unable to load license from {} as path does not exist", sysPropPath);
				}
			} else {
				// No path specified in System Properties, proceed to look for license on local filesystem
				// or on the classpath
				if (licenseFileName.startsWith(FILE_PREFIX)) {
					logger.info("Attempting to load license from local filesystem path, {}", licenseFileName);
					File licenseFile = new File(cleanFilePath(licenseFileName));
					if (licenseFile.exists()) {
						license = LicenseIO.importLicense(licenseFile);
						logger.info("Loaded license from local filesystem path");
					}
				} else {
					// Attempt to load the license file as a resource
					try {
						logger.info("Searching classpath for license file with name {}", licenseFileName);
						final InputStream stream = this.getClass().getResourceAsStream(licenseFileName);
						if (stream != null) {
							license = LicenseIO.importLicense(this.getClass().getResourceAsStream(licenseFileName));
							logger.info("Loaded license from classpath");
						}
					} catch (IOException ioe) {
						// A read failure is only logged. license stays null, so the home-directory
						// lookup below still runs.
						logger.error("Unable to read license file from resource {}, trying user's home directory as a fallback",licenseFileName,ioe);					
					}
				}
			}
			
			// If we still haven't found a valid license, look in the user's home directory as a last-ditch attempt
			// to find a suitable license file
			if (license == null) {
				// Always uses the default name, whatever name was passed in. With user.home
				// "/home/u" this resolves to "/home/u/renretia.lic".
				final File licenseFile = new File(System.getProperty("user.home"), DEFAULT_LICENSE_FILE_NAME);
				// Reassigned so the logs below report the path actually tried.
				licenseFileName = licenseFile.getAbsolutePath();
				logger.info("Looking for license file {} in user's home directory",licenseFileName);
				// getLicense logs and returns null on failure, so errors here never reach the
				// catches below.
				license = getLicense(licenseFile);
			}
			
			if (license != null) {
				logger.info("Using license file {}",licenseFileName);
				// Capabilities and nextCheck are only set once a license is loaded. Otherwise
				// capabilities stays empty and nextCheck stays null; isValid throws NOT_FOUND
				// before reading nextCheck.
				capabilities = loadCapabilities(this.license);
				nextCheck = new Date();
			} else {
				logger.error("No valid license file was found - application will not startup correctly!");
			}
			

		} catch (UnknownHostException uhe) {
			logger.error("Failed to get hostname",uhe);
		} catch (LicenseException le) {
			logger.error("License {} not valid", licenseFileName,  le);
		} catch (IOException ioe) {
			logger.error("License {} not valid", licenseFileName,  ioe);
		}
	}
	
	private License getLicense(File file) {
		License license = null;
		try {
			license = LicenseIO.importLicense(file);
		} catch (UnknownHostException uhe) {
			logger.error("Failed to get hostname",uhe);
		} catch (LicenseException le) {
			logger.error("License at {} is not valid", file.getAbsolutePath(), le);
		} catch (IOException ioe) {
			logger.error("License at {} is not valid", file.getAbsolutePath(), ioe);
		}
		return license;
	}

	/**
	 * Validates the existing license to check that it is in date
	 * @return boolean value indicating if the license is in date.
	 * @throws LicenseException 
	 */
	@Override
	public boolean isValid() throws LicenseException {
		if (license == null) {
			logger.error("Unable to check license validity - license could not be found");
			throw new LicenseException(LicenseException.Type.NOT_FOUND);
		} else {
			// The constructor sets nextCheck to the load time, so the first call here runs a full
			// check. nextCheck is moved forward before checking. If checkValidity throws, valid
			// keeps its old value (false at first), and calls until nextCheck throw INVALID.
			if (new Date().after(nextCheck)) {
				nextCheck.setTime(System.currentTimeMillis() + CHECK_CACHE_INTERVAL);
				valid = checkValidity(license, host);
				return valid;
			} else {
				if (!valid) {
					logger.error("License did not pass validity check");
					throw new LicenseException(LicenseException.Type.INVALID);
				} else {
					return true;
				}
			}
		}
	}

	/**
	 * Checks if the license if valid for the given capability
	 * @param capability
	 * @return boolean value indicating if the license is valid
	 * @throws LicenseException 
	 */
	@Override
	public boolean isValid(String capability) throws LicenseException {
		// isValid() either returns a result or throws. A missing capability also throws rather
		// than returning false.
		if (isValid() && hasCapability(capability)) {
			return true;
		} else {
			final String message = "You are not licensed for " + capability;
			logger.error(message);
			throw new LicenseException(LicenseException.Type.INVALID,null,message);
		}
	}

	private boolean hasCapability(String capability) {
		return capabilities.containsKey(capability);
	}

	/**
	 * Validates the supplied license against the current date
	 * @param license The {@link License} to validate
	 * @param host The host name the license is being checked against
	 * @return {@code true} if the supplied {@link License} validates
	 * @throws LicenseException 
	 */
	static public boolean checkValidity(License license, String host) throws LicenseException {

		try {

			Validator v = new Validator(license, publicKey);
			v.addPlugin(new HostNameValidator(host));
			v.addPlugin(new FloatingExpiredPlugin());

			return v.validate().isValid();

		} catch (ImportException ex) {

			logger.error("Unable to read license - some properties may be missing or invalid");
			throw new LicenseException(LicenseException.Type.BAD_FILE, ex);

		} catch (ValidatorException e) {

			for (TestResult testResult : e.getLicenseState().getFailedTests()) {
				// For licenses with a floating expiration period, an EXPIRED failure is left out
				// of the log. The INVALID exception below is still thrown.
				if (testResult.getTest().equals(LicenseTest.EXPIRED) && license.getFloatingExpirationPeriod() != null) {
					// Don't put this in as it's not a problem!
					continue;
				}
				logger.error(testResult.getTest().getFailedMessage());
			}

			logger.error("License not valid for host {}", host);
			throw new LicenseException(LicenseException.Type.INVALID,e);
		}
	}

	/**
	 * Returns the date this license is set to expire on (either floating or absolute date).
	 */
	@Override
	public Date getExpirationDate() {
		// A floating expiry is computed from the current time, so repeated calls can return
		// different dates.
		return license.getFloatingExpirationPeriod() != null ? getFloatingExpirationDate(license) : license.getExpirationDate();
	}

	static Date getFloatingExpirationDate(final License license) {
		return FloatingExpiredPlugin.getFloatingExpirationDate(license, new Date());
	}

	@Override
	public String getLicensedEmailAddress() {
		return license.getProperty("email");
	}

	@Override
	public String getLicensedHostName() {
		return license.getProperty("host");
	}

	/**
	 * Returns the capability held in the current license keyed 
	 * on the capability name. If no such capability exists 
	 * null is returned. 
	 * 
	 * @param capability the name-key of the capability.
	 * @return	the capability if it exists, null otherwise.
	 */
	@Override
	public Capability getLicensedCapability(String capability) {
		return capabilities.get(capability);
	}

	@Override
	public Collection<Capability> getLicensedModules() {
		return capabilities.values();
	}

	/**
	 * Stops the license monitor
	 */
	@Override
	public void destroy() {
		shutdownLicenseMonitor();
	}
	
	private String cleanFilePath(final String path) {
		return path.startsWith(FILE_PREFIX) ? path.substring(FILE_PREFIX.length()) : path;
	}
	
	/**
	 * Loads up the capability properties from the supplied
	 * {@link net.padlocksoftware.padlock.license.License}, expanding any expandable
	 * capabilities, and returns them keyed on their names.
	 * @param license The {@link net.padlocksoftware.padlock.license.License} to read properties from
	 * @return A {@link Map} of {@link Capability}s keyed on capability name
	 */
	static protected Map<String, Capability> loadCapabilities(final License license) {

		final Map<String, Capability> modules = new HashMap<String, Capability>();
		final Set<String> capabilitiesToExpand = new HashSet<String>();

		// A license without properties yields no capabilities.
		if (license.getProperties() == null)
			return modules;

		for (Object prop : license.getProperties().keySet()) {
			// Only keys whose class is exactly String are read as capability names.
			if (prop.getClass().equals(String.class)) {
				final String capabilityName = (String) prop;
				//Those are not modules but properties of specific license
				if (!capabilityName.equals("email") && !capabilityName.equals("host")) {
					if (!modules.containsKey(capabilityName)) {
						// Expandable names are held back until every plain property has been
						// added, so merging below sees all plain entries whatever the key order.
						if (ExpandableCapability.isExpandable(capabilityName)) {
							capabilitiesToExpand.add(capabilityName);
						} else {
							modules.put(capabilityName, new Capability(prop.toString(), license.getProperty(prop.toString())));				
						}
					}
				}
			}
		}
		
		if (!capabilitiesToExpand.isEmpty()) {
			final Set<Capability> capabilitiesToAdd = new HashSet<Capability>();
			for (String capabilityName : capabilitiesToExpand) {
				capabilitiesToAdd.addAll(ExpandableCapability.expandCapability(capabilityName));
			}
			for (Capability c : capabilitiesToAdd) {
				if (modules.containsKey(c.getName())) {
					// When merge returns null, the capability already in the map is kept.
					Capability merged = Capability.merge(c, modules.get(c.getName()));
					if (merged != null) {
						modules.put(merged.getName(),merged);
					}
				} else {
					modules.put(c.getName(), c);
				}					
			}
		}

		return modules;
	}

}
