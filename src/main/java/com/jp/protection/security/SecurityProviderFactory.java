package com.jp.protection.security;

public class SecurityProviderFactory {

	/**
	 * @param anID the algorithm name
	 * @throws IllegalArgumentException for an algorithm that no provider serves
	 */
	public static SecurityProvider getSecurityProvider(String anID) {
		// Only "RSA" is served, and each call makes a new provider. A null ID also throws.
		if (RSASecurityProvider.ID.equals(anID))
			return new RSASecurityProvider();
		throw new IllegalArgumentException("Unknown security algorithm: " + anID);
	}
}
