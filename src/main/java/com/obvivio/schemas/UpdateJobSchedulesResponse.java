/*
 * Empty serializable response; it carries no fields, only the reply's type.
 */
package com.obvivio.schemas;

public class UpdateJobSchedulesResponse implements java.io.Serializable
{
}
