package com.obvivio.birt.report.model.api.dashboard;

import java.util.Iterator;
import java.util.List;

/**
 * Gadget content letting the user pick values of bound columns.
 */
public interface IDataSelectorHandle extends IGadgetContentHandle
{
	Iterator columnBindingsIterator( );

	List<IColumnSettingHandle> getColumnSettings( );

	String getDataType( );

	String getSelectorType( );
}
