/*
 * A license reader tied to one product, which takes its security algorithm and decrypt key from
 * that product and always reports itself as verbose.
 */
package com.jp.protection.priv;

import com.jp.protection.priv.products.Product;
import com.jp.protection.pub.LicenseReader;

public class ProductLicenseReader extends LicenseReader
{
	public static final String SYS_PROP_VERBOSE = "com.jp.protection.priv.ProductLicenseReader.verbose";
	
	protected Product fProduct;
	
	public ProductLicenseReader(Product aProduct)
	{
		setProduct(aProduct);
	}
	
	public ProductLicenseReader()
	{
	}
	
	public Product getProduct()
	{
	    return fProduct;
	}
	
    public boolean isVerbose()
    {
        // always verbose
    	return true;
    }
	
	/**
	 * aProduct must not be null, because its algorithm and key are read at once. The no-argument
	 * constructor leaves both unset until this is called.
	 */
	public void setProduct(Product aProduct)
	{
		fProduct = aProduct;
		setSecurityAlgorithm(fProduct.getSecurityAlgorithm());
		setDecryptKeyBytes(fProduct.getDecryptKeyBytes());
	}
}
