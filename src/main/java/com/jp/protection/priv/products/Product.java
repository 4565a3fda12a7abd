/*
 * Holds one product element of the products storage, parsed once in the constructor, with no
 * setters. A missing numeric attribute falls back to a default through ProductsStorage.getInt, and
 * a missing text attribute becomes null. DigestBuilder reads the digest algorithm and entries from
 * it, ProductUtils its ID, name, version and first edition, and ProductsStorage finds it by ID or
 * short ID.
 */
package com.jp.protection.priv.products;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A product of the products storage: its editions, features, properties, keys and digest
 * settings.
 */
public class Product
{
	protected String fID;
	protected String fName;
	protected int fShortID;
	protected int fMajorVersion;
	protected int fMinorVersion;
	protected int fDefaultEvalPeriod;
	protected List fProductEditions = new ArrayList();
	protected List fProductFeatures = new ArrayList();
	protected List fPropertyInfos = new ArrayList();
	protected String fSecurityAlgorithm;
	protected byte[] fEncryptKeyBytes;
	protected byte[] fDecryptKeyBytes;
	protected List fDigestEntries = new ArrayList();
	protected String fDigestAlgorithm;
	protected DigestRuntimeConfig fDigestRuntimeConfig = new DigestRuntimeConfig();

	/**
	 * Package-private, so only code in this package builds products; ProductsStorage.load makes
	 * one per product child of the root.
	 */
	Product(Element anElement)
	{
		fID = ProductsStorage.getAttribute(anElement, "id");
		fName = ProductsStorage.getAttribute(anElement, "name");
		fShortID = ProductsStorage.getInt(anElement, "shortID", 0);
		// Without majorVersion and minorVersion attributes the version is 1 and 0, which
		// ProductUtils joins as "1.0".
		fMajorVersion = ProductsStorage.getInt(anElement, "majorVersion", 1);
		fMinorVersion = ProductsStorage.getInt(anElement, "minorVersion", 0);
		fDefaultEvalPeriod = ProductsStorage.getInt(anElement, "defaultEvalPeriod", 30);
		fSecurityAlgorithm = ProductsStorage.getAttribute(anElement, "securityAlgorithm");
		// Read with getAttribute directly rather than the null-returning helper; text that is not
		// valid Base64 makes the decoder throw IllegalArgumentException, which ends
		// ProductsStorage.load.
		fEncryptKeyBytes = Base64.getDecoder().decode(anElement.getAttribute("encryptKey"));
		fDecryptKeyBytes = Base64.getDecoder().decode(anElement.getAttribute("decryptKey"));
		fDigestAlgorithm = ProductsStorage.getAttribute(anElement, "digestAlgorithm");
		// Editions keep document order, so edition 0 is the first edition element, the one
		// ProductUtils makes the default.
		for (Iterator i = ProductsStorage.getChildren(anElement, "edition").iterator(); i.hasNext();)
			fProductEditions.add(new ProductEdition((Element)i.next()));
		for (Iterator i = ProductsStorage.getChildren(anElement, "feature").iterator(); i.hasNext();)
			fProductFeatures.add(new ProductFeature((Element)i.next()));
		for (Iterator i = ProductsStorage.getChildren(anElement, "property").iterator(); i.hasNext();)
			fPropertyInfos.add(new PropertyInfo((Element)i.next()));
		// DigestBuilder digests archive entries in this order, so reordering digestEntry elements
		// changes the digest.
		for (Iterator i = ProductsStorage.getChildren(anElement, "digestEntry").iterator(); i.hasNext();)
			fDigestEntries.add(new DigestEntryBase((Element)i.next()));
		// Only the first digestRuntimeConfig child is read; with none, the field keeps its
		// no-argument default, whose type is 0.
		List runtimeConfigs = ProductsStorage.getChildren(anElement, "digestRuntimeConfig");
		if (!runtimeConfigs.isEmpty())
			fDigestRuntimeConfig = new DigestRuntimeConfig((Element)runtimeConfigs.get(0));
	}

	public String getID()
	{
		return fID;
	}

	public String getName()
	{
		return fName;
	}

	/**
	 * The product field of a version 1 serial number.
	 */
	public int getShortID()
	{
		return fShortID;
	}

	public int getMajorVersion()
	{
		return fMajorVersion;
	}

	public int getMinorVersion()
	{
		return fMinorVersion;
	}

	/**
	 * Days that an evaluation license lasts.
	 */
	public int getDefaultEvalPeriod()
	{
		return fDefaultEvalPeriod;
	}

	public List getProductEditions()
	{
		return fProductEditions;
	}

	public int getProductEditionsSize()
	{
		return fProductEditions.size();
	}

	/**
	 * anIndex must lie from 0 to getProductEditionsSize() - 1, or the list throws
	 * IndexOutOfBoundsException.
	 */
	public ProductEdition getProductEdition(int anIndex)
	{
		return (ProductEdition)fProductEditions.get(anIndex);
	}

	/**
	 * @return the edition of that ID, or null when the product has none
	 */
	public ProductEdition getProductEdition(String anID)
	{
		for (int i = 0; i < fProductEditions.size(); i++)
		{
			if (getProductEdition(i).getID().equals(anID))
				return getProductEdition(i);
		}
		return null;
	}

	/**
	 * Returns the first match; editions without a shortID attribute all get 0, so a lookup of 0
	 * finds the first of them.
	 */
	public ProductEdition getProductEditionByShortID(int aShortID)
	{
		for (int i = 0; i < fProductEditions.size(); i++)
		{
			if (getProductEdition(i).getShortID() == aShortID)
				return getProductEdition(i);
		}
		return null;
	}

	public List getProductFeatures()
	{
		return fProductFeatures;
	}

	public List getPropertyInfos()
	{
		return fPropertyInfos;
	}

	public String getSecurityAlgorithm()
	{
		return fSecurityAlgorithm;
	}

	/**
	 * The private key (PKCS#8) that licenses and configs are encoded with.
	 */
	public byte[] getEncryptKeyBytes()
	{
		return fEncryptKeyBytes;
	}

	/**
	 * The public key (X.509) that decodes them.
	 */
	public byte[] getDecryptKeyBytes()
	{
		return fDecryptKeyBytes;
	}

	public List getDigestEntries()
	{
		return fDigestEntries;
	}

	/**
	 * The MessageDigest algorithm of the integrity digest.
	 */
	public String getDigestAlgorithm()
	{
		return fDigestAlgorithm;
	}

	public DigestRuntimeConfig getDigestRuntimeConfig()
	{
		return fDigestRuntimeConfig;
	}
}
