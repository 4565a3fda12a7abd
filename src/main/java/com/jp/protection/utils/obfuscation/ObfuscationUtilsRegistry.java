package com.jp.protection.utils.obfuscation;

import java.io.File;
import java.io.IOException;

public class ObfuscationUtilsRegistry {

	/** ID of ProGuard, whose change log is its mapping file */
	public static final String PROGUARD = "proguard";

	/**
	 * @param aProviderID the obfuscator
	 * @param aChangeLog the obfuscator's log of the names it changed
	 * @throws IllegalArgumentException for an unknown obfuscator
	 * @throws IllegalStateException when the change log can't be read
	 */
	public static ObfuscationUtils getInstance(String aProviderID, File aChangeLog) {
		// A null ID is also rejected. Each call reads the change log anew, and an IOException
		// becomes an unchecked IllegalStateException.
		if (!PROGUARD.equals(aProviderID))
			throw new IllegalArgumentException("Unknown obfuscation provider: " + aProviderID);
		try {
			return new ProGuardObfuscationUtils(aChangeLog);
		} catch (IOException ex) {
			throw new IllegalStateException("Unable to read change log: " + aChangeLog, ex);
		}
	}
}
