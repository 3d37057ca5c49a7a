/*
 * Response bean with no fields, so an instance only shows that administrate returned.
 */
package com.obvivio.schemas;

public class AdministrateResponse implements java.io.Serializable
{
}
