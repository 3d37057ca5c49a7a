package com.obvivio.activeportal.utils;

import com.obvivio.reportcast.dstruct.Property;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;

/**
 * Orders Property objects by the value of one of their named properties (case-insensitively, by
 * the default locale's collation; a missing value first).
 */
public class PropertyComparator implements Comparator<Property>, Serializable {

	private static final long serialVersionUID = 1L;

	private final String propertyName;

	public PropertyComparator(String propertyName) {
		this.propertyName = propertyName;
	}

	public int compare(Property p1, Property p2) {
		String v1 = p1.getProperty(propertyName);
		String v2 = p2.getProperty(propertyName);
		if (v1 == null || v2 == null) {
			// Missing values sort first, and two missing values tie.
			return v1 == null ? (v2 == null ? 0 : -1) : 1;
		}
		Collator collator = Collator.getInstance();
		// SECONDARY strength ignores case but not accents: "a" and "A" tie, "a" and "á" do not.
		collator.setStrength(Collator.SECONDARY);
		return collator.compare(v1, v2);
	}
}
