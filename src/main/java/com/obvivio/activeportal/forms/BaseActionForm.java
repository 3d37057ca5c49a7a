package com.obvivio.activeportal.forms;

import com.obvivio.reportcast.utils.StaticFuncs;

import java.beans.PropertyDescriptor;
import java.util.logging.Logger;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.struts.action.ActionForm;

/**
 * Base of the portal's forms: repairs the text properties that the request decoded as ISO-8859-1
 * although the browser sent UTF-8.
 */
public class BaseActionForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	private static transient Logger logger = Logger.getLogger(BaseActionForm.class.getName());

	/** Re-decodes every readable and writable String property of the form. */
	public void fixUTF8() {
		// The descriptors include the properties inherited from the Struts ActionForm base class.
		PropertyDescriptor[] descriptors = PropertyUtils.getPropertyDescriptors(this);
		for (int i = 0; i < descriptors.length; i++) {
			PropertyDescriptor pd = descriptors[i];
			// Only String properties that can be both read and written are repaired; all others
			// are skipped.
			if (pd.getPropertyType() != String.class || pd.getReadMethod() == null || pd.getWriteMethod() == null) {
				continue;
			}
			try {
				String value = (String) pd.getReadMethod().invoke(this);
				// A null value stays null.
				if (value != null) {
					pd.getWriteMethod().invoke(this, StaticFuncs.fixUTF8(value));
				}
			} catch (Exception e) {
				// A failure on one property is logged, and the remaining properties are still
				// repaired.
				logger.warning("Cannot repair property " + pd.getName() + ": " + e);
			}
		}
	}
}
