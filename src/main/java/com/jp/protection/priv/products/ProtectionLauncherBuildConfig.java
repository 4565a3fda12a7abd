/*
 * Holds the settings a launcher is built from: three flags, the product edition and the target to
 * protect. The target is either an entry of a JAR or a plain file. It is a plain mutable holder
 * with no checks, and every field starts at its Java default until its setter runs.
 */
package com.jp.protection.priv.products;

/**
 * What ProtectionLauncherConfigBuilder builds: the launcher's flags, its edition and the target.
 */
public class ProtectionLauncherBuildConfig
{
	protected boolean fGUI;
	protected boolean fEncrypt;
	protected boolean fVerbose;
	protected String fProductEdition;
	protected String fTargetName;
	/**
	 * Starts at 0, which is neither of the two listed kinds, and the setter stores any int without
	 * checking it.
	 */
	protected int fTargetType;
	/**
	 * Name of the entry inside a JAR, the kind of target that type 1 stands for; the setter takes
	 * any string or null.
	 */
	protected String fJarEntryName;

	public boolean isGUI()
	{
		return fGUI;
	}

	public void setGUI(boolean aGUI)
	{
		fGUI = aGUI;
	}

	public boolean isEncrypt()
	{
		return fEncrypt;
	}

	public void setEncrypt(boolean anEncrypt)
	{
		fEncrypt = anEncrypt;
	}

	public boolean isVerbose()
	{
		return fVerbose;
	}

	public void setVerbose(boolean aVerbose)
	{
		fVerbose = aVerbose;
	}

	public String getProductEdition()
	{
		return fProductEdition;
	}

	public void setProductEdition(String aProductEdition)
	{
		fProductEdition = aProductEdition;
	}

	public String getTargetName()
	{
		return fTargetName;
	}

	public void setTargetName(String aTargetName)
	{
		fTargetName = aTargetName;
	}

	/**
	 * 1: an entry of a JAR; 2: a plain file.
	 */
	public int getTargetType()
	{
		return fTargetType;
	}

	public void setTargetType(int aTargetType)
	{
		fTargetType = aTargetType;
	}

	public String getJarEntryName()
	{
		return fJarEntryName;
	}

	public void setJarEntryName(String aJarEntryName)
	{
		fJarEntryName = aJarEntryName;
	}
}
