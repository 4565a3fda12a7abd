package com.jp.protection.priv.products;

import org.w3c.dom.Element;

/**
 * Where a build keeps its integrity digest.
 */
public class DigestRuntimeConfig
{
	protected int fType;
	protected String fValue;

	/**
	 * The config of a product without a digestRuntimeConfig element: type 0 and no value.
	 */
	DigestRuntimeConfig()
	{
	}

	DigestRuntimeConfig(Element anElement)
	{
		fType = ProductsStorage.getInt(anElement, "type", 0);
		fValue = ProductsStorage.getAttribute(anElement, "value");
	}

	/**
	 * 0: the digest is only computed; any other: it is stored.
	 */
	public int getType()
	{
		return fType;
	}

	/**
	 * The JAR entry that holds the stored config.
	 */
	public String getValue()
	{
		return fValue;
	}
}
