/*
 * Holds a report's run or schedule settings, with most string values kept in one name-keyed map
 * instead of fields, plus a set that records which of those names hold text already decoded. Every
 * setter goes through set, which writes the map and adds the name to the decoded set or drops it;
 * fixUTF8 then puts the marked values back after the superclass pass. The constructor and clear
 * load the defaults of a new request while keeping the input file and both ids, whereas reset only
 * drops postback, so all other state lives on across requests until an action calls clear. The
 * cascading-parameter helpers pair definitions with values by array position.
 */
package com.obvivio.activeportal.forms;

import com.obvivio.reportcast.common.AcConstants;
import com.obvivio.reportcast.dstruct.FileType;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.schemas.File;
import com.obvivio.schemas.ParameterDefinition;
import com.obvivio.schemas.ParameterValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * The run or schedule request of a report, kept in the session between the parameter page and the
 * submission: the executable, the parameter definitions and values, the output, the schedule and
 * the notification. Values set with the two-argument setters are already decoded; fixUTF8 leaves
 * them alone.
 */
public class SubmitJobActionForm extends BaseActionForm {

	/**
	 * The serial version is fixed, so an instance kept in the session keeps matching this class
	 * across compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The field is assigned the constant's own array, so an element changed through this public
	 * field changes that array too.
	 */
	public static final String[] recurringDayList = AcConstants.JSPRC_RECURRING_SCHEDULES;

	/**
	 * Names of text entries whose values are already decoded. A name leaves this set whenever a
	 * one-argument setter stores a new value under it.
	 */
	private final Set<String> decoded = new HashSet<String>();
	/**
	 * Every string property of the form, keyed by property name; through get, a missing key and a
	 * stored null both read as null.
	 */
	private final Map<String, String> text = new HashMap<String, String>();

	/**
	 * Raised only through setPostback and dropped by reset before each population, so it is true
	 * only when the current request set it.
	 */
	private boolean postback;
	/**
	 * Cleared by clear and by setParameterValues, and raised through
	 * setIsAlreadyRetrievedParameter.
	 */
	private boolean alreadyRetrievedParameters;
	private boolean allowChangingPriority;
	private boolean archiveBeforeDelete;
	private boolean notificationListSupported;
	private boolean notificationSupported;
	private boolean outputFormatSupported;
	private boolean notify;
	private boolean progressive;
	private boolean usingJSAPIParameterPage;
	private int priority;
	private String[] notificationTypes;
	private String[] notifyUsersByName;
	private String[] notifyGroupsByName;
	private String[] notifyChannelsByName;
	private String[] outputTypes;
	private String[] expandedGroups;
	/**
	 * Callers that pair definitions with values by position, as
	 * getPrecedingParameterValuesForChangedChildren does, need these arrays in the same order.
	 */
	private ParameterDefinition[] parameterDefinitions;
	private ParameterValue[] parameters;
	private ParameterDefinition[] convParameterDefinitions;
	private ParameterValue[] convParameters;
	private Map reservedParameters;
	private List structureNames;
	private Object resourceFolder;
	/**
	 * Cache pair: dependentInput is the input file that dependentTypeObject was stored for, and
	 * getDependentTypeObject answers only for that same input.
	 */
	private String dependentInput;
	private FileType dependentTypeObject;

	/**
	 * Field initializers have already run before this body, so clear finds empty collections; the
	 * three values it keeps are therefore null, and the defaults are written.
	 */
	public SubmitJobActionForm() {
		clear();
	}

	/** Back to a new request; the postback flag, the input file and its id stay. */
	public void clear() {
		// The three kept values must be read before the map is wiped, because reading them after
		// text.clear would give null.
		String inputfile = get("inputfile");
		String executableID = get("executableID");
		String iPortalID = get("IPortalID");
		// The map and the decoded set are emptied together, so no name stays marked decoded for a
		// value that is gone; inputfile is then restored as decoded and both ids as not decoded.
		text.clear();
		decoded.clear();
		set("inputfile", inputfile, true);
		set("executableID", executableID, false);
		set("IPortalID", iPortalID, false);
		set("jobType", "sync", false);
		set("stringSaveOutput", "false", false);
		set("invokeSubmit", "false", false);
		set("selectedTab", "0", false);
		set("scheduleType", "immediate", false);
		set("folderType", "home", false);
		set("ifExists", "create", false);
		// Flags and arrays go back to their field defaults. postback is not touched, so clearing
		// during a postback keeps it.
		alreadyRetrievedParameters = false;
		allowChangingPriority = false;
		archiveBeforeDelete = false;
		notificationListSupported = false;
		notificationSupported = false;
		outputFormatSupported = false;
		notify = false;
		progressive = false;
		usingJSAPIParameterPage = false;
		priority = 0;
		// One chained assignment nulls all six string arrays.
		notificationTypes = notifyUsersByName = notifyGroupsByName = notifyChannelsByName = outputTypes = expandedGroups = null;
		parameterDefinitions = convParameterDefinitions = null;
		parameters = convParameters = null;
		reservedParameters = null;
		structureNames = null;
		resourceFolder = null;
		dependentInput = null;
		dependentTypeObject = null;
	}

	/**
	 * Before each request fills the form, the postback flag drops: only the parameter page's own
	 * post (postback=true) goes on with the form as it is; any other request opens a report anew,
	 * so the action clears the form.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		postback = false;
	}

	/**
	 * Returns null both for a name never set and for one set to null, so callers cannot tell the
	 * two apart.
	 */
	private String get(String name) {
		return text.get(name);
	}

	/**
	 * Example: setJobName(v, true) stores v and marks jobName decoded. A later setJobName(w)
	 * stores w and unmarks it, so fixUTF8 no longer restores the older value over it.
	 */
	private void set(String name, String value, boolean isDecoded) {
		text.put(name, value);
		if (isDecoded) {
			decoded.add(name);
		} else {
			decoded.remove(name);
		}
	}

	/** Re-decodes the text the request filled in, not the values set as decoded. */
	public void fixUTF8() {
		// Snapshot before the superclass call and putAll after it: only names in the decoded set
		// are restored, each with its value from before the call, null ones included.
		Map<String, String> keep = new HashMap<String, String>();
		for (String name : decoded) {
			keep.put(name, text.get(name));
		}
		super.fixUTF8();
		text.putAll(keep);
	}

	/**
	 * Each accessor reads or writes one map entry named after its property. One-argument setters
	 * mark the entry as not decoded, and two-argument setters mark it as the caller says.
	 * dependentFileName has a getter only and is written by setDependentTypeObject.
	 */
	public String getAbsFolder() { return get("absFolder"); }
	public void setAbsFolder(String v) { set("absFolder", v, false); }
	public void setAbsFolder(String v, boolean isDecoded) { set("absFolder", v, isDecoded); }
	public String getChangedConversionOptions() { return get("changedConversionOptions"); }
	public void setChangedConversionOptions(String v) { set("changedConversionOptions", v, false); }
	public String getChangedParamterName() { return get("changedParamterName"); }
	public void setchangedParamterName(String v) { set("changedParamterName", v, false); }
	public void setChangedParamterName(String v) { set("changedParamterName", v, false); }
	public String getConversionFormat() { return get("conversionFormat"); }
	public void setConversionFormat(String v) { set("conversionFormat", v, false); }
	public void setConversionFileExtension(String v) { set("conversionFileExtension", v, false); }
	public String getDependentFileName() { return get("dependentFileName"); }
	public String getDependentFileType() { return get("dependentFileType"); }
	public void setDependentFileType(String v) { set("dependentFileType", v, false); }
	public String getExecutableID() { return get("executableID"); }
	public void setExecutableID(String v) { set("executableID", v, false); }
	public String getFolderType() { return get("folderType"); }
	public void setFolderType(String v) { set("folderType", v, false); }
	public String getIPortalID() { return get("IPortalID"); }
	public void setIPortalID(String v) { set("IPortalID", v, false); }
	public String getIfExists() { return get("ifExists"); }
	public void setIfExists(String v) { set("ifExists", v, false); }
	public String getInputfile() { return get("inputfile"); }
	public void setInputfile(String v) { set("inputfile", v, false); }
	public void setInputfile(String v, boolean isDecoded) { set("inputfile", v, isDecoded); }
	public String getInvokeSubmit() { return get("invokeSubmit"); }
	public void setInvokeSubmit(String v) { set("invokeSubmit", v, false); }
	public String getJobName() { return get("jobName"); }
	public void setJobName(String v) { set("jobName", v, false); }
	public void setJobName(String v, boolean isDecoded) { set("jobName", v, isDecoded); }
	public String getJobType() { return get("jobType"); }
	public void setJobType(String v) { set("jobType", v, false); }
	public void setHeadline(String v, boolean isDecoded) { set("headline", v, isDecoded); }
	public String getNotificationAttachment() { return get("notificationAttachment"); }
	public void setNotificationAttachment(String v) { set("notificationAttachment", v, false); }
	public String getNumVersions() { return get("numVersions"); }
	public void setNumVersions(String v) { set("numVersions", v, false); }
	public String getOutputDocumentPath() { return get("outputDocumentPath"); }
	public void setOutputDocumentPath(String v, boolean isDecoded) { set("outputDocumentPath", v, isDecoded); }
	public String getOutputFormat() { return get("outputFormat"); }
	public void setOutputFormat(String v) { set("outputFormat", v, false); }
	public String getOutputName() { return get("outputName"); }
	public void setOutputName(String v) { set("outputName", v, false); }
	public void setOutputName(String v, boolean isDecoded) { set("outputName", v, isDecoded); }
	public String getOutputType() { return get("outputType"); }
	public void setOutputType(String v) { set("outputType", v, false); }
	public String getPrivilegeType() { return get("privilegeType"); }
	public void setPrivilegeType(String v) { set("privilegeType", v, false); }
	public String getScheduleType() { return get("scheduleType"); }
	public void setScheduleType(String v) { set("scheduleType", v, false); }
	public String getSelectedTab() { return get("selectedTab"); }
	public void setSelectedTab(String v) { set("selectedTab", v, false); }
	public String getStringKeep() { return get("stringKeep"); }
	public void setStringKeep(String v) { set("stringKeep", v, false); }
	public String getStringSaveOutput() { return get("stringSaveOutput"); }
	public void setStringSaveOutput(String v) { set("stringSaveOutput", v, false); }
	/**
	 * The result depends only on whether the date is stored: any non-null startDateUTF, even a
	 * blank one, gives "true", and a missing or null one gives "false"; the end date works the
	 * same way.
	 */
	public String getStringUseStartDateTime() { return get("startDateUTF") == null ? "false" : "true"; }
	public String getStringUseEndDateTime() { return get("endDateUTF") == null ? "false" : "true"; }
	public String getVersionName() { return get("versionName"); }
	public void setVersionName(String v) { set("versionName", v, false); }
	public void setVersionName(String v, boolean isDecoded) { set("versionName", v, isDecoded); }
	public String getWindowName() { return get("windowName"); }
	public void setWindowName(String v) { set("windowName", v, false); }
	public void setArchivePolicy(String v) { set("archivePolicy", v, false); }
	public void setExpireAge(String v) { set("expireAge", v, false); }
	public void setExpireDate(String v, boolean isDecoded) { set("expireDate", v, isDecoded); }
	public void setExpireTime(String v, boolean isDecoded) { set("expireTime", v, isDecoded); }
	public String getOnceDate() { return get("onceDate"); }
	public void setOnceDate(String v, boolean isDecoded) { set("onceDate", v, isDecoded); }
	public String getOnceTime() { return get("onceTime"); }
	public void setOnceTime(String v, boolean isDecoded) { set("onceTime", v, isDecoded); }
	public String getRecurringDay() { return get("recurringDay"); }
	public void setRecurringDay(String v) { set("recurringDay", v, false); }
	public String getRecurringTime() { return get("recurringTime"); }
	public void setRecurringTime(String v, boolean isDecoded) { set("recurringTime", v, isDecoded); }
	public String getStartDateUTF() { return get("startDateUTF"); }
	public void setStartDateUTF(String v, boolean isDecoded) { set("startDateUTF", v, isDecoded); }
	public String getEndDateUTF() { return get("endDateUTF"); }
	public void setEndDateUTF(String v, boolean isDecoded) { set("endDateUTF", v, isDecoded); }

	/**
	 * Case-insensitive: "TRUE" or "true" gives true, and null or any other text gives false.
	 * setSaveOutput writes "true" or "false" back through the one-argument setter, which marks the
	 * entry as not decoded.
	 */
	public boolean isSaveOutput() { return "true".equalsIgnoreCase(getStringSaveOutput()); }
	public void setSaveOutput(boolean v) { setStringSaveOutput(String.valueOf(v)); }
	public boolean isPostback() { return postback; }
	public void setPostback(boolean v) { postback = v; }
	public boolean isAlreadyRetrievedParameters() { return alreadyRetrievedParameters; }
	public void setIsAlreadyRetrievedParameter(boolean v) { alreadyRetrievedParameters = v; }
	public void setAllowChangingPriority(boolean v) { allowChangingPriority = v; }
	public void setArchiveBeforeDelete(boolean v) { archiveBeforeDelete = v; }
	public boolean isNotificationListSupported() { return notificationListSupported; }
	public void setNotificationListSupported(boolean v) { notificationListSupported = v; }
	public void setNotificationSupported(boolean v) { notificationSupported = v; }
	/** E-mail notification is off where the user's features give no notification. */
	public boolean isDisableEmailNotification() { return !notificationSupported; }
	public void setOutputFormatSupported(boolean v) { outputFormatSupported = v; }
	public boolean isNotify() { return notify; }
	public void setNotify(boolean v) { notify = v; }
	public boolean isProgressive() { return progressive; }
	public void setProgressive(boolean v) { progressive = v; }
	public boolean isUsingJSAPIParameterPage() { return usingJSAPIParameterPage; }
	public void setUsingJSAPIParameterPage(boolean v) { usingJSAPIParameterPage = v; }
	public void setPriority(int v) { priority = v; }
	public String[] getNotificationTypes() { return notificationTypes; }
	public void setNotificationTypes(String[] v) { notificationTypes = v; }
	public String[] getNotifyUsersByName() { return notifyUsersByName; }
	public void setNotifyUsersByName(String[] v) { notifyUsersByName = v; }
	public void setNotifyGroupsByName(String[] v) { notifyGroupsByName = v; }
	public String[] getNotifyChannelsByName() { return notifyChannelsByName; }
	public void setNotifyChannelsByName(String[] v) { notifyChannelsByName = v; }
	public void setOutputTypes(String[] v) { outputTypes = v; }
	public void setExpandedGroups(String[] v) { expandedGroups = v; }
	public ParameterDefinition[] getParameterDefinitions() { return parameterDefinitions; }
	public void setParameterDefinitions(ParameterDefinition[] v) { parameterDefinitions = v; }
	public ParameterValue[] getParameters() { return parameters; }
	public void setParameters(ParameterValue[] v) { parameters = v; }
	public ParameterDefinition[] getConvParameterDefinitions() { return convParameterDefinitions; }
	public void setConvParameterDefinitions(ParameterDefinition[] v) { convParameterDefinitions = v; }
	public ParameterValue[] getConvParameters() { return convParameters; }
	public void setConvParameters(ParameterValue[] v) { convParameters = v; }
	public Map getReservedParameters() { return reservedParameters; }
	public void setReservedParameters(Map v) { reservedParameters = v; }
	public List getStructureNames() { return structureNames; }
	public void setStructureNames(ArrayList v) { structureNames = v; }
	public Object getResourceFolder() { return resourceFolder; }
	public void setResourceFolder(Object v) { resourceFolder = v; }

	/** The parameter page is shown for a report with a parameter that is not hidden. */
	public boolean getRequesterPageShown() {
		// Only Boolean.TRUE hides a parameter, so a null isHidden counts as shown; for example,
		// definitions with isHidden TRUE and null give true. Null or empty definitions give false.
		for (int i = 0; parameterDefinitions != null && i < parameterDefinitions.length; i++) {
			if (!Boolean.TRUE.equals(parameterDefinitions[i].getIsHidden())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Marks the values now in the form as the user's: the parameters are read again for the page,
	 * and these values stay.
	 */
	public void setParameterValues() {
		// Clearing the flag marks the parameters as not yet retrieved. Each value's valueIsNull is
		// then set from its current value, so a parameter whose value is null gets valueIsNull
		// true.
		alreadyRetrievedParameters = false;
		for (int i = 0; parameters != null && i < parameters.length; i++) {
			parameters[i].setValueIsNull(Boolean.valueOf(parameters[i].getValue() == null));
		}
	}

	/** The executable an output input file was generated from, when the form found it for that input. */
	public FileType getDependentTypeObject(String inputfile) {
		// Answers only for the input the type was stored with: if it was stored for input A,
		// asking for B or for null gives null.
		return inputfile != null && inputfile.equals(dependentInput) ? dependentTypeObject : null;
	}

	public void setDependentTypeObject(String inputfile, File file, FileType type) {
		// Stores the input and its type as a pair, and stores the file's name as an
		// already-decoded entry so that fixUTF8 keeps it; a null file stores a null name.
		dependentInput = inputfile;
		dependentTypeObject = type;
		set("dependentFileName", file == null ? null : file.getName(), true);
	}

	/** The definitions whose cascading parent is the named parameter. */
	public ParameterDefinition[] getChildParameterDefinitions(ParameterDefinition[] defs, String name) {
		// Takes the first definition with the given name. Each definition checked before the match
		// must have a non-null name, because getName().equals is called on it. No match, or null
		// defs, gives null.
		for (int i = 0; defs != null && i < defs.length; i++) {
			if (defs[i].getName().equals(name)) {
				return StaticFuncs.getChildParameterDefinitions(defs, defs[i]);
			}
		}
		return null;
	}

	/**
	 * The values of the changed parameter and of its cascading ancestors, from the changed one up:
	 * what the pick lists of its children depend on.
	 */
	public ParameterValue[] getPrecedingParameterValuesForChangedChildren(ParameterDefinition[] defs,
			ParameterValue[] values, String changedName) {
		// Example: defs Country, State (parent Country) and City (parent State), with values at
		// the same positions; changing City returns City's, then State's, then Country's values.
		// The walk stops at a null or empty parent name, or at a name not found within the shorter
		// array's positions, so a null changedName or null arrays give an empty array.
		List<ParameterValue> preceding = new ArrayList<ParameterValue>();
		String name = changedName;
		while (name != null && name.length() > 0 && defs != null && values != null) {
			String parent = null;
			for (int i = 0; i < defs.length && i < values.length; i++) {
				if (name.equals(defs[i].getName())) {
					preceding.add(values[i]);
					parent = defs[i].getCascadingParentName();
					break;
				}
			}
			name = parent;
		}
		return preceding.toArray(new ParameterValue[preceding.size()]);
	}
}
