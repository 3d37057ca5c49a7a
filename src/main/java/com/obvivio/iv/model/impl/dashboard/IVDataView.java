/*
 * Represents a dashboard data view gadget content: its id and name come from the data view handle,
 * and its type string is "DATAVIEW". getReportlet wraps the report item the data view shows
 * through IVReportItem.create, building a new wrapper on each call, or returns null when the view
 * shows none.
 */
package com.obvivio.iv.model.impl.dashboard;

import com.obvivio.birt.report.model.api.dashboard.IDataViewHandle;
import com.obvivio.iv.model.IIVElement;
import com.obvivio.iv.model.dashboard.IIVDataView;
import com.obvivio.iv.model.impl.IVElement;
import com.obvivio.iv.model.impl.IVReportItem;

import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;

/**
 * A gadget content showing a report item (its reportlet) of the design.
 */
public class IVDataView extends IVElement implements IIVDataView
{
	private final IDataViewHandle dataViewHandle;

	public IVDataView( ReportDesignHandle designHandle, IDataViewHandle dataViewHandle )
	{
		super( designHandle );
		this.dataViewHandle = dataViewHandle;
	}

	@Override
	public String getElementTypeString( )
	{
		return "DATAVIEW"; //$NON-NLS-1$
	}

	@Override
	public long getId( )
	{
		return dataViewHandle.getID( );
	}

	@Override
	public String getName( )
	{
		return dataViewHandle.getName( );
	}

	public IIVElement getReportlet( )
	{
		ReportItemHandle reportlet = dataViewHandle.getReportLetHandle( );
		return reportlet == null ? null : IVReportItem.create( designHandle, reportlet );
	}
}
