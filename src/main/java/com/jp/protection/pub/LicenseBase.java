/*
 * Stores every field of a license and gives read access to them through the License getters, while
 * LicenseImpl adds the setters. The class is Serializable through License, so the feature list and
 * property map travel inside the serialized form with the other fields. The getters hand out the
 * live list and map, so a caller that changes them changes the license itself.
 */
package com.jp.protection.pub;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * License fields.
 */
public class LicenseBase implements License
{
	/**
	 * Changing this value makes licenses serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/** Evaluation license, expires after the product's evaluation period */
	public static final int LICENSE_TYPE_EVALUATION = 1;
	/** Extended evaluation license, expires after the product's evaluation period */
	public static final int LICENSE_TYPE_EXTENDED_EVALUATION = 2;
	/** Multi (commercial) license for a number of copies */
	public static final int LICENSE_TYPE_MULTI = 3;

	protected String fProduct;
	protected String fProductEdition;
	protected int fLicenseType;
	protected int fProductMajorVersion;
	protected int fProductMinorVersion;
	protected String fLicenseNumber;
	protected String fLicenseHolder;
	protected int fLicenseOptions;
	/**
	 * One copy unless set; the other ints start at 0, which matches none of the license type
	 * constants.
	 */
	protected int fNumberCopies = 1;
	protected int fGracePeriod;
	protected Date fLicenseIssueDate;
	protected Date fLicenseExpireDate;
	protected int fUserLicensingModel;
	/**
	 * Starts empty rather than null, so adding a feature needs no null check.
	 */
	protected List fFeatures = new ArrayList();
	/**
	 * LinkedHashMap keeps properties in the order they were first put, so they iterate and print
	 * in that order.
	 */
	protected Map fProperties = new LinkedHashMap();

	public String getProduct()
	{
		return fProduct;
	}

	public String getProductEdition()
	{
		return fProductEdition;
	}

	public int getLicenseType()
	{
		return fLicenseType;
	}

	public int getProductMajorVersion()
	{
		return fProductMajorVersion;
	}

	public int getProductMinorVersion()
	{
		return fProductMinorVersion;
	}

	public String getLicenseNumber()
	{
		return fLicenseNumber;
	}

	public String getLicenseHolder()
	{
		return fLicenseHolder;
	}

	public int getLicenseOptions()
	{
		return fLicenseOptions;
	}

	public int getNumberCopies()
	{
		return fNumberCopies;
	}

	public int getGracePeriod()
	{
		return fGracePeriod;
	}

	public Date getLicenseIssueDate()
	{
		return fLicenseIssueDate;
	}

	public Date getLicenseExpireDate()
	{
		return fLicenseExpireDate;
	}

	public int getUserLicensingModel()
	{
		return fUserLicensingModel;
	}

	public List getFeatures()
	{
		return fFeatures;
	}

	public Map getProperties()
	{
		return fProperties;
	}
}
