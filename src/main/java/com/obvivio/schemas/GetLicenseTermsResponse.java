/*
 * Serializable class with no fields or methods; instances hold no state at all.
 */
package com.obvivio.schemas;

public class GetLicenseTermsResponse implements java.io.Serializable
{
}
