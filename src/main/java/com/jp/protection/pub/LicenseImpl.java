/*
 * Adds the write side to LicenseBase: a setter for each field, adders for features and properties,
 * and two lookups that turn codes into display text. A new instance carries the moment it was made
 * as its issue date, so a caller sets only what differs. None of the setters check the values they
 * take.
 */
package com.jp.protection.pub;

import java.util.Date;

/**
 * A license being made: the setters of the license fields.
 */
public class LicenseImpl extends LicenseBase
{
	private static final long serialVersionUID = 1L;

	public LicenseImpl()
	{
		// The issue date defaults to construction time, and setLicenseIssueDate can replace it.
		fLicenseIssueDate = new Date();
	}

	public static String getLicenseTypeStr(int aLicenseType)
	{
		switch (aLicenseType)
		{
			case LICENSE_TYPE_EVALUATION:
				return "Evaluation";
			case LICENSE_TYPE_EXTENDED_EVALUATION:
				return "Extended evaluation";
			case LICENSE_TYPE_MULTI:
				return "Multi";
			default:
				// Any code outside 1 to 3 gives Unknown, including 0, the type of a license whose
				// type was never set.
				return "Unknown";
		}
	}

	public static String getUserLicensingModelStr(int aUserLicensingModel)
	{
		// Only 1 has a name; 0, the unset default, gives Unknown.
		return aUserLicensingModel == 1 ? "Default" : "Unknown";
	}

	public void setProduct(String aProduct)
	{
		fProduct = aProduct;
	}

	public void setProductEdition(String aProductEdition)
	{
		fProductEdition = aProductEdition;
	}

	public void setLicenseType(int aLicenseType)
	{
		fLicenseType = aLicenseType;
	}

	public void setProductMajorVersion(int aProductMajorVersion)
	{
		fProductMajorVersion = aProductMajorVersion;
	}

	public void setProductMinorVersion(int aProductMinorVersion)
	{
		fProductMinorVersion = aProductMinorVersion;
	}

	public void setLicenseNumber(String aLicenseNumber)
	{
		fLicenseNumber = aLicenseNumber;
	}

	public void setLicenseHolder(String aLicenseHolder)
	{
		fLicenseHolder = aLicenseHolder;
	}

	public void setLicenseOptions(int aLicenseOptions)
	{
		fLicenseOptions = aLicenseOptions;
	}

	public void setNumberCopies(int aNumberCopies)
	{
		fNumberCopies = aNumberCopies;
	}

	public void setGracePeriod(int aGracePeriod)
	{
		fGracePeriod = aGracePeriod;
	}

	public void setLicenseIssueDate(Date aLicenseIssueDate)
	{
		fLicenseIssueDate = aLicenseIssueDate;
	}

	public void setLicenseExpireDate(Date aLicenseExpireDate)
	{
		fLicenseExpireDate = aLicenseExpireDate;
	}

	public void setUserLicensingModel(int aUserLicensingModel)
	{
		fUserLicensingModel = aUserLicensingModel;
	}

	public void addFeature(String aFeatureID)
	{
		// Duplicates are kept, so adding the same ID twice lists it twice.
		fFeatures.add(aFeatureID);
	}

	public void putProperty(String aName, String aValue)
	{
		// A name already present keeps its place in the order and takes the new value.
		fProperties.put(aName, aValue);
	}
}
