package com.obvivio.infoapp.util;

import com.obvivio.iv.utility.IVParameterAccessor;

/**
 * Reads the parameters of info-app requests the way the viewer reads its own.
 */
public class InfoAppParameterAccessor extends IVParameterAccessor
{
}
