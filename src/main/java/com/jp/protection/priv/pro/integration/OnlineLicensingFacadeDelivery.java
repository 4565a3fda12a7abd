package com.jp.protection.priv.pro.integration;

import com.jp.protection.pub.License;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;

import dev.entities.Customer;

/**
 * The default implementation of local licensing facade delivery. Writes the license through the local licensing
 * facade and returns it as an online delivery.
 */
public class OnlineLicensingFacadeDelivery implements LicensingFacadeDelivery {

  protected LocalLicensingFacade fLocalLicensingFacade;

  /**
   * Writes the given license and returns it as a successful delivery result.
   *
   * @param aLicense  license information
   * @param aCustomer customer information
   * @return delivered license
   */
  public LicensingFacadeResult deliver(LicensingFacadeSession aSession, License aLicense, Customer aCustomer) {
    LocalLicensingFacade.getLogger().entering(getClass().getName(), "deliver");
    // result 1 = success, delivery type 1 = online
    LicensingFacadeResult result = new LicensingFacadeResult(1, fLocalLicensingFacade.writeLicense(aLicense), null);
    // The delivery type is set after construction because the constructor does not take it.
    // Callers treat 1 as online delivery.
    result.setDeliveryType(1);
    LocalLicensingFacade.getLogger().exiting(getClass().getName(), "deliver");
    return result;
  }

  public void init(LocalLicensingFacade aLocalLicensingFacade) {
    fLocalLicensingFacade = aLocalLicensingFacade;
  }
}
