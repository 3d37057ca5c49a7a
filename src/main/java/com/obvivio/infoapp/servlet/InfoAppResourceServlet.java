/*
 * Serves static resources for the info app. The request's path info names a resource, which is
 * fetched as base64 text through the "Screen" processor's GetResource operation, decoded, and
 * written to the response with a content type chosen from its extension. Authentication and
 * thread-local cleanup come from the parent servlet.
 */
package com.obvivio.infoapp.servlet;

import com.obvivio.common.encryption.Base64Encode;
import com.obvivio.infoapp.InfoAppException;
import com.obvivio.infoapp.context.InfoAppContext;
import com.obvivio.infoapp.soapengine.processor.IProcessor;
import com.obvivio.infoapp.soapengine.processor.ProcessorFactory;
import com.obvivio.iv.utility.IVParameterAccessor;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;
import com.obvivio.schemas.Oprand;
import com.obvivio.schemas.ReportId;
import com.obvivio.schemas.ReportIdType;
import com.obvivio.schemas.Update;

import java.io.IOException;
import java.util.HashMap;

import javax.activation.FileTypeMap;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InfoAppResourceServlet extends InfoAppServlet
{

    private static final long serialVersionUID = -4142986712591178177L;

    private String getResourcePath( HttpServletRequest request )
    {
        // Path info is the part of the URL after the servlet mapping, such as "/css/app.css"; it
        // is null when the URL ends at the mapping.
        return request.getPathInfo( );
    }

    private String getContent( GetUpdatedObjectsResponse response )
    {
        // Only the first update's content is used; the processor is expected to return the
        // resource there as base64 text.
        Update[] updates = response.getUpdate( );
        if (updates != null && updates.length > 0)
            return updates[0].getUpdateContent( ).getContent( );
        return null;
    }

    /**
     * This extension table is checked before the platform's default type map and is keyed by
     * lower-case extension.
     */
    private static HashMap<String, String> mimeTypes = new HashMap<String, String>( );
    static
    {
        mimeTypes.put( "html", "text/html" );
        mimeTypes.put( "htm", "text/html" );
        mimeTypes.put( "js", "text/javascript" );
        mimeTypes.put( "css", "text/css" );

        mimeTypes.put( "png", "image/png" );
        mimeTypes.put( "jpg", "image/jpg" );
    }

    private String getMimeType( String path )
    {
        // Uses the text after the last dot, lower-cased, so "/img/Logo.PNG" gives "png" and
        // "image/png". A missing or unlisted extension falls back to FileTypeMap.
        int dotPos = path.lastIndexOf( '.' );
        if (dotPos != -1)
        {
            String ext = path.substring( dotPos + 1 );
            if (ext != null)
            {
                String contentType = mimeTypes.get( ext.toLowerCase( ) );
                if (contentType != null)
                    return contentType;
            }
        }
        return FileTypeMap.getDefaultFileTypeMap( ).getContentType( path );
    }

    @Override
    protected void handleRequest( HttpServletRequest req,
            HttpServletResponse resp ) throws IOException
    {
        try
        {
            ReportId rid = new ReportId( );
            rid.setType( ReportIdType.Mobile );
            GetUpdatedObjectsResponse updates = new GetUpdatedObjectsResponse( );
            try
            {
                String resource = getResourcePath( req );
                if (resource != null)
                {
                    // The content type is set before anything is written to the output stream, so
                    // it takes effect.
                    String contentType = getMimeType( resource );
                    if (contentType != null)
                        resp.setContentType( contentType );

                    GetUpdatedObjects body = new GetUpdatedObjects( );
                    // The resource path travels as the "resource" operand of the operation in the
                    // request body; the operation passed separately to process carries no
                    // operands.
                    Operation operator = new Operation( rid, "GetResource",
                            new Oprand[]{new Oprand( "resource", resource )},
                            null );
                    body.setOperation( new Operation[] { operator } );

                    InfoAppContext context = new InfoAppContext( req, resp );
                    context.initializeFromIVSession( IVParameterAccessor
                            .getParameter( req, "__ivsessionid" ) );
                    IProcessor p = ProcessorFactory.getInstance( )
                            .createProcessor( "Screen" );
                    if (p != null)
                    {
                        p.process( context, new Operation( rid, "GetResource",
                                null, null ), body, updates );
                        String base64Content = getContent( updates );
                        // When the processor produces no update, nothing is written and the
                        // response body stays empty.
                        if (base64Content != null)
                            resp.getOutputStream( ).write(
                                    Base64Encode.decode( base64Content ) );
                    }
                }
                else
                    resp.sendError( 404 );
            }
            catch (InfoAppException e)
            {
                returnException( resp, e );
            }
        }
        finally
        {
            // This runs on every path, including 404 and error responses, so this request's
            // per-thread state is always cleared.
            releaseThreadLocal( );
        }
    }

}
