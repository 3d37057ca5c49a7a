/*
 * Serializable bean wrapping one JobScheduleCondition, null until set.
 */
package com.obvivio.schemas;

public class JobScheduleSearch implements java.io.Serializable
{
	private JobScheduleCondition condition;

	public JobScheduleCondition getCondition() { return condition; }
	public void setCondition(JobScheduleCondition condition) { this.condition = condition; }
}
