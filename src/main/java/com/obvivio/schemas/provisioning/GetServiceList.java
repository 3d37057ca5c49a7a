/*
 * Empty request bean with no fields; only its type matters.
 */
package com.obvivio.schemas.provisioning;

public class GetServiceList implements java.io.Serializable
{
}
