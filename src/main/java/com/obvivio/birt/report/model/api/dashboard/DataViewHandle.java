/*
 * Manages a data view's parameter settings, which are children of role "paramSettings"; settings
 * can be added one at a time or all dropped together. It also resolves the view's reportlet by
 * looking up the element named in "internalReportLetRef" in the module that holds this element.
 */
package com.obvivio.birt.report.model.api.dashboard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.elements.FreeForm;

/**
 * The reportlet is the report item of the design named by the user property
 * "internalReportLetRef".
 */
class DataViewHandle extends GadgetContentHandle implements IDataViewHandle
{
	DataViewHandle( Module module, FreeForm element )
	{
		super( module, element );
	}

	public void addParamSetting( IParamSettingHandle setting )
			throws SemanticException
	{
		addChild( "paramSettings", setting, -1 );
	}

	public void clearParamSettings( ) throws SemanticException
	{
		dropChildren( "paramSettings" );
	}

	public List<IParamSettingHandle> getParameterSettings( )
	{
		return new ArrayList<IParamSettingHandle>( children( "paramSettings" ) );
	}

	public ReportItemHandle getReportLetHandle( )
	{
		String name = getStringProperty( "internalReportLetRef" );
		// A null name skips the lookup, so findElement is only asked for a named element.
		DesignElementHandle item = name == null ? null : getModuleHandle( ).findElement( name );
		// A name that finds nothing, or that finds an element which is not a report item, gives
		// null.
		return item instanceof ReportItemHandle ? (ReportItemHandle) item : null;
	}
}
