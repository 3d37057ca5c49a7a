package com.obvivio.activeportal.forms;

import com.obvivio.schemas.Channel;

/**
 * The channels of the volume (or only those the user subscribes to), with the name filter and the
 * volume's security integration option.
 */
public class ChannelListActionForm extends GeneralFilterActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until an action sets the list.
	 */
	private Channel[] channelList;
	/**
	 * False by default, so all channels are shown.
	 */
	private boolean showSubscribedChannelsOnly;
	/**
	 * Stored as given; 0 until it is set.
	 */
	private int securityIntegrationOption;

	public Channel[] getChannelList() {
		return channelList;
	}

	public void setChannelList(Channel[] channelList) {
		this.channelList = channelList;
	}

	public boolean isShowSubscribedChannelsOnly() {
		return showSubscribedChannelsOnly;
	}

	public void setShowSubscribedChannelsOnly(boolean showSubscribedChannelsOnly) {
		this.showSubscribedChannelsOnly = showSubscribedChannelsOnly;
	}

	public int getSecurityIntegrationOption() {
		return securityIntegrationOption;
	}

	public void setSecurityIntegrationOption(int securityIntegrationOption) {
		this.securityIntegrationOption = securityIntegrationOption;
	}
}
