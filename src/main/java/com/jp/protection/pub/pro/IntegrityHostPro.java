package com.jp.protection.pub.pro;

import java.io.Serializable;

/**
 * Integrity check of a protected build; holds the stored config that the check compares with.
 */
public class IntegrityHostPro {

	/**
	 * The digested JAR entries and files, in digest order, with the algorithm and the digest.
	 */
	public static class Config implements Serializable {

		private static final long serialVersionUID = 1L;

		protected String[] fEntries;
		protected String[] fFiles;
		protected String fDigestAlgorithm;
		protected byte[] fDigest;

		/**
		 * The arrays are kept as given, not copied, so changing one afterwards changes the stored
		 * config. Entries and files must stay in the order they were digested in.
		 */
		public Config(String[] anEntries, String[] aFiles, String aDigestAlgorithm, byte[] aDigest) {
			fEntries = anEntries;
			fFiles = aFiles;
			fDigestAlgorithm = aDigestAlgorithm;
			fDigest = aDigest;
		}

		public String[] getEntries() {
			return fEntries;
		}

		public String[] getFiles() {
			return fFiles;
		}

		public String getDigestAlgorithm() {
			return fDigestAlgorithm;
		}

		public byte[] getDigest() {
			return fDigest;
		}
	}
}
