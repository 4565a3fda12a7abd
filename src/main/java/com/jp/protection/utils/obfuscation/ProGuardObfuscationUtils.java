package com.jp.protection.utils.obfuscation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The names from ProGuard's mapping file, whose class lines read
 * "original.Name -> obfuscated.Name:". ProGuard leaves resource names as they are.
 */
public class ProGuardObfuscationUtils implements ObfuscationUtils {

	protected static final String ARROW = " -> ";

	/** Obfuscated class names by original class name */
	protected Map fClassNames = new HashMap();

	public ProGuardObfuscationUtils(File aMappingFile) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(aMappingFile), StandardCharsets.UTF_8));
		try {
			for (String line; (line = reader.readLine()) != null;) {
				// Member lines are indented; class lines are not.
				int arrow = line.indexOf(ARROW);
				// "a.B -> c.d:" maps "a.B" to "c.d". Requiring arrow > 0 needs a name before the
				// arrow. When a class appears twice, the later line wins.
				if (arrow > 0 && !Character.isWhitespace(line.charAt(0)) && line.endsWith(":"))
					fClassNames.put(line.substring(0, arrow), line.substring(arrow + ARROW.length(), line.length() - 1));
			}
		} finally {
			reader.close();
		}
	}

	public String getClassName(String anEntryName) {
		// "a/b/C.class" becomes "a.b.C". The name must end in ".class", since a name shorter than
		// that throws.
		String className = anEntryName.substring(0, anEntryName.length() - ".class".length()).replace('/', '.');
		return (String) fClassNames.get(className);
	}

	public String getResourceName(String anEntryName) {
		// This is always the name given.
		return anEntryName;
	}
}
