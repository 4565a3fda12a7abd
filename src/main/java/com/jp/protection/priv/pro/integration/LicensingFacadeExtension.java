/*
 * Declares the vendor-side hooks of a local licensing facade. login opens a
 * LicensingFacadeSession, and the three checks gate getting, activating and deactivating a
 * license. The on-methods run those operations on a LicenseImpl and return a
 * LicensingFacadeResultBase, and deliver hands a License to a customer by delivery type. init ties
 * an implementation to one LocalLicensingFacade, whose checks, deliveries and enable flags it can
 * consult.
 */
package com.jp.protection.priv.pro.integration;

import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseBase;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;
import com.jp.protection.pub.pro.integration.LicensingFacadeResultBase;

import dev.entities.Customer;

import java.util.Map;

/**
 * What the local licensing facade asks of the vendor's side: login, the checks, the operations
 * and the delivery (see LicensingFacadeExtensionSupport).
 */
public interface LicensingFacadeExtension {

  public void init(LocalLicensingFacade aLicensingFacade);

  public LocalLicensingFacade getLocalLicensingFacade();

  /**
   * @return the session, or null when the login is refused
   */
  public LicensingFacadeSession login(LicenseBase aLicenseInfo, String aLogin, String aPassword, Map anArguments, int anOperation);

  /**
   * LocalLicensingFacade's isGetLicenseEnabled takes the same parameters and is true when the
   * license's product is in the products storage; isLoginEnabled calls it with a null session.
   */
  public boolean checkGetLicenseEnabled(LicensingFacadeSession aSession, LicenseBase aLicenseInfo);

  public boolean checkActivateLicenseEnabled(LicensingFacadeSession aSession, LicenseBase aLicenseInfo);

  public boolean checkDeactivateLicenseEnabled(LicensingFacadeSession aSession, LicenseBase aLicenseInfo);

  /**
   * aDeliveryType keys LocalLicensingFacade's delivery map, where the constructor registers
   * OnlineLicensingFacadeDelivery under type 1, the default, and getDelivery gives null for an
   * unregistered type.
   */
  public LicensingFacadeResult deliver(LicensingFacadeSession aSession, int aDeliveryType, License aLicense, Customer aCustomer);

  public LicensingFacadeResultBase onGetLicense(LicensingFacadeSession aSession, LicenseImpl aLicense, Customer aCustomer);

  public int getDeliveryType(LicensingFacadeSession aSession, LicenseImpl aLicense, Customer aCustomer);

  public LicensingFacadeResultBase onActivateLicense(LicensingFacadeSession aSession, LicenseImpl aLicense, Customer aCustomer,
                                                     String anActivationID);

  public LicensingFacadeResultBase onDeactivateLicense(LicensingFacadeSession aSession, LicenseImpl aLicense, String aDeactivationToken, boolean isSuccess);

  public void acquireConnection();

  public void releaseConnection();

  public void commit(LicensingFacadeSession aSession);

  public void commit();
}
