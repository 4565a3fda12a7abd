package com.jp.protection.priv.pro;

/**
 * Thrown for a serial number that is invalid or can't be made.
 */
public class SerialNumberException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers of encode and decode are not forced to catch it.
	 */
	public SerialNumberException(String aMessage) {
		super(aMessage);
	}
}
