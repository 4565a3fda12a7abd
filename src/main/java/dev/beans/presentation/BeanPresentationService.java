/*
 * Keeps one table per bean class, mapping property names to presentation classes, and hands each
 * new BeanPresentation the table for its class. Registration and lookup go through a single
 * synchronized instance, and a class with no registrations gets an empty map.
 */
package dev.beans.presentation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the property presentations registered for bean classes and makes the bean presentations.
 */
public class BeanPresentationService {

	/**
	 * Created when the class loads, so getInstance needs no locking.
	 */
	protected static final BeanPresentationService INSTANCE = new BeanPresentationService();

	/** Presentation classes by property name, by bean class */
	protected Map fPropertyPresentations = new HashMap();

	public static BeanPresentationService getInstance() {
		return INSTANCE;
	}

	public synchronized void registerPropertyPresentation(Class aBeanClass, String aProperty, Class aPresentationClass) {
		Map presentations = (Map) fPropertyPresentations.get(aBeanClass);
		if (presentations == null) {
			presentations = new HashMap();
			fPropertyPresentations.put(aBeanClass, presentations);
		}
		// Registering the same property again replaces the earlier class.
		presentations.put(aProperty, aPresentationClass);
	}

	public synchronized BeanPresentation getBeanPresentation(Class aBeanClass, Object aSelector) {
		Map presentations = (Map) fPropertyPresentations.get(aBeanClass);
		// The presentation holds the live table rather than a copy, so registrations made later
		// for that class are visible to it as well.
		return new BeanPresentation(aBeanClass, aSelector, presentations != null ? presentations : Collections.EMPTY_MAP);
	}
}
