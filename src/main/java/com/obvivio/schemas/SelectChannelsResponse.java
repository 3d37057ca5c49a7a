/*
 * Holds an array wrapper of channels with a total count kept as Long, so it can be null; unboxing
 * it unchecked throws NullPointerException.
 */
package com.obvivio.schemas;

public class SelectChannelsResponse implements java.io.Serializable
{
	private ArrayOfChannel channels;
	private Long totalCount;

	public ArrayOfChannel getChannels() { return channels; }
	public void setChannels(ArrayOfChannel channels) { this.channels = channels; }
	public Long getTotalCount() { return totalCount; }
	public void setTotalCount(Long totalCount) { this.totalCount = totalCount; }
}
