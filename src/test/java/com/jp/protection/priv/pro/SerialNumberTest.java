/*
 * Tests the two serial number formats: SerialNumber carries product, edition, version, license
 * number, copies and options, while SerialNumber2 carries a long license number, copies and an
 * alias. Both encode to five dash-separated groups of five characters. The tests round-trip
 * values, refuse altered, short, extended or foreign serials and out-of-range values, and turn
 * serials into licenses through LicenseWriterFacade with the sample storage's key.
 */
package com.jp.protection.priv.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jp.protection.priv.LicenseWriterFacade;
import com.jp.protection.pub.LicenseImpl;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class SerialNumberTest {

	/**
	 * Thirty distinct characters that serve as the digit alphabet of the encoding.
	 */
	static final char[] KEY = "HUFP9MW52CRQAK8ZYGB46V3E7NDXTJ".toCharArray();
	/**
	 * Five groups of five uppercase letters or digits joined by dashes, 29 characters in all.
	 */
	static final String FORM = "[A-Z0-9]{5}(-[A-Z0-9]{5}){4}";

	@Test
	public void encodesAndDecodesBothVersions() {
		SerialNumber serialNumber = new SerialNumber(KEY);
		serialNumber.setProduct(12);
		serialNumber.setProductEdition(3);
		serialNumber.setProductVersion(4);
		serialNumber.setLicenseNumber(98765432);
		serialNumber.setNumberCopies(250);
		serialNumber.setLicenseOptions(5);
		String serial = serialNumber.encode();
		assertTrue(serial, serial.matches(FORM));
		SerialNumber decoded = new SerialNumber(KEY);
		decoded.decode(serial);
		assertEquals(Arrays.asList(12, 3, 4, 98765432, 250, 5), Arrays.asList(decoded.getProduct(), decoded.getProductEdition(),
				decoded.getProductVersion(), decoded.getLicenseNumber(), decoded.getNumberCopies(), decoded.getLicenseOptions()));

		SerialNumber2 serialNumber2 = new SerialNumber2(KEY);
		// 9876543210 exceeds the int range, so the license number is kept as a long.
		serialNumber2.setLicenseNumber(9876543210L);
		// N_A is accepted for the number of copies and survives the round trip.
		serialNumber2.setNumberCopies(SerialNumber2.N_A);
		serialNumber2.setAlias(31);
		String serial2 = serialNumber2.encode();
		assertTrue(serial2, serial2.matches(FORM));
		SerialNumber2 decoded2 = new SerialNumber2(KEY);
		decoded2.decode(serial2);
		assertEquals(9876543210L, decoded2.getLicenseNumber());
		assertEquals(SerialNumber2.N_A, decoded2.getNumberCopies());
		assertEquals(31, decoded2.getAlias());
	}

	@Test
	public void rejectsChangedShortForeignAndKeylessSerials() {
		SerialNumber2 serialNumber = new SerialNumber2(KEY);
		serialNumber.setLicenseNumber(42);
		serialNumber.setAlias(1);
		String serial = serialNumber.encode();
		// The first character is a digit of the CRC; the next key character is another digit.
		char changed = KEY[(new String(KEY).indexOf(serial.charAt(0)) + 1) % 10];
		char[] otherKey = KEY.clone();
		// Swapping the first two characters gives a key of the same letters that must still refuse
		// the serial.
		otherKey[0] = KEY[1];
		otherKey[1] = KEY[0];
		// A changed CRC digit, a dropped first character, an extra character and plus signs
		// instead of dashes must each be refused.
		String[] invalid = { changed + serial.substring(1), serial.substring(1), serial + "A", serial.replace('-', '+') };
		for (int i = 0; i < invalid.length; i++)
			assertRefused(new SerialNumber2(KEY), invalid[i]);
		assertRefused(new SerialNumber2(otherKey), serial);
		// A SerialNumber2 without a key refuses to decode, and a SerialNumber without a key
		// refuses to encode.
		assertRefused(new SerialNumber2(), serial);
		try {
			new SerialNumber().encode();
			fail();
		} catch (SerialNumberException expected) {
		}
	}

	@Test
	public void rejectsValuesOutOfRange() {
		SerialNumber serialNumber = new SerialNumber(KEY);
		SerialNumber2 serialNumber2 = new SerialNumber2(KEY);
		// Each setter gets a value just past a limit: product above MAX_PRODUCT, edition N_A,
		// license number above MAX_LICENSE_NUMBER, negative copies, and alias N_A, though N_A is
		// valid for copies.
		Runnable[] setters = {
			() -> serialNumber.setProduct(SerialNumber.MAX_PRODUCT + 1),
			() -> serialNumber.setProductEdition(SerialNumber.N_A),
			() -> serialNumber2.setLicenseNumber(SerialNumber2.MAX_LICENSE_NUMBER + 1),
			() -> serialNumber2.setNumberCopies(-1),
			() -> serialNumber2.setAlias(SerialNumber2.N_A) };
		for (int i = 0; i < setters.length; i++) {
			try {
				setters[i].run();
				fail("setter " + i);
			} catch (SerialNumberException expected) {
			}
		}
	}

	@Test
	public void createsLicensesFromSerialNumbers() throws Exception {
		LicenseWriterFacade facade = new LicenseWriterFacade(new File("samples/products.xml"));

		// The storage's serial number objects carry its key, so encode gives serials the facade
		// accepts.
		SerialNumber2 serialNumber2 = facade.getProductsStorage().getSerialNumber2();
		serialNumber2.setLicenseNumber(4242);
		serialNumber2.setNumberCopies(3);
		serialNumber2.setAlias(1);
		// Alias 1 supplies edition and type, while the serial's license number and copies override
		// the rest; copies set to N_A fall back to the alias's 5.
		LicenseImpl multi = facade.createLicenseForSerialNumber(serialNumber2.encode());
		assertEquals("4242", multi.getLicenseNumber());
		assertEquals("professional", multi.getProductEdition());
		assertEquals(3, multi.getLicenseType());
		assertEquals(3, multi.getNumberCopies());
		serialNumber2.setNumberCopies(SerialNumber2.N_A);
		assertEquals(5, facade.createLicenseForSerialNumber(serialNumber2.encode()).getNumberCopies());

		SerialNumber serialNumber = facade.getProductsStorage().getSerialNumber();
		serialNumber.setProduct(1);
		serialNumber.setProductEdition(1);
		serialNumber.setProductVersion(3);
		serialNumber.setLicenseNumber(777);
		serialNumber.setNumberCopies(2);
		serialNumber.setLicenseOptions(SerialNumber.OPTION_REQUIRE_ACTIVATION_LOCK | SerialNumber.OPTION_CHECK_NUMBER_OF_COPIES);
		// Product 1, edition 1 and version 3 give the editor's standard edition with major version
		// 3.
		LicenseImpl standard = facade.createLicenseForSerialNumber(serialNumber.encode(), 1);
		assertEquals("editor", standard.getProduct());
		assertEquals("standard", standard.getProductEdition());
		assertEquals(Arrays.asList("open", "save"), standard.getFeatures());
		assertEquals(3, standard.getLicenseType());
		assertEquals("777", standard.getLicenseNumber());
		assertEquals(3, standard.getProductMajorVersion());
		assertEquals(2, standard.getNumberCopies());
		// serial options 2 and 4 are license options 2 and 8
		assertEquals(2 | 8, standard.getLicenseOptions());
		serialNumber.setLicenseOptions(SerialNumber.OPTION_REQUIRE_ACTIVATION | SerialNumber.OPTION_REQUIRE_USER_INFO);
		// OPTION_REQUIRE_ACTIVATION and OPTION_REQUIRE_USER_INFO become license options 1 and 4.
		assertEquals(1 | 4, facade.createLicenseForSerialNumber(serialNumber.encode(), 1).getLicenseOptions());

		// the sample storage's key
		SerialNumber viewerSerial = new SerialNumber(KEY);
		viewerSerial.setProduct(2);
		// Product 2 with no edition set yields the viewer, whose licenses carry a null edition.
		viewerSerial.setLicenseNumber(5);
		LicenseImpl viewer = facade.createLicenseForSerialNumber(viewerSerial.encode(), 1);
		assertEquals(null, viewer.getProductEdition());
		assertEquals(Arrays.asList("view", "print"), viewer.getFeatures());
	}

	@Test
	public void rejectsSerialsOfUnknownProductEditionOrAlias() throws Exception {
		LicenseWriterFacade facade = new LicenseWriterFacade(new File("samples/products.xml"));
		SerialNumber unknownProduct = new SerialNumber(KEY);
		unknownProduct.setProduct(9);
		SerialNumber unknownEdition = new SerialNumber(KEY);
		unknownEdition.setProduct(1);
		unknownEdition.setProductEdition(9);
		SerialNumber2 unknownAlias = new SerialNumber2(KEY);
		unknownAlias.setLicenseNumber(1);
		unknownAlias.setAlias(99);
		String[] serials = { unknownProduct.encode(), unknownEdition.encode(), unknownAlias.encode() };
		for (int i = 0; i < serials.length; i++) {
			try {
				// The second argument is 1 for the two SerialNumber serials and 2 for the
				// SerialNumber2 one.
				facade.createLicenseForSerialNumber(serials[i], i < 2 ? 1 : 2);
				fail(serials[i]);
			} catch (SerialNumberException expected) {
			}
		}
	}

	/**
	 * Fails the test unless decode throws SerialNumberException for the serial.
	 */
	static void assertRefused(SerialNumberBase aSerialNumber, String aSerial) {
		try {
			aSerialNumber.decode(aSerial);
			fail(aSerial);
		} catch (SerialNumberException expected) {
		}
	}
}
