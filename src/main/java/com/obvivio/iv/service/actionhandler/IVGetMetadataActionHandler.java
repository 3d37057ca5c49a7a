/*
 * Answers a GetMetadata operation by finding metadata in the open design and sending it as a JSON
 * string in a data update. The target id picks the element, and the design's own id is used when
 * there is none. With no Type operands, the design's metadata gives the element's basic metadata;
 * otherwise the element's own metadata gives the named types. Lookup and JSON failures become
 * IVExecutionException, and no handler follows.
 */
package com.obvivio.iv.service.actionhandler;

import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.metadata.IIVDesignMetadata;
import com.obvivio.iv.metadata.IIVElementMetadata;
import com.obvivio.iv.metadata.impl.IVElementMetadata;
import com.obvivio.iv.model.IIVElement;
import com.obvivio.iv.model.impl.IVDesign;
import com.obvivio.iv.resource.IVResources;
import com.obvivio.iv.soapengine.actionhandler.IActionHandler;
import com.obvivio.schemas.Data;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;
import com.obvivio.schemas.Oprand;
import com.obvivio.schemas.UpdateDataAction;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * Answers the metadata of an element of the design (the target's id; the design itself without
 * one) as JSON under the element's iid: its basic metadata, or the metadata of the types that the
 * operands "Type" name (as "ResultSet" or "DataSets" of the design).
 */
public class IVGetMetadataActionHandler extends AbstractViewingActionHandler
{
	public IVGetMetadataActionHandler( IIVContext context, Operation operation,
			GetUpdatedObjects request, GetUpdatedObjectsResponse response )
	{
		super( context, operation, request, response );
	}

	protected IActionHandler doExecute( ) throws IVExecutionException
	{
		ReportDesignHandle design = context.getReportDesignHandle( );
		if ( design == null )
		{
			throw new IVExecutionException( new ReportServiceException(
					"The report " + context.getReportDesignName( ) + " cannot be opened." ) ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IVDesign ivDesign = new IVDesign( design );
		// A target id of "42" selects element 42; Long.parseLong throws NumberFormatException for
		// an id that is not a number.
		long id = operation.getTarget( ) == null || operation.getTarget( ).getId( ) == null
				? design.getID( ) : Long.parseLong( operation.getTarget( ).getId( ) );
		// Types are kept in a set, so a type named by two operands is asked for once.
		Set<String> types = new HashSet<String>( );
		for ( Oprand oprand : operation.getOprand( ) == null ? new Oprand[0] : operation.getOprand( ) )
		{
			if ( "Type".equals( oprand.getName( ) ) ) //$NON-NLS-1$
			{
				types.add( oprand.getValue( ) );
			}
		}
		JSONObject metadata;
		try
		{
			if ( types.isEmpty( ) )
			{
				// The id is passed as a one-element set, so the basic metadata covers this single
				// element.
				metadata = ( (IIVDesignMetadata) ivDesign.getElementMetadata( context ) )
						.getBasicMetadatas( Collections.singleton( id ) );
			}
			else
			{
				IIVElement element = ivDesign.getElementById( id );
				IIVElementMetadata elementMetadata = element == null ? null : element.getElementMetadata( context );
				// An unknown id and an element without metadata fail the same way.
				if ( elementMetadata == null )
				{
					throw new IVExecutionException( new ReportServiceException(
							"The report has no element " + id + " with metadata." ) ); //$NON-NLS-1$ //$NON-NLS-2$
				}
				metadata = ( (IVElementMetadata) elementMetadata ).getMetadatas( types, false );
			}
		}
		catch ( JSONException e )
		{
			throw new IVExecutionException( e );
		}
		Data data = new Data( );
		data.setMetadata( metadata.toString( ) );
		// The update targets the control id read from the bundle under Metadata.id; when the
		// bundle lacks that key, the key itself becomes the target.
		appendUpdate( response, createUpdateData( IVResources.getString(
				"com.obvivio.iv.resource.id.Control", "Metadata.id" ), //$NON-NLS-1$ //$NON-NLS-2$
				UpdateDataAction.None, data ) );
		return null;
	}
}
