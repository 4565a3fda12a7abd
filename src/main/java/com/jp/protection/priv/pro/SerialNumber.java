/*
 * Packs product, edition, version, license number, copy count and option flags into a fixed-width
 * digit string, prefixes a six-digit checksum, and converts it with the key chars through the
 * inherited encode. decode reverses this: it checks the key and the string length, decodes with
 * the key, cuts the digits into fields by FIELD_LENGTH_ARRAY and recomputes the checksum before
 * copying any field. Setters range-check through checkValue, except for the license options. The
 * format pattern and the length table must stay in step, because encode writes with one and
 * parseFields reads with the other.
 */
package com.jp.protection.priv.pro;

import java.text.MessageFormat;
import java.text.NumberFormat;

/**
 * Serial number, which consists of crc, product, product edition,
 * product version, license number, number of copies and license options.
 * It is possible to convert this serial number into special
 * formatted string and vice versa.
 * See getter methods for description of attributes.
 */
public class SerialNumber extends SerialNumberBase {
	/**
	 * Constructs serial number with assigned key
	 * @param aKeyChars key for encoding and decoding a serial number
	 */
	public SerialNumber(char[] aKeyChars) {
		super(aKeyChars);
	}

	public static final int MAX_NUMBER_COPIES		= 999;
	public static final int MAX_LICENSE_NUMBER	= 99999999;
	public static final int MAX_PRODUCT_VERSION	= 99;
	public static final int MAX_PRODUCT_EDITION	= 99;
	public static final int MAX_PRODUCT					= 99;
	public static final int MAX_CRC							= 999999;
	public static final int MAX_OPTIONS					= 99;

	public static final int MAX_LICENSE_NUMBER_CHARS	= 8;

	/**
	 * Product, edition and license number start at N_A, which checkValue itself rejects, so these
	 * fields hold a placeholder until their setters are called; version and copies start at 1.
	 */
	protected int fProduct = N_A;
	protected int fProductEdition = N_A;
	protected int fProductVersion = 1;
	protected int fLicenseNumber = N_A;
	protected int fLicenseOptions = 0;
	protected int fNumberCopies = 1;

	/**
	 * The options are separate bits that can be combined, e.g. 1 | 4 gives 5. setLicenseOptions
	 * stores any value, but the format reserves only two digits for it.
	 */
	public static final int OPTION_REQUIRE_ACTIVATION				= 1;
	public static final int OPTION_REQUIRE_ACTIVATION_LOCK		= 2;
	public static final int OPTION_CHECK_NUMBER_OF_COPIES		= 4;
	public static final int OPTION_REQUIRE_USER_INFO				= 8;

	public int getProduct() {
		return fProduct;
	}

	protected void checkValue(
		String aProperty,
		int aValue,
		int aMin,
		int aMax)
		throws
			SerialNumberException {
		// The lower bound is exclusive and the upper bound inclusive, so setProduct accepts N_A+1
		// through 99, and the message reports aMin+1 as the first valid value.
		if (aValue <= aMin || aValue > aMax)
			throw new SerialNumberException(
				aProperty
					+ " value should be in range of "
					+ (aMin + 1)
					+ " and "
					+ aMax);
	}

	public void setProduct(int aProduct) throws SerialNumberException {
		checkValue("Product",aProduct,N_A,MAX_PRODUCT);
		fProduct = aProduct;
	}

	public int getProductEdition() {
		return fProductEdition;
	}

	public void setProductEdition(int aProductEdition) throws SerialNumberException {
		checkValue("Product edition",aProductEdition,N_A,MAX_PRODUCT_EDITION);
		fProductEdition = aProductEdition;
	}

	public int getProductVersion() {
		return fProductVersion;
	}

	public void setProductVersion(int aProductVersion) throws SerialNumberException {
		checkValue("Product version",aProductVersion,N_A,MAX_PRODUCT_VERSION);
		fProductVersion = aProductVersion;
	}

	public int getLicenseNumber() {
		return fLicenseNumber;
	}

	public void setLicenseNumber(int aLicenseNumber) throws SerialNumberException {
		checkValue("License number",aLicenseNumber,N_A,MAX_LICENSE_NUMBER);
		fLicenseNumber = aLicenseNumber;
	}

	public int getNumberCopies() {
		return fNumberCopies;
	}

	public void setNumberCopies(int aNumberCopies) throws SerialNumberException {
		checkValue("Number of copies",aNumberCopies,N_A,MAX_NUMBER_COPIES);
		fNumberCopies = aNumberCopies;
	}

	public SerialNumber() {
	}

	public int getLicenseOptions() {
		return fLicenseOptions;
	}

	public void setLicenseOptions(int aLicenseOptions) {
		fLicenseOptions = aLicenseOptions;
	}

	/**
	 * The field widths 6,2,2,2,8,3,2 add up to 25 digits, and the MAX constants match them, e.g.
	 * 99999999 fills the 8-digit license field.
	 */
	protected static MessageFormat SERIAL_NUMBER_FORMAT =
		new MessageFormat("{0,number,000000}{1,number,00}{2,number,00}{3,number,00}{4,number,00000000}{5,number,000}{6,number,00}");
	protected static int [] FIELD_LENGTH_ARRAY = {6,2,2,2,8,3,2};

	protected static final int	FIELD_INDEX_CRC									= 0;
	protected static final int	FIELD_INDEX_PRODUCT							= 1;
	protected static final int	FIELD_INDEX_PRODUCT_EDITION			= 2;
	protected static final int	FIELD_INDEX_PRODUCT_VERSION			= 3;
	protected static final int	FIELD_INDEX_LICENSE_NUMBER			= 4;
	protected static final int	FIELD_INDEX_NUMBER_COPIES				= 5;
	protected static final int	FIELD_INDEX_LICENSE_OPTIONS			= 6;

	/**
	 * Encodes serial number into string
	 * @return serial number
	 */
	@Override
	public String encode() throws SerialNumberException {
		if (fKeyChars == null)
			keyCharsNotSpecifiedError();
		Object [] args = {
			new Integer(0),
			new Integer(fProduct),
			new Integer(fProductEdition),
			new Integer(fProductVersion),
			new Integer(fLicenseNumber),
			new Integer(fNumberCopies),
			new Integer(fLicenseOptions)};
		// The first format uses 0 in the checksum slot, and excludeCRC then drops those six
		// digits. For product 5, edition 1, version 1, license 42, one copy and no options, the
		// checksum input is "0501010000004200100".
		String result = SERIAL_NUMBER_FORMAT.format(args);
		int crc = trancateCRC(generateCRC(excludeCRC(result)));
		// The string is formatted again with the real checksum in the first six digits before it
		// is encoded with the key chars.
		args[FIELD_INDEX_CRC] = new Integer(crc);
		return
			encode(
				fKeyChars,
				fKeyCharsStartOffset,
				SERIAL_NUMBER_FORMAT.format(args),
				false);
	}

	protected String excludeCRC(String aValue) {
		String result = aValue.substring(FIELD_LENGTH_ARRAY[FIELD_INDEX_CRC],aValue.length());
		return result;
	}

	/**
	 * Truncates CRC to fit to serial number
	 */
	protected int trancateCRC(long aCRC) {
		// Keeps the last six decimal digits of a longer value, e.g. 1234567890 becomes 567890; a
		// short value such as 4321 is kept as is and the format pads it to 004321.
		String crcStr = String.valueOf(aCRC);
		int fieldLength = FIELD_LENGTH_ARRAY[FIELD_INDEX_CRC];
		if (crcStr.length() > fieldLength) {
			crcStr = crcStr.substring(crcStr.length()-fieldLength, crcStr.length());
		}
		return Integer.parseInt(crcStr);
	}

	/**
	 * Decodes serial number from string
	 * @throws SerialNumberException if serial number is invalid
	 */
	@Override
	public void decode(String aSerialNumber) throws SerialNumberException {
		if (fKeyChars == null)
			keyCharsNotSpecifiedError();
		// The expected length is taken from a 29-character mask of five five-character groups
		// separated by dashes.
		if (aSerialNumber == null
			|| aSerialNumber.length() != "#####-#####-#####-#####-#####".length())
			invalidSerialNumberError(aSerialNumber);
		String decoded = decode(fKeyChars, aSerialNumber);
		int [] fields = parseFields(decoded);
		if (fields == null)
			invalidSerialNumberError(aSerialNumber);
		int decodedCRC = fields[FIELD_INDEX_CRC];
		// The checksum is recomputed from the decoded digits that follow the first six and must
		// equal the stored one.
		int crc = trancateCRC(generateCRC(excludeCRC(decoded)));
		if (decodedCRC != crc)
			invalidSerialNumberError(aSerialNumber);
		// Fields are copied only after the length, parse and checksum checks, so when one of those
		// checks raises an exception the previous values stay.
		fProduct = fields[FIELD_INDEX_PRODUCT];
		fProductEdition = fields[FIELD_INDEX_PRODUCT_EDITION];
		fProductVersion = fields[FIELD_INDEX_PRODUCT_VERSION];
		fLicenseNumber = fields[FIELD_INDEX_LICENSE_NUMBER];
		fNumberCopies = fields[FIELD_INDEX_NUMBER_COPIES];
		fLicenseOptions = fields[FIELD_INDEX_LICENSE_OPTIONS];
	}

	protected static NumberFormat INTEGER_FORMAT = NumberFormat.getIntegerInstance();

	/**
	 * Parses format and returns array of fields
	 */
	protected int []parseFields(String aSerialNumber){
		try {
			int [] result = new int[7];
			int index = 0;
			for (int i = 0; i < result.length; i++) {
				// Reads consecutive fixed-width slices, e.g. characters 0–5, then 6–7. Any
				// exception, including one from a string that is too short, is printed and turned
				// into a null result.
				result[i] = INTEGER_FORMAT.parse(aSerialNumber.substring(
						index,index+FIELD_LENGTH_ARRAY[i])).intValue();
						index += FIELD_LENGTH_ARRAY[i];
			}
			return result;
		}catch (Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
}
