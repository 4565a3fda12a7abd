package com.jp.protection.pub;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The read side of a license. The getters are declared here, since templates introspect this
 * interface and introspection of an interface sees only the methods it declares itself.
 */
public interface License extends Serializable
{
	/** Product ID */
	public String getProduct();

	/** Product edition ID, or null for a license of all the product's features */
	public String getProductEdition();

	/**
	 * One of the LICENSE_TYPE_ constants of LicenseBase; LicenseImpl.getLicenseTypeStr gives its
	 * name.
	 */
	public int getLicenseType();

	public int getProductMajorVersion();

	public int getProductMinorVersion();

	public String getLicenseNumber();

	public String getLicenseHolder();

	/** Option bits 1, 2, 4 and 8 */
	public int getLicenseOptions();

	public int getNumberCopies();

	/** Days added to the expire date when a license is rebuilt; -1 for none */
	public int getGracePeriod();

	public Date getLicenseIssueDate();

	/** Null for a license that does not expire */
	public Date getLicenseExpireDate();

	/**
	 * LicenseImpl.getUserLicensingModelStr names only model 1.
	 */
	public int getUserLicensingModel();

	/** IDs of the licensed product features */
	public List getFeatures();

	/** Product properties by name */
	public Map getProperties();
}
