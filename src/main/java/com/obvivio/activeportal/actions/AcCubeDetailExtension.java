/*
 * Maps a cube detail format name to a file extension: "excel" gives "xls", and "csv" and "tsv"
 * give themselves. Matching is exact and case-sensitive. hasCubeDetailExtension reports whether a
 * recognised format has been set.
 */
package com.obvivio.activeportal.actions;

class AcCubeDetailExtension {
	private String cubeDetailFormat = null;
	private String cubeDetailExtension = null;
	
	private String excelFormat = "excel";
	private String csvFormat = "csv";
	private String tsvFormat = "tsv";
	
	public void setCubeDetailFormat( String format )
	{
		cubeDetailFormat = format;
		
		// An unrecognised format leaves the earlier extension in place, and a null format throws
		// NullPointerException from compareTo.
		if ( excelFormat.compareTo( cubeDetailFormat) == 0 )
		{
			cubeDetailExtension = "xls";
		}
		else if ( csvFormat.compareTo( cubeDetailFormat) == 0 )
		{
			cubeDetailExtension = "csv";
		}
		else if ( tsvFormat.compareTo( cubeDetailFormat) == 0 )
		{
			cubeDetailExtension = "tsv";
		}
	}
	
	
	public boolean hasCubeDetailExtension( )
	{
		if ( cubeDetailExtension == null )
		{
			return false;
		}
		
		return true;
	}
	
	public String getCubeDetailExtension( )
	{
		return cubeDetailExtension;
	}
}
