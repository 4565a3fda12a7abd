package dev.beans.presentation;

import java.beans.PropertyDescriptor;

/**
 * Presents one property of a bean in place of its getter, or a property that the bean lacks.
 */
public interface PropertyPresentation {

	/**
	 * BeanPresentation calls init once, before the first getPropertyValue.
	 */
	public Object getPropertyValue(Object aBean);

	public void setPropertyValue(Object aBean, Object aPropertyValue);

	/**
	 * @param aSelector the selector of the bean presentation
	 * @param aPropertyDescriptor the bean's descriptor of the property, or null when it has none
	 */
	public void init(Object aSelector, PropertyDescriptor aPropertyDescriptor);
}
