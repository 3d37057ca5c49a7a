/*
 * Wraps a ComponentIdentifier array, each entry naming a component by class id, display name, id
 * and name.
 */
package com.obvivio.schemas;

public class ArrayOfComponentIdentifier implements java.io.Serializable
{
	private ComponentIdentifier[] componentIdentifier;

	public ComponentIdentifier[] getComponentIdentifier() { return componentIdentifier; }
	public void setComponentIdentifier(ComponentIdentifier[] componentIdentifier) { this.componentIdentifier = componentIdentifier; }
}
