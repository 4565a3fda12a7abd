/*
 * Carries what a protected launcher reads. The product is given by its ID, name, version and
 * optional edition, and four flags cover GUI mode, encryption, verbose output and a professional
 * mode. Both the outer class and ProductInfo are Serializable, so the whole config serializes as
 * one object. The product is fixed at construction, while the edition and the flags are set
 * afterwards.
 */
package com.jp.protection.pub.launch;

import java.io.Serializable;

/**
 * The config that a protected launcher reads: its flags and the product it launches.
 */
public class ProtectionLauncherConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The product that the launcher starts, with its edition.
	 */
	public static class ProductInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		protected String fID;
		protected String fName;
		protected String fVersion;
		protected String fEdition;
		protected String fEditionName;

		/**
		 * The edition and its name stay null here; they are set separately, and only for a product
		 * that has editions.
		 */
		public ProductInfo(String anID, String aName, String aVersion) {
			fID = anID;
			fName = aName;
			fVersion = aVersion;
		}

		public String getID() {
			return fID;
		}

		public String getName() {
			return fName;
		}

		public String getVersion() {
			return fVersion;
		}

		/**
		 * The edition ID, or null for a product without editions.
		 */
		public String getEdition() {
			return fEdition;
		}

		public void setEdition(String anEdition) {
			fEdition = anEdition;
		}

		public String getEditionName() {
			return fEditionName;
		}

		public void setEditionName(String anEditionName) {
			fEditionName = anEditionName;
		}
	}

	protected ProductInfo fProductInfo;
	protected boolean fGUI;
	protected boolean fUseEncryption;
	protected boolean fVerbose;
	/**
	 * All four flags start false until their setters run.
	 */
	protected boolean fProfessional;

	/**
	 * There is no setter for the product, so it cannot be replaced after construction.
	 */
	public ProtectionLauncherConfig(ProductInfo aProductInfo) {
		fProductInfo = aProductInfo;
	}

	public ProductInfo getProductInfo() {
		return fProductInfo;
	}

	public boolean isGUI() {
		return fGUI;
	}

	public void setGUI(boolean aGUI) {
		fGUI = aGUI;
	}

	public boolean isUseEncryption() {
		return fUseEncryption;
	}

	public void setUseEncryption(boolean aUseEncryption) {
		fUseEncryption = aUseEncryption;
	}

	public boolean isVerbose() {
		return fVerbose;
	}

	public void setVerbose(boolean aVerbose) {
		fVerbose = aVerbose;
	}

	public boolean isProfessional() {
		return fProfessional;
	}

	public void setProfessional(boolean aProfessional) {
		fProfessional = aProfessional;
	}
}
