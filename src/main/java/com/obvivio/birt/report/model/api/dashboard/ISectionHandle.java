/*
 * Declares a section's gadget list, which can be added to with or without an index, read whole, or
 * reduced by one gadget; the section also has a width.
 */
package com.obvivio.birt.report.model.api.dashboard;

import java.util.List;

import org.eclipse.birt.report.model.api.DimensionHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * A column of a tab; its gadgets are stacked in order.
 */
public interface ISectionHandle
{
	void addGadget( IGadgetItemHandle gadget ) throws SemanticException;

	void addGadget( IGadgetItemHandle gadget, int index ) throws SemanticException;

	List<IGadgetItemHandle> getAllGadgets( );

	long getID( );

	DimensionHandle getWidth( );

	void removeGadget( IGadgetItemHandle gadget ) throws SemanticException;

	void setWidth( String width ) throws SemanticException;
}
