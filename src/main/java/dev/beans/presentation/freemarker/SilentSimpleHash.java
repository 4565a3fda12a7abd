package dev.beans.presentation.freemarker;

import freemarker.template.SimpleHash;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateScalarModel;

import java.util.Map;

/**
 * A SimpleHash in which a name that it does not hold gives an empty value instead of failing
 * the template.
 */
public class SilentSimpleHash extends SimpleHash {

	private static final long serialVersionUID = 1L;

	public SilentSimpleHash() {
		super();
	}

	public SilentSimpleHash(Map aMap) {
		super(aMap);
	}

	@Override
	public TemplateModel get(String aKey) throws TemplateModelException {
		TemplateModel result = super.get(aKey);
		// A missing name reads as an empty string, so FreeMarker's "??" finds every name present
		// and "!" defaults never apply.
		return result != null ? result : TemplateScalarModel.EMPTY_STRING;
	}
}
