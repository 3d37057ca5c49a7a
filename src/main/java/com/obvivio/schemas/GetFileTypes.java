/*
 * Serializable class with no fields, so every instance carries no data.
 */
package com.obvivio.schemas;

public class GetFileTypes implements java.io.Serializable
{
}
