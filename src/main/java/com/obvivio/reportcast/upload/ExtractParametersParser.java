/*
 * Turns the report server's SOAP reply into report parameter definitions. The base parser calls
 * read with the reply's content element, and each ParameterDefinition element found under it
 * becomes one entry of the list.
 */
package com.obvivio.reportcast.upload;

import com.obvivio.schemas.ParameterDefinition;

import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the reply to ExtractParameterDefinitionsFromFile: the report's parameter definitions
 * (name, display name, group, default value, required, hidden).
 */
public class ExtractParametersParser extends SoapResponseParser {

	private final LinkedList<ParameterDefinition> parameters = new LinkedList<ParameterDefinition>();

	protected void read(Element content) {
		// The "*" namespace matches the element in any namespace, and the search covers all
		// descendants in document order.
		NodeList list = content.getElementsByTagNameNS("*", "ParameterDefinition");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			ParameterDefinition definition = new ParameterDefinition();
			definition.setName(text(e, "Name"));
			definition.setDisplayName(text(e, "DisplayName"));
			definition.setGroup(text(e, "Group"));
			definition.setDefaultValue(text(e, "DefaultValue"));
			// Boolean.valueOf gives true only for "true" in any case, so a missing element, read
			// as null, counts as false.
			definition.setIsRequired(Boolean.valueOf(text(e, "IsRequired")));
			definition.setIsHidden(Boolean.valueOf(text(e, "IsHidden")));
			parameters.add(definition);
		}
	}

	/**
	 * Returns the live list as a raw type.
	 */
	public LinkedList getParameters() {
		return parameters;
	}
}
