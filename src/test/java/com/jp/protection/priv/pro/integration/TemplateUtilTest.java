/*
 * Checks TemplateUtil.processTemplate, which renders a FreeMarker template against product,
 * license and customer models plus caller-supplied values, along with the date method templates
 * call. One test fills every field and compares the output with values computed from the same
 * static formats. Another checks how unknown names, empty values and malformed templates come out.
 * A third runs FormatDateMethod on four threads against per-thread DateFormat results, and the
 * last captures the console output of the hash model's main.
 */
package com.jp.protection.priv.pro.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jp.protection.priv.LicenseWriterFacade;
import com.jp.protection.priv.products.Product;
import com.jp.protection.pub.LicenseImpl;

import dev.beans.presentation.freemarker.BeanPresentationTemplateHashModel;
import dev.beans.presentation.freemarker.FormatDateMethod;

import freemarker.template.SimpleScalar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class TemplateUtilTest {

  @Test
  public void fillsProductLicenseAndCustomerData() throws Exception {
    LicenseWriterFacade writer = new LicenseWriterFacade(new File("samples/products.xml"));
    Product product = writer.getProductsStorage().getProduct("editor");
    LicenseImpl license = writer.createLicense("editor", "professional", 1);
    license.setLicenseNumber("L-7");
    license.setLicenseHolder("Example Holder");

    // The map adds greeting next to the product, a null customer and the license; formatDate alone
    // gives the short format, while 'medium' and formatDateTime with 'long' pick the others, as
    // the expected string shows.
    String result = TemplateUtil.processTemplate(Collections.singletonMap("greeting", "Hello"),
        "${greeting} ${product.name} ${product.majorVersion}.${product.minorVersion}:"
            + "<#list product.productEditions as e> ${e.name};</#list>"
            + " ${license.licenseNumber} ${license.licenseHolder} ${license.licenseTypeStr} ${license.userLicensingModelStr}"
            + " ${license.productStr} ${license.productEditionStr}"
            + " ${formatDate(license.licenseExpireDate)}|${formatDate(license.licenseExpireDate, 'medium')}"
            + "|${formatDateTime(license.licenseExpireDate, 'long')} ${product.decryptKeyBytes?size}",
        product, null, license);
    // Date parts are built with the same static formats rather than literal text, so the assertion
    // holds in any default locale and for whatever expiry date createLicense sets.
    assertEquals("Hello Sample Editor 2.1: Standard Edition; Professional Edition;"
        + " L-7 Example Holder Evaluation Default Sample Editor Professional Edition "
        + FormatDateMethod.SHORT.format(license.getLicenseExpireDate()) + "|"
        + FormatDateMethod.MEDIUM.format(license.getLicenseExpireDate()) + "|"
        + FormatDateMethod.LONG_TIME.format(license.getLicenseExpireDate()) + " "
        + product.getDecryptKeyBytes().length, result);

    // With only the product given, the output still carries customer details and a license
    // numbered from COMM of type Multi, so the three-argument form fills both models itself.
    assertEquals("John Doe, 123 Anystreet, Any City AC 12345 US, (123) 123456, john.doe@anycompany.com; COMM Multi Standard Edition",
        TemplateUtil.processTemplate(null, "${customer.firstName} ${customer.lastName}, ${customer.address},"
            + " ${customer.city} ${customer.state} ${customer.zip} ${customer.country}, ${customer.phone}, ${customer.email};"
            + " ${license.licenseNumber?substring(0, 4)} ${license.licenseTypeStr} ${license.productEditionStr}", product));
  }

  @Test
  public void printsErrorOrNothingForUnknownAndNull() throws Exception {
    Product product = new LicenseWriterFacade(new File("samples/products.xml")).getProductsStorage().getProduct("viewer");
    // Expected: an unknown product property prints <ERROR>, an unknown top-level name prints
    // nothing, and for the viewer product the license's edition and holder print empty.
    assertEquals("[<ERROR>][][][]", TemplateUtil.processTemplate(null,
        "[${product.nothing}][${nothing}][${license.productEditionStr}][${license.licenseHolder}]", product));
    try {
      // An unclosed list directive cannot be parsed; the test only requires that this surfaces as
      // some RuntimeException.
      TemplateUtil.processTemplate(null, "<#list product.productEditions as e>", product);
      fail();
    } catch (RuntimeException expected) {
    }
  }

  @Test
  public void formatsDatesOnManyThreadsAtOnce() throws Exception {
    // Mismatches and exceptions from all four threads are gathered here, hence the synchronized
    // list; the assertion reports only their count.
    final List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
    Thread[] threads = new Thread[4];
    for (int t = 0; t < threads.length; t++) {
      // Milliseconds per day times 1, 398, 795 or 1192, so each thread walks a different date
      // range, and with i % 1000 each date comes up three times.
      final long step = 86400000L * (t * 397 + 1);
      threads[t] = new Thread() {
        public void run() {
          // Each thread makes its own method and DateFormat because java.text.DateFormat instances
          // are not thread-safe, so a wrong result points at state the method instances share.
          FormatDateMethod method = new FormatDateMethod();
          DateFormat own = DateFormat.getDateInstance(DateFormat.MEDIUM);
          for (int i = 0; i < 3000; i++) {
            Date date = new Date(step * (i % 1000));
            // The date goes in wrapped as a bean model, the form a template argument takes here,
            // and 'medium' selects the format.
            BeanPresentationTemplateHashModel model = new BeanPresentationTemplateHashModel(Date.class);
            model.setBean(date);
            try {
              String result = ((SimpleScalar) method.exec(Arrays.asList(model, new SimpleScalar("medium")))).getAsString();
              if (!result.equals(own.format(date))) {
                wrong.add(result);
              }
            } catch (Exception ex) {
              wrong.add(ex.toString());
            }
          }
        }
      };
      threads[t].start();
    }
    for (int t = 0; t < threads.length; t++) {
      // Joining every thread before asserting makes sure all results have reached the list.
      threads[t].join();
    }
    assertTrue("dates formatted wrong: " + wrong.size(), wrong.isEmpty());
  }

  @Test
  public void hashModelMainPrintsItsLine() {
    // System.out is swapped to capture main's output and restored in finally, so later tests print
    // normally even if main throws.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      BeanPresentationTemplateHashModel.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    // Only the start of the output is checked, and the full printed text serves as the failure
    // message.
    assertTrue(printed.toString(), printed.toString().startsWith("model.get[0]: <ERROR>"));
  }
}
