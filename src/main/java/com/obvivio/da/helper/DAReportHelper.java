package com.obvivio.da.helper;

import com.obvivio.da.context.IDAContext;
import com.obvivio.iv.utility.IVParameterAccessor;
import com.obvivio.schemas.Operation;

import java.io.File;

import org.eclipse.birt.report.model.api.ListingHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;

/**
 * Checks a viewing before it is shown.
 */
public class DAReportHelper
{
	/**
	 * The document is run again when the operation asks for it (operand "rerun") or when it holds
	 * nothing yet; page breaks are on when a listing of the design's body has a page break
	 * interval.
	 */
	public static DAReportOptions processCheck( IDAContext context, Operation operation,
			ReportDesignHandle report )
	{
		// The context must name a document, because a null name throws here.
		File document = new File( context.getReportDocumentName( ) );
		// A document that is missing, is not a file or is empty forces a run, whatever the operand
		// says.
		boolean rerun = IVParameterAccessor.getSoapOperandAsBoolean( operation.getOprand( ), "rerun" ) //$NON-NLS-1$
				|| !document.isFile( ) || document.length( ) == 0;
		boolean pageBreak = false;
		// Only the body's top-level items are checked, so listings nested inside other items do
		// not count.
		for ( Object item : report.getBody( ).getContents( ) )
		{
			// A single listing with an interval above zero is enough to turn page breaks on.
			pageBreak |= item instanceof ListingHandle && ( (ListingHandle) item ).getPageBreakInterval( ) > 0;
		}
		return new DAReportOptions( rerun, pageBreak );
	}
}
