/*
 * Drives LicensingFacadeExtensionSupport through an in-memory subclass over a LocalLicensingFacade
 * built from the sample products file, checking the result code, message and delivery type that
 * each on* call returns. The subclass records issued serial numbers, activation IDs and
 * deactivated serials, and the support class consults those records on later calls, so repeating a
 * call turns success (1) into refusal (2). It also counts commits and logs deliveries, so the
 * tests can check that steps are committed and that failed deliveries are still logged. Each test
 * gets fresh fixtures from setUp, which inits the extension before logging in.
 */
package com.jp.protection.priv.pro.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jp.protection.priv.LicenseWriterFacade;
import com.jp.protection.priv.ProductLicenseReader;
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;
import com.jp.protection.pub.pro.integration.LicensingFacadeResultBase;

import dev.entities.Customer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class LicensingFacadeExtensionSupportTest {

  /**
   * The caller's own extension: keeps what was issued, activated and deactivated in memory.
   */
  static class MemoryExtension extends LicensingFacadeExtensionSupport {
    /**
     * Holds the serial numbers of sessions whose issue was logged as successful;
     * isLicenseAlreadyIssued reports a duplicate when the serial is already here.
     */
    Set fIssued = new HashSet();
    /**
     * Keyed by activation ID rather than serial, so a second activation counts as a duplicate only
     * when it reuses the same ID.
     */
    Set fActivated = new HashSet();
    Set fDeactivated = new HashSet();
    /**
     * Only logLicenseDelivery adds entries, so the on* calls leave this list untouched.
     */
    List fLog = new ArrayList();
    /**
     * Appended to the message buffer on every issue check; while it is empty the tests expect the
     * support class's own refusal text instead.
     */
    String fMessage = "";
    int fCommits;

    public void logLicenseDelivery(LicensingFacadeSession aSession, int aDeliveryType, License aLicense, Customer aCustomer,
                                   LicensingFacadeResult aResult, boolean isSuccess) {
      fLog.add("delivery " + aDeliveryType + " " + isSuccess + " " + aResult);
    }

    public void logIssuedLicense(LicensingFacadeSession aSession, LicenseImpl aLicense, Customer aCustomer,
                                 boolean isSuccess, LicensingFacadeResultBase aResult) {
      if (isSuccess)
        fIssued.add(aSession.getSerialNumber());
    }

    public boolean isLicenseAlreadyIssued(LicensingFacadeSession aSession, LicenseImpl aLicense, Customer aCustomer,
                                          StringBuffer aMessage) {
      aMessage.append(fMessage);
      return fIssued.contains(aSession.getSerialNumber());
    }

    public void logActivatedLicense(LicensingFacadeSession aSession, LicenseImpl aLicense, Customer aCustomer,
                                    String anActivationID, boolean isSuccess, LicensingFacadeResultBase aResult) {
      if (isSuccess)
        fActivated.add(anActivationID);
    }

    public boolean isLicenseAlreadyActivated(LicensingFacadeSession aSession, LicenseImpl aLicense, Customer aCustomer,
                                             String anActivationID, StringBuffer aMessage) {
      return fActivated.contains(anActivationID);
    }

    public void logDeactivatedLicense(LicensingFacadeSession aSession, LicenseImpl aLicense, String aDeactivationToken,
                                      boolean isSuccess, LicensingFacadeResultBase aResult) {
      // Records on the result code rather than isSuccess: a refusal such as
      // not_properly_deactivated leaves the serial out, so a later proper deactivation still
      // succeeds.
      if (aResult.getResult() == 1)
        fDeactivated.add(aSession.getSerialNumber());
    }

    public boolean isLicenseAlreadyDeactivated(LicensingFacadeSession aSession, LicenseImpl aLicense, StringBuffer aMessage) {
      return fDeactivated.contains(aSession.getSerialNumber());
    }

    public void commit() {
      fCommits++;
    }
  }

  /**
   * Expected refusal texts are read from this bundle rather than written out, so the assertions
   * track its wording under the default locale.
   */
  static final ResourceBundle RES = ResourceBundle.getBundle("com.jp.protection.priv.pro.integration.Res");

  LicenseWriterFacade fWriter;
  MemoryExtension fExtension = new MemoryExtension();
  LicensingFacadeSession fSession;
  LicenseImpl fLicense;

  @Before
  public void setUp() throws Exception {
    fWriter = new LicenseWriterFacade(new File("samples/products.xml"));
    LocalLicensingFacade facade = new LocalLicensingFacade(fWriter);
    facade.setLogin("vendor", "secret");
    // The extension is bound to the facade before login; the facade carries the vendor/secret
    // pair, and login with any other password returns null, as the first test checks.
    fExtension.init(facade);
    fLicense = fWriter.createLicense("editor", "standard", 1);
    fLicense.setLicenseNumber("L-1");
    // The session's serial number comes from the license number set just above; MemoryExtension
    // keys its issue and deactivation records on it.
    fSession = fExtension.login(fLicense, "vendor", "secret", new HashMap(), 1);
  }

  @Test
  public void issuesActivatesDeactivatesAndDelivers() throws Exception {
    assertEquals("L-1", fSession.getSerialNumber());
    assertNull(fExtension.login(fLicense, "vendor", "wrong", new HashMap(), 1));
    assertTrue(fExtension.checkGetLicenseEnabled(fSession, fLicense));

    // The first issue succeeds and is logged, so the identical second call finds the serial in
    // isLicenseAlreadyIssued and is refused with code 2 and delivery type 0.
    assertResult(1, null, fExtension.onGetLicense(fSession, fLicense, null));
    assertResult(2, RES.getString("already_issued"), fExtension.onGetLicense(fSession, fLicense, null));

    assertResult(1, null, fExtension.onActivateLicense(fSession, fLicense, null, "A-1"));
    assertResult(2, RES.getString("already_activated"), fExtension.onActivateLicense(fSession, fLicense, null, "A-1"));

    // Passing false is refused as not properly deactivated; that result is 2, so nothing is
    // recorded, the next call with true succeeds, and a third becomes a duplicate.
    assertResult(2, RES.getString("not_properly_deactivated"), fExtension.onDeactivateLicense(fSession, fLicense, "T-1", false));
    assertResult(1, null, fExtension.onDeactivateLicense(fSession, fLicense, "T-1", true));
    assertResult(2, RES.getString("already_deactivated"), fExtension.onDeactivateLicense(fSession, fLicense, "T-1", true));
    // Seven on* calls above and seven commits: the test expects one commit per call, refused calls
    // included.
    assertEquals(7, fExtension.fCommits);

    fLicense.setLicenseHolder("John Doe");
    // Delivery type 1 returns the license bytes, which the product's own reader must parse back to
    // the same number and holder.
    LicensingFacadeResult delivered = fExtension.deliver(fSession, 1, fLicense, new Customer());
    assertEquals(1, delivered.getResult());
    assertEquals(1, delivered.getDeliveryType());
    License read = new ProductLicenseReader(fWriter.getProductsStorage().getProduct("editor"))
        .readLicense(new ByteArrayInputStream(delivered.getLicense()));
    assertEquals(Arrays.asList("L-1", "John Doe"), Arrays.asList(read.getLicenseNumber(), read.getLicenseHolder()));
    // The log holds only this entry, which shows the seven on* calls above logged no deliveries.
    assertEquals(Arrays.asList("delivery 1 true " + delivered), fExtension.fLog);
  }

  @Test
  public void refusesLoginForUnknownProduct() {
    LicenseImpl foreign = new LicenseImpl();
    foreign.setProduct("nothing");
    assertNull(fExtension.login(foreign, "vendor", "secret", new HashMap(), 1));
  }

  @Test
  public void reportsCopiesExceededOrOwnMessageForDuplicate() {
    // A three-copy license under the same session: with an empty own message the duplicate is
    // reported as copies exceeded, and a non-empty message replaces that text exactly.
    LicenseImpl multi = fWriter.createLicense("editor", "standard", 3);
    fExtension.onGetLicense(fSession, multi, null);
    assertResult(2, RES.getString("ncopies_exceeded"), fExtension.onGetLicense(fSession, multi, null));
    fExtension.fMessage = "seen before";
    assertResult(2, "seen before", fExtension.onGetLicense(fSession, multi, null));
  }

  @Test
  public void logsAndCommitsUnknownDeliveryType() {
    try {
      // Unknown type 7 throws IllegalStateException, yet the test expects the failure logged with
      // a null result and one commit made.
      fExtension.deliver(fSession, 7, fLicense, null);
      fail();
    } catch (IllegalStateException expected) {
    }
    assertEquals(Arrays.asList("delivery 7 false null"), fExtension.fLog);
    assertEquals(1, fExtension.fCommits);
  }

  /**
   * Compares code, message and delivery type as one list, with delivery type expected to be 1 on
   * success and 0 otherwise; for example, assertResult(2, m, r) needs [2, m, 0].
   */
  static void assertResult(int aResult, String aMessage, LicensingFacadeResultBase anActual) {
    assertEquals(Arrays.asList(aResult, aMessage, aResult == 1 ? 1 : 0),
        Arrays.asList(anActual.getResult(), anActual.getMessage(), anActual.getDeliveryType()));
  }
}
