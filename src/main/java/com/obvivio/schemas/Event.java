/*
 * Serializable holder for an EventType tag plus three detail objects whose types match the three
 * EventType constants. Nothing here ties the tag to the detail fields, so a reader checks
 * eventType and then the matching field itself. All four fields start null.
 */
package com.obvivio.schemas;

public class Event implements java.io.Serializable
{
	private CustomEvent customEvent;
	private EventType eventType;
	private FileEvent fileEvent;
	private JobEvent jobEvent;

	public CustomEvent getCustomEvent() { return customEvent; }
	public void setCustomEvent(CustomEvent customEvent) { this.customEvent = customEvent; }
	public EventType getEventType() { return eventType; }
	public void setEventType(EventType eventType) { this.eventType = eventType; }
	public FileEvent getFileEvent() { return fileEvent; }
	public void setFileEvent(FileEvent fileEvent) { this.fileEvent = fileEvent; }
	public JobEvent getJobEvent() { return jobEvent; }
	public void setJobEvent(JobEvent jobEvent) { this.jobEvent = jobEvent; }
}
