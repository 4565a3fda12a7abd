package com.jp.protection.priv.products;

import com.jp.protection.pub.launch.ProtectionLauncherConfig;

/**
 * Builds launcher configs from products of the storage.
 */
public class ProductUtils
{
	/**
	 * A new launcher config for the product, with its first edition as the default when it has
	 * editions.
	 */
	public static ProtectionLauncherConfig getProtectionLauncherConfig(Product aProduct)
	{
		ProtectionLauncherConfig.ProductInfo productInfo = new ProtectionLauncherConfig.ProductInfo(
				aProduct.getID(), aProduct.getName(), aProduct.getMajorVersion() + "." + aProduct.getMinorVersion());
		if (aProduct.getProductEditionsSize() > 0)
		{
			// For a product without editions the edition fields are left unset.
			productInfo.setEdition(aProduct.getProductEdition(0).getID());
			productInfo.setEditionName(aProduct.getProductEdition(0).getName());
		}
		return new ProtectionLauncherConfig(productInfo);
	}
}
