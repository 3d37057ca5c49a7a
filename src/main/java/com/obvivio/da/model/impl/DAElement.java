package com.obvivio.da.model.impl;

import org.eclipse.birt.report.model.api.ReportDesignHandle;

/**
 * Base of the data analyzer's design elements: they all read the design they belong to.
 */
public abstract class DAElement
{
	protected ReportDesignHandle designHandle;

	protected DAElement( ReportDesignHandle designHandle )
	{
		// The design is stored as given; subclasses can replace it through the protected field.
		this.designHandle = designHandle;
	}

	public ReportDesignHandle getDesignHandle( )
	{
		return designHandle;
	}
}
