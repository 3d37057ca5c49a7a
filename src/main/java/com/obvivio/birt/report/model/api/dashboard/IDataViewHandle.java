package com.obvivio.birt.report.model.api.dashboard;

import java.util.List;

import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * Gadget content showing a report item (a reportlet) of this design or of another file, with
 * parameter settings.
 */
public interface IDataViewHandle extends IGadgetContentHandle
{
	void addParamSetting( IParamSettingHandle setting ) throws SemanticException;

	void clearParamSettings( ) throws SemanticException;

	List<IParamSettingHandle> getParameterSettings( );

	ReportItemHandle getReportLetHandle( );

	void setProperty( String name, Object value ) throws SemanticException;
}
