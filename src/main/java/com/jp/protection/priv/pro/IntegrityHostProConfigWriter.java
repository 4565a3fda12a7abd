package com.jp.protection.priv.pro;

import com.jp.protection.priv.products.Product;

/**
 * Writes an IntegrityHostPro.Config to a file or a JAR entry, serialized and encoded with the
 * product's private key.
 */
public class IntegrityHostProConfigWriter extends ProtectionLauncherConfigWriter {

	/**
	 * Adds nothing to the base writer but the type.
	 */
	public IntegrityHostProConfigWriter(Product aProduct) {
		super(aProduct);
	}
}
