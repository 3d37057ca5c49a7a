/*
 * Serializable class with no fields or methods, so every instance carries no data.
 */
package com.obvivio.schemas;

public class GetLicenseTerms implements java.io.Serializable
{
}
