/*
 * Declares the operations on a dashboard's tabs: adding a tab with or without a position, and
 * looking one up by position, by name, or as the active tab.
 */
package com.obvivio.birt.report.model.api.dashboard;

import java.util.List;

import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * The dashboard of a design: its tabs in order.
 */
public interface IDashboardHandle
{
	void addTab( IAbstractTabHandle tab ) throws SemanticException;

	void addTabByIndex( IAbstractTabHandle tab, int index ) throws SemanticException;

	IAbstractTabHandle getActiveTab( );

	IAbstractTabHandle getTabByIndex( int index );

	IAbstractTabHandle getTabByName( String name );

	List getTabs( );
}
