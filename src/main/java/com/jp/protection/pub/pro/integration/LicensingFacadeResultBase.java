/*
 * Carries the outcome of a licensing facade call: a result code, an optional message and the way
 * the result was delivered. The result and message are fixed at construction, while the delivery
 * type is set afterwards.
 */
package com.jp.protection.pub.pro.integration;

import java.io.Serializable;

/**
 * Result of a licensing facade operation.
 */
public class LicensingFacadeResultBase implements Serializable {

  private static final long serialVersionUID = 1L;

  protected int fResult;
  protected String fMessage;
  protected int fDeliveryType;

  /**
   * @param aResult 1 = success, 2 = error
   */
  public LicensingFacadeResultBase(int aResult) {
    // The one-argument form leaves the message null.
    this(aResult, null);
  }

  public LicensingFacadeResultBase(int aResult, String aMessage) {
    fResult = aResult;
    fMessage = aMessage;
  }

  /**
   * 1 = success, 2 = error
   */
  public int getResult() {
    return fResult;
  }

  public String getMessage() {
    return fMessage;
  }

  /**
   * 1 = online; 0 until set
   */
  public int getDeliveryType() {
    return fDeliveryType;
  }

  public void setDeliveryType(int aDeliveryType) {
    fDeliveryType = aDeliveryType;
  }
}
