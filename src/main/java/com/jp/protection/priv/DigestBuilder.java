package com.jp.protection.priv;

import com.jp.protection.priv.products.DigestBuildConfig;
import com.jp.protection.priv.products.DigestEntryBase;
import com.jp.protection.priv.products.Product;

import dev.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Computes the integrity digest of a build: the product's digest algorithm over the bytes of
 * each of its digest entries, JAR entries first, then files. Listeners are told of start, errors
 * and finish.
 */
public class DigestBuilder
{
	/**
	 * Computes a digest over the data it is given.
	 */
	public static class CRCHost
	{
		/**
		 * Fed in the order update is called, so the order of the entries decides the digest.
		 */
		protected MessageDigest fMessageDigest;
		/**
		 * Cached because MessageDigest.digest resets the digest; a second digest() would give the
		 * digest of no data.
		 */
		protected byte[] fDigest;

		public CRCHost(String anAlgorithm)
		{
			try
			{
				fMessageDigest = MessageDigest.getInstance(anAlgorithm);
			}
			catch (NoSuchAlgorithmException ex)
			{
				// Unchecked, so that build can catch it as IllegalStateException and tell the
				// listeners of it.
				throw new IllegalStateException("Unknown digest algorithm: " + anAlgorithm, ex);
			}
		}

		public void update(InputStream anInputStream) throws IOException
		{
			// Reads to the end of the stream but leaves it open; closing it is the caller's part.
			byte[] buffer = new byte[8192];
			for (int count; (count = anInputStream.read(buffer)) != -1;)
				fMessageDigest.update(buffer, 0, count);
		}

		public byte[] getDigest()
		{
			// The first call finishes the digest, and data given to update after that no longer
			// changes the returned value.
			if (fDigest == null)
				fDigest = fMessageDigest.digest();
			return fDigest;
		}
	}

	protected Product fProduct;
	protected CRCHost fCRCHost;
	/** Archives opened by the build, by path */
	protected Map fArchives = new HashMap();
	protected List fDigestBuilderListeners = new ArrayList();

	public DigestBuilder(Product aProduct)
	{
		fProduct = aProduct;
	}

	public byte[] build(DigestBuildConfig aBuildConfig) throws IOException
	{
		return build(aBuildConfig, null);
	}

	/**
	 * Computes the digest and stores nothing.
	 * 
	 * @return digest, or null if unsuccessfully completed
	 * @throws IOException when resources are not available
	 */
	public byte[] build(DigestBuildConfig aBuildConfig, String aTargetName) throws IOException
	{
		// Stays false when buildDigestImpl throws, so listeners then get buildFinished with false.
		boolean isSuccess = false;
		fireBuildStarted(aBuildConfig);
		try
		{
			try
			{
				isSuccess = buildDigestImpl(aBuildConfig);
			}
			finally
			{
				// Archives are closed before the listeners hear of an error or the finish, whether
				// or not the digest succeeded.
				releaseBuildDigestResources();
			}
		}
		catch (IOException | IllegalStateException ex)
		{
			fireOnError(ex);
			// Rethrown after onError; the outer finally still sends buildFinished.
			throw ex;
		}
		finally
		{
			fireBuildFinished(aBuildConfig, isSuccess);
		}
		// Null when an entry or file was missing; the listeners were already told which.
		return isSuccess ? getCRCHost().getDigest() : null;
	}

	/**
	 * Digests the product's entries; an entry that is not found is told to the listeners and
	 * ends the build unsuccessful.
	 */
	protected boolean buildDigestImpl(DigestBuildConfig aBuildConfig) throws IOException
	{
		// A new digest for each build, so one builder can run again; getCRCHost then gives the
		// latest build's.
		fCRCHost = new CRCHost(fProduct.getDigestAlgorithm());
		// Files are digested after all archive entries, whatever their order among the product's
		// entries; moving them changes the digest.
		List files = new ArrayList();
		for (Iterator i = fProduct.getDigestEntries().iterator(); i.hasNext();)
		{
			DigestEntryBase entry = (DigestEntryBase)i.next();
			// Entries of any type other than 0, 1 and 2 add nothing to the digest.
			if (entry.getType() == 2)
			{
				files.add(new File(aBuildConfig.getNewParent(entry.getArchiveName()), entry.getEntryName()));
			}
			else if (entry.getType() == 0 || entry.getType() == 1)
			{
				String archiveName = aBuildConfig.getNewParent(entry.getArchiveName());
				// Zip entry names carry no leading slash: "/a/B.class" is looked up as
				// "a/B.class".
				String entryName = entry.getEntryName().startsWith("/") ? entry.getEntryName().substring(1) : entry.getEntryName();
				ZipFile archive = getArchive(archiveName);
				ZipEntry zipEntry = archive.getEntry(getObfuscatedName(entryName, aBuildConfig));
				if (zipEntry == null)
				{
					fireOnError("Entry " + entryName + " is not found in " + archiveName);
					// Stops at the first missing entry; build then returns null, not a partial
					// digest.
					return false;
				}
				fCRCHost.update(archive.getInputStream(zipEntry));
			}
		}
		for (Iterator i = files.iterator(); i.hasNext();)
		{
			File file = (File)i.next();
			// A path that is missing or is a directory ends the build unsuccessful.
			if (!file.isFile())
			{
				fireOnError("File is not found: " + file);
				return false;
			}
			InputStream in = new FileInputStream(file);
			try
			{
				fCRCHost.update(in);
			}
			finally
			{
				in.close();
			}
		}
		return true;
	}

	protected ZipFile getArchive(String aName) throws IOException
	{
		// Each archive is opened once per build, however many entries come from it.
		ZipFile result = (ZipFile)fArchives.get(aName);
		if (result == null)
		{
			result = new ZipFile(aName);
			fArchives.put(aName, result);
		}
		return result;
	}

	/**
	 * Closes the archives that the build opened.
	 */
	protected void releaseBuildDigestResources() throws IOException
	{
		for (Iterator i = fArchives.values().iterator(); i.hasNext();)
			((ZipFile)i.next()).close();
		// Cleared so that the next build opens its archives again.
		fArchives.clear();
	}

	protected CRCHost getCRCHost()
	{
		return fCRCHost;
	}

	/**
	 * @return aName when given, else the build config's target name
	 */
	protected String getTargetName(DigestBuildConfig aBuildConfig, String aName)
	{
		return StringUtils.noValue(aName) ? aBuildConfig.getTargetName() : aName;
	}

	/**
	 * The name under which the build holds the entry; the base edition knows no obfuscator.
	 */
	protected String getObfuscatedName(String aName, DigestBuildConfig aBuildConfig)
	{
		return aName;
	}

	public void addDigestBuilderListener(DigestBuilderListener aListener)
	{
		// A listener added twice still gets each event once.
		if (!fDigestBuilderListeners.contains(aListener))
			fDigestBuilderListeners.add(aListener);
	}

	protected void fireBuildStarted(DigestBuildConfig aBuildConfig)
	{
		for (Iterator i = fDigestBuilderListeners.iterator(); i.hasNext();)
			((DigestBuilderListener)i.next()).buildStarted(this, aBuildConfig);
	}

	protected void fireBuildFinished(DigestBuildConfig aBuildConfig, boolean isSuccess)
	{
		for (Iterator i = fDigestBuilderListeners.iterator(); i.hasNext();)
			((DigestBuilderListener)i.next()).buildFinished(this, aBuildConfig, isSuccess);
	}

	protected void fireOnError(String aMessage)
	{
		for (Iterator i = fDigestBuilderListeners.iterator(); i.hasNext();)
			((DigestBuilderListener)i.next()).onError(this, aMessage);
	}

	protected void fireOnError(Throwable anException)
	{
		for (Iterator i = fDigestBuilderListeners.iterator(); i.hasNext();)
			((DigestBuilderListener)i.next()).onError(this, anException);
	}
}
