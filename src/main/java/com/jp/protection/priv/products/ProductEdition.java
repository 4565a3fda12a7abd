/*
 * Holds one edition element of a product: its id, name, short ID (0 when absent) and its own
 * features, kept apart from the product's. Product finds an edition by ID or short ID, taking the
 * first match.
 */
package com.jp.protection.priv.products;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class ProductEdition
{
	protected String fID;
	protected int fShortID;
	protected String fName;
	protected List fProductFeatures = new ArrayList();

	ProductEdition(Element anElement)
	{
		fID = ProductsStorage.getAttribute(anElement, "id");
		fShortID = ProductsStorage.getInt(anElement, "shortID", 0);
		fName = ProductsStorage.getAttribute(anElement, "name");
		// Only direct feature children are read, in document order; getChildren skips text and
		// other tags.
		for (Iterator i = ProductsStorage.getChildren(anElement, "feature").iterator(); i.hasNext();)
			fProductFeatures.add(new ProductFeature((Element)i.next()));
	}

	public String getID()
	{
		return fID;
	}

	/**
	 * The edition field of a version 1 serial number.
	 */
	public int getShortID()
	{
		return fShortID;
	}

	public String getName()
	{
		return fName;
	}

	public List getProductFeatures()
	{
		return fProductFeatures;
	}
}
