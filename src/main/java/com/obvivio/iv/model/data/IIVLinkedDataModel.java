package com.obvivio.iv.model.data;

/**
 * A data set that is a linked data model: columns of several data sets joined and grouped in
 * categories.
 */
public interface IIVLinkedDataModel extends IIVDataSet
{
}
