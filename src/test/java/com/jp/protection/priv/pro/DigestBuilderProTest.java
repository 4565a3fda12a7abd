/*
 * Tests DigestBuilderPro, which hashes JAR entries and files named by a DigestBuildConfig and
 * stores the entry names, file paths, algorithm and digest as an encoded IntegrityHostPro.Config
 * in a file or a JAR entry. setUp maps the parent lib/editor.jar to a JAR holding the main class
 * and messages entries, and the parent conf to a folder with editor.xml. The tests check the
 * digest against one computed here, the stored config, ProGuard name mapping and the reported
 * errors. As in the launcher config tests, listener events are logged in fEvents.
 */
package com.jp.protection.priv.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jp.protection.priv.DigestBuilder;
import com.jp.protection.priv.DigestBuilderListener;
import com.jp.protection.priv.LicenseWriterFacade;
import com.jp.protection.priv.ProtectionLauncherConfigBuilderTest;
import com.jp.protection.priv.products.DigestBuildConfig;
import com.jp.protection.priv.products.ProductsStorage;
import com.jp.protection.pub.pro.IntegrityHostPro;
import com.jp.protection.security.SecurityProvider;
import com.jp.protection.security.SecurityProviderFactory;
import com.jp.protection.utils.obfuscation.ObfuscationUtilsRegistry;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DigestBuilderProTest {

	static final byte[] MAIN = "main class".getBytes();
	static final byte[] MESSAGES = "messages".getBytes();
	static final byte[] XML = "<editor/>".getBytes();
	static final String MAIN_ENTRY = "com/example/editor/Main.class";
	static final String MESSAGES_ENTRY = "com/example/editor/messages.properties";

	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	ProductsStorage fStorage;
	DigestBuildConfig fBuildConfig = new DigestBuildConfig();
	File fConf;
	List fEvents = new ArrayList();

	@Before
	public void setUp() throws Exception {
		fStorage = new LicenseWriterFacade(new File("samples/products.xml")).getProductsStorage();
		fConf = fFolder.newFolder("conf");
		Files.write(new File(fConf, "editor.xml").toPath(), XML);
		// putNewParent maps a parent name to a path on disk; the editor JAR is built fresh for
		// each test.
		fBuildConfig.putNewParent("lib/editor.jar", jar("editor.jar", MAIN_ENTRY, MESSAGES_ENTRY).getPath());
		fBuildConfig.putNewParent("conf", fConf.getPath());
	}

	@Test
	public void buildsAndStoresDigestOfEntriesThenFiles() throws Exception {
		fBuildConfig.setTargetType(2);
		File target = new File(fFolder.getRoot(), "out/integrity.cfg");
		byte[] digest = builder("editor").build(fBuildConfig, target.getPath());

		// The digest covers the main class bytes, then the messages bytes, then editor.xml, so JAR
		// entries come before files and a different order would give another hash.
		assertArrayEquals(digest("SHA-256", MAIN, MESSAGES, XML), digest);
		assertEquals(Arrays.asList("started", "finished true"), fEvents);
		// The target file holds the config encoded with the product's key; read decodes and
		// deserializes it.
		IntegrityHostPro.Config config = read(Files.readAllBytes(target.toPath()));
		assertEquals(Arrays.asList(MAIN_ENTRY, MESSAGES_ENTRY), Arrays.asList(config.getEntries()));
		assertEquals(Arrays.asList(new File(fConf, "editor.xml").getPath()), Arrays.asList(config.getFiles()));
		assertEquals("SHA-256", config.getDigestAlgorithm());
		assertArrayEquals(digest, config.getDigest());

		fBuildConfig.setTargetType(1);
		File targetJar = jar("target.jar", "a.txt");
		// Target type 1 stores the config as META-INF/integrity.cfg in an existing JAR, keeping
		// its a.txt entry.
		builder("editor").build(fBuildConfig, targetJar.getPath());
		ZipFile zip = new ZipFile(targetJar);
		byte[] stored = ProtectionLauncherConfigBuilderTest.read(zip, "META-INF/integrity.cfg");
		assertEquals(2, zip.size());
		zip.close();
		assertArrayEquals(digest, read(stored).getDigest());

		// Changing the file's content must change the digest written to the JAR.
		Files.write(new File(fConf, "editor.xml").toPath(), "<changed/>".getBytes());
		assertFalse(Arrays.equals(digest, builder("editor").build(fBuildConfig, targetJar.getPath())));
	}

	@Test
	public void computesOnlyForRuntimeConfigTypeZero() throws Exception {
		// Maps a second parent, bin, to the same folder and adds viewer.cfg with the same bytes as
		// editor.xml.
		fBuildConfig.putNewParent("bin", fConf.getPath());
		Files.write(new File(fConf, "viewer.cfg").toPath(), XML);
		fBuildConfig.setTargetType(2);
		File target = new File(fFolder.getRoot(), "viewer.digest");
		// For the viewer the result equals the MD5 of a single copy of XML, and no target file is
		// written even though a path is given.
		assertArrayEquals(digest("MD5", XML), builder("viewer").build(fBuildConfig, target.getPath()));
		assertFalse(target.exists());
	}

	@Test
	public void readsObfuscatedClassesThroughProGuardMapping() throws Exception {
		File mapping = fFolder.newFile("mapping.txt");
		// The mapping renames com.example.editor.Main to a.b, so the builder must look for
		// a/b.class where the main class entry is listed.
		Files.write(mapping.toPath(), ("com.example.editor.Main -> a.b:\n    void main(java.lang.String[]) -> a\n"
				+ "com.example.editor.Other -> a.c:\n").getBytes());
		fBuildConfig.putNewParent("lib/editor.jar", jar("obfuscated.jar", "a/b.class", MESSAGES_ENTRY).getPath());
		fBuildConfig.setObfuscationProviderID(ObfuscationUtilsRegistry.PROGUARD);
		fBuildConfig.setChangeLogName(mapping.getPath());
		fBuildConfig.setTargetType(2);
		File target = new File(fFolder.getRoot(), "integrity.cfg");
		assertArrayEquals(digest("SHA-256", MAIN, MESSAGES, XML), builder("editor").build(fBuildConfig, target.getPath()));
		assertEquals(Arrays.asList("a/b.class", MESSAGES_ENTRY), Arrays.asList(read(Files.readAllBytes(target.toPath())).getEntries()));

		// Without a mapping for Main, the builder throws IllegalStateException after reporting it
		// and sending the finish event.
		Files.write(mapping.toPath(), "com.example.editor.Other -> a.c:\n".getBytes());
		fEvents.clear();
		try {
			builder("editor").build(fBuildConfig, target.getPath());
			fail();
		} catch (IllegalStateException expected) {
		}
		assertTrue(fEvents.get(1).toString().startsWith("error java.lang.IllegalStateException"));
		assertEquals("finished false", fEvents.get(2));
	}

	@Test
	public void reportsMissingTargetAndMissingEntry() throws Exception {
		fBuildConfig.setTargetType(2);
		// No target path gives a null result with an error event instead of an exception.
		assertNull(builder("editor").build(fBuildConfig));
		assertEquals(Arrays.asList("started", "error Target file is not specified.", "finished false"), fEvents);

		// Replaces the editor JAR with one lacking the messages entry; the error names the entry
		// and the JAR path.
		fBuildConfig.putNewParent("lib/editor.jar", jar("partial.jar", MAIN_ENTRY).getPath());
		fEvents.clear();
		assertNull(builder("editor").build(fBuildConfig, new File(fFolder.getRoot(), "x.cfg").getPath()));
		assertEquals("error Entry " + MESSAGES_ENTRY + " is not found in " + fBuildConfig.getNewParent("lib/editor.jar"), fEvents.get(1));
		assertEquals("finished false", fEvents.get(2));
	}

	DigestBuilderPro builder(String aProductID) {
		DigestBuilderPro result = new DigestBuilderPro(fStorage.getProduct(aProductID));
		result.addDigestBuilderListener(new DigestBuilderListener() {
			public void buildStarted(DigestBuilder aDigestBuilder, DigestBuildConfig aBuildConfig) {
				fEvents.add("started");
			}

			public void buildFinished(DigestBuilder aDigestBuilder, DigestBuildConfig aBuildConfig, boolean isSuccess) {
				fEvents.add("finished " + isSuccess);
			}

			public void onError(DigestBuilder aDigestBuilder, String aMessage) {
				fEvents.add("error " + aMessage);
			}

			public void onError(DigestBuilder aDigestBuilder, Throwable anException) {
				fEvents.add("error " + anException);
			}
		});
		return result;
	}

	/**
	 * A JAR whose entries hold MAIN, MESSAGES or their own name, with one other entry.
	 */
	File jar(String aName, String... anEntries) throws Exception {
		File result = new File(fFolder.getRoot(), aName);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(result));
		for (int i = 0; i < anEntries.length; i++) {
			out.putNextEntry(new ZipEntry(anEntries[i]));
			// Class entries get MAIN and the messages entry gets MESSAGES whatever the path; other
			// entries get the bytes of their own name, so a.txt holds the text a.txt.
			out.write(anEntries[i].endsWith(".class") ? MAIN : anEntries[i].equals(MESSAGES_ENTRY) ? MESSAGES : anEntries[i].getBytes());
		}
		out.close();
		return result;
	}

	/**
	 * Feeds the parts in the given order into one digest, so the order of the arguments matters.
	 */
	static byte[] digest(String anAlgorithm, byte[]... aParts) throws Exception {
		MessageDigest digest = MessageDigest.getInstance(anAlgorithm);
		for (int i = 0; i < aParts.length; i++)
			digest.update(aParts[i]);
		return digest.digest();
	}

	IntegrityHostPro.Config read(byte[] anEncoded) throws Exception {
		SecurityProvider provider = SecurityProviderFactory.getSecurityProvider("RSA");
		// Uses RSA and the editor's decrypt key, as every config read here is built for the
		// editor.
		byte[] decoded = provider.decode(anEncoded, provider.getPublicKey(fStorage.getProduct("editor").getDecryptKeyBytes()));
		return (IntegrityHostPro.Config) new ObjectInputStream(new ByteArrayInputStream(decoded)).readObject();
	}
}
