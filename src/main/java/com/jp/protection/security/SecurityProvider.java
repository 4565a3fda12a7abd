package com.jp.protection.security;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Encodes data with a private key and decodes it with the public key.
 */
public interface SecurityProvider {

	/**
	 * The algorithm name.
	 */
	public String getID();

	/**
	 * @param aKeyBytes the key in PKCS#8
	 */
	public PrivateKey getPrivateKey(byte[] aKeyBytes) throws GeneralSecurityException;

	/**
	 * @param aKeyBytes the key in X.509
	 */
	public PublicKey getPublicKey(byte[] aKeyBytes) throws GeneralSecurityException;

	/**
	 * Decoding with the matching public key gives back the data that encode took.
	 */
	public byte[] encode(byte[] aData, PrivateKey aKey) throws GeneralSecurityException;

	public byte[] decode(byte[] aData, PublicKey aKey) throws GeneralSecurityException;
}
