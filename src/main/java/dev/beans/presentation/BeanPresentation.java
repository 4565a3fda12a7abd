package dev.beans.presentation;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives the property values of beans of one class: through a registered PropertyPresentation
 * first, else through the bean's getter. "[n]" is element n of an array or a List.
 */
public class BeanPresentation {

	protected Object fSelector;
	/** Presentation classes by property name */
	protected Map fPresentationClasses;
	/** Presentations made so far, by property name */
	protected Map fPresentations = new HashMap();
	protected Map fPropertyDescriptors = new HashMap();

	public BeanPresentation(Class aBeanClass, Object aSelector, Map aPresentationClasses) {
		fSelector = aSelector;
		fPresentationClasses = aPresentationClasses;
		try {
			PropertyDescriptor[] descriptors = Introspector.getBeanInfo(aBeanClass).getPropertyDescriptors();
			for (int i = 0; i < descriptors.length; i++) {
				fPropertyDescriptors.put(descriptors[i].getName(), descriptors[i]);
			}
		} catch (IntrospectionException ex) {
			throw new IllegalArgumentException("Unable to introspect " + aBeanClass, ex);
		}
	}

	/**
	 * @throws IllegalArgumentException for a property that the bean does not have
	 */
	public Object getPropertyValue(Object aBean, String aProperty) {
		// "[n]" is handled before any presentation, so none can replace it. A non-numeric index
		// throws NumberFormatException, and for a bean that is neither a List nor an array,
		// Array.get throws.
		if (aProperty.startsWith("[") && aProperty.endsWith("]")) {
			int index = Integer.parseInt(aProperty.substring(1, aProperty.length() - 1));
			return aBean instanceof List ? ((List) aBean).get(index) : Array.get(aBean, index);
		}
		PropertyDescriptor descriptor = (PropertyDescriptor) fPropertyDescriptors.get(aProperty);
		// The presentation is asked before the descriptor is checked, so it can supply a property
		// that the bean lacks.
		PropertyPresentation presentation = getPropertyPresentation(aProperty, descriptor);
		if (presentation != null) {
			return presentation.getPropertyValue(aBean);
		}
		if (descriptor == null || descriptor.getReadMethod() == null) {
			throw new IllegalArgumentException("Unknown property: " + aProperty);
		}
		try {
			// Exceptions from the getter come back wrapped in IllegalArgumentException.
			return descriptor.getReadMethod().invoke(aBean);
		} catch (Exception ex) {
			throw new IllegalArgumentException("Unable to read property: " + aProperty, ex);
		}
	}

	/**
	 * @return the registered presentation of the property, made and initialised on first use, or
	 * null when none is registered
	 */
	protected PropertyPresentation getPropertyPresentation(String aProperty, PropertyDescriptor aDescriptor) {
		PropertyPresentation result = (PropertyPresentation) fPresentations.get(aProperty);
		Class presentationClass = (Class) fPresentationClasses.get(aProperty);
		if (result == null && presentationClass != null) {
			try {
				// The presentation class needs a public no-argument constructor.
				result = (PropertyPresentation) presentationClass.newInstance();
			} catch (Exception ex) {
				throw new IllegalStateException("Unable to make " + presentationClass, ex);
			}
			// If init throws, nothing is cached and the next call tries again.
			result.init(fSelector, aDescriptor);
			// One presentation is kept per property for the life of this object.
			fPresentations.put(aProperty, result);
		}
		return result;
	}
}
