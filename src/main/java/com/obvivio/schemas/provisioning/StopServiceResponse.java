/*
 * Serializable reply to a stop-service request; it carries no fields.
 */
package com.obvivio.schemas.provisioning;

public class StopServiceResponse implements java.io.Serializable
{
}
