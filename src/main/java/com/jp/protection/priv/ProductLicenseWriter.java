package com.jp.protection.priv;

import com.jp.protection.priv.pro.ProtectionLauncherConfigWriter;
import com.jp.protection.priv.products.Product;
import com.jp.protection.pub.License;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a license: the serialized license, encoded with the product's private key unless
 * encryption is skipped.
 */
public class ProductLicenseWriter extends ProtectionLauncherConfigWriter
{
	/**
	 * Licenses go through the same write methods as the base writer's configs; this class adds
	 * only License-typed entry points.
	 */
	public ProductLicenseWriter(Product aProduct)
	{
		super(aProduct);
	}

	public void writeLicense(License aLicense, OutputStream anOutputStream) throws IOException
	{
		write(aLicense, anOutputStream);
	}

	public void writeLicense(License aLicense, File aFile) throws IOException
	{
		write(aLicense, aFile);
	}
}
