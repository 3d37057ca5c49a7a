/*
 * Carries one job's details to the page as plain properties. Each setter stores the reference it
 * gets, each getter returns it unchanged, and every field is null or false until set. Several
 * values come in pairs that this class never relates: the schedule and its text, the event and its
 * parameter, and the status text and the completed flag.
 */
package com.obvivio.activeportal.forms;

import com.obvivio.reportcast.dstruct.FileType;
import com.obvivio.schemas.Event;
import com.obvivio.schemas.JobInputDetail;
import com.obvivio.schemas.JobProperties;
import com.obvivio.schemas.JobSchedule;

import java.util.Properties;
import java.util.Vector;

/**
 * The details of one job: its properties and input, its schedules and the text that shows them,
 * the event it waits for, its parameters by group, the types of its input and output files, and
 * whether it has ended.
 */
public class GetJobDetailsActionForm extends BaseActionForm {

	private static final long serialVersionUID = 1L;

	private JobProperties jobAttributes;
	private JobInputDetail jobInputDetail;
	private JobSchedule jobSchedules;
	private Event jobEvent;
	private String eventParameter;
	private String scheduleString;
	private String status;
	/**
	 * The group names, the parameters by group and the parameter definitions are three separate
	 * structures. No code here checks that each group name has an entry in the other two.
	 */
	private Vector listOfGroupNames;
	/**
	 * Properties extends Hashtable, so a caller filling these maps cannot store null keys or
	 * values; put throws NullPointerException.
	 */
	private Properties listOfParameterGrps;
	private Properties listOfParameterDefinition;
	/**
	 * The input and output types are independent, and either may stay null if the caller sets only
	 * one.
	 */
	private FileType inputFileType;
	private FileType outputFileType;
	/**
	 * Separate from status: setting the status text does not change this flag. A false value only
	 * means it was never set to true.
	 */
	private boolean completed;

	public JobProperties getJobAttributes() {
		return jobAttributes;
	}

	public void setJobAttributes(JobProperties jobAttributes) {
		this.jobAttributes = jobAttributes;
	}

	public JobInputDetail getJobInputDetail() {
		return jobInputDetail;
	}

	public void setJobInputDetail(JobInputDetail jobInputDetail) {
		this.jobInputDetail = jobInputDetail;
	}

	public JobSchedule getJobSchedules() {
		return jobSchedules;
	}

	public void setJobSchedules(JobSchedule jobSchedules) {
		this.jobSchedules = jobSchedules;
	}

	public Event getJobEvent() {
		return jobEvent;
	}

	public void setJobEvent(Event jobEvent) {
		this.jobEvent = jobEvent;
	}

	public String getEventParameter() {
		return eventParameter;
	}

	public void setEventParameter(String eventParameter) {
		this.eventParameter = eventParameter;
	}

	public String getScheduleString() {
		return scheduleString;
	}

	public void setScheduleString(String scheduleString) {
		this.scheduleString = scheduleString;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Vector getListOfGroupNames() {
		return listOfGroupNames;
	}

	public void setListOfGroupNames(Vector listOfGroupNames) {
		this.listOfGroupNames = listOfGroupNames;
	}

	public Properties getListOfParameterGrps() {
		return listOfParameterGrps;
	}

	public void setListOfParameterGrps(Properties listOfParameterGrps) {
		this.listOfParameterGrps = listOfParameterGrps;
	}

	public Properties getListOfParameterDefinition() {
		return listOfParameterDefinition;
	}

	public void setListOfParameterDefinition(Properties listOfParameterDefinition) {
		this.listOfParameterDefinition = listOfParameterDefinition;
	}

	public FileType getInputFileType() {
		return inputFileType;
	}

	public void setInputFileType(FileType inputFileType) {
		this.inputFileType = inputFileType;
	}

	public FileType getOutputFileType() {
		return outputFileType;
	}

	public void setOutputFileType(FileType outputFileType) {
		this.outputFileType = outputFileType;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
}
