/*
 * Streams one result set from a report document back to the HTTP client as delimited data for
 * download. doExecute reads the selected columns and their data type codes from the request and
 * turns request parameters into extraction options. It then sets the content type and
 * Content-Disposition headers and has the report data service write the rows to the servlet output
 * stream. If extraction fails, the response is reset to an uncached HTML state before the error is
 * rethrown. The private helpers strip header values of control characters and choose a
 * browser-dependent form of the suggested file name.
 */
package com.obvivio.iv.dataservice.actionhandler;

import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.soapengine.actionhandler.IActionHandler;
import com.obvivio.iv.utility.IVParameterAccessor;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletOutputStream;

import org.eclipse.birt.report.service.api.InputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;

public class IVExtractResultSetActionHandler extends AbstractDataServiceActionHandler {
    public IVExtractResultSetActionHandler(IIVContext context, Operation op, GetUpdatedObjects request, GetUpdatedObjectsResponse response) {
        super( context, op, request, response );
    }
   
    public boolean allowRemoteExecution() {
        return false;
    }
    
    /**
     * Builds all options and headers before any data is written, then returns null once the report
     * data service has written the body.
     */
    protected IActionHandler doExecute() throws IVExecutionException {
        String resultSetName = IVParameterAccessor.getResultSetName( context.getRequest( ) );
        String reportDoc     = context.getReportDocumentName();
        List columns         = new ArrayList( );
        Map  dataTypes       = new HashMap( );
        
        {
            // Each selected column is a Map. Only entries whose "name" is a String are kept, in
            // request order, and that order later gives the 1-based column index. A repeated name
            // is listed twice, but the map keeps only the last data type.
            Iterator iter = IVParameterAccessor.getSelectedColumns( context.getRequest( ) ).iterator( );
            Object temp;
            Map m;
            
            while( iter.hasNext( ) ) {
                m = (Map) iter.next( );
                
                temp = m.get( "name" );
                
                if( temp instanceof String ) {
                    temp = (String) temp;
                    
                    columns.add( temp );
                    dataTypes.put( temp, m.get( "dataType" ) );
                }
            }
        }
        
        // No columns are hidden: extraction receives an empty set.
        Set hiddens = Collections.emptySet( );
        char sep    = IVParameterAccessor.getSep( context.getRequest( ) );
        
        InputOptions inputOpt = context.getReportServiceInputOptions();
        
        String orient = context.getOrientation();
        
        // Any other orientation value, including null, leaves the "rtl" option as it already was.
        if ( "ltr".equalsIgnoreCase(orient) ) {
            inputOpt.setOption("rtl", Boolean.FALSE);
        } else if ( "rtl".equalsIgnoreCase(orient) ) {
            inputOpt.setOption("rtl", Boolean.TRUE);
        }

        inputOpt.setOption( "DataSep", new Character(sep) );
        // Each flag is true only for a case-insensitive "true". A missing parameter gives false,
        // because equalsIgnoreCase(null) returns false.
        boolean exportDataType = "true".equalsIgnoreCase(IVParameterAccessor.getParameter(context.getRequest(), "__exportdatatype"));
        inputOpt.setOption( "exportDataType", new Boolean( exportDataType ) );
        
        boolean exportLocaleNeutral = "true".equalsIgnoreCase(IVParameterAccessor.getParameter(context.getRequest(), "__exportlocaleneutral"));
        inputOpt.setOption( "dataExtractionLocaleNeutralFormat", new Boolean( exportLocaleNeutral ) );

        boolean exportColHeader =  "true".equalsIgnoreCase(IVParameterAccessor.getParameter(context.getRequest(), "__exportcolumnheader"));
        inputOpt.setOption( "dataExtractionColumnHeaderFormat", new Boolean( exportColHeader ) );
        
        boolean exportWithCR =  "true".equalsIgnoreCase(IVParameterAccessor.getParameter(context.getRequest(), "__exportwithcr"));
        inputOpt.setOption( "dataExtractionExportWithCR", new Boolean( exportWithCR ) );
        
        int  exportColType = IVParameterAccessor.getParameterAsInt(context.getRequest(), "__exportColumnType");
        
        String numberFmt = IVParameterAccessor.getParameter(context.getRequest(), "__numberFormat");
        
        inputOpt.setOption( "dataExtractionLocalizeColumnName", new Integer( exportColType ) );
        inputOpt.setOption( "dataExtractionDateTimeFormat", "i" );
        ServletOutputStream out;

        // Getting the stream does not commit the response, so the headers set below still take
        // effect until extraction writes data.
        try {
            out = context.getResponse( ).getOutputStream();
        }
        catch( IOException ex ) {
            throw new IVExecutionException( ex );
        }
        
        String encoding = IVParameterAccessor.getParameter(context.getRequest(), "__exportencoding");
        // Only a missing parameter falls back to utf-8; an empty value is passed on as given.
        if(encoding == null) encoding = "utf-8";
        
        inputOpt.setOption( "dataExtractionEncoding", encoding );
        
        String format = IVParameterAccessor.getParameter(context.getRequest(), "__format");
        
        String maxrows = IVParameterAccessor.getParameter(context.getRequest(), "__maxrows");
        // The limit is passed on as the raw string without parsing; null or empty means no limit
        // option is set.
        if ( (maxrows != null) && !maxrows.equalsIgnoreCase("") ) {            
            inputOpt.setOption("BIRTDataExtractionMaxRows", maxrows);            
        }
        
        // For example, format "tsv" with encoding "utf-8" gives "application/tsv;charset=utf-8".
        // Any other format, including null, is sent as application/octet-stream.
        if ( "csv".equalsIgnoreCase(format) || "psv".equalsIgnoreCase(format) || "ssv".equalsIgnoreCase(format) || "tsv".equalsIgnoreCase(format) ) {
        	context.getResponse( ).setContentType( headerValue( "application/" + format + ";charset=" + encoding ) );
        } else {
        	context.getResponse( ).setContentType( headerValue( "application/octet-stream;charset=" + encoding ) );
        }
        
        /**
         * Add dataExtractionColumnFormatter
         * Map:
         *		Key:Column's index, which starts from 1.
         *		Value:the requested number format
         * This map contains only the columns whose data type code is 2, 3 or 4
         *
         */
        if(numberFmt!=null && numberFmt.length()>0) {
        	// Example: columns ["id","name","amount"] with type codes 4, 5 and 3 give {1=fmt,
        	// 3=fmt}. Columns whose type code is not an Integer are skipped.
        	Map colIndexFormat = new HashMap(); 
	        
	        for(int i=0;i<columns.size();i++) {
	        	Object temp1 = dataTypes.get(columns.get(i));
	        	
	        	if(temp1 instanceof Integer) {
	                switch(((Integer) temp1).intValue()) {
	                    case 2:
	                    case 3:
	                    case 4:
		                    {
		                    	colIndexFormat.put(i+1, numberFmt);
		                    	break;
		                    }
	                }
	            }
	        }

	        // column formatter
	        inputOpt.setOption("dataExtractionColumnFormatter", Collections.unmodifiableMap(colIndexFormat));
	        
        }
        
        // Uses the trimmed gadget id when it is non-blank, otherwise the parsed export file name.
        // That result is passed through parseReportName once more below.
        String exportFileName = generateSaveName();	
        
        String open_type = IVParameterAccessor.getOpenType(context.getRequest());
    	
        String fileName = parseReportName(exportFileName);
        // Spaces become underscores before any URL encoding, so "Sales Report" reaches utfFileName
        // as "Sales_Report".
        if(fileName!=null && !fileName.equals("")) {
        	fileName = fileName.replaceAll(" ", "_");
        	fileName = utfFileName(fileName);
        	
        	String suggestFileName = getSuggestedFileNameAttachment(fileName, format);
        	context.getResponse().setHeader("Content-Disposition", headerValue(open_type + "; " + suggestFileName));	
        }
        else { //not have been set report name
        	// With no usable name, the download is offered as "iv." followed by the requested
        	// format.
        	context.getResponse().setHeader("Content-Disposition", headerValue(open_type + "; filename=iv."+format));	
        }     
        
        int idx     = 0;
        boolean src = IVParameterAccessor.getResultSetSource( context.getRequest( ) );
        
        try {
            // Rows for the chosen columns are written straight to out, in the order of the columns
            // list.
            context.getReportDataService( ).extractResultSet( reportDoc, resultSetName, src, columns, hiddens, null, null, inputOpt, out );
        }
        catch( ReportServiceException ex ) {
            // reset clears the headers and buffered body set above; the servlet API allows this
            // only while the response is not yet committed.
            context.getResponse( ).reset( );
            context.getResponse( ).setContentType( "text/html;charset=utf-8" );
            context.getResponse( ).setHeader( "cache-control", "no-cache" );
            throw new IVExecutionException( ex );
        }
        
        return null;
    }
    
    // Drops control characters, which cannot appear inside a header value
    private static String headerValue( String value ) {
        // A null value is returned unchanged.
        if( value == null )
            return null;
        StringBuffer sb = new StringBuffer( value.length( ) );
        for( int i = 0; i < value.length( ); i++ ) {
            char c = value.charAt( i );
            // Keeps every character from space upward except DEL, so "a\r\nb" becomes "ab".
            if( c >= 0x20 && c != 0x7f )
                sb.append( c );
        }
        return sb.toString( );
    }
    
    private String generateSaveName( ) {
        String ret = null;
        
        // An id that is null or only whitespace falls back to the export file name from the
        // request.
        if( _gadgetId != null && _gadgetId.trim( ).length( ) > 0 )
            ret = _gadgetId.trim( );
        else
        	ret = parseReportName(IVParameterAccessor.getExportFileName( context ));
        
        return ret;
    }
    
    // URL-encodes the file name for known browsers, otherwise returns it unchanged
    private String utfFileName(String fileName) throws IVExecutionException
    {
    	String agent = context.getRequest().getHeader("USER-AGENT");
    	String codeFile = fileName;
		try 
		{		      
			if(agent!=null)
		    {
	        	// Because most browser user-agent strings contain "Mozilla", nearly every browser
	        	// gets the encoded form; for example, "Résumé" becomes "R%C3%A9sum%C3%A9". Without
	        	// a user-agent header, the name is returned unchanged.
	        	if ((agent.indexOf("MSIE") > -1) || (agent.indexOf("Chrome") > -1) || agent.indexOf("Mozilla") > -1)
	        	{
	        		codeFile = java.net.URLEncoder.encode(fileName,"UTF-8");	        		
	        	}
	        	else
	        	{
	        		codeFile = fileName;
	        	}	    
	        	
		     }                 	    
		} 
		catch (UnsupportedEncodingException e) 
		{
			throw new IVExecutionException(e);
		}
		
		return codeFile;
    }

    // MSIE 8 and older do not understand the RFC 2231 "filename*" form
    private boolean isRFC2231Supported()
    {
    	String agent = context.getRequest().getHeader("USER-AGENT");
    	if(agent == null)
    	{
    		return true;
    	}
    	agent = agent.toLowerCase();

    	StringBuffer sb = new StringBuffer(agent);
    	// Reads the three characters after "msie " and stops at the first non-digit. "msie 10.0"
    	// reads '1','0','.' and gives 10, which is treated as supported. "msie 8.0" gives 8, which
    	// is treated as unsupported. A non-digit right after the space gives 0 and is also treated
    	// as unsupported.
    	int k = sb.indexOf("msie");
    	if(k>-1)
    	{
    		char[] version = new char[3];
    		// If fewer than eight characters follow "msie", getChars throws, and the catch below
    		// reports support.
    		sb.getChars(k+5, k+8, version, 0);
    		
    		try 
    		{    		    int v = 0;
                for(int i=0;i<3;i++)
                {
                	char c = version[i];
                	if(c<'0' || c>'9') break;                	
                	v = v*10 + (c - '0') ;
                }
                
                if(v<=8) return false;
                else return true;
    		} 
    		catch (Exception e) 
    		{    			
    			return true;
    		}    		
    	}
    	else
    	{
    		return true;
    	}
    }
    
    private String getSuggestedFileNameAttachment(String encodeFileName, String format)
    {
    	// For example, "Sales_Report" with "csv" gives filename*=UTF-8''Sales_Report.csv, and the
    	// plain form filename=Sales_Report.csv for old MSIE. The name must already be
    	// percent-encoded for the starred form to be valid.
    	String suggestFileNameAttachment = "filename*="+"UTF-8''" + encodeFileName + '.' + format;
    	if(!isRFC2231Supported()) suggestFileNameAttachment = "filename=" + encodeFileName + '.' + format;
    	
    	return suggestFileNameAttachment;
    }

    private final static String AGENT_Mozilla = "Mozilla";
    private final static String AGENT_MSIE    = "MSIE";
    private final static String AGENT_Chrome  = "Chrome";
    private final static String USER_AGENT    = "USER-AGENT";
    private final static String UTF8          = "UTF-8";
    
}
