package com.obvivio.iv.context;

/**
 * A viewer context whose designs and data marts live on the report server: access to data
 * objects there is controlled by the server.
 */
public interface IVServerContext extends IIVContext
{
}
