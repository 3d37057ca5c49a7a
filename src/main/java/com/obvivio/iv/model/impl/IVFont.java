/*
 * Turns the style properties of one design element handle into a schemas Font. Each getFont call
 * reads the properties again, so later style changes show up.
 */
package com.obvivio.iv.model.impl;

import com.obvivio.iv.model.chart.IIVChartFont;
import com.obvivio.schemas.Font;

import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.elements.DesignChoiceConstants;
import org.eclipse.birt.report.model.elements.interfaces.IStyleModel;

/**
 * The font an element shows with: its own style properties or those its style, container or theme
 * give it.
 */
public class IVFont implements IIVChartFont
{
	private final DesignElementHandle handle;

	public IVFont( DesignElementHandle handle )
	{
		this.handle = handle;
	}

	public Font getFont( )
	{
		Font font = new Font( );
		String family = handle.getStringProperty( IStyleModel.FONT_FAMILY_PROP );
		// Double quotes are stripped from the family, so a quoted family name comes back without
		// them; a missing family stays null.
		font.setFamily( family == null ? null : family.replace( "\"", "" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		font.setSize( handle.getStringProperty( IStyleModel.FONT_SIZE_PROP ) );
		font.setColor( handle.getStringProperty( IStyleModel.COLOR_PROP ) );
		font.setBackgroundColor( handle.getStringProperty( IStyleModel.BACKGROUND_COLOR_PROP ) );
		String weight = handle.getStringProperty( IStyleModel.FONT_WEIGHT_PROP );
		font.setWeight( weight );
		// Bold is true for the bold and bolder choices and for the numeric weights 700, 800 and
		// 900. A weight of 600 or lighter, or the lighter choice, gives false. The raw weight is
		// still kept above.
		font.setBold( DesignChoiceConstants.FONT_WEIGHT_BOLD.equals( weight )
				|| DesignChoiceConstants.FONT_WEIGHT_BOLDER.equals( weight )
				|| weight != null && weight.matches( "[7-9]00" ) ); //$NON-NLS-1$
		String style = handle.getStringProperty( IStyleModel.FONT_STYLE_PROP );
		font.setStyle( style );
		// Only the italic choice sets italic; oblique leaves it false.
		font.setItalic( DesignChoiceConstants.FONT_STYLE_ITALIC.equals( style ) );
		// Underline is true only for the underline choice, so none or an unset value gives false.
		font.setUnderline( DesignChoiceConstants.TEXT_UNDERLINE_UNDERLINE.equals( handle.getStringProperty( IStyleModel.TEXT_UNDERLINE_PROP ) ) );
		return font;
	}
}
