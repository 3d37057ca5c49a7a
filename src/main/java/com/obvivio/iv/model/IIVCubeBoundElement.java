package com.obvivio.iv.model;

import com.obvivio.iv.model.data.IIVCube;

/**
 * An element bound to a cube.
 */
public interface IIVCubeBoundElement extends IIVElement
{
	/**
	 * This is not an IIVBoundElement; a cube-bound element answers getCube instead of getDataSet.
	 */
	IIVCube getCube( );
}
