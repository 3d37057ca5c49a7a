/*
 * Empty request bean; the call needs no parameters, only this type.
 */
package com.obvivio.schemas.provisioning;

public class GetLicenseTerms implements java.io.Serializable
{
}
