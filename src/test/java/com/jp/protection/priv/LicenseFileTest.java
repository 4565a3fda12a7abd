/*
 * Checks that LicenseWriterFacade writes a license for a product of the sample storage to a file
 * or a stream in encoded form. It then checks that ProductLicenseReader for the same product gets
 * back a license whose serialized bytes match the original, and that skipping encryption writes
 * the bare serialized license. The second test checks that a corrupted stream, a reader for
 * another product and a license of an unknown product all fail.
 */
package com.jp.protection.priv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.jp.protection.priv.products.ProductsStorage;
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseFileTest
{
	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	@Test
	public void writesEncodedLicenseAndReadsItBack() throws Exception
	{
		LicenseWriterFacade facade = new LicenseWriterFacade(LicenseWriterFacadeTest.SAMPLE);
		ProductsStorage storage = facade.getProductsStorage();
		LicenseImpl license = facade.createLicense("editor", "professional", 1);
		license.setLicenseHolder("Example Holder");
		license.setLicenseNumber("L-100");
		license.setNumberCopies(5);
		// The sub folder does not exist yet, so writeLicense has to create it before writing the
		// file.
		File file = new File(fFolder.getRoot(), "sub/my.license");
		facade.writeLicense(license, file);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		facade.writeLicense(license, stream);

		byte[] written = Files.readAllBytes(file.toPath());
		byte[] plain = serialize(license);
		// more than one RSA block of the 2048 bit key, and not the plain license
		assertFalse(plain.length <= 245);
		// Every Java serialization stream starts with the same two header bytes, so a differing
		// start shows the file is not the plain license.
		assertFalse(Arrays.equals(Arrays.copyOf(plain, 2), Arrays.copyOf(written, 2)));

		ProductLicenseReader reader = new ProductLicenseReader(storage.getProduct("editor"));
		// Licenses are compared through their serialized bytes, so every serialized field must
		// survive the round trip.
		assertArrayEquals(plain, serialize(reader.readLicense(file)));
		assertArrayEquals(plain, serialize(reader.readLicense(new ByteArrayInputStream(stream.toByteArray()))));

		facade.setSkipEncryption(true);
		// Clears the encoded bytes of the earlier write, so the stream holds only the plain
		// output.
		stream.reset();
		facade.writeLicense(license, stream);
		assertArrayEquals(plain, stream.toByteArray());
		assertArrayEquals(plain, serialize((License)new ObjectInputStream(new ByteArrayInputStream(stream.toByteArray())).readObject()));
	}

	@Test
	public void changedOrForeignLicenseDoesNotRead() throws Exception
	{
		LicenseWriterFacade facade = new LicenseWriterFacade(LicenseWriterFacadeTest.SAMPLE);
		ProductsStorage storage = facade.getProductsStorage();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		facade.writeLicense(facade.createLicense("editor", "standard", 3), stream);
		byte[] changed = stream.toByteArray();
		// Adds one to the middle byte; the reader answers such damage with null instead of an
		// exception.
		changed[changed.length / 2]++;

		assertNull(new ProductLicenseReader(storage.getProduct("editor")).readLicense(new ByteArrayInputStream(changed)));
		assertNull(new ProductLicenseReader(storage.getProduct("viewer")).readLicense(new ByteArrayInputStream(stream.toByteArray())));

		LicenseImpl foreign = new LicenseImpl();
		foreign.setProduct("nothing");
		try
		{
			// A product missing from the storage is refused with IllegalArgumentException.
			facade.writeLicense(foreign, stream);
			fail();
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	static byte[] serialize(Object anObject) throws Exception
	{
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(result);
		out.writeObject(anObject);
		out.close();
		return result.toByteArray();
	}
}
