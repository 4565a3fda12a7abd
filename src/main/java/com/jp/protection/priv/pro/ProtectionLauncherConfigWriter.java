/*
 * Serializes any Serializable object into memory with Java serialization, optionally encodes those
 * bytes with a SecurityProvider and a private key, and then writes the result to a stream, a file
 * or a named JAR entry. Encoding is skipped only when fSkipEncryption is set, which the
 * no-argument constructor does. The other constructors keep encoding on and take the algorithm and
 * key bytes directly or from a Product. The file and JAR variants both rely on the same private
 * encode step.
 */
package com.jp.protection.priv.pro;

import com.jp.protection.priv.products.Product;
import com.jp.protection.security.SecurityProvider;
import com.jp.protection.security.SecurityProviderFactory;

import dev.util.JarUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.PrivateKey;

/**
 * Writes a protection launcher config, or any other serializable object (see its subclasses),
 * encoded with the product's private key.
 */
public class ProtectionLauncherConfigWriter {

	protected boolean fVerbose = false;
	protected boolean fSkipEncryption = false;

	protected String fSecurityAlgorithm = "RSA";
	protected byte[] fEncryptKeyBytes;

	protected SecurityProvider fSecurityProvider;

	/**
	 * The provider is cached and fetched again only when the configured algorithm no longer
	 * matches its ID, so a later setSecurityAlgorithm takes effect on the next encode.
	 */
	protected SecurityProvider getSecurityProvider(){
		if (fSecurityProvider == null || !fSecurityProvider.getID().equals(fSecurityAlgorithm)){
			fSecurityProvider = SecurityProviderFactory.getSecurityProvider(fSecurityAlgorithm);
		}
		return fSecurityProvider;
	}


	/**
	 * Creates writer, which writes launcher but do not encrypt it
	 */
	public ProtectionLauncherConfigWriter() {
		// Only this constructor turns encoding off; the other constructors leave fSkipEncryption
		// false, so encode uses their algorithm and key bytes.
		fSkipEncryption = true;
	}

	/**
	 * Creates writer, which writes encrypted launcher
	 */
	public ProtectionLauncherConfigWriter(String aSecurityAlgorithm, byte[] aEncryptKeyBytes) {
		fSecurityAlgorithm = aSecurityAlgorithm;
		fEncryptKeyBytes = aEncryptKeyBytes;
	}

	/**
	 * Creates configured writer
	 */
	public ProtectionLauncherConfigWriter(Product aProduct) {
		setSecurityAlgorithm(aProduct.getSecurityAlgorithm());
		setEncryptKeyBytes(aProduct.getEncryptKeyBytes());
	}

	public String getSecurityAlgorithm() {
		return fSecurityAlgorithm;
	}

	public void setSecurityAlgorithm(String aSecurityAlgorithm) {
		fSecurityAlgorithm = aSecurityAlgorithm;
	}

	public byte[] getEncryptKeyBytes() {
		return fEncryptKeyBytes;
	}

	public void setEncryptKeyBytes(byte[] aEncryptKeyBytes) {
		fEncryptKeyBytes = aEncryptKeyBytes;
	}

	public boolean isSkipEncryption() {
		return fSkipEncryption;
	}

	public void setSkipEncryption(boolean aSkipEncryption) {
		fSkipEncryption = aSkipEncryption;
	}

	public boolean isVerbose() {
		return fVerbose;
	}

	public void setVerbose(boolean aVerbose) {
		fVerbose = aVerbose;
	}

	/**
	 * Writes configuration
	 */
	public void write(Serializable aConfig, OutputStream anOutputStream)
		throws
			IOException {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bOut);
		try {
			out.writeObject(aConfig);
		} finally {
			// Closing the ObjectOutputStream flushes its buffered data into bOut, so the bytes
			// must be read only after this point.
			out.close();
		}
		anOutputStream.write(encode(bOut.toByteArray()));
	}

	private byte[] encode(byte[] aConfigBytes){
		byte[] result = aConfigBytes;
		// With encoding on, the provider turns the key bytes into a PrivateKey and encodes the
		// serialized bytes. Any exception makes the result null and is printed only in verbose
		// mode.
		if (!isSkipEncryption()) {
			try {
				SecurityProvider securityProvider = getSecurityProvider();
				PrivateKey privateKey = securityProvider.getPrivateKey(fEncryptKeyBytes);
				result = securityProvider.encode(aConfigBytes, privateKey);
			} catch (Exception ex) {
				result = null;
				error(ex);
			}
		}
		return result;
	}

	protected void error(Throwable aThrowable) {
		if (isVerbose()){
			aThrowable.printStackTrace();
		}
	}

	/**
	 * Writes configuration in assigned file
	 * @param aConfig configuration
	 * @param aFile file
	 */
	public void write(Serializable aConfig, File aFile)
		throws
			IOException {
		// Missing parent directories are created first; a bare file name has no parent, so this
		// step is skipped.
		if (aFile.getParentFile() != null)
			aFile.getParentFile().mkdirs();
		FileOutputStream outputStream =
			new FileOutputStream(aFile);
		try {
			write(aConfig, outputStream);
		} finally {
			// The file stream is closed even when serializing or writing fails.
			outputStream.close();
		}
	}

	/**
	 * Writes configuration into JAR file
	 * @param aConfig configuration
	 * @param aJarFile target JAR file
	 * @param anEntryName name of JAR entry, which will be used for storing configuration
	 */
	public void write(Serializable aConfig, File aJarFile, String anEntryName)
		throws
			IOException {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bOut);
		try {
			out.writeObject(aConfig);
		} finally {
			out.close();
		}
		InputStream byteArrayInputStream = new ByteArrayInputStream(encode(bOut.toByteArray()));
		// The encoded bytes become a single entry, and a leading slash is dropped from its name,
		// e.g. "/a/b.cfg" is stored as "a/b.cfg".
		JarUtil.updateJar(
			aJarFile,
			new InputStream[] { byteArrayInputStream },
			new String[] {
				anEntryName.startsWith("/")
					? anEntryName.substring(1, anEntryName.length())
					: anEntryName });
	}

}
