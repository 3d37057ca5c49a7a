/*
 * Pairs an action constant with a Data payload and a target string; action holds one of the shared
 * UpdateDataAction instances, or null.
 */
package com.obvivio.schemas;

public class UpdateData implements java.io.Serializable
{
	private UpdateDataAction action;
	private Data data;
	private String target;

	public UpdateDataAction getAction() { return action; }
	public void setAction(UpdateDataAction action) { this.action = action; }
	public Data getData() { return data; }
	public void setData(Data data) { this.data = data; }
	public String getTarget() { return target; }
	public void setTarget(String target) { this.target = target; }
}
