/*
 * Declares a gadget's full contract. It covers element-level access (container, module, element,
 * generic properties, adding a child by role), placement as x, y, width and height dimensions plus
 * a z-index, a caption and a content, display flags, automatic refresh, and subscriptions to other
 * gadgets' events.
 */
package com.obvivio.birt.report.model.api.dashboard;

import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.DimensionHandle;
import org.eclipse.birt.report.model.api.TimeIntervalHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.core.DesignElement;
import org.eclipse.birt.report.model.core.Module;

/**
 * A gadget: a titled, placed and sized frame around its content.
 */
public interface IGadgetItemHandle
{
	void add( String role, DesignElementHandle content ) throws SemanticException;

	TimeIntervalHandle getAutoRefresh( );

	IGadgetCaptionHandle getCaption( );

	DesignElementHandle getContainer( );

	IGadgetContentHandle getContent( );

	DesignElement getElement( );

	String getExternalGadgetURI( );

	String getGadgetContentType( );

	DimensionHandle getHeight( );

	long getID( );

	Module getModule( );

	String getName( );

	Object getProperty( String name );

	String getTitle( );

	DimensionHandle getWidth( );

	DimensionHandle getX( );

	DimensionHandle getY( );

	int getZIndex( );

	boolean isVisible( );

	void setCaption( IGadgetCaptionHandle caption ) throws SemanticException;

	void setContent( IGadgetContentHandle content ) throws SemanticException;

	void setExternalGadgetURI( String uri ) throws SemanticException;

	void setGadgetContentType( String type ) throws SemanticException;

	void setHeight( String height ) throws SemanticException;

	void setProperty( String name, Object value ) throws SemanticException;

	/**
	 * Takes a Boolean, unlike setVisible's boolean, so a caller may pass null.
	 */
	void setShowScrollBar( Boolean show ) throws SemanticException;

	void setTitle( String title ) throws SemanticException;

	void setVisible( boolean visible ) throws SemanticException;

	void setWidth( String width ) throws SemanticException;

	void setX( double x ) throws SemanticException;

	void setX( String x ) throws SemanticException;

	void setY( double y ) throws SemanticException;

	void setY( String y ) throws SemanticException;

	void setZIndex( int zIndex ) throws SemanticException;

	boolean showBorder( );

	boolean showScrollBar( );

	boolean showTitle( );

	/**
	 * GadgetItemHandle stores each subscription as one "gadget|event|action|argument" line, writes
	 * a null argument as an empty field, and skips a line that is already present.
	 */
	void subscribeTo( String gadgetName, String event, String action,
			Object argument ) throws SemanticException;
}
