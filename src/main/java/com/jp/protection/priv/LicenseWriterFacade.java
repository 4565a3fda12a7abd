package com.jp.protection.priv;

import com.jp.protection.priv.pro.SerialNumber;
import com.jp.protection.priv.pro.SerialNumber2;
import com.jp.protection.priv.pro.SerialNumberException;
import com.jp.protection.priv.products.Product;
import com.jp.protection.priv.products.ProductEdition;
import com.jp.protection.priv.products.ProductFeature;
import com.jp.protection.priv.products.ProductsStorage;
import com.jp.protection.priv.products.PropertyInfo;
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseBase;
import com.jp.protection.pub.LicenseImpl;

import dev.lang.BitTools;
import dev.util.CalendarUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * This is utility class for creation and writing licenses.
 * 
 * Usual usage:
 * [code]
 * ProductsStorage productsStorage = new ProductsStorage();
 * productsStorage.setProductsFile(yourProductsFile);
 * productsStorage.setPasswordResolver(new PasswordResolver());
 * productsStorage.load();
 * 
 * LicenseWriterFacade licenseWriterFacade = new LicenseWriterFacade(productsStorage);
 * 
 * LicenseImpl license = licenseWriterFacade.createLicense("product_id", "edition_id", licenseType);
 * license.setLicenseHolder("Example Holder");
 * license.setNumberCopies(5);
 * license.setGracePeriod(0);
 * licenseWriterFacade.writeLicense(license, new File("directory/my.license"));
 * [/code]
 * 
 * You can also get instance of this class like [code]LicenseWriterFacade rnt = new LicenseWriterFacade(new FileInputStream(fileProducts));[/code]
 * 
 * @see ProductsStorage
 */
public class LicenseWriterFacade 
{
	/**
	 * When true, writers made by getLicenseWriter are told to skip encryption; read fresh for each
	 * write.
	 */
	protected boolean fSkipEncryption = false;
	/**
	 * Initialised here so the stream and file constructors can load into it; the ProductsStorage
	 * constructor replaces it with the caller's instance.
	 */
	protected ProductsStorage fProductsStorage = new ProductsStorage();
	
	public LicenseWriterFacade(ProductsStorage aProductsStorage)
	{
		fProductsStorage = aProductsStorage;
	}
	
	/** Create license writer facade
	 * @param aProductsStorageInputStream products storage data (if null then nothing is loaded)
	 */
	public LicenseWriterFacade(InputStream aProductsStorageInputStream) throws IOException
	{
		// A null stream leaves an empty storage, so later product lookups fail with
		// IllegalArgumentException.
		if (aProductsStorageInputStream != null)
		{
			fProductsStorage.load(aProductsStorageInputStream);
		}
	}
	
	public LicenseWriterFacade(InputStream aProductsStorageInputStream, 
			ProductsStorage.PasswordResolver aPasswordResolver) throws IOException
	{
		// The resolver is set before load so that load can use it.
		if (aPasswordResolver != null)
		{
			fProductsStorage.setPasswordResolver(aPasswordResolver);
		}
		if (aProductsStorageInputStream != null)
		{
			fProductsStorage.load(aProductsStorageInputStream);
		}
	}
	
	public ProductsStorage getProductsStorage()
	{
		return fProductsStorage;
	}
	
	/** Create license writer facade
	 * @param aProductsStorageFile file with products storage 
	 */
	public LicenseWriterFacade(File aProductsStorageFile) throws IOException
	{
		// Loading happens at construction, so I/O errors surface here rather than on the first
		// write.
		fProductsStorage.setProductsFile(aProductsStorageFile);
		fProductsStorage.load();
	}
	
	/**
	 * Create license for license alias and license number.
	 * 
	 * @param aLicenseAlias license alias name
	 * @param aLicenseNumber license number (if null then dont't set)
	 * @return license object
	 */
	public LicenseImpl createLicenseForAlias(String aLicenseAlias, String aLicenseNumber)
	{
		// Alias lookup failure is reported as IllegalArgumentException; the serial number path
		// checks first so it can throw SerialNumberException instead.
		LicenseAlias licenseAlias = fProductsStorage.getLicenseAlias(aLicenseAlias);
		if (licenseAlias == null)
			throw new IllegalArgumentException("License Alias is not found: " + aLicenseAlias);
		// The alias license's product and edition seed the new license with type 1; configure then
		// applies the alias's own settings on top.
		LicenseImpl result = createLicense(licenseAlias.getLicense().getProduct(),
				licenseAlias.getLicense().getProductEdition(),
				1);
		// The license number is set before configure, so anything configure sets wins over it.
		if (aLicenseNumber != null)
			result.setLicenseNumber(aLicenseNumber);
		licenseAlias.configure(result);
		return result;
	}
	
	/**
	 * Create license object for serial number.
	 * 
	 * @param aSerialNumber serial number
	 * @return license object
	 * @throws SerialNumberException if can't create license by serial number
	 */
	public LicenseImpl createLicenseForSerialNumber(String aSerialNumber) throws SerialNumberException
	{
		// The serial number format follows the storage's configured version.
		return createLicenseForSerialNumber(aSerialNumber, fProductsStorage.getSerialNumberVersion());
	}
	
	public LicenseImpl createLicenseForSerialNumber(String aSerialNumber, int aSerialNumberVersion) throws SerialNumberException
	{
		LicenseImpl result;
		// Version 1 decodes product, edition and options directly; every other version value goes
		// through SerialNumber2 and a license alias.
		if (aSerialNumberVersion == 1)
		{
			// The decoder instance comes from the storage and its state is overwritten by each
			// decode.
			SerialNumber serialNumber = fProductsStorage.getSerialNumber();
			serialNumber.decode(aSerialNumber);
			result = createLicenseForSerialNumber(serialNumber);
		}
		else
		{
		    SerialNumber2 serialNumber = fProductsStorage.getSerialNumber2(); 
		    serialNumber.decode(aSerialNumber);
	        String alias = String.valueOf(serialNumber.getAlias());
	        LicenseAlias licenseAlias = fProductsStorage.getLicenseAlias(alias);
	        if (licenseAlias == null)
	            throw new SerialNumberException("License Alias is not found: " + alias);
	        // The whole serial string is passed as the license number, then replaced just below by
	        // the decoded number.
	        result = createLicenseForAlias(alias, aSerialNumber);
	        result.setLicenseNumber(String.valueOf(serialNumber.getLicenseNumber()));
	        // N_A means the serial carries no copy count, so the count from the alias is kept.
	        if (serialNumber.getNumberCopies() != SerialNumber2.N_A)
	        result.setNumberCopies((int)serialNumber.getNumberCopies());
		}
		return result;
	}

	/**
	 * Create license object for serial number info.
	 * 
	 * @param aSerialNumber decoded serial number
	 * @return license object
	 * @throws SerialNumberException if product or product edition is not found
	 */
	protected LicenseImpl createLicenseForSerialNumber(SerialNumber aSerialNumber) throws SerialNumberException
	{
		// Serial numbers carry short IDs, not full product IDs.
		Product product = fProductsStorage.getProductByShortID(aSerialNumber.getProduct());
		if (product == null)
			throw new SerialNumberException("Product is not found. Short ID: " + aSerialNumber.getProduct());
		// product edition
		ProductEdition productEdition = null;
		// N_A means no edition; createLicense then copies every product feature.
		if (aSerialNumber.getProductEdition() != SerialNumber.N_A)
		{
			productEdition = product.getProductEditionByShortID(aSerialNumber.getProductEdition());
			if (productEdition == null)
				throw new SerialNumberException("Product edition is not found. Short ID: " + aSerialNumber.getProductEdition());
		}
		// create license
		LicenseImpl result = createLicense(product,
				productEdition != null ? productEdition.getID() : null,
				3);
		result.setLicenseNumber(String.valueOf(aSerialNumber.getLicenseNumber()));
		// Overrides the product's major version with the one in the serial number.
		result.setProductMajorVersion(aSerialNumber.getProductVersion());
		// options: map serial number option bits to license option bits
		int licenseOptions = aSerialNumber.getLicenseOptions();
		// Serial and license option bits differ: serial 4 maps to license 8, 1 to 1, 2 to 2, and 8
		// to 4. Bits are only ever set, never cleared.
		if (BitTools.checkBit(licenseOptions, 4))
		{
			result.setLicenseOptions(BitTools.setBit(result.getLicenseOptions(), 8));
		}
		if (BitTools.checkBit(licenseOptions, 1))
		{
			result.setLicenseOptions(BitTools.setBit(result.getLicenseOptions(), 1));
		}
		if (BitTools.checkBit(licenseOptions, 2))
		{
			result.setLicenseOptions(BitTools.setBit(result.getLicenseOptions(), 2));
		}
		if (BitTools.checkBit(licenseOptions, 8))
		{
			result.setLicenseOptions(BitTools.setBit(result.getLicenseOptions(), 4));
		}		
		
		result.setNumberCopies(aSerialNumber.getNumberCopies());
		return result;
	}
	
	/**
	 * Create license object by product id, edition id.
	 * 
	 * @param aProductID product id
	 * @param aProductEditionID product edition id (may be null only if product has no editions)
	 * @param aLicenseType license type (see constants {@link LicenseBase})
	 * @return license object
	 */
	public LicenseImpl createLicense(String aProductID, String aProductEditionID, int aLicenseType)
	{
		// Unlike the static overloads, this one rejects a null edition when the product has
		// editions.
		Product product = fProductsStorage.getProduct(aProductID);
		if (product == null)
			throw new IllegalArgumentException("Product is not found: " + aProductID);
		if (aProductEditionID == null && !product.getProductEditions().isEmpty())
		    throw new IllegalArgumentException("Product edition is not specified");
		
		return createLicense(product, aProductEditionID, aLicenseType);
	}

	/**
	 * Picks the first edition if the product has any, otherwise none, so all product features are
	 * copied.
	 */
	public static LicenseImpl createLicense(Product aProduct, int aLicenseType)
	{	    
        String productEditionID = null;
        if (aProduct.getProductEditions() != null && !aProduct.getProductEditions().isEmpty())
            productEditionID = aProduct.getProductEdition(0).getID();
		return createLicense(aProduct, productEditionID, aLicenseType);
	}

	/**
	 * Create license by product and product edition.
	 * 
	 * @param aProduct product
	 * @param aProductEditionID product edition
	 * @param aLicenseType license type
	 * @return license object
	 */
	public static LicenseImpl createLicense(Product aProduct, String aProductEditionID, int aLicenseType)
	{
		ProductEdition productEdition = null;
		// A null edition ID is allowed here and means all product features.
		if (aProductEditionID != null)
		{
			productEdition = aProduct.getProductEdition(aProductEditionID);
			if (productEdition == null)
				throw new IllegalArgumentException("Product edition is not found: " + aProductEditionID);
		}
		// create license
		LicenseImpl result = new LicenseImpl();
		result.setProduct(aProduct.getID());
		result.setProductMajorVersion(aProduct.getMajorVersion());
		result.setProductMinorVersion(aProduct.getMinorVersion());
		result.setLicenseType(aLicenseType);
        // Types 1 and 2 expire after the product's default eval period, counted in days from the
        // issue date set by LicenseImpl. For example, a 30 day period issued on the 1st expires on
        // the 31st.
        if ((aLicenseType == 1) || (aLicenseType == 2))
            result.setLicenseExpireDate(CalendarUtil.incDay(result.getLicenseIssueDate(), aProduct.getDefaultEvalPeriod()));
		
		// product features
		if (productEdition != null)
		{
			result.setProductEdition(productEdition.getID());
			// Only the edition's features are written; the product-level list is ignored.
			for (int i = 0; i < productEdition.getProductFeatures().size(); i++)
			{
				ProductFeature productFeature = (ProductFeature)productEdition.getProductFeatures().get(i);
				productFeature.putProductFeature(result);
			}
		}
		else
		{
			// copy all features
			for (int i = 0; i < aProduct.getProductFeatures().size(); i++)
			{
				ProductFeature productFeature = (ProductFeature)aProduct.getProductFeatures().get(i);
				productFeature.putProductFeature(result);
			}
		}
		
        // properties
        for (int i = 0; i < aProduct.getPropertyInfos().size(); i++)
        {
            PropertyInfo propertyInfo = (PropertyInfo)aProduct.getPropertyInfos().get(i);
            // A chosen value takes precedence over the property's plain value.
            String value = propertyInfo.getChoice();
            if (value == null)
                value = propertyInfo.getValue();
            result.putProperty(propertyInfo.getName(), value);
        }
		
        // user licensing model
        result.setUserLicensingModel(1);
		return result;
	}
	
	/**
	 * Rebuilds a license from an existing one. Features and properties come from the current
	 * product definition, while the scalar fields are copied from aLicenseInfo.
	 */
	public LicenseImpl createLicense(LicenseBase aLicenseInfo)
	{
		LicenseImpl result = createLicense(aLicenseInfo.getProduct(),
				aLicenseInfo.getProductEdition(),
				aLicenseInfo.getLicenseType());
		result.setProductMajorVersion(aLicenseInfo.getProductMajorVersion());
		result.setProductMinorVersion(aLicenseInfo.getProductMinorVersion());
		result.setLicenseNumber(aLicenseInfo.getLicenseNumber());
		result.setLicenseOptions(aLicenseInfo.getLicenseOptions());
		result.setNumberCopies(aLicenseInfo.getNumberCopies());
		result.setGracePeriod(aLicenseInfo.getGracePeriod());
        result.setLicenseIssueDate(aLicenseInfo.getLicenseIssueDate());
        Date expireDate = aLicenseInfo.getLicenseExpireDate();
        // A grace period of -1 leaves the expire date unchanged. Otherwise the grace days are
        // added, so each rebuild adds them again to an already extended date.
        if (expireDate != null && result.getGracePeriod() != -1)
            expireDate = CalendarUtil.incDay(expireDate, result.getGracePeriod());
        result.setLicenseExpireDate(expireDate);
        result.setUserLicensingModel(aLicenseInfo.getUserLicensingModel());
		return result;
	}
		
	/** Generate license for your product and save license to file.
	 * @param aLicense license to save
	 * @param aFile file to write
	 * @throws IOException if can't write license 
	 */	
	public void writeLicense(License aLicense, File aFile) throws IOException
	{
		// The product must exist in this storage; the writer is built per product.
		Product product = fProductsStorage.getProduct(aLicense.getProduct());
		if (product == null)
			throw new IllegalArgumentException("Product is not found: " + aLicense.getProduct());
		
		ProductLicenseWriter productLicenseWriter = getLicenseWriter(product);
		productLicenseWriter.writeLicense(aLicense, aFile);
	}

	/** Get product licence writer.
	 * @param product your product 
	 * @return product license writer
	 * @see ProductLicenseWriter
	 */
    protected ProductLicenseWriter getLicenseWriter(Product product) 
    {
        // A new writer is made for each call, picking up the current skip encryption and verbose
        // flags.
        ProductLicenseWriter productLicenseWriter = new ProductLicenseWriter(product);
        productLicenseWriter.setSkipEncryption(isSkipEncryption());
        productLicenseWriter.setVerbose(isVerbose());
        return productLicenseWriter;
    }
	
	/** Generate license for your product and save license to OutputStream.
	 * The caller is responsible for closing the stream, e.g.
	 * [code]
	 * FileOutputStream fos = null;
	 * try 
	 * {
	 *    fos = new FileOutputStream(myLicenseFile);
     *    writeLicense(myLicense, fos);
	 * }  
	 * finally 
	 * {
     *    if (fos != null)
     *        fos.close();
	 * }
	 * [/code]
	 * 
	 * @param aLicense license impl
	 * @param anOutputStream output stream
	 * @throws IOException if can't write to output stream
	 */
	public void writeLicense(License aLicense, OutputStream anOutputStream) throws IOException
	{
		Product product = fProductsStorage.getProduct(aLicense.getProduct());
		if (product == null)
			throw new IllegalArgumentException("Product is not found: " + aLicense.getProduct());
		
		ProductLicenseWriter productLicenseWriter = getLicenseWriter(product);
		productLicenseWriter.writeLicense(aLicense, anOutputStream);
	}

    /** Skip encryption ? Default is false
     */
    public boolean isSkipEncryption()
    {
        return fSkipEncryption;
    }

	public void setSkipEncryption(boolean aSkipEncryption)
    {
        fSkipEncryption = aSkipEncryption;
    }
    
    protected boolean fVerbose = false;

    /**
     * Verbose mode for the license writer.
     * Default is false
     */
    public boolean isVerbose()
    {
        return fVerbose;
    }
    
    public void setVerbose(boolean aVerbose)
    {
        fVerbose = aVerbose;
    }
}
