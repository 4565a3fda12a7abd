/*
 * Runs the full round trip of a license against a products storage. It loads the storage, makes a
 * multi license for the editor product's professional edition, and writes it to a file through the
 * writer facade. It then reads that file back with a reader made from the same storage's product
 * and prints each field.
 */
package com.jp.protection.priv.samples;

import com.jp.protection.priv.LicenseWriterFacade;
import com.jp.protection.priv.ProductLicenseReader;
import com.jp.protection.priv.products.ProductsStorage;
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseBase;
import com.jp.protection.pub.LicenseImpl;

import java.io.File;

/**
 * The usual usage on the sample products storage: create a license, write it to a file and read
 * it back. Run from the project folder: the storage is samples/products.xml.
 */
public class LicenseExample
{
	public static void main(String[] args) throws Exception
	{
		ProductsStorage productsStorage = new ProductsStorage();
		// The first argument, when given, replaces the sample storage path; both it and the
		// default are resolved against the working folder.
		productsStorage.setProductsFile(new File(args.length > 0 ? args[0] : "samples/products.xml"));
		// Loads before the facade is made and before getProduct is called, so both see the
		// products from the file.
		productsStorage.load();

		LicenseWriterFacade licenseWriterFacade = new LicenseWriterFacade(productsStorage);
		LicenseImpl license = licenseWriterFacade.createLicense("editor", "professional", LicenseBase.LICENSE_TYPE_MULTI);
		license.setLicenseHolder("Example Holder");
		license.setNumberCopies(5);
		// A grace period of 0 adds no days when the license is rebuilt, unlike -1, which means
		// none at all.
		license.setGracePeriod(0);
		// A relative path, so the file lands under the working folder.
		File file = new File("target/example.license");
		licenseWriterFacade.writeLicense(license, file);
		System.out.println("Written: " + file + " (" + file.length() + " bytes)");

		License read = new ProductLicenseReader(productsStorage.getProduct("editor")).readLicense(file);
		System.out.println("Product:      " + read.getProduct() + " " + read.getProductMajorVersion() + "." + read.getProductMinorVersion());
		System.out.println("Edition:      " + read.getProductEdition());
		System.out.println("Type:         " + LicenseImpl.getLicenseTypeStr(read.getLicenseType()));
		System.out.println("Holder:       " + read.getLicenseHolder());
		System.out.println("Copies:       " + read.getNumberCopies());
		System.out.println("Issued:       " + read.getLicenseIssueDate());
		// Prints null for a license that does not expire.
		System.out.println("Expires:      " + read.getLicenseExpireDate());
		System.out.println("Features:     " + read.getFeatures());
		System.out.println("Properties:   " + read.getProperties());
	}
}
