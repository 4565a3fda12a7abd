package com.jp.protection.priv.pro;

import java.util.Random;
import java.util.zip.CRC32;

/**
 * Base of the serial numbers: turns the 25 digits of a serial number into the form
 * xxxxx-xxxxx-xxxxx-xxxxx-xxxxx written in characters of the key, and back.
 * The key is read in blocks of ten characters; digit d is written as character d of a block.
 */
public abstract class SerialNumberBase {

	/**
	 * Value of a field that is not set.
	 */
	public static final int N_A = 0;

	/**
	 * One block holds the ten digits; a key of 25 characters gives 2 blocks, and encode never
	 * writes its last 5 characters.
	 */
	protected static final int BLOCK_SIZE = 10;
	protected static final int GROUP_SIZE = 5;

	/**
	 * Shared by all serial numbers.
	 */
	protected static Random RANDOM = new Random();

	protected char[] fKeyChars;
	protected int fKeyCharsStartOffset = 0;

	public SerialNumberBase() {
	}

	public SerialNumberBase(char[] aKeyChars) {
		fKeyChars = aKeyChars;
	}

	public abstract String encode() throws SerialNumberException;

	public abstract void decode(String aSerialNumber) throws SerialNumberException;

	protected void keyCharsNotSpecifiedError() throws SerialNumberException {
		throw new SerialNumberException("Serial number key is not specified");
	}

	protected void invalidSerialNumberError(String aSerialNumber) throws SerialNumberException {
		throw new SerialNumberException("Invalid serial number: " + aSerialNumber);
	}

	protected long generateCRC(String aValue) {
		CRC32 crc = new CRC32();
		crc.update(aValue.getBytes());
		return crc.getValue();
	}

	/**
	 * Writes each digit as a character of the key: the block is taken from the start offset and
	 * the digit's position, or at random when isRandomBlock is true.
	 */
	protected String encode(char[] aKeyChars, int aStartOffset, String aDigits, boolean isRandomBlock) {
		// A key shorter than ten characters gives no block; the modulo then throws
		// ArithmeticException, nextInt IllegalArgumentException.
		int blocks = aKeyChars.length / BLOCK_SIZE;
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < aDigits.length(); i++) {
			// A dash before every fifth digit: 25 digits give 29 characters.
			if (i > 0 && i % GROUP_SIZE == 0)
				result.append('-');
			// Example: start offset 3 and 4 blocks put digit 0 in block 3 and digit 1 in block 0.
			int block = isRandomBlock ? RANDOM.nextInt(blocks) : (aStartOffset + i) % blocks;
			result.append(aKeyChars[block * BLOCK_SIZE + Character.digit(aDigits.charAt(i), 10)]);
		}
		return result.toString();
	}

	/**
	 * Gives the digits back: each character's index in the key modulo 10.
	 */
	protected String decode(char[] aKeyChars, String aSerialNumber) throws SerialNumberException {
		String key = new String(aKeyChars);
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < aSerialNumber.length(); i++) {
			char c = aSerialNumber.charAt(i);
			// Every sixth character, indices 5, 11, 17 and 23, must be '-'.
			if ((i + 1) % (GROUP_SIZE + 1) == 0) {
				if (c != '-')
					invalidSerialNumberError(aSerialNumber);
			} else {
				// A character that occurs twice in the key decodes by its first place.
				int index = key.indexOf(c);
				if (index < 0)
					invalidSerialNumberError(aSerialNumber);
				// Example: key index 27 gives digit 7.
				result.append((char) ('0' + index % BLOCK_SIZE));
			}
		}
		return result.toString();
	}
}
