package com.jp.protection.priv.products;

import java.util.HashMap;
import java.util.Map;

/**
 * What DigestBuilder builds: the target, the obfuscator that made the build, and where the
 * build keeps the product's archives and folders.
 */
public class DigestBuildConfig
{
	/**
	 * Says whether the target name is a JAR entry or a file.
	 */
	protected int fTargetType;
	protected String fTargetName;
	protected String fObfuscationProviderID;
	protected String fChangeLogName;
	/**
	 * The product's archive and folder names, mapped to their paths in this build.
	 */
	protected Map fNewParents = new HashMap();

	/**
	 * 1: into a JAR entry; 2: a file.
	 */
	public int getTargetType()
	{
		return fTargetType;
	}

	public void setTargetType(int aTargetType)
	{
		fTargetType = aTargetType;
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
	 * The obfuscator of the build, or null when it is not obfuscated.
	 */
	public String getObfuscationProviderID()
	{
		return fObfuscationProviderID;
	}

	public void setObfuscationProviderID(String anObfuscationProviderID)
	{
		fObfuscationProviderID = anObfuscationProviderID;
	}

	/**
	 * The obfuscator's log of the names it changed.
	 */
	public String getChangeLogName()
	{
		return fChangeLogName;
	}

	public void setChangeLogName(String aChangeLogName)
	{
		fChangeLogName = aChangeLogName;
	}

	/**
	 * @return the path that this build maps the product's archive or folder to, or aName itself
	 *         where none is mapped
	 */
	public String getNewParent(String aName)
	{
		String result = (String)fNewParents.get(aName);
		// Example: after putNewParent("app.jar", "out/app.jar"), "app.jar" gives "out/app.jar" and
		// "x.jar" gives "x.jar".
		return result != null ? result : aName;
	}

	public void putNewParent(String aName, String aNewParent)
	{
		// A later call for the same name replaces the earlier path.
		fNewParents.put(aName, aNewParent);
	}
}
