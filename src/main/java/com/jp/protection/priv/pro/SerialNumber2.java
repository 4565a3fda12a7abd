/*
 * Encodes a license number, a copy count and an alias into a 25-digit string behind a six-digit
 * checksum, and converts it with the key chars through the inherited encode. decode checks the key
 * and the length, decodes with the key, splits the digits by FIELD_LENGTH_ARRAY, verifies the
 * checksum, and only then stores the fields. Values are held as longs because the ten-digit
 * license number can exceed the int range. The setters range-check through checkValue before
 * storing.
 */
package com.jp.protection.priv.pro;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Generates and validates serial numbers and user aliases.
 * See getter methods for description of attributes.
 */
public class SerialNumber2 extends SerialNumberBase {

  public static final long	MAX_CRC											= 999999;
  public static final long	MAX_LICENSE_NUMBER					= 9999999999l;
  public static final long	MAX_ALIAS                   = 999999;
  public static final long	MAX_NUMBER_COPIES           = 999;

  public static final int MAX_CRC_CHARS             = 6;
  public static final int MAX_LICENSE_NUMBER_CHARS  = 10;
  public static final int MAX_ALIAS_CHARS           = 6;
  public static final int MAX_NUMBER_COPIES_CHARS   = 3;

  /**
   * Constructs generator or validator without key
   */
  public SerialNumber2() {
	}

	/**
	* Constructs generator or validator
	* @param aKeyChars key for encoding and decoding a serial number
	*/
  public SerialNumber2(char[] aKeyChars) {
    super(aKeyChars);
  }

  /**
   * All three fields start at N_A. setAlias and setLicenseNumber reject N_A itself, so those two
   * must be set before their values are meaningful.
   */
  protected long fAlias = N_A;
  protected long fLicenseNumber = N_A;
  protected long fNumberCopies = N_A;

  protected void checkValue(String aProperty, long aValue, long aMin, long aMax)
    throws SerialNumberException {
    if (aValue <= aMin || aValue > aMax)
      throw new SerialNumberException(aProperty + " value should be in range of "
          + (aMin + 1) + " and " + aMax);
  }

  /**
   * Alias, that must be used in serial number
   * (defaults to N_A)
   */
  public long getAlias() {
    return fAlias;
  }

  public void setAlias(long aAlias) {
    checkValue("Alias", aAlias, N_A, MAX_ALIAS);
    fAlias = aAlias;
  }

  public long getNumberCopies() {
    return fNumberCopies;
  }

  public void setNumberCopies(long aNumberCopies) {
    // The lower bound N_A - 1 makes N_A itself a valid copy count, unlike alias and license
    // number.
    checkValue("Number of Copies", aNumberCopies, N_A - 1, MAX_NUMBER_COPIES);
    fNumberCopies = aNumberCopies;
  }

  public long getLicenseNumber() {
    return fLicenseNumber;
  }

  public void setLicenseNumber(long aLicenseNumber) throws SerialNumberException {
    checkValue("License number", aLicenseNumber, N_A, MAX_LICENSE_NUMBER);
    fLicenseNumber = aLicenseNumber;
  }

  /**
   * The widths 6, 10, 3 and 6 add up to 25 digits and must match FIELD_LENGTH_ARRAY, which
   * parseFields uses to cut the decoded string.
   */
  protected static MessageFormat SERIAL_NUMBER_FORMAT =
    new MessageFormat("{0,number,000000}{1,number,0000000000}{2,number,000}{3,number,000000}");
  protected static int[] FIELD_LENGTH_ARRAY = { 6, 10, 3, 6 };

  protected static final int FIELD_INDEX_CRC                = 0;
  protected static final int FIELD_INDEX_LICENSE_NUMBER     = 1;
  protected static final int FIELD_INDEX_NUMBER_COPIES      = 2;
  protected static final int FIELD_INDEX_ALIAS              = 3;


  /**
   * Encodes serial number into string
   * @return serial number
   */
  @Override
  public String encode() throws SerialNumberException {
    if (fKeyChars == null)
      keyCharsNotSpecifiedError();
    Object[] args = { new Long(0), new Long(fLicenseNumber), new Long(fNumberCopies), new Long(fAlias) };
    // Formatting first with a 0 checksum lets excludeCRC drop the first six digits, so the
    // checksum covers only license number, copies and alias; the string is then formatted again
    // with the real checksum.
    String result = SERIAL_NUMBER_FORMAT.format(args);
    long crc = trancateCRC(generateCRC(excludeCRC(result)));
    args[FIELD_INDEX_CRC] = new Long(crc);
    return encode(fKeyChars, fKeyCharsStartOffset, SERIAL_NUMBER_FORMAT.format(args), false);
  }

  protected String excludeCRC(String aValue) {
    String result = aValue.substring(FIELD_LENGTH_ARRAY[FIELD_INDEX_CRC], aValue.length());
    return result;
  }

  /**
   * Truncates CRC to fit to serial number
   */
  protected long trancateCRC(long aCRC) {
    // Keeps the last six decimal digits of a longer value, e.g. 1234567890 becomes 567890, so the
    // result always fits the six-digit field.
    String crcStr = String.valueOf(aCRC);
    int fieldLength = FIELD_LENGTH_ARRAY[FIELD_INDEX_CRC];
    if (crcStr.length() > fieldLength) {
      crcStr = crcStr.substring(crcStr.length() - fieldLength, crcStr.length());
    }
    return Long.parseLong(crcStr);
  }

  /**
   * Decodes serial number from string
   * @throws SerialNumberException if serial number is invalid
   */
  @Override
  public void decode(String aSerialNumber) throws SerialNumberException {
    if (fKeyChars == null)
      keyCharsNotSpecifiedError();
    // The string must have the 29 characters of the five-group dashed mask before key decoding is
    // attempted.
    if (aSerialNumber == null || aSerialNumber.length() != "#####-#####-#####-#####-#####".length())
      invalidSerialNumberError(aSerialNumber);
    String decoded = decode(fKeyChars, aSerialNumber);
    int[] fields = parseFields(decoded);
    if (fields == null)
      invalidSerialNumberError(aSerialNumber);
    long decodedCRC = fields[FIELD_INDEX_CRC];
    long crc = trancateCRC(generateCRC(excludeCRC(decoded)));
    if (decodedCRC != crc)
      invalidSerialNumberError(aSerialNumber);
    // the license number field can exceed the int range, so it is parsed as long
    int licenseStart = FIELD_LENGTH_ARRAY[FIELD_INDEX_CRC];
    fLicenseNumber = INTEGER_FORMAT.parse(
        decoded.substring(licenseStart, licenseStart + FIELD_LENGTH_ARRAY[FIELD_INDEX_LICENSE_NUMBER]),
        new ParsePosition(0)).longValue();
    // Copies and alias have at most 3 and 6 digits, so their int values from parseFields fit
    // without loss.
    fNumberCopies = fields[FIELD_INDEX_NUMBER_COPIES];
    fAlias = fields[FIELD_INDEX_ALIAS];
  }

  protected static NumberFormat INTEGER_FORMAT = NumberFormat.getIntegerInstance();

  /**
   * Parses format and returns array of fields
   */
  protected int[] parseFields(String aSerialNumber) {
    try {
      int[] result = new int[4];
      int index = 0;
      for (int i = 0; i < result.length; i++) {
        // Each slice is parsed into an int. Any exception, e.g. from a string that is too short,
        // is printed and returns null, which decode treats as an invalid serial number.
        result[i] =
          INTEGER_FORMAT.parse(
            aSerialNumber.substring(index, index + FIELD_LENGTH_ARRAY[i])).intValue();
        index += FIELD_LENGTH_ARRAY[i];
      }
      return result;
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

}
