package com.obvivio.activeportal.forms;

import com.obvivio.schemas.JobProperties;

/**
 * The jobs of one page of the job list (scheduled, waiting, pending, running or completed), with
 * the name filter and, for completed jobs, whether failed and succeeded ones are shown.
 */
public class SelectJobsActionForm extends GeneralFilterActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Both boxes start checked, so a new form shows failed and succeeded completed jobs alike.
	 */
	private boolean cbFail = true;
	private boolean cbSuccess = true;
	/**
	 * The jobs of the current page only, stored as given, not copied.
	 */
	private JobProperties[] jobProperties;

	public boolean isCbFail() {
		return cbFail;
	}

	public void setCbFail(boolean cbFail) {
		this.cbFail = cbFail;
	}

	public boolean isCbSuccess() {
		return cbSuccess;
	}

	public void setCbSuccess(boolean cbSuccess) {
		this.cbSuccess = cbSuccess;
	}

	public JobProperties[] getJobProperties() {
		return jobProperties;
	}

	public void setJobProperties(JobProperties[] jobProperties) {
		this.jobProperties = jobProperties;
	}
}
