/*
 * Serializable bean pairing a JobScheduleField with a match string. Since that type has one
 * constant, the field is either ParameterFileId or null.
 */
package com.obvivio.schemas;

public class JobScheduleCondition implements java.io.Serializable
{
	private JobScheduleField field;
	private String match;

	public JobScheduleField getField() { return field; }
	public void setField(JobScheduleField field) { this.field = field; }
	public String getMatch() { return match; }
	public void setMatch(String match) { this.match = match; }
}
