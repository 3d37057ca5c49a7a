/*
 * Wraps a ComponentType array; unlike its sibling wrappers, the field is named component.
 */
package com.obvivio.schemas;

public class ArrayOfComponentType implements java.io.Serializable
{
	private ComponentType[] component;

	public ComponentType[] getComponent() { return component; }
	public void setComponent(ComponentType[] component) { this.component = component; }
}
