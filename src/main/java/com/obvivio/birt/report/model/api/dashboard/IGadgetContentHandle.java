/*
 * Declares what every kind of gadget content offers: its type, a reference to an element of
 * another file, its name and id, generic property reads, and the module that holds it.
 */
package com.obvivio.birt.report.model.api.dashboard;

import org.eclipse.birt.report.model.api.ModuleHandle;

/**
 * What a gadget shows.
 */
public interface IGadgetContentHandle
{
	IExternalElementRefHandle getExternalContentRef( );

	String getGadgetType( );

	String getName( );

	long getID( );

	Object getProperty( String name );

	ModuleHandle getRoot( );
}
