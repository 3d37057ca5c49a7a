package com.obvivio.iv.metadata;

/**
 * The metadata of a dashboard gadget, kept under the gadget's name.
 */
public interface IIVGadgetMetadata extends IIVElementMetadata
{
}
