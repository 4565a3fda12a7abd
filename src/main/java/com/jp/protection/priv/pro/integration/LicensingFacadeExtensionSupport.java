package com.jp.protection.priv.pro.integration;

import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseBase;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;
import com.jp.protection.pub.pro.integration.LicensingFacadeResultBase;
import com.jp.protection.utils.ProtectionLogger;

import dev.entities.Customer;
import dev.util.StringUtils;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Support class for the default behavior of the local licensing facade.
 */
public abstract class LicensingFacadeExtensionSupport implements LicensingFacadeExtension {

  /**
   * The bundle is loaded once when the class loads. The localized lookups below reload it by name,
   * so this field only fixes the default-locale bundle at class load.
   */
  static ResourceBundle res = ResourceBundle.getBundle("com.jp.protection.priv.pro.integration.Res");
  static String RESOURCE_BUNDLE_NAME = "com.jp.protection.priv.pro.integration.Res";

  // message ids
  public static final String MSG_ID_ALREADY_ACTIVATED = "already_activated";
  public static final String MSG_ID_NUMBER_COPIES_EXCEEDED = "ncopies_exceeded";
  public static final String MSG_ID_ALREADY_ISSUED = "already_issued";
  public static final String MSG_ID_ALREADY_DEACTIVATED = "already_deactivated";
  public static final String MSG_ID_NOT_PROPERLY_DEACTIVATED = "not_properly_deactivated";

  protected LocalLicensingFacade fLocalLicensingFacade;

  /**
   * Gets the localized message corresponding to the current locale. The locale is defined in the session.
   */
  protected static String getLocalizedMessage(String aMessageID, LicensingFacadeSession aSession) {
    // The locale comes from the "$locale$" session argument. When it is absent or has no value,
    // the default-locale bundle is used. A missing message id makes ResourceBundle throw
    // MissingResourceException.
    return getLocalizedMessage(RESOURCE_BUNDLE_NAME, aMessageID, (String) aSession.getArguments().get("$locale$"));
  }

  /**
   * Gets the localized message corresponding to the specified locale.
   *
   * @param aBundleName resource bundle name
   * @param aMessageID  message id
   * @param aLocale     specified locale
   * @return localized string
   */
  protected static String getLocalizedMessage(String aBundleName, String aMessageID, String aLocale) {
    // No locale string means the JVM default locale is used. Otherwise the string is parsed into a
    // Locale, so "fr_CA" looks up the bundle for French, Canada.
    return StringUtils.noValue(aLocale)
        ? ResourceBundle.getBundle(aBundleName).getString(aMessageID)
        : ResourceBundle.getBundle(aBundleName, getLocale(aLocale)).getString(aMessageID);
  }

  /**
   * Constructs a locale object based on the given string representation.
   *
   * @param aLocale string representation of the locale (of the form language[_country[_variant]])
   * @return locale object
   */
  protected static Locale getLocale(String aLocale) {
    // Splitting on "_" gives "de" one part, "de_CH" two parts and "en_US_POSIX" three. Any parts
    // beyond the third are ignored by the default branch.
    String[] s = aLocale.split("_");

    Locale result;

    switch (s.length) {
      case 1:
        result = new Locale(s[0]);
        break;
      case 2:
        result = new Locale(s[0], s[1]);
        break;
      default:
        result = new Locale(s[0], s[1], s[2]);
    }

    return result;
  }


  // ----------------------------------------------------- INIT

  public LocalLicensingFacade getLocalLicensingFacade() {
    return fLocalLicensingFacade;
  }

  public void init(LocalLicensingFacade aLicensingFacade) {
    fLocalLicensingFacade = aLicensingFacade;
  }

  // ----------------------------------------------------- LOGIN METHODS

  /**
   * Default login implementation. Calls LocalLicensingFacade.isLoginEnabled to verify the arguments, and creates a session based on the input.
   */
  public LicensingFacadeSession login(LicenseBase aLicenseInfo, String aLogin, String aPassword, Map anArguments, int anOperation) {
    // Entering and exiting are logged around the whole check, so the trace shows a login attempt
    // whether or not it is accepted.
    getLogger().entering(getClass().getName(), "login()");

    LocalLicensingFacade fac = getLocalLicensingFacade();

    // A rejected login yields null rather than an exception, so callers must null-check before
    // using the session. The session is keyed by the serial number derived from the license, not
    // by the license object itself.
    LicensingFacadeSession result = fac.isLoginEnabled(aLicenseInfo, aLogin, aPassword)
        ? new LicensingFacadeSession(aLogin, fac.getSerialNumber(aLicenseInfo), anArguments, anOperation)
        : null;

    getLogger().exiting(getClass().getName(), "login()");

    return result;
  }

  /**
   * Gets the facade's logger.
   */
  protected ProtectionLogger getLogger() {
    return LocalLicensingFacade.getLogger();
  }

  // ----------------------------------------------------- ENABLED METHODS

  public boolean checkGetLicenseEnabled(LicensingFacadeSession aSession, LicenseBase aLicenseInfo) {
    return getLocalLicensingFacade().isGetLicenseEnabled(aSession, aLicenseInfo);
  }

  public boolean checkActivateLicenseEnabled(LicensingFacadeSession aSession, LicenseBase aLicenseInfo) {
    // The session and license are not consulted here. Enabling depends only on the facade's global
    // setting; subclasses can override to check per license.
    return getLocalLicensingFacade().isActivateLicenseEnabled();
  }

  public boolean checkDeactivateLicenseEnabled(LicensingFacadeSession aSession, LicenseBase aLicenseInfo) {
    return getLocalLicensingFacade().isDeactivateLicenseEnabled();
  }

  // ----------------------------------------------------- DELIVERY METHODS

  /**
   * Default implementation. Calls a LicensingFacadeDelivery to perform the actual delivery.
   */
  public LicensingFacadeResult deliver(LicensingFacadeSession aSession, int aDeliveryType, License aLicense, Customer aCustomer) {
    LicensingFacadeResult result = null;

    // The connection is held across the delivery, its logging and the commit, and it is always
    // released in the outer finally, even when delivery throws.
    acquireConnection();

    try {
      boolean success = false;

      try {
        // An unknown delivery type fails fast. The inner finally still runs, so the attempt is
        // logged with a null result and success false, and then committed.
        LicensingFacadeDelivery delivery = fLocalLicensingFacade.getDelivery(aDeliveryType);

        if (delivery == null) {
          throw new IllegalStateException("Unable to obtain delivery for delivery type: " + aDeliveryType);
        }

        result = delivery.deliver(aSession, aLicense, aCustomer);
        // 1 = success
        success = result.getResult() == 1;
      } finally {
        // The log write and the commit run even on failure, so every delivery attempt is recorded.
        // If logging throws, commit is skipped, but the connection is still released.
        logLicenseDelivery(aSession, aDeliveryType, aLicense, aCustomer, result, success);
        commit(aSession);
      }
    } finally {
      releaseConnection();
    }

    return result;
  }

  /**
   * Method called to log a delivery.
   *
   * @param aSession      session
   * @param aDeliveryType delivery type
   * @param aLicense      license information used for the generation of the license
   * @param aCustomer     customer information
   * @param aResult       delivery result
   * @param isSuccess     true if the delivery succeeded
   */
  public abstract void logLicenseDelivery(LicensingFacadeSession aSession, int aDeliveryType, License aLicense, Customer aCustomer,
                                          LicensingFacadeResult aResult, boolean isSuccess);

  // ----------------------------------------------------- GET LICENSE METHODS

  /**
   * Method called to log a license issuance. This method is called within a transaction.
   *
   * @param aSession  session
   * @param aLicense  license information used for the generation of the license
   * @param aCustomer customer information
   * @param isSuccess true if the license was successfully issued
   * @param aResult   result of the issuance
   */
  public abstract void logIssuedLicense(LicensingFacadeSession aSession, LicenseImpl aLicense, Customer aCustomer,
                                        boolean isSuccess, LicensingFacadeResultBase aResult);

  /**
   * Retrieves if the given license write request was already issued or not.
   *
   * @param aSession  session
   * @param aLicense  license containing the license information
   * @param aCustomer license information to be used to check for duplicate
   * @param aMessage  Output message
   * @return true if the license information have been already used for the generation of a license for the same product
   */
  public abstract boolean isLicenseAlreadyIssued(LicensingFacadeSession aSession, LicenseImpl aLicense, Customer aCustomer,
                                                 StringBuffer aMessage);

  /**
   * Called by the facade to verify that the given customer can be processed. The default implementation simply checks
   * if the license was already issued. This method is executed within a transaction.
   *
   * @param aSession  session
   * @param aLicense  license containing the license information
   * @param aCustomer license information to be used to check for duplicate
   * @return Delivery status
   */
  public LicensingFacadeResultBase onGetLicense(LicensingFacadeSession aSession, LicenseImpl aLicense, Customer aCustomer) {
    // The duplicate check, the logging and the commit run on one acquired connection, so they can
    // share a transaction when a subclass implements the connection methods.
    getLogger().entering(getClass().getName(), "onGetLicense()");
    acquireConnection();

    LicensingFacadeResultBase result;

    try {
      // This buffer receives an optional message from isLicenseAlreadyIssued. An empty buffer
      // means the localized default message is used instead.
      StringBuffer message = new StringBuffer();

      // result codes: 1 = success, 2 = error
      if (isLicenseAlreadyIssued(aSession, aLicense, aCustomer, message)) {
        // For a multi license, a duplicate is reported as too many copies; for other types, as
        // already issued. A message supplied by the subclass takes precedence over both.
        result = new LicensingFacadeResultBase(2,
            message.length() > 0
                ? message.toString()
                : aLicense.getLicenseType() == LicenseBase.LICENSE_TYPE_MULTI
                    ? getLocalizedMessage(MSG_ID_NUMBER_COPIES_EXCEEDED, aSession)
                    : getLocalizedMessage(MSG_ID_ALREADY_ISSUED, aSession)
        );
      } else {
        result = new LicensingFacadeResultBase(1);
      }

      if (result.getResult() == 1) {
        // A delivery type is only assigned on success, so failed results keep whatever default
        // LicensingFacadeResultBase gives them.
        result.setDeliveryType(getDeliveryType(aSession, aLicense, aCustomer));
      }

      // Failed requests are logged too, with isSuccess false, before the commit. If an exception
      // occurs before this point, no log entry is written and nothing is committed.
      logIssuedLicense(aSession, aLicense, aCustomer, result.getResult() == 1, result);
      commit(aSession);
    } finally {
      releaseConnection();
    }

    // Exiting is not logged when an exception escapes, because it sits outside the try.
    getLogger().exiting(getClass().getName(), "onGetLicense()");

    return result;
  }

  /**
   * Default implementation returns the default delivery for the facade.
   */
  public int getDeliveryType(LicensingFacadeSession aSession, LicenseImpl aLicense, Customer aCustomer) {
    return getLocalLicensingFacade().getDefaultDeliveryType();
  }

  // ----------------------------------------------------- ACTIVATE LICENSE

  /**
   * Method called to log a license activation. This method is called within a transaction.
   *
   * @param aSession       session
   * @param aLicense       license information used for the generation of the license
   * @param aCustomer      optional customer information. Can be null
   * @param anActivationID activation id
   * @param isSuccess      true if the license was successfully activated
   * @param aResult        result of the activation
   */
  public abstract void logActivatedLicense(LicensingFacadeSession aSession, LicenseImpl aLicense, Customer aCustomer,
                                           String anActivationID, boolean isSuccess, LicensingFacadeResultBase aResult);

  /**
   * @param aSession       session
   * @param aLicense       optional license (if provided with the activation). Can be null
   * @param aCustomer      optional customer object. Can be null
   * @param anActivationID activation id to verify
   * @param aMessage       message to output upon failure
   * @return true if the given activation id was already used
   */
  public abstract boolean isLicenseAlreadyActivated(LicensingFacadeSession aSession, LicenseImpl aLicense, Customer aCustomer,
                                                    String anActivationID, StringBuffer aMessage);

  /**
   * The default implementation fails if the license was already activated, otherwise sets the delivery type, then
   * logs the activation.
   */
  public LicensingFacadeResultBase onActivateLicense(LicensingFacadeSession aSession, LicenseImpl aLicense, Customer aCustomer,
                                                     String anActivationID) {
    getLogger().entering(getClass().getName(), "onActivateLicense()");
    acquireConnection();

    LicensingFacadeResultBase result;

    try {
      StringBuffer message = new StringBuffer();

      // The activation id is the key checked for duplicates. The license and customer may be null
      // here, as documented on the abstract method.
      if (isLicenseAlreadyActivated(aSession, aLicense, aCustomer, anActivationID, message)) {
        result = new LicensingFacadeResultBase(2,
            message.length() > 0
                ? message.toString()
                : getLocalizedMessage(MSG_ID_ALREADY_ACTIVATED, aSession));
      } else {
        result = new LicensingFacadeResultBase(1);
      }

      if (result.getResult() == 1) {
        // The delivery type is chosen per request through the overridable getDeliveryType, unlike
        // deactivation, which always uses the facade default.
        result.setDeliveryType(getDeliveryType(aSession, aLicense, aCustomer));
      }

      logActivatedLicense(aSession, aLicense, aCustomer, anActivationID, result.getResult() == 1, result);

      commit(aSession);
    } finally {
      releaseConnection();
    }

    getLogger().exiting(getClass().getName(), "onActivateLicense()");

    return result;
  }

  // ----------------------------------------------------- DEACTIVATE LICENSE

  /**
   * Method called to log a license deactivation. This method is called within a transaction.
   *
   * @param aSession          session
   * @param aLicense          license to deactivate
   * @param aDeactivationToken deactivation key
   * @param isSuccess         indicates if the license deactivation has been successfully executed, i.e. indicates the client indicated it was verified on its side
   * @param aResult           result of the deactivation
   */
  public abstract void logDeactivatedLicense(LicensingFacadeSession aSession, LicenseImpl aLicense, String aDeactivationToken, boolean isSuccess, LicensingFacadeResultBase aResult);

  /**
   * @param aSession    session
   * @param aLicense    optional license (if provided with the deactivation). Can be null
   * @param aMessage    message to output upon failure
   * @return true if the license was already deactivated
   */
  public abstract boolean isLicenseAlreadyDeactivated(LicensingFacadeSession aSession, LicenseImpl aLicense, StringBuffer aMessage);

  /**
   * The default implementation fails if the license was already deactivated or the client did not report a
   * successful deactivation, otherwise sets the delivery type, then logs the deactivation.
   */
  public LicensingFacadeResultBase onDeactivateLicense(LicensingFacadeSession aSession, LicenseImpl aLicense, String aDeactivationToken, boolean isSuccess) {
    getLogger().entering(getClass().getName(), "onDeactivateLicense()");
    acquireConnection();

    LicensingFacadeResultBase result;

    try {
      StringBuffer message = new StringBuffer();

      // An earlier deactivation is checked before the client-reported flag, so a repeated request
      // reports "already deactivated" even if isSuccess is false.
      if (isLicenseAlreadyDeactivated(aSession, aLicense, message)) {
        result = new LicensingFacadeResultBase(2,
            message.length() > 0
                ? message.toString()
                : getLocalizedMessage(MSG_ID_ALREADY_DEACTIVATED, aSession));
      } else {
        // The client must confirm its own deactivation. Without that confirmation the request
        // fails with a localized message, and any subclass message is not used.
        if (!isSuccess) {
          result = new LicensingFacadeResultBase(2,
              getLocalizedMessage(MSG_ID_NOT_PROPERLY_DEACTIVATED, aSession)
          );
        } else {
          result = new LicensingFacadeResultBase(1);
        }

        if (result.getResult() == 1) {
          // Deactivation bypasses getDeliveryType, so overriding that method does not affect this
          // path.
          result.setDeliveryType(getLocalLicensingFacade().getDefaultDeliveryType());
        }
      }

      // The raw isSuccess from the client is logged, not the computed outcome. On an
      // already-deactivated license, isSuccess may be true while the result is an error.
      logDeactivatedLicense(aSession, aLicense, aDeactivationToken, isSuccess, result);

      commit(aSession);
    } finally {
      releaseConnection();
    }

    getLogger().exiting(getClass().getName(), "onDeactivateLicense()");

    return result;
  }

  // ----------------------------------------------------- CONNECTION METHODS

  /**
   * Acquire a connection. The default implementation does nothing.
   */
  public void acquireConnection() {
  }

  /**
   * Release a connection.
   * The default implementation does nothing.
   */
  public void releaseConnection() {
  }

  /**
   * Commits a transaction. The default implementation calls <code>commit()</code>.
   */
  public void commit(LicensingFacadeSession aSession) {
    // Subclasses that do not need the session can override only the no-argument commit.
    commit();
  }

  /**
   * Commits a transaction. The default implementation does nothing.
   */
  public void commit() {
  }
}
