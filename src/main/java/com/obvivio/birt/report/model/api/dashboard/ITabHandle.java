package com.obvivio.birt.report.model.api.dashboard;

import java.util.List;

import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * A tab holding sections of gadgets and free-form gadgets, or referring to a tab of another
 * dashboard.
 */
public interface ITabHandle extends IAbstractTabHandle
{
	void addFreeFormGadget( IGadgetItemHandle gadget ) throws SemanticException;

	void addSection( ISectionHandle section ) throws SemanticException;

	String getExternalTabName( );

	String getExternalTabReference( );

	List<IGadgetItemHandle> getFreeFormGadgets( );

	List getSections( );

	void setExternalTabName( String name ) throws SemanticException;

	void setExternalTabReference( String reference ) throws SemanticException;

	void setTitle( String title ) throws SemanticException;
}
