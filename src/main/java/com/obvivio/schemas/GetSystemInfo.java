/*
 * Serializable class with no fields, so its instances carry no data.
 */
package com.obvivio.schemas;

public class GetSystemInfo implements java.io.Serializable
{
}
