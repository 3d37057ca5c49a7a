package com.obvivio.iv.model.chart;

import com.obvivio.schemas.Font;

/**
 * The font of a chart part or label, in the viewer's terms.
 */
public interface IIVChartFont
{
	/**
	 * The font in the schema type com.obvivio.schemas.Font, not a BIRT font.
	 */
	Font getFont( );
}
