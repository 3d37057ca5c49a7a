package com.obvivio.da.helper;

/**
 * What the check of a viewing found: whether the document has to be run again and whether the
 * design breaks its listings into pages.
 */
public class DAReportOptions
{
	/**
	 * Both flags are fixed when the check builds the options and never change.
	 */
	private final boolean needRerun;

	private final boolean enablePageBreak;

	public DAReportOptions( boolean needRerun, boolean enablePageBreak )
	{
		this.needRerun = needRerun;
		this.enablePageBreak = enablePageBreak;
	}

	public boolean isNeedRerun( )
	{
		return needRerun;
	}

	public boolean isEnablePageBreak( )
	{
		return enablePageBreak;
	}
}
