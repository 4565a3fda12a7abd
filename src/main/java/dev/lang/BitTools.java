/*
 * Tests and sets flag bits of an int; checkBit is true if any masked bit is set.
 */
package dev.lang;

/**
 * Bit mask helpers.
 */
public class BitTools
{
	public static boolean checkBit(int aValue, int aMask)
	{
		return (aValue & aMask) != 0;
	}

	public static int setBit(int aValue, int aMask)
	{
		return aValue | aMask;
	}
}
