package com.jp.protection.priv.products;

import com.jp.protection.pub.LicenseImpl;

import org.w3c.dom.Element;

/**
 * A feature of a product or of a product edition.
 */
public class ProductFeature
{
	protected String fID;
	protected String fName;

	ProductFeature(Element anElement)
	{
		fID = ProductsStorage.getAttribute(anElement, "id");
		fName = ProductsStorage.getAttribute(anElement, "name");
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
	 * Records this feature in the license.
	 */
	public void putProductFeature(LicenseImpl aLicense)
	{
		// Records the ID, not the name.
		aLicense.addFeature(fID);
	}
}
