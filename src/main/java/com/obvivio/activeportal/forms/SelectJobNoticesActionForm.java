package com.obvivio.activeportal.forms;

import com.obvivio.schemas.JobNotice;

/**
 * The job notices of a channel, or the user's personal ones, with the channel's name, its display
 * name and the name filter.
 */
public class SelectJobNoticesActionForm extends GeneralFilterActionForm {

	private static final long serialVersionUID = 1L;

	private String channelName;
	/**
	 * Only for showing; nothing here derives it from channelName, so the two are set apart.
	 */
	private String channelDisplayName;
	/**
	 * Stored as given, not copied; null until set.
	 */
	private JobNotice[] jobNotices;

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelDisplayName() {
		return channelDisplayName;
	}

	public void setChannelDisplayName(String channelDisplayName) {
		this.channelDisplayName = channelDisplayName;
	}

	public JobNotice[] getJobNotices() {
		return jobNotices;
	}

	public void setJobNotices(JobNotice[] jobNotices) {
		this.jobNotices = jobNotices;
	}
}
