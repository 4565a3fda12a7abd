/*
 * Pairs a result code and message with the bytes of a delivered license file, stored exactly as
 * the constructor receives them.
 */
package com.jp.protection.pub.pro.integration;

/**
 * Result of a delivery: the license file's bytes.
 */
public class LicensingFacadeResult extends LicensingFacadeResultBase {

  private static final long serialVersionUID = 1L;

  protected byte[] fLicense;

  public LicensingFacadeResult(int aResult, byte[] aLicense, String aMessage) {
    super(aResult, aMessage);
    fLicense = aLicense;
  }

  public byte[] getLicense() {
    return fLicense;
  }
}
