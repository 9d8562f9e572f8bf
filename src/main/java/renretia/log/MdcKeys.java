/*
 * Holds the SLF4J MDC key names, and adds or removes MDC entries by plain string key.
 */
package renretia.log;

import org.slf4j.MDC;

public enum MdcKeys {

	CONTEXT_PATH("contextPath"),
	REQUEST_ID("requestId")
	;
	
	private String mdcKey;
	
	MdcKeys(final String mdcKey) {
		this.mdcKey = mdcKey;
	}

	public String getMdcKey() {
		return mdcKey;
	}
	
	@Override
	public String toString() {
		return getMdcKey();
	}
	
	public static void addToMdc(final String key, final String value) {
		// A null key or value makes this a no-op, so any earlier entry under that key stays in
		// place.
		if (key != null && value != null) {
			MDC.put(key,value);
		}
	}
	
	public static void removeFromMdc(final String key) {
		if (key != null) {
			MDC.remove(key);
		}
	}
	
}
