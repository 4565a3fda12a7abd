package com.jp.protection.priv.pro.integration;

import com.jp.protection.priv.LicenseWriterFacade;
import com.jp.protection.priv.products.Product;
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseBase;
import com.jp.protection.pub.LicenseImpl;

import dev.beans.presentation.BeanPresentationService;
import dev.beans.presentation.PropertyPresentation;
import dev.beans.presentation.freemarker.BeanPresentationTemplateHashModel;
import dev.beans.presentation.freemarker.FormatDateMethod;
import dev.beans.presentation.freemarker.SilentSimpleHash;
import dev.entities.Customer;

import freemarker.core.ParseException;
import freemarker.template.SimpleHash;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.beans.PropertyDescriptor;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.Map;

/**
 * Helper class for processing FreeMarker templates with product, license and customer data.
 */
public class TemplateUtil {

  /**
   * Process a FreeMarker template and returns the result.
   *
   * @param anArguments template arguments
   * @param aTemplate   template to process
   * @param aProduct    product object
   * @param aCustomer   customer object
   * @param aLicense    license object
   * @return processed string
   */
  public static String processTemplate(Map anArguments, String aTemplate, Product aProduct, Customer aCustomer, LicenseBase aLicense) {
    String result = null;
    StringWriter sw = new StringWriter();

    // SilentSimpleHash wraps the caller's arguments, and the product, license and customer are
    // then added under fixed keys. An argument named "product", "license" or "customer" is
    // overwritten when that object is non-null.
    SimpleHash fmModel = (anArguments != null) ? new SilentSimpleHash(anArguments) : new SilentSimpleHash();
    fmModel.put(FormatDateMethod.NAME, new FormatDateMethod());
    fmModel.put(FormatDateMethod.NAME_TIME, new FormatDateMethod(true));

    if (aProduct != null) {
      BeanPresentationTemplateHashModel bptm = new BeanPresentationTemplateHashModel(Product.class);
      bptm.setBean(aProduct);
      fmModel.put("product", bptm);
    }

    if (aLicense != null) {
      // The product is passed as the selector, and LicenseProduct_PP and LicenseProductEdition_PP
      // receive it in init to resolve names. A null product leaves them with nothing to resolve
      // against.
      BeanPresentationTemplateHashModel bptm = new BeanPresentationTemplateHashModel(License.class, aProduct);
      bptm.setBean(aLicense);
      fmModel.put("license", bptm);
    }

    if (aCustomer != null) {
      BeanPresentationTemplateHashModel bptm = new BeanPresentationTemplateHashModel(Customer.class);
      bptm.setBean(aCustomer);
      fmModel.put("customer", bptm);
    }

    try {
      // The template is parsed from the string on every call with an empty name, so nothing is
      // cached between calls.
      Template t = new Template("", new StringReader(aTemplate));
      t.process(fmModel, sw);
      result = sw.toString();
    } catch (TemplateException te) {
      // Checked template errors are rethrown unchecked with only their message, so callers see one
      // RuntimeException type.
      throw new RuntimeException(te.getMessage());
    } catch (ParseException pe) {
      throw new RuntimeException(pe.getMessage());
    } catch (Error e) {
      // Errors such as stack overflow from a recursive template are converted into
      // RuntimeException rather than propagating as Error.
      throw new RuntimeException(e.getMessage());
    } catch (Throwable e) {
      // Any other throwable is printed and replaced by a generic message, so its cause is visible
      // only on the console.
      e.printStackTrace();
      throw new RuntimeException("Unexpected error during template processing");
    }

    return result;
  }

  /**
   * Process a FreeMarker template and returns the result, using a sample multi license for the product.
   *
   * @param anArguments template arguments
   * @param aTemplate   template to process
   * @param aProduct    product object
   * @param aCustomer   customer object
   * @return processed string
   */
  public static String processTemplate(Map anArguments, String aTemplate, Product aProduct, Customer aCustomer) {
    // set license info for the product when available
    LicenseImpl li = LicenseWriterFacade.createLicense(aProduct, (aProduct.getProductEditionsSize() > 0) ? aProduct.getProductEdition(0).getID() : null, LicenseBase.LICENSE_TYPE_MULTI);
    // The license number is only a sample marker followed by the current time, so the output
    // differs on every call.
    li.setLicenseNumber("COMM " + new Date());

    return processTemplate(anArguments, aTemplate, aProduct, aCustomer, li);
  }

  /**
   * Process a FreeMarker template and returns the result, using a sample customer.
   *
   * @param anArguments template arguments
   * @param aTemplate   template to process
   * @param aProduct    product object
   * @return processed string
   */
  public static String processTemplate(Map anArguments, String aTemplate, Product aProduct) {
    // set customer object with some dummy values
    Customer customer = new Customer();
    // These fixed sample values let templates be previewed without a real customer.
    customer.setFirstName("John");
    customer.setLastName("Doe");
    customer.setAddress("123 Anystreet");
    customer.setCity("Any City");
    customer.setCountry("US");
    customer.setState("AC");
    customer.setZip("12345");
    customer.setPhone("(123) 123456");
    customer.setEmail("john.doe@anycompany.com");

    return processTemplate(anArguments, aTemplate, aProduct, customer);
  }

  // ----------------------------------------------------- CLASS INITIALIZATION

  static {
    BeanPresentationService service = BeanPresentationService.getInstance();
    // These registrations run once per class load and must happen before any template is
    // processed. They expose the derived string properties under the listed names to templates.
    service.registerPropertyPresentation(License.class, "licenseTypeStr", LicenseType_PP.class);
    service.registerPropertyPresentation(License.class, "userLicensingModelStr", UserLicensingModel_PP.class);
    service.registerPropertyPresentation(License.class, "productStr", LicenseProduct_PP.class);
    service.registerPropertyPresentation(License.class, "productEditionStr", LicenseProductEdition_PP.class);
  }

  // ----------------------------------------------------- CLASSES FOR BEAN TEMPLATE ACCESS

  public static class LicenseProduct_PP implements PropertyPresentation {
    protected Product fProduct;

    public Object getPropertyValue(Object aBean) {
      // The product name comes from the selector given in init, not from the license bean, so
      // every license renders the same product name.
      return fProduct.getName();
    }

    /**
     * The property is read-only for templates, so assignments are ignored.
     */
    public void setPropertyValue(Object aBean, Object aPropertyValue) {
    }

    public void init(Object aSelector, PropertyDescriptor aPropertyDescriptor) {
      fProduct = (Product) aSelector;
    }
  }

  public static class LicenseProductEdition_PP implements PropertyPresentation {
    protected Product fProduct;

    public Object getPropertyValue(Object aBean) {
      String result = null;

      License l = (License) aBean;

      // This returns null when the license has no edition or the edition id is not found in the
      // product.
      if ((l.getProductEdition() != null) && (fProduct.getProductEdition(l.getProductEdition()) != null)) {
        result = fProduct.getProductEdition(l.getProductEdition()).getName();
      }

      return result;
    }

    public void setPropertyValue(Object aBean, Object aPropertyValue) {
    }

    public void init(Object aSelector, PropertyDescriptor aPropertyDescriptor) {
      fProduct = (Product) aSelector;
    }
  }

  public static class LicenseType_PP implements PropertyPresentation {
    public Object getPropertyValue(Object aBean) {
      return LicenseImpl.getLicenseTypeStr(((License) aBean).getLicenseType());
    }

    public void setPropertyValue(Object aBean, Object aPropertyValue) {
    }

    public void init(Object aSelector, PropertyDescriptor aPropertyDescriptor) {
    }
  }

  public static class UserLicensingModel_PP implements PropertyPresentation {
    public Object getPropertyValue(Object aBean) {
      return LicenseImpl.getUserLicensingModelStr(((License) aBean).getUserLicensingModel());
    }

    public void setPropertyValue(Object aBean, Object aPropertyValue) {
    }

    public void init(Object aSelector, PropertyDescriptor aPropertyDescriptor) {
    }
  }
}
