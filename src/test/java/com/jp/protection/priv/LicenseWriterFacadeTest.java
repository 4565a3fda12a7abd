/*
 * Tests how LicenseWriterFacade fills licenses from the sample products storage: by product and
 * edition, by a product object, by copying an existing license, and by alias. The facades are
 * built from a File, a ProductsStorage and an InputStream. It also checks that unknown products,
 * editions and aliases are refused with IllegalArgumentException, and that a storage carrying a
 * password attribute loads only when the resolver gives the matching password.
 */
package com.jp.protection.priv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.jp.protection.priv.products.ProductsStorage;
import com.jp.protection.pub.LicenseImpl;

import dev.util.CalendarUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class LicenseWriterFacadeTest
{
	static final File SAMPLE = new File("samples/products.xml");

	@Test
	public void createsLicensesOnTheSampleStorage() throws Exception
	{
		LicenseWriterFacade facade = new LicenseWriterFacade(SAMPLE);

		// With 1 as third argument, the standard edition's expire date lands 30 days after its
		// issue date: issued on day D, it expires on D + 30.
		LicenseImpl standard = facade.createLicense("editor", "standard", 1);
		assertEquals("editor", standard.getProduct());
		assertEquals("standard", standard.getProductEdition());
		assertEquals(2, standard.getProductMajorVersion());
		assertEquals(1, standard.getProductMinorVersion());
		assertEquals(Arrays.asList("open", "save"), standard.getFeatures());
		// Map.equals compares keys and values only, so the insertion order of the expected
		// properties does not matter.
		Map properties = new LinkedHashMap();
		properties.put("support", "phone");
		properties.put("updates", "1 year");
		assertEquals(properties, standard.getProperties());
		assertEquals(CalendarUtil.incDay(standard.getLicenseIssueDate(), 30), standard.getLicenseExpireDate());
		assertEquals(1, standard.getUserLicensingModel());

		LicenseImpl viewer = LicenseWriterFacade.createLicense(facade.getProductsStorage().getProduct("viewer"), 3);
		// The viewer product has no edition, and with 3 as third argument it gets no expire date,
		// while 2 below gives one 14 days after issue.
		assertNull(viewer.getProductEdition());
		assertEquals(Arrays.asList("view", "print"), viewer.getFeatures());
		assertNull(viewer.getLicenseExpireDate());
		LicenseImpl extended = facade.createLicense("viewer", null, 2);
		assertEquals(CalendarUtil.incDay(extended.getLicenseIssueDate(), 14), extended.getLicenseExpireDate());

		standard.setLicenseNumber("N-1");
		standard.setLicenseOptions(3);
		standard.setNumberCopies(4);
		standard.setGracePeriod(7);
		// Rebuilding keeps number, options, copies and issue date but moves the expire date by the
		// grace period: expiring on D + 30 with grace 7 gives D + 37.
		LicenseImpl rebuilt = facade.createLicense(standard);
		assertEquals("N-1", rebuilt.getLicenseNumber());
		assertEquals(3, rebuilt.getLicenseOptions());
		assertEquals(4, rebuilt.getNumberCopies());
		assertEquals(standard.getLicenseIssueDate(), rebuilt.getLicenseIssueDate());
		assertEquals(CalendarUtil.incDay(standard.getLicenseExpireDate(), 7), rebuilt.getLicenseExpireDate());

		// Alias 1 fills edition, features, type, copies, options and grace period from the
		// storage, and takes the given license number.
		LicenseImpl multi = new LicenseWriterFacade(facade.getProductsStorage()).createLicenseForAlias("1", "A-1");
		assertEquals("professional", multi.getProductEdition());
		assertEquals(Arrays.asList("open", "save", "export"), multi.getFeatures());
		assertEquals("A-1", multi.getLicenseNumber());
		assertEquals(3, multi.getLicenseType());
		assertEquals(5, multi.getNumberCopies());
		assertEquals(5, multi.getLicenseOptions());
		assertEquals(7, multi.getGracePeriod());
		assertNull(multi.getLicenseExpireDate());

		// Alias 2 with a null license number still builds a license; it has type 1 and an expire
		// date 14 days after issue.
		LicenseImpl evaluation = new LicenseWriterFacade(new FileInputStream(SAMPLE)).createLicenseForAlias("2", null);
		assertEquals(1, evaluation.getLicenseType());
		assertEquals(CalendarUtil.incDay(evaluation.getLicenseIssueDate(), 14), evaluation.getLicenseExpireDate());
	}

	@Test
	public void rejectsUnknownProductEditionAndAlias() throws Exception
	{
		LicenseWriterFacade facade = new LicenseWriterFacade(SAMPLE);
		// Each row is a product and an edition: an unknown product, the editor with no edition,
		// and the editor with an unknown edition.
		String[][] calls = { { "nothing", "standard" }, { "editor", null }, { "editor", "nothing" } };
		for (int i = 0; i < calls.length; i++)
		{
			try
			{
				facade.createLicense(calls[i][0], calls[i][1], 3);
				fail(Arrays.toString(calls[i]));
			}
			catch (IllegalArgumentException expected)
			{
			}
		}
		try
		{
			facade.createLicenseForAlias("99", null);
			fail();
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void loadsAPasswordStorageOnlyWithItsPassword() throws Exception
	{
		// The password attribute holds the Base64 form of the SHA-256 digest of the password's
		// UTF-8 bytes.
		String digest = Base64.getEncoder().encodeToString(
				MessageDigest.getInstance("SHA-256").digest("secret".getBytes(StandardCharsets.UTF_8)));
		// Inserts the attribute after the root element name; the replace only takes effect when
		// the sample writes that tag followed by a space.
		byte[] storage = new String(Files.readAllBytes(Paths.get(SAMPLE.getPath())), StandardCharsets.UTF_8)
				.replace("<productsStorage ", "<productsStorage password=\"" + digest + "\" ").getBytes(StandardCharsets.UTF_8);

		LicenseWriterFacade facade = new LicenseWriterFacade(new ByteArrayInputStream(storage), resolver("secret"));
		assertEquals("Sample Editor", facade.getProductsStorage().getProduct("editor").getName());

		// A wrong password and a null resolver must both make the constructor fail with
		// IOException.
		ProductsStorage.PasswordResolver[] refused = { resolver("wrong"), null };
		for (int i = 0; i < refused.length; i++)
		{
			try
			{
				new LicenseWriterFacade(new ByteArrayInputStream(storage), refused[i]);
				fail();
			}
			catch (IOException expected)
			{
			}
		}
	}

	static ProductsStorage.PasswordResolver resolver(final String aPassword)
	{
		return new ProductsStorage.PasswordResolver()
		{
			public String getPassword()
			{
				return aPassword;
			}
		};
	}
}
