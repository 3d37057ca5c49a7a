/*
 * Builds, once per class load, a lookup from JavaScript method, operator and aggregate names to a
 * BRD name and its category, read from the XML held by InfixToPostfix.brdFile. It also rewrites
 * single JavaScript operands into BRD form. Each instance carries one name, used by getBrdEntity,
 * and a locale, used by processJSOperand.
 */
package com.obvivio.common.birtExpressionParse;

import java.util.Hashtable;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class JSBrdMapping {

	private static Document jsFile = InfixToPostfix.brdFile;	
	String entity;
	Locale locale;
	/**
	 * Keyed by a JS displayNameID. Each value holds one entry, the BRD displayNameID mapped to its
	 * category. A name met twice keeps the entry from the tag processed later.
	 */
	private static Hashtable<String, Hashtable<String, String>> mapTable = new Hashtable<String, Hashtable<String, String>>();

	
	/**
	 * Runs on first use, so InfixToPostfix.brdFile must already be loaded by then.
	 */
	static
	{
		processJSTags(jsFile.getElementsByTagName("JSMethod"),"JSMethod");
		processJSTags(jsFile.getElementsByTagName("JSOperator"),"JSOperator");
		processJSTags(jsFile.getElementsByTagName("JSAggregate"),"JSAggregate");
		processJSTags(jsFile.getElementsByTagName("JSAggregateFilter"),"JSAggregateFilter");
	}
	private static void processJSTags(NodeList methodNode, String tagName)
	{
		for (int i =0 ; i< methodNode.getLength();i++)
		{
	    	String functionName = getDisplayNameID(methodNode.item(i));
	    	String parentNodeName;
			// JSMethod and JSOperator nodes take their category from the element two levels up.
			// Under any other grandparent the category is empty and the node is not stored.
			if ("JSAggregate".equals(tagName))
				parentNodeName = "aggregate";
			else if ("JSAggregateFilter".equals(tagName))
				parentNodeName = "aggregatefilter";
			else if ("BRDMethod".equals(methodNode.item(i).getParentNode().getParentNode().getNodeName()))
				parentNodeName = "function";
			else if ("BRDOperator".equals(methodNode.item(i).getParentNode().getParentNode().getNodeName()))
				parentNodeName = "operator";
			else
				parentNodeName = "";
			if (!parentNodeName.equals("")) {
				String brdName = getDisplayNameID(methodNode.item(i).getParentNode().getParentNode());
				Hashtable<String, String> results = new Hashtable<String, String>();
				results.put(brdName, parentNodeName);	
				mapTable.put(functionName, results);
			}		

		}
	}
	
	private static String getDisplayNameID(Node node) {
		NamedNodeMap nmap = node.getAttributes();
		for (int j = 0;j < nmap.getLength();j++)
		{
			// The attribute name matches regardless of case. A node without it yields "", which is
			// still stored as a key.
			if (nmap.item(j).getNodeName().equalsIgnoreCase("displayNameID"))					
				return (nmap.item(j).getNodeValue().toString());
		}
		return "";
	}
	
	JSBrdMapping(String entity,Locale locale)
	{
		try
		{
			this.entity = entity;
			this.locale = locale;
		}
		catch(Exception ex)
		{
			System.out.println(ex.getMessage());
		}
	}
	
	/**
	 * Give method name, get brd function name
	 */
	public Hashtable<String,String> getBrdEntity()
	{
		// The returned table is the shared one, so changing it changes later lookups. An unknown
		// name gets a fresh empty table.
		Hashtable<String, String> tableTemp = mapTable.get(entity);
		if(tableTemp==null)
		    tableTemp = new Hashtable<String, String>();
		return tableTemp;	
	}
	
	public String processJSOperand(String operand)
	{
		String rtnString = operand;
		InfixToPostfix expParse = new InfixToPostfix(locale);
		
		// Convert UTC time, date and date-time constants to locale format.
		if(expParse.isConstantString(rtnString)&& (expParse.isValidUTCTime(rtnString)))
		{
				// Time Conversion
				rtnString = expParse.convertUTCTimeToLocaleFormat(rtnString, locale);
		}
		else if(expParse.isConstantString(rtnString)&& (expParse.isValidUTCDate(rtnString)))
		{
			rtnString = expParse.convertUTCDateToLocaleFormat(rtnString, locale);
		} else if (expParse.isConstantString(rtnString)&& (expParse.isValidUTCDateTime(rtnString))) {
			rtnString = expParse.convertUTCToLocaleFormat(rtnString, locale);
		}
		
		if(!expParse.isConstantString(rtnString))//If the operand is variable(row|params[...])
		{
			// Strips whichever prefix comes first, so row["Sales"] becomes ["Sales"] and
			// params["p"] becomes [?"p"].
			if ( operand.indexOf( "row" )> -1 && ( operand.indexOf( "params[" ) == -1 || operand.indexOf( "row" ) < operand.indexOf( "params[" ) ) )
			{
				rtnString = operand.replaceFirst("row", "");
			}
			else if ( operand.indexOf( "params[" )> -1)
			{
				rtnString = operand.replaceFirst("params\\[", "\\[?");
			}
			if ((rtnString.indexOf('['))>-1)
			{
				rtnString = rtnString.replaceAll("\\\\'","\\'" ).replaceAll("\\'","\\'\\'");
				// Doubles single quotes, drops the outer brackets, quotes the inner ones, keeps
				// backslash-escaped double quotes and removes the rest. So ["Sales"] ends as
				// [Sales] and [?"p"] as [?p].
				rtnString = rtnString.substring( 1, rtnString.length( ) - 1 ).replaceAll("\\[","\\'\\[\\'").replaceAll("\\]","\\'\\]\\'").replaceAll("\"","#VAR#").replaceAll("\\\\#VAR#","\"").replaceAll("#VAR#","");

				rtnString = "[" + rtnString + "]";
			}
		}
		
		if( (rtnString.equalsIgnoreCase( "true")) || rtnString.equalsIgnoreCase( "false"))
		{
		    rtnString = rtnString.toUpperCase();
		}		
		return rtnString;
	}
}
