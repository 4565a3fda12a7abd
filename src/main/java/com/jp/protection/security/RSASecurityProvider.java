/*
 * Implements the provider contract with RSA. Keys are rebuilt from their encoded bytes, and both
 * encoding and decoding run through one loop over blocks. Encoding cuts the data into pieces small
 * enough to fit in one padded block each, and decoding cuts the input into whole key-length
 * blocks. The output of encode must therefore reach decode unchanged, or the block boundaries no
 * longer line up.
 */
package com.jp.protection.security;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 padding. Data longer than one RSA block is done block by block.
 */
public class RSASecurityProvider implements SecurityProvider {

	public static final String ID = "RSA";

	/** Bytes of PKCS#1 padding in each encoded block */
	protected static final int PADDING_SIZE = 11;

	public String getID() {
		return ID;
	}

	public PrivateKey getPrivateKey(byte[] aKeyBytes) throws GeneralSecurityException {
		return KeyFactory.getInstance(ID).generatePrivate(new PKCS8EncodedKeySpec(aKeyBytes));
	}

	public PublicKey getPublicKey(byte[] aKeyBytes) throws GeneralSecurityException {
		return KeyFactory.getInstance(ID).generatePublic(new X509EncodedKeySpec(aKeyBytes));
	}

	public byte[] encode(byte[] aData, PrivateKey aKey) throws GeneralSecurityException {
		// A 2048-bit key has a 256-byte block, so each piece holds at most 245 bytes, and 600
		// bytes of data become three blocks of 768 bytes in all.
		return process(Cipher.ENCRYPT_MODE, aData, aKey, getBlockSize(aKey) - PADDING_SIZE);
	}

	public byte[] decode(byte[] aData, PublicKey aKey) throws GeneralSecurityException {
		// Each encoded block is exactly one key length, so decoding steps through the input by the
		// full block size.
		return process(Cipher.DECRYPT_MODE, aData, aKey, getBlockSize(aKey));
	}

	protected int getBlockSize(Key aKey) {
		// Rounds the modulus length up to whole bytes: 2048 bits give 256, and 1025 bits give 129.
		return (((RSAKey) aKey).getModulus().bitLength() + 7) / 8;
	}

	protected byte[] process(int aMode, byte[] aData, Key aKey, int aChunkSize) throws GeneralSecurityException {
		// A new cipher is made on each call, so the provider keeps no state between calls.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(aMode, aKey);
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		// Empty data skips the loop and gives an empty result.
		for (int offset = 0; offset < aData.length; offset += aChunkSize) {
			byte[] block = cipher.doFinal(aData, offset, Math.min(aChunkSize, aData.length - offset));
			result.write(block, 0, block.length);
		}
		return result.toByteArray();
	}
}
