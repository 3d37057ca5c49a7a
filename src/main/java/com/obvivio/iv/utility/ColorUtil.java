package com.obvivio.iv.utility;

/**
 * Turns a design color (CSS name, #RRGGBB, RGB(r,g,b) or a number) into the #RRGGBB form the
 * client uses.
 */
public class ColorUtil
{
	public static String getColorString( String color )
	{
		if ( color == null || color.length( ) == 0 )
		{
			return null;
		}
		// A negative result means the text is no recognized color, and it is returned unchanged.
		int rgb = org.eclipse.birt.report.model.api.util.ColorUtil.parseColor( color );
		if ( rgb < 0 )
		{
			return color;
		}
		return org.eclipse.birt.report.model.api.util.ColorUtil.format( rgb,
				org.eclipse.birt.report.model.api.util.ColorUtil.HTML_FORMAT );
	}
}
