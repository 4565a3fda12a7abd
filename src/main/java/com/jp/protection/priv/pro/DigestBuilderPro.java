package com.jp.protection.priv.pro;

import com.jp.protection.priv.DigestBuilder;
import com.jp.protection.priv.products.DigestBuildConfig;
import com.jp.protection.priv.products.DigestEntryBase;
import com.jp.protection.priv.products.DigestRuntimeConfig;
import com.jp.protection.priv.products.Product;
import com.jp.protection.pub.pro.IntegrityHostPro;
import com.jp.protection.utils.obfuscation.ObfuscationUtils;
import com.jp.protection.utils.obfuscation.ObfuscationUtilsRegistry;

import dev.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Generates digest and stores it in related places.
 */
public class DigestBuilderPro extends DigestBuilder {

  /**
   * Creates CRC builder
   */
  public DigestBuilderPro(Product aProduct) {
    super(aProduct);
  }

  /**
   * Returns config object containing configured entries and digest
   */
  protected IntegrityHostPro.Config getConfig(byte[] aDigest, DigestBuildConfig aBuildConfig) {
    List entries = new ArrayList();
    List files = new ArrayList();
    Iterator iterator = fProduct.getDigestEntries().iterator();
    while (iterator.hasNext()) {
      DigestEntryBase crcEntry = (DigestEntryBase) iterator.next();
      String entryName = crcEntry.getEntryName();
      if (entryName.startsWith("/"))
        entryName = entryName.substring(1, entryName.length());
      switch (crcEntry.getType()) {
        case 0 :
        case 1 :
          entries.add(getObfuscatedName(entryName, aBuildConfig));
          break;
        case 2 :
          // The path is resolved under the new parent directory that the build config gives for
          // the entry's archive, using the entry name without stripping its slash.
          files.add(new File(aBuildConfig.getNewParent(crcEntry.getArchiveName()),
              crcEntry.getEntryName()).getPath());
          break;
      }
    }
    return new IntegrityHostPro.Config(
        (String[]) entries.toArray(new String[entries.size()]),
        (String[]) files.toArray(new String[files.size()]),
        fProduct.getDigestAlgorithm(),
        aDigest);
  }

  /**
   * Returns IC database writer
   */
  protected IntegrityHostProConfigWriter getWriter() {
    return new IntegrityHostProConfigWriter(fProduct);
  }

  /**
  * Generates digest and stores it in related places.
  * @param aBuildConfig configuration of building
  * @param aTargetName optional target jar
  * @return digest
  *   and null if unsuccessfully completed
  * @throws IOException when resources are not available
  */
  @Override
  public byte[] build(DigestBuildConfig aBuildConfig, String aTargetName) throws IOException {
    byte[] result = null;
    boolean isSuccess = false;
    fireBuildStarted(aBuildConfig);
    try {
      try {
        // The finally releases digest resources even when building throws, and it does so before
        // any config is written.
        isSuccess = buildDigestImpl(aBuildConfig);
      } finally {
        releaseBuildDigestResources();
      }
      if (isSuccess) {
        result = getCRCHost().getDigest();
        DigestRuntimeConfig runtimeConfig = fProduct.getDigestRuntimeConfig();
        // Runtime config type 0 returns the digest without writing anything. Otherwise success is
        // reset here and is set again only after a write, so a target type other than 1 or 2 makes
        // build return null and report failure.
        if (runtimeConfig.getType() != 0) {
          isSuccess = false;
          IntegrityHostPro.Config config = getConfig(result, aBuildConfig);
          String targetName;
          switch (aBuildConfig.getTargetType()) {
            case 1 :
              targetName = getTargetName(aBuildConfig, aTargetName);
              if (StringUtils.noValue(targetName)) {
                fireOnError("Target JAR is not specified.");
              } else {
                getWriter().write(
                    config,
                    new File(targetName),
                    getObfuscatedName(runtimeConfig.getValue(), aBuildConfig));
                isSuccess = true;
              }
              break;
            case 2 :
              targetName = getTargetName(aBuildConfig, aTargetName);
              if (StringUtils.noValue(targetName)) {
                fireOnError("Target file is not specified.");
              } else {
                getWriter().write(config, new File(targetName));
                isSuccess = true;
              }
              break;
          }
        }
      }
    } catch (IOException ex) {
      fireOnError(ex);
      throw ex;
    } catch (IllegalStateException ex) {
      fireOnError(ex);
      throw ex;
    } finally {
      // Finish fires with the current flag even while an exception propagates, so a failed build
      // reports false.
      fireBuildFinished(aBuildConfig, isSuccess);
    }
    return isSuccess ? result : null;
  }

  protected HashMap fObfuscationUtilsMap = new HashMap();
  protected ObfuscationUtils getObfuscationUtils(DigestBuildConfig aBuildConfig) {
    ObfuscationUtils result = (ObfuscationUtils) fObfuscationUtilsMap.get(aBuildConfig);
    if (result == null) {
      result = ObfuscationUtilsRegistry.getInstance(
        aBuildConfig.getObfuscationProviderID(), new File(aBuildConfig.getChangeLogName()));
      fObfuscationUtilsMap.put(aBuildConfig, result);
    }
    return result;
  }

  @Override
  protected String getObfuscatedName(String aName, DigestBuildConfig aBuildConfig) {
    String result = aName;
    if (aBuildConfig.getObfuscationProviderID() != null) {
      ObfuscationUtils util = getObfuscationUtils(aBuildConfig);
      boolean isClass = aName.endsWith(".class");
      result = isClass ? util.getClassName(aName) : util.getResourceName(aName);
      if (result == null)
        throw new IllegalStateException("Unable to get obfuscated name: " + aName);
      if (isClass) {
        // The class name from the utility becomes a path by replacing dots, e.g. "a.b.C" becomes
        // "a/b/C.class".
        result = result.replace('.', '/') + ".class";
      } else {
        if (result.startsWith("/"))
          result = result.substring(1, result.length());
      }
    }
    return result;
  }

}
