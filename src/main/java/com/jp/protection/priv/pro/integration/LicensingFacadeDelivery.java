package com.jp.protection.priv.pro.integration;

import com.jp.protection.pub.License;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;

import dev.entities.Customer;

/**
 * Delivers a license to a customer in one way (a delivery type of LocalLicensingFacade).
 */
public interface LicensingFacadeDelivery {

  public LicensingFacadeResult deliver(LicensingFacadeSession aSession, License aLicense, Customer aCustomer);

  /**
   * Called by registerDelivery before the delivery is stored, so deliver may rely on the facade.
   */
  public void init(LocalLicensingFacade aLocalLicensingFacade);
}
