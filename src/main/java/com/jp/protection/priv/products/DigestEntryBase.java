package com.jp.protection.priv.products;

import org.w3c.dom.Element;

/**
 * A part of a build that its integrity digest covers.
 */
public class DigestEntryBase
{
	protected String fEntryName;
	protected int fType;
	protected String fArchiveName;

	DigestEntryBase(Element anElement)
	{
		// The name may start with "/"; DigestBuilder strips it for archive entries.
		fEntryName = ProductsStorage.getAttribute(anElement, "entryName");
		// A missing type reads as 0, an archive entry.
		fType = ProductsStorage.getInt(anElement, "type", 0);
		fArchiveName = ProductsStorage.getAttribute(anElement, "archiveName");
	}

	public String getEntryName()
	{
		return fEntryName;
	}

	/**
	 * 0 and 1: an entry in the archive; 2: a file in the folder named by the archive name.
	 */
	public int getType()
	{
		return fType;
	}

	public String getArchiveName()
	{
		return fArchiveName;
	}
}
