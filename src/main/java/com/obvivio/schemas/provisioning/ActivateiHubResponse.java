/*
 * Empty response bean; it holds no fields, only its type.
 */
package com.obvivio.schemas.provisioning;

public class ActivateiHubResponse implements java.io.Serializable
{
}
