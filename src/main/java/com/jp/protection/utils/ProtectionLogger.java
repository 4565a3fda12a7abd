package com.jp.protection.utils;

import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * The logger of the protection classes, configured through java.util.logging by its name.
 */
public class ProtectionLogger extends Logger {

	public ProtectionLogger(String aName) {
		super(aName, null);
		// Registering makes the logging config apply to this logger by its name.
		LogManager.getLogManager().addLogger(this);
	}
}
