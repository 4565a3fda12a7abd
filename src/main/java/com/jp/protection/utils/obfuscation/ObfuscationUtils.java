package com.jp.protection.utils.obfuscation;

/**
 * The names that an obfuscator gave to the classes and resources of a build.
 */
public interface ObfuscationUtils {

	/**
	 * @param anEntryName the class's JAR entry name, such as "a/b/C.class"
	 * @return the obfuscated class name, dotted, or null when it is unknown
	 */
	public String getClassName(String anEntryName);

	/**
	 * @return the obfuscated resource name, or null when it is unknown
	 */
	public String getResourceName(String anEntryName);
}
