package dev.beans.presentation.freemarker;

import freemarker.template.SimpleScalar;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateScalarModel;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * A Freemarker method to format dates in three styles (SHORT, MEDIUM and LONG).
 * <br><br>
 * The method takes one ore two arguments: the first argument should be the date value from the
 * model and the second one is a string or a scalar with a value of short|medium|long.
 * <br><br>
 * See the following example:
 * <hr>
 * <code><pre>
 *   Usage example: ${formatDate(startTime, "medium")}
 * </pre></code>
 */
public class FormatDateMethod implements TemplateMethodModelEx {
	
	/** Template name */
	public static final String NAME = "formatDate";

	/** Template name for the method that formats date and time */
	public static final String NAME_TIME = "formatDateTime";

	/**
	 * DateFormat is not thread-safe: these shared static instances are used by every
	 * FormatDateMethod, which formats under the instance's lock.
	 */
	public static DateFormat SHORT = DateFormat.getDateInstance(DateFormat.SHORT);
	public static DateFormat MEDIUM = DateFormat.getDateInstance(DateFormat.MEDIUM);
	public static DateFormat LONG = DateFormat.getDateInstance(DateFormat.LONG);
	/**
	 * Every date-time style except LONG prints the time in MEDIUM style.
	 */
	public static DateFormat SHORT_TIME = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
	public static DateFormat MEDIUM_TIME = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
	public static DateFormat LONG_TIME = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
	
	/** Flags that indicates wich formatter should be used: date or date and time*/ 
	protected boolean fFormatDateTime = false;
	
	/** Value to show when the given argument is not a date */
	protected String fNullPlaceHolder;

	public FormatDateMethod() {
	}

	public FormatDateMethod(boolean aFormatDateTime, String aNullPlaceHolder) {
		fNullPlaceHolder = aNullPlaceHolder;
		fFormatDateTime = aFormatDateTime;
	}

	public FormatDateMethod(boolean aFormatDateTime) {
		this(aFormatDateTime, null);
	}

	/* (non-Javadoc)
	 * @see freemarker.template.TemplateMethodModelEx#exec(java.util.List)
	 */
	public TemplateModel exec(List list) throws TemplateModelException {
		// The placeholder is returned when there are no arguments, when the first argument is not
		// a bean model, or when its bean is not a Date.
		TemplateModel result = new SimpleScalar(fNullPlaceHolder != null ? fNullPlaceHolder : "");
		if (!list.isEmpty()) {
			TemplateModel model = (TemplateModel) list.get(0);
			// Only dates wrapped by BeanPresentationTemplateHashModel are recognised; other date
			// models fall through to the placeholder.
			if (model instanceof BeanPresentationTemplateHashModel) {
				Object bean = ((BeanPresentationTemplateHashModel) model).getBean();
				if (bean instanceof Date) {
					// SHORT is the default and also applies to any style string other than
					// "medium" or "long", and to a non-scalar second argument; matching is
					// case-sensitive.
					DateFormat format = fFormatDateTime ? SHORT_TIME : SHORT;
					if (list.size() > 1 && list.get(1) instanceof TemplateScalarModel) {
						String fmtStr = ((TemplateScalarModel) list.get(1)).getAsString();
						if ("medium".equals(fmtStr)) {
							format = fFormatDateTime ? MEDIUM_TIME : MEDIUM;
						} else if ("long".equals(fmtStr)) {
							format = fFormatDateTime ? LONG_TIME : LONG;
						}
					}
					synchronized (format) {
						result = new SimpleScalar(format.format((Date) bean));
					}
				}
			}
		}
		return result;
	}

}
