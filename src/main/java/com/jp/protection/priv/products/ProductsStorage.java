package com.jp.protection.priv.products;

import com.jp.protection.priv.LicenseAlias;
import com.jp.protection.priv.pro.SerialNumber;
import com.jp.protection.priv.pro.SerialNumber2;
import com.jp.protection.pub.LicenseImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The vendor's products, license aliases and serial number settings, read from one XML file:
 * a productsStorage element with product and alias elements (see samples/products.xml).
 */
public class ProductsStorage
{
	/**
	 * Gives the password of a storage that was saved with one.
	 */
	public interface PasswordResolver
	{
		public String getPassword();
	}

	protected File fProductsFile;
	protected PasswordResolver fPasswordResolver;
	protected List fProducts = new ArrayList();
	protected List fLicenseAliases = new ArrayList();
	protected int fSerialNumberVersion = 1;
	protected String fSerialNumberKey;
	protected SerialNumber fSerialNumber;
	protected SerialNumber2 fSerialNumber2;

	public void setProductsFile(File aProductsFile)
	{
		fProductsFile = aProductsFile;
	}

	public void setPasswordResolver(PasswordResolver aPasswordResolver)
	{
		fPasswordResolver = aPasswordResolver;
	}

	/**
	 * Loads the products file.
	 */
	public void load() throws IOException
	{
		InputStream in = new FileInputStream(fProductsFile);
		try
		{
			load(in);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Loads the storage from the stream. A storage saved with a password holds the Base64 text of
	 * the password's SHA-256 digest, and loads only with that password from the resolver.
	 */
	public void load(InputStream anInputStream) throws IOException
	{
		Element root;
		try
		{
			// Any parse failure is an IOException; nothing has been replaced yet, so the previous
			// load stays.
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(anInputStream).getDocumentElement();
		}
		catch (Exception ex)
		{
			throw new IOException("Unable to read products storage", ex);
		}
		String passwordDigest = getAttribute(root, "password");
		// A storage without the attribute loads without a resolver.
		if (passwordDigest != null)
		{
			if (fPasswordResolver == null)
				throw new IOException("Products storage is protected by a password");
			// Invalid Base64 throws IllegalArgumentException; digests of different lengths are
			// unequal.
			if (!MessageDigest.isEqual(Base64.getDecoder().decode(passwordDigest), digest(fPasswordResolver.getPassword())))
				throw new IOException("Wrong products storage password");
		}
		// Reached only after the password check, so a wrong password leaves the earlier load in
		// place.
		fSerialNumberVersion = getInt(root, "serialNumberVersion", 1);
		fSerialNumberKey = getAttribute(root, "serialNumberKey");
		// Dropped so that they are built again with the new key when next asked for.
		fSerialNumber = null;
		fSerialNumber2 = null;
		// Cleared and refilled in turn; an exception from one product element leaves the products
		// read before it.
		fProducts.clear();
		for (Iterator i = getChildren(root, "product").iterator(); i.hasNext();)
			fProducts.add(new Product((Element)i.next()));
		fLicenseAliases.clear();
		for (Iterator i = getChildren(root, "alias").iterator(); i.hasNext();)
		{
			Element element = (Element)i.next();
			LicenseImpl license = new LicenseImpl();
			license.setProduct(getAttribute(element, "product"));
			license.setProductEdition(getAttribute(element, "edition"));
			// Missing attributes give type 1, options 0, one copy, grace period 0 and user
			// licensing model 1.
			license.setLicenseType(getInt(element, "type", 1));
			license.setLicenseOptions(getInt(element, "options", 0));
			license.setNumberCopies(getInt(element, "numberCopies", 1));
			license.setGracePeriod(getInt(element, "gracePeriod", 0));
			license.setUserLicensingModel(getInt(element, "userLicensingModel", 1));
			fLicenseAliases.add(new LicenseAlias(getAttribute(element, "name"), license));
		}
	}

	protected static byte[] digest(String aPassword)
	{
		try
		{
			// UTF-8 so the digest is the same under any default charset; a null password is hashed
			// as the text "null".
			return MessageDigest.getInstance("SHA-256").digest(String.valueOf(aPassword).getBytes(StandardCharsets.UTF_8));
		}
		catch (NoSuchAlgorithmException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * @return the product of that ID, or null
	 */
	public Product getProduct(String anID)
	{
		for (Iterator i = fProducts.iterator(); i.hasNext();)
		{
			Product product = (Product)i.next();
			// The first product with that ID wins when IDs repeat.
			if (product.getID().equals(anID))
				return product;
		}
		return null;
	}

	/**
	 * @return the product of that short ID, or null
	 */
	public Product getProductByShortID(int aShortID)
	{
		for (Iterator i = fProducts.iterator(); i.hasNext();)
		{
			Product product = (Product)i.next();
			// Products without a shortID attribute all have 0, so 0 finds the first of them.
			if (product.getShortID() == aShortID)
				return product;
		}
		return null;
	}

	/**
	 * @return the alias of that name, or null
	 */
	public LicenseAlias getLicenseAlias(String aName)
	{
		for (Iterator i = fLicenseAliases.iterator(); i.hasNext();)
		{
			LicenseAlias alias = (LicenseAlias)i.next();
			// The first alias of that name wins when names repeat.
			if (alias.getName().equals(aName))
				return alias;
		}
		return null;
	}

	/**
	 * The serial number format in use: 1 (SerialNumber) or 2 (SerialNumber2).
	 */
	public int getSerialNumberVersion()
	{
		return fSerialNumberVersion;
	}

	public SerialNumber getSerialNumber()
	{
		// Built once and reused until the next load; without a serialNumberKey it gets null key
		// chars.
		if (fSerialNumber == null)
			fSerialNumber = new SerialNumber(getSerialNumberKeyChars());
		return fSerialNumber;
	}

	public SerialNumber2 getSerialNumber2()
	{
		if (fSerialNumber2 == null)
			fSerialNumber2 = new SerialNumber2(getSerialNumberKeyChars());
		return fSerialNumber2;
	}

	protected char[] getSerialNumberKeyChars()
	{
		// A new array on each call, so the two serial number objects do not share one.
		return fSerialNumberKey != null ? fSerialNumberKey.toCharArray() : null;
	}

	/**
	 * @return the attribute's value, or null when the element has no such attribute
	 */
	static String getAttribute(Element anElement, String aName)
	{
		// Tells a missing attribute (null) from an empty one, which getAttribute alone does not.
		return anElement.hasAttribute(aName) ? anElement.getAttribute(aName) : null;
	}

	static int getInt(Element anElement, String aName, int aDefault)
	{
		// Spaces around the number are allowed, " 30 " reads as 30; a non-number throws
		// NumberFormatException, which load does not turn into an IOException.
		return anElement.hasAttribute(aName) ? Integer.parseInt(anElement.getAttribute(aName).trim()) : aDefault;
	}

	/**
	 * @return the element's child elements of that tag name
	 */
	static List getChildren(Element anElement, String aTagName)
	{
		List result = new ArrayList();
		// Direct children only, in document order; text and comment nodes are skipped.
		for (Node node = anElement.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element && node.getNodeName().equals(aTagName))
				result.add(node);
		}
		return result;
	}
}
