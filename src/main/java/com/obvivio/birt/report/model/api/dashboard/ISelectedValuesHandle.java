package com.obvivio.birt.report.model.api.dashboard;

import java.util.List;

import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * One selected path of a tree selector: a value per level.
 */
public interface ISelectedValuesHandle
{
	void addSelectedValue( Object value ) throws SemanticException;

	List<String> getSelectedValues( );
}
