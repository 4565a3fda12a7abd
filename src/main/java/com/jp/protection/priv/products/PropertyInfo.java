package com.jp.protection.priv.products;

import org.w3c.dom.Element;

/**
 * A product property that licenses carry.
 */
public class PropertyInfo
{
	protected String fName;
	protected String fValue;
	protected String fChoice;

	/**
	 * The constructor is package-private, so only classes of this package make these, each from
	 * one DOM element.
	 */
	PropertyInfo(Element anElement)
	{
		fName = ProductsStorage.getAttribute(anElement, "name");
		fValue = ProductsStorage.getAttribute(anElement, "value");
		fChoice = ProductsStorage.getAttribute(anElement, "choice");
	}

	public String getName()
	{
		return fName;
	}

	public String getValue()
	{
		return fValue;
	}

	/**
	 * The chosen value, or null when none is chosen.
	 */
	public String getChoice()
	{
		return fChoice;
	}
}
