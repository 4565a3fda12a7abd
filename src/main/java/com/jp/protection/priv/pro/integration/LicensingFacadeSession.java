package com.jp.protection.priv.pro.integration;

import java.util.Map;

/**
 * A client's session with the licensing facade, keyed by the license's serial number.
 */
public class LicensingFacadeSession {

  protected String fLogin;
  protected String fSerialNumber;
  protected Map fArguments;
  /**
   * The operation requested at login.
   */
  protected int fOperation;

  /**
   * The arguments map is kept, not copied; changes the caller makes later show through
   * getArguments.
   */
  public LicensingFacadeSession(String aLogin, String aSerialNumber, Map anArguments, int anOperation) {
    fLogin = aLogin;
    fSerialNumber = aSerialNumber;
    fArguments = anArguments;
    fOperation = anOperation;
  }

  public String getLogin() {
    return fLogin;
  }

  public String getSerialNumber() {
    return fSerialNumber;
  }

  /**
   * The client's arguments; "$locale$" selects the language of the messages.
   */
  public Map getArguments() {
    return fArguments;
  }

  public int getOperation() {
    return fOperation;
  }
}
