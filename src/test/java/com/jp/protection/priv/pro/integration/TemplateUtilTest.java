package com.jp.protection.priv.pro.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jp.protection.priv.LicenseWriterFacade;
import com.jp.protection.priv.products.Product;
import com.jp.protection.pub.LicenseImpl;

import dev.beans.presentation.freemarker.BeanPresentationTemplateHashModel;
import dev.beans.presentation.freemarker.FormatDateMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Collections;

import org.junit.Test;

public class TemplateUtilTest {

  @Test
  public void fillsProductLicenseAndCustomerData() throws Exception {
    LicenseWriterFacade writer = new LicenseWriterFacade(new File("samples/products.xml"));
    Product product = writer.getProductsStorage().getProduct("editor");
    LicenseImpl license = writer.createLicense("editor", "professional", 1);
    license.setLicenseNumber("L-7");
    license.setLicenseHolder("Example Holder");

    String result = TemplateUtil.processTemplate(Collections.singletonMap("greeting", "Hello"),
        "${greeting} ${product.name} ${product.majorVersion}.${product.minorVersion}:"
            + "<#list product.productEditions as e> ${e.name};</#list>"
            + " ${license.licenseNumber} ${license.licenseHolder} ${license.licenseTypeStr} ${license.userLicensingModelStr}"
            + " ${license.productStr} ${license.productEditionStr}"
            + " ${formatDate(license.licenseExpireDate)}|${formatDate(license.licenseExpireDate, 'medium')}"
            + "|${formatDateTime(license.licenseExpireDate, 'long')}",
        product, null, license);
    assertEquals("Hello Sample Editor 2.1: Standard Edition; Professional Edition;"
        + " L-7 Example Holder Evaluation Default Sample Editor Professional Edition "
        + FormatDateMethod.SHORT.format(license.getLicenseExpireDate()) + "|"
        + FormatDateMethod.MEDIUM.format(license.getLicenseExpireDate()) + "|"
        + FormatDateMethod.LONG_TIME.format(license.getLicenseExpireDate()), result);

    assertEquals("John Doe, 123 Anystreet, Any City AC 12345 US, (123) 123456, john.doe@anycompany.com; COMM Multi Standard Edition",
        TemplateUtil.processTemplate(null, "${customer.firstName} ${customer.lastName}, ${customer.address},"
            + " ${customer.city} ${customer.state} ${customer.zip} ${customer.country}, ${customer.phone}, ${customer.email};"
            + " ${license.licenseNumber?substring(0, 4)} ${license.licenseTypeStr} ${license.productEditionStr}", product));
  }

  @Test
  public void printsErrorOrNothingForUnknownAndNull() throws Exception {
    Product product = new LicenseWriterFacade(new File("samples/products.xml")).getProductsStorage().getProduct("viewer");
    assertEquals("[<ERROR>][][][]", TemplateUtil.processTemplate(null,
        "[${product.nothing}][${nothing}][${license.productEditionStr}][${license.licenseHolder}]", product));
    try {
      TemplateUtil.processTemplate(null, "<#list product.productEditions as e>", product);
      fail();
    } catch (RuntimeException expected) {
    }
  }

  @Test
  public void hashModelMainPrintsItsLine() {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      BeanPresentationTemplateHashModel.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString(), printed.toString().startsWith("model.get[0]: <ERROR>"));
  }
}
