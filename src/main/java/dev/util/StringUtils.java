package dev.util;

public class StringUtils
{
	/**
	 * True for null or an empty string.
	 */
	public static boolean noValue(String aValue)
	{
		// A string of only spaces counts as a value.
		return aValue == null || aValue.length() == 0;
	}
}
