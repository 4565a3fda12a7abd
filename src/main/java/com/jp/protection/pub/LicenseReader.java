package com.jp.protection.pub;

import com.jp.protection.security.SecurityProvider;
import com.jp.protection.security.SecurityProviderFactory;

import dev.util.JarUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Reads a license that was written encoded with the product's private key, decoding it with the
 * public key.
 */
public class LicenseReader
{
	protected String fSecurityAlgorithm = "RSA";
	protected byte[] fDecryptKeyBytes;

	public void setSecurityAlgorithm(String aSecurityAlgorithm)
	{
		fSecurityAlgorithm = aSecurityAlgorithm;
	}

	public void setDecryptKeyBytes(byte[] aDecryptKeyBytes)
	{
		fDecryptKeyBytes = aDecryptKeyBytes;
	}

	/**
	 * Verbose mode prints why a license does not read. False here; subclasses decide.
	 */
	public boolean isVerbose()
	{
		return false;
	}

	/**
	 * @return the license, or null when the data does not decode into a license
	 * @throws IOException if the stream can't be read
	 */
	public License readLicense(InputStream anInputStream) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The whole input is read into memory first. A failure here is an IOException, not a null
		// result.
		JarUtil.copy(anInputStream, bytes);
		try
		{
			// An unknown algorithm throws IllegalArgumentException, which the catch turns into
			// null like any other failure.
			SecurityProvider securityProvider = SecurityProviderFactory.getSecurityProvider(fSecurityAlgorithm);
			// The decrypt key bytes, in X.509 form, must be set before reading.
			byte[] decoded = securityProvider.decode(bytes.toByteArray(), securityProvider.getPublicKey(fDecryptKeyBytes));
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(decoded));
			try
			{
				// An object that is not a License fails the cast and also gives null.
				return (License)in.readObject();
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception ex)
		{
			if (isVerbose())
				ex.printStackTrace();
			return null;
		}
	}

	public License readLicense(File aFile) throws IOException
	{
		// The file is closed even when reading fails.
		InputStream in = new FileInputStream(aFile);
		try
		{
			return readLicense(in);
		}
		finally
		{
			in.close();
		}
	}
}
