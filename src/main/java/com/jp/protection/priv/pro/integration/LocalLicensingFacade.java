package com.jp.protection.priv.pro.integration;

import com.jp.protection.priv.LicenseWriterFacade;
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseBase;
import com.jp.protection.utils.ProtectionLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The licensing facade on the vendor's side: it checks logins and operations against the
 * products storage of its LicenseWriterFacade, writes licenses and keeps the deliveries by type.
 */
public class LocalLicensingFacade {

  /**
   * One logger for all facades.
   */
  protected static ProtectionLogger fLogger = new ProtectionLogger(LocalLicensingFacade.class.getName());

  protected LicenseWriterFacade fLicenseWriterFacade;
  /** Deliveries by delivery type */
  protected Map fDeliveries = new HashMap();
  /**
   * Matches the delivery that the constructor registers for type 1.
   */
  protected int fDefaultDeliveryType = 1;
  protected boolean fActivateLicenseEnabled = true;
  protected boolean fDeactivateLicenseEnabled = true;
  protected String fLogin;
  protected String fPassword;

  /**
   * Registers OnlineLicensingFacadeDelivery for delivery type 1, the default.
   */
  public LocalLicensingFacade(LicenseWriterFacade aLicenseWriterFacade) {
    fLicenseWriterFacade = aLicenseWriterFacade;
    // Type 1 always has a delivery unless registerDelivery replaces it.
    registerDelivery(1, new OnlineLicensingFacadeDelivery());
  }

  public static ProtectionLogger getLogger() {
    return fLogger;
  }

  public void registerDelivery(int aDeliveryType, LicensingFacadeDelivery aDelivery) {
    // The delivery is bound to this facade before it can be found; if init throws, nothing is
    // registered.
    aDelivery.init(this);
    // A second delivery of the same type replaces the first; the int key is boxed, so getDelivery
    // finds it with the same int.
    fDeliveries.put(aDeliveryType, aDelivery);
  }

  /**
   * @return the delivery of that type, or null when none is registered
   */
  public LicensingFacadeDelivery getDelivery(int aDeliveryType) {
    return (LicensingFacadeDelivery) fDeliveries.get(aDeliveryType);
  }

  public int getDefaultDeliveryType() {
    return fDefaultDeliveryType;
  }

  public boolean isActivateLicenseEnabled() {
    return fActivateLicenseEnabled;
  }

  public void setActivateLicenseEnabled(boolean anActivateLicenseEnabled) {
    fActivateLicenseEnabled = anActivateLicenseEnabled;
  }

  public boolean isDeactivateLicenseEnabled() {
    return fDeactivateLicenseEnabled;
  }

  public void setDeactivateLicenseEnabled(boolean aDeactivateLicenseEnabled) {
    fDeactivateLicenseEnabled = aDeactivateLicenseEnabled;
  }

  /**
   * Sets the login that clients must give; with none set, any login is accepted.
   */
  public void setLogin(String aLogin, String aPassword) {
    fLogin = aLogin;
    fPassword = aPassword;
  }

  /**
   * True when the license's product is in the products storage.
   */
  public boolean isGetLicenseEnabled(LicensingFacadeSession aSession, LicenseBase aLicenseInfo) {
    // aSession may be null, as isLoginEnabled passes.
    return fLicenseWriterFacade.getProductsStorage().getProduct(aLicenseInfo.getProduct()) != null;
  }

  /**
   * True when the license's product is in the products storage and, where a login is set, the
   * login and password match it.
   */
  public boolean isLoginEnabled(LicenseBase aLicenseInfo, String aLogin, String aPassword) {
    // With a login set, a null aLogin fails; the password test is null-tolerant, so a null set
    // password matches only a null given one.
    return isGetLicenseEnabled(null, aLicenseInfo)
        && (fLogin == null || (fLogin.equals(aLogin) && Objects.equals(fPassword, aPassword)));
  }

  /**
   * The serial number that the license carries: its license number.
   */
  public String getSerialNumber(LicenseBase aLicenseInfo) {
    return aLicenseInfo.getLicenseNumber();
  }

  /**
   * @return the license file's bytes
   */
  public byte[] writeLicense(License aLicense) {
    ByteArrayOutputStream result = new ByteArrayOutputStream();
    try {
      fLicenseWriterFacade.writeLicense(aLicense, result);
    } catch (IOException ex) {
      // Unchecked, so callers get bytes or an exception, never a partial license.
      throw new IllegalStateException("Unable to write license", ex);
    }
    return result.toByteArray();
  }
}
