package dev.beans.presentation.freemarker;

import dev.beans.presentation.BeanPresentation;
import dev.beans.presentation.BeanPresentationService;

import freemarker.template.SimpleScalar;
import freemarker.template.TemplateHashModel;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateNumberModel;
import freemarker.template.TemplateScalarModel;
import freemarker.template.TemplateSequenceModel;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A Bean attributes wrapper that can use a {@link BeanPresentation} definition
 * to format the results of the mapped fields.
 */
public class BeanPresentationTemplateHashModel implements TemplateHashModel, TemplateScalarModel, TemplateSequenceModel {

	/** Reference to the parent template */
	protected BeanPresentationTemplateHashModel fParent;

	/** The Bean for which the attributes will be retrived */
	protected Object fBean;

	/** Bean class */
	protected Class fBeanClass;

	/** Selector to get the bean presentation */
	protected Object fSelector;

	/** Cache of the bean presentations for each data class */
	protected HashMap fBeanPresentations;

	/** Cache of the generated template models for each bean property */
	protected HashMap fValueMap;

	/** Name of this bean model property inside the parent model */
	protected String fOwnPropertyName = null;

	/** Flag to define whether this bean is in silent mode or not */
	protected boolean fSilentMode = true;

	public boolean isSilentMode() {
		return fSilentMode;
	}

	/**
	 * Assigns silentMode to the bean and all its children. Silent mode will reflect the
	 * parent silent mode at the moment of creating the model.
	 * 
	 * @param aSilentMode If this model is in silent mode, errors will return an &lt;ERROR&gt; scalar instead of throwing
	 * an exception.
	 */
	public void setSilentMode(boolean aSilentMode) {
		fSilentMode = aSilentMode;
	}

	public String getOwnPropertyName() {
		return fOwnPropertyName;
	}

	/**
	 * Child models delegate to the root, so one presentation cache serves the whole tree; the
	 * cache is keyed by class only, so the selector of the first lookup for a class decides the
	 * presentation used for every later lookup of that class.
	 */
	public BeanPresentation getBeanPresentation(Class aBeanClass, Object aSelector) {
		if (fParent != null) {
			return fParent.getBeanPresentation(aBeanClass, aSelector);
		}
		if (fBeanPresentations == null) {
			fBeanPresentations = new HashMap();
		}
		BeanPresentation result = (BeanPresentation) fBeanPresentations.get(aBeanClass);
		if (result == null) {
			result = BeanPresentationService.getInstance().getBeanPresentation(aBeanClass, aSelector);
			fBeanPresentations.put(aBeanClass, result);
		}
		return result;
	}

	public Object getBean() {
		return fBean;
	}

	/**
	 * Whenever the bean is assigned, all the cached values of the properties are
	 * cleaned up.
	 * 
	 * @param aBean The bean for which this model will render attribute values.
	 */
	public void setBean(Object aBean) {
		// Clearing matters because cached child models still hold values taken from the previous
		// bean.
		fBean = aBean;
		if (fValueMap != null) {
			fValueMap.clear();
		}
	}

	/**
	 * Constructor of the class.
	 *
	 * @param aBeanClass The class of the bean with the attributes to be presented
	 */
	public BeanPresentationTemplateHashModel(Class aBeanClass) {
		this(aBeanClass, null);
	}

	/**
	 * Constructor of the class.
	 *
	 * @param aBeanClass The class of the bean with the attributes to be presented
	 * @param aSelector An object that can selects the correct BeanPresentation object to process the bean attributes.
	 */
	public BeanPresentationTemplateHashModel(Class aBeanClass, Object aSelector) {
		super();
		fBeanClass = aBeanClass;
		fSelector = aSelector;
	}

	/**
	 * Constructor of the class.
	 *
	 * @param aBeanClass The class of the bean with the attributes to be presented
	 * @param aSelector An object that can selects the correct BeanPresentation object to process the bean attributes.
	 * @param aOwnPropertyName The name of the property declared by this bean inside its parent
	 * @param aParent The parent bean of this property.
	 */
	public BeanPresentationTemplateHashModel(Class aBeanClass, Object aSelector, String aOwnPropertyName, BeanPresentationTemplateHashModel aParent) {
		super();
		fBeanClass = aBeanClass;
		fSelector = aSelector;
		fOwnPropertyName = aOwnPropertyName;
		fParent = aParent;
	}

	/**
	 * Builds the dotted path from the root; a property starting with "[" is joined without a dot.
	 * For example, "[2]" under a model named "items" under one named "order" gives
	 * "order.items[2]".
	 */
	public String getFullPropertyName(String aPropertyName) {
		StringBuffer result = new StringBuffer(aPropertyName);
		boolean skipDot = aPropertyName.startsWith("[");
		BeanPresentationTemplateHashModel parent = this;
		// The root has no own property name, so the walk stops there and the root name is never
		// prefixed.
		while (parent != null && parent.getOwnPropertyName() != null) {
			if (!skipDot) {
				result.insert(0, ".");
			}
			skipDot = parent.getOwnPropertyName().startsWith("[");
			result.insert(0, parent.getOwnPropertyName());
			parent = parent.getParent();
		}
		return result.toString();
	}

	public BeanPresentationTemplateHashModel getParent() {
		return fParent;
	}

	/** static scalar values */
	protected static final SimpleScalar ERROR_SIMPLE_SCALAR = new SimpleScalar("<ERROR>");
	protected static final SimpleScalar NULL_SIMPLE_SCALAR = new SimpleScalar("");

	public TemplateModel get(String aPropertyName) throws TemplateModelException {
		// Without a bean, silent mode yields the "<ERROR>" scalar instead of throwing.
		if (fBean == null) {
			if (isSilentMode()) {
				return ERROR_SIMPLE_SCALAR;
			} else {
				throw new TemplateModelException("Bean is not assigned yet");
			}
		}
		TemplateModel result = null;
		String fullPropertyName = getFullPropertyName(aPropertyName);
		if (fValueMap == null) {
			fValueMap = new HashMap();
		}
		// Cache keys are full paths, not bare property names, so distinct nesting levels never
		// share an entry.
		TemplateModel model = (TemplateModel) fValueMap.get(fullPropertyName);
		if (model == null) {
			try {
				// The presentation is fetched for this model's bean class, but the value is read
				// with the bare property name against the current bean.
				Object propertyValue = getBeanPresentation(fBeanClass, fSelector).getPropertyValue(fBean, aPropertyName);
				// Null values are not cached, so they are looked up again on every call.
				if (propertyValue != null) {
					if (propertyValue instanceof Number) {
						model = new NumberModel((Number) propertyValue);
						fValueMap.put(fullPropertyName, model);
						result = model;
					} else {
						// Every non-number value, strings included, is wrapped as a nested model
						// named by the property. Its silent mode is copied now, so later changes
						// here do not reach it.
						model = new BeanPresentationTemplateHashModel(propertyValue.getClass(), fSelector, aPropertyName, this);
						((BeanPresentationTemplateHashModel) model).setBean(propertyValue);
						((BeanPresentationTemplateHashModel) model).setSilentMode(isSilentMode());
						fValueMap.put(fullPropertyName, model);
						result = model;
					}
				} else {
					result = NULL_SIMPLE_SCALAR;
				}
			} catch (IllegalArgumentException ex) {
				if (isSilentMode()) {
					result = ERROR_SIMPLE_SCALAR;
				} else {
					throw ex;
				}
			}
		} else {
			result = model;
		}
		return result;
	}

	public boolean isEmpty() throws TemplateModelException {
		// Never reports empty, so a hash model with a bean is always treated as having content.
		return false;
	}

	public String getAsString() throws TemplateModelException {
		// Throws NullPointerException when no bean is assigned.
		return fBean.toString();
	}

	public static void main(String[] args) {
		try {
			BeanPresentationTemplateHashModel model = new BeanPresentationTemplateHashModel(ArrayList.class);
			model.setBean(new ArrayList());
			System.out.println("model.get[0]: " + model.get("get[0].name"));
		} catch (TemplateModelException ex) {
			ex.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see freemarker.template.TemplateSequenceModel#get(int)
	 */
	public TemplateModel get(int index) throws TemplateModelException {
		TemplateModel result = null;
		// Non-sequence classes return null for any index; sequence elements reuse the string
		// lookup with a "[n]" key.
		if (fBeanClass.isArray() || List.class.isAssignableFrom(fBeanClass)) {
			result = get("[" + index + "]");
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see freemarker.template.TemplateSequenceModel#size()
	 */
	public int size() {
		int result = 0;
		if (fBeanClass.isArray()) {
			result = Array.getLength(fBean);
		} else if (List.class.isAssignableFrom(fBeanClass)) {
			result = ((List) fBean).size();
		}
		return result;
	}

	/**
	 * Scalar Template Model to represent {@link Number} bean values
	 */
	public static class NumberModel implements TemplateNumberModel {

		/** Number wrapped by this model */
		private Number number;

		/**
		 * Model constructor
		 *
		 * @param aNumber The number to be wrapped inside a template model
		 */
		public NumberModel(Number aNumber) {
			number = aNumber;
		}

		/* (non-Javadoc)
		 * @see freemarker.template.TemplateNumberModel#getAsNumber()
		 */
		public Number getAsNumber() throws TemplateModelException {
			return number;
		}

	}

	/**
	 * Returns the bean itself when it is a number.
	 */
	public Number getAsNumber() throws TemplateModelException {
		// A number bean is normally already wrapped as NumberModel by get, so this only applies
		// when a number is set directly as the bean.
		if (fBean instanceof Number) {
			return (Number) fBean;
		} else {
			throw new TemplateModelException("Bean value is not a number: " + getAsString());
		}
	}

}
