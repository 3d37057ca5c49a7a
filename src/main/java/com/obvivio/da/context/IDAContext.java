package com.obvivio.da.context;

import com.obvivio.iv.context.IIVContext;

/**
 * A viewer context with the state of a data analyzer viewing: what start-up asked for and what
 * the handlers after it still have to do.
 */
public interface IDAContext extends IIVContext
{
	/** The folder of the analyzer's help pages. */
	String getHelpBase( );

	/** Which attribute of a level the analyzer shows ("displayName" or "value"). */
	String getDisplayAttributeItem( );

	/**
	 * Records whether the viewing runs on its own.
	 */
	void setStandalone( boolean standalone );

	void setReportletIid( String iid );

	void setGadgetId( String gadgetId );

	/** The bookmark of the reportlet to show, null for the whole document. */
	String getReportletBookmark( );

	void setReportletBookmark( String bookmark );

	void setReportletDocument( boolean reportletDocument );

	void setNeedReRun( boolean needReRun );

	/**
	 * Whether the document still has to be rendered after a run. The render handler clears this
	 * before it renders.
	 */
	boolean isNeedRender( );

	void setNeedRender( boolean needRender );
}
