package com.jp.protection.priv;

import com.jp.protection.pub.LicenseImpl;

/**
 * A named license template of the products storage. A version 2 serial number carries the alias
 * number, so names are often numbers.
 */
public class LicenseAlias
{
	protected String fName;
	/**
	 * The alias's template license, read from the alias element.
	 */
	protected LicenseImpl fLicense;

	public LicenseAlias(String aName, LicenseImpl aLicense)
	{
		fName = aName;
		fLicense = aLicense;
	}

	public String getName()
	{
		return fName;
	}

	/**
	 * The template: product, edition and the alias's settings.
	 */
	public LicenseImpl getLicense()
	{
		return fLicense;
	}

	/**
	 * Applies the alias's settings to a license made for its product and edition. Only types 1
	 * and 2 keep the expire date that the license was made with.
	 */
	public void configure(LicenseImpl aLicense)
	{
		aLicense.setLicenseType(fLicense.getLicenseType());
		// Any other type clears the date, whatever the license was made with.
		if (fLicense.getLicenseType() != 1 && fLicense.getLicenseType() != 2)
			aLicense.setLicenseExpireDate(null);
		// Product and edition are not copied: aLicense keeps its own.
		aLicense.setLicenseOptions(fLicense.getLicenseOptions());
		aLicense.setNumberCopies(fLicense.getNumberCopies());
		aLicense.setGracePeriod(fLicense.getGracePeriod());
		aLicense.setUserLicensingModel(fLicense.getUserLicensingModel());
	}
}
