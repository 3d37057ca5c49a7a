/*
 * Groups chart settings, holding only a ChartLabels reference that stays null until it is set.
 */
package com.obvivio.schemas;

public class ChartProperties implements java.io.Serializable
{
	private ChartLabels labels;

	public ChartLabels getLabels() { return labels; }
	public void setLabels(ChartLabels labels) { this.labels = labels; }
}
