/*
 * Tests ProtectionLauncherConfigBuilder on products of the sample storage, building the launcher
 * configuration into a standalone file, encrypted or not, and into an entry of a new or existing
 * JAR. A listener added in builder records each start, error and finish as a string in fEvents.
 * This lets the tests check the order of events as well as the written configuration. That
 * configuration is a serialized ProtectionLauncherConfig, which is decoded first when encryption
 * is on.
 */
package com.jp.protection.priv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jp.protection.priv.products.Product;
import com.jp.protection.priv.products.ProtectionLauncherBuildConfig;
import com.jp.protection.pub.launch.ProtectionLauncherConfig;
import com.jp.protection.security.SecurityProvider;
import com.jp.protection.security.SecurityProviderFactory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProtectionLauncherConfigBuilderTest
{
	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	/** The events that the builder tells */
	List fEvents = new ArrayList();

	@Test
	public void buildsEncodedConfigFile() throws Exception
	{
		Product product = new LicenseWriterFacade(LicenseWriterFacadeTest.SAMPLE).getProductsStorage().getProduct("editor");
		ProtectionLauncherConfigBuilder builder = builder(product);
		// Target type 2 writes a standalone file; the launch folder of the target does not exist
		// yet.
		ProtectionLauncherBuildConfig buildConfig = buildConfig(2, "professional");
		buildConfig.setGUI(true);
		buildConfig.setEncrypt(true);
		buildConfig.setVerbose(true);
		File target = new File(fFolder.getRoot(), "launch/launcher.cfg");
		builder.build(buildConfig, target.getPath());

		assertEquals(Arrays.asList("started", "finished true"), fEvents);
		SecurityProvider provider = SecurityProviderFactory.getSecurityProvider(product.getSecurityAlgorithm());
		// Encrypted output is decoded with the product's algorithm and the public key made from
		// its decrypt key bytes, then deserialized.
		ProtectionLauncherConfig config = read(provider.decode(Files.readAllBytes(target.toPath()),
				provider.getPublicKey(product.getDecryptKeyBytes())));
		// The builder helper passed true as second argument for the editor, and all four flags
		// must come out true.
		assertEquals(Arrays.asList(true, true, true, true),
				Arrays.asList(config.isGUI(), config.isUseEncryption(), config.isVerbose(), config.isProfessional()));
		ProtectionLauncherConfig.ProductInfo info = config.getProductInfo();
		assertEquals(Arrays.asList("editor", "Sample Editor", "2.1", "professional", "Professional Edition"),
				Arrays.asList(info.getID(), info.getName(), info.getVersion(), info.getEdition(), info.getEditionName()));
	}

	@Test
	public void writesConfigIntoJarEntry() throws Exception
	{
		Product product = new LicenseWriterFacade(LicenseWriterFacadeTest.SAMPLE).getProductsStorage().getProduct("editor");
		File jar = fFolder.newFile("app.jar");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new ZipEntry("a.txt"));
		out.write("kept".getBytes());
		out.putNextEntry(new ZipEntry("cfg/launcher.cfg"));
		out.write("old".getBytes());
		out.close();
		// Target type 1 writes into a JAR; the target name and entry name come from the build
		// config, since build gets no path here.
		ProtectionLauncherBuildConfig buildConfig = buildConfig(1, "nothing");
		buildConfig.setTargetName(jar.getPath());
		// The leading slash is dropped, so the config replaces the old cfg/launcher.cfg entry
		// while a.txt is kept, leaving two entries.
		buildConfig.setJarEntryName("/cfg/launcher.cfg");
		builder(product).build(buildConfig);

		ZipFile zip = new ZipFile(jar);
		assertEquals(2, zip.size());
		assertArrayEquals("kept".getBytes(), read(zip, "a.txt"));
		ProtectionLauncherConfig config = read(read(zip, "cfg/launcher.cfg"));
		zip.close();
		assertFalse(config.isUseEncryption() || config.isGUI());
		// an edition that the product lacks leaves the default
		assertEquals("standard", config.getProductInfo().getEdition());
		assertEquals("Standard Edition", config.getProductInfo().getEditionName());

		File newJar = new File(fFolder.getRoot(), "new/app.jar");
		// Given a path, build writes there instead of to the config's target name; the JAR and its
		// new folder are created, holding only the config entry.
		builder(product).build(buildConfig, newJar.getPath());
		zip = new ZipFile(newJar);
		assertEquals(1, zip.size());
		assertEquals(config.getProductInfo().getID(), read(read(zip, "cfg/launcher.cfg")).getProductInfo().getID());
		zip.close();
		// Only app.jar and the new folder may be left in the root, so no temporary file from the
		// JAR update stays behind.
		String[] files = fFolder.getRoot().list();
		Arrays.sort(files);
		assertEquals(Arrays.asList("app.jar", "new"), Arrays.asList(files));
	}

	@Test
	public void reportsUnknownTargetTypeAndFailedWrite() throws Exception
	{
		Product product = new LicenseWriterFacade(LicenseWriterFacadeTest.SAMPLE).getProductsStorage().getProduct("viewer");
		File target = new File(fFolder.getRoot(), "launcher.cfg");
		// Target type 3 is not handled: the build finishes unsuccessfully with no error event, no
		// exception and no file.
		builder(product).build(buildConfig(3, null), target.getPath());
		assertEquals(Arrays.asList("started", "finished false"), fEvents);
		assertFalse(target.exists());

		fEvents.clear();
		try
		{
			// A folder as target makes the write fail; the I/O exception is reported to listeners,
			// followed by the finish event, and then rethrown.
			builder(product).build(buildConfig(2, null), fFolder.getRoot().getPath());
			fail();
		}
		catch (IOException expected)
		{
		}
		assertEquals(3, fEvents.size());
		assertTrue(fEvents.get(1).toString().startsWith("error java.io."));
		assertEquals("finished false", fEvents.get(2));
	}

	ProtectionLauncherConfigBuilder builder(Product aProduct)
	{
		// The second constructor argument is true only for the editor product.
		ProtectionLauncherConfigBuilder result = new ProtectionLauncherConfigBuilder(aProduct, aProduct.getID().equals("editor"));
		result.addProtectionLauncherConfigBuilderListener(new ProtectionLauncherConfigBuilderListener()
		{
			public void buildStarted(ProtectionLauncherConfigBuilder aBuilder, ProtectionLauncherBuildConfig aBuildConfig)
			{
				fEvents.add("started");
			}

			public void buildFinished(ProtectionLauncherConfigBuilder aBuilder, ProtectionLauncherBuildConfig aBuildConfig, boolean isSuccess)
			{
				fEvents.add("finished " + isSuccess);
			}

			public void onError(ProtectionLauncherConfigBuilder aBuilder, String aMessage)
			{
				fEvents.add("error " + aMessage);
			}

			public void onError(ProtectionLauncherConfigBuilder aBuilder, Throwable anException)
			{
				fEvents.add("error " + anException);
			}
		});
		return result;
	}

	static ProtectionLauncherBuildConfig buildConfig(int aTargetType, String anEdition)
	{
		ProtectionLauncherBuildConfig result = new ProtectionLauncherBuildConfig();
		result.setTargetType(aTargetType);
		result.setProductEdition(anEdition);
		return result;
	}

	public static byte[] read(ZipFile aZip, String anEntry) throws IOException
	{
		ZipEntry entry = aZip.getEntry(anEntry);
		// Reads the whole entry into an array of its recorded size; readFully throws if the entry
		// yields fewer bytes.
		byte[] result = new byte[(int)entry.getSize()];
		new DataInputStream(aZip.getInputStream(entry)).readFully(result);
		return result;
	}

	static ProtectionLauncherConfig read(byte[] aBytes) throws Exception
	{
		return (ProtectionLauncherConfig)new ObjectInputStream(new ByteArrayInputStream(aBytes)).readObject();
	}
}
