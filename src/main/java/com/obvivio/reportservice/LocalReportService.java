/*
 * Runs designs with an in-process BIRT engine that is started lazily once and shared by all calls.
 * runReport opens a design, or the design stored in a report document, and converts the page's
 * text values with toObject. It runs synchronously into a versioned repository file or a transient
 * file and records the outcome under a fresh handle in a bounded map. waitForReportExecution and
 * cancelReport read that record later. The parameter, pick-list and bookmark calls each open their
 * own engine task or document and close it in finally; failure wraps errors into
 * ActuReportServiceException.
 */
package com.obvivio.reportservice;

import com.obvivio.iportal.common.IPortalConsts;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportapi.engine.ReportParameter;
import com.obvivio.reportapi.engine.ReportParameterValue;
import com.obvivio.reportapi.engine.dataType.interfaces.IBookmark;
import com.obvivio.reportapi.enginemanager.JREMException;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.transientstore.TransientManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.birt.core.data.DataType;
import org.eclipse.birt.core.data.DataTypeUtil;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.ICascadingParameterGroup;
import org.eclipse.birt.report.engine.api.IEngineTask;
import org.eclipse.birt.report.engine.api.IGetParameterDefinitionTask;
import org.eclipse.birt.report.engine.api.IParameterDefn;
import org.eclipse.birt.report.engine.api.IParameterDefnBase;
import org.eclipse.birt.report.engine.api.IParameterGroupDefn;
import org.eclipse.birt.report.engine.api.IParameterSelectionChoice;
import org.eclipse.birt.report.engine.api.IReportDocument;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunTask;
import org.eclipse.birt.report.engine.api.IScalarParameterDefn;
import org.eclipse.birt.report.engine.api.InstanceID;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;

/**
 * The report service of the local repository: runs designs with the in-process engine into
 * report documents, saved in the repository or in the transient store. A run ends before
 * runReport returns; its state stays known by its connection handle for later waits and cancels.
 */
public class LocalReportService implements IActuReportService {

	private static final Logger logger = Logger.getLogger(LocalReportService.class.getName());

	/** Engine error code of an item that does not exist. */
	static final int ERR_ITEM_NOT_FOUND = 3072;

	/**
	 * Assigned only inside getEngine and never replaced afterwards; shared by every instance and
	 * thread.
	 */
	private static IReportEngine engine;

	/** Runs by connection handle: { status, output name, error description, running task }. */
	private static final Map<String, Object[]> runs = Collections.synchronizedMap(
			new LinkedHashMap<String, Object[]>() {
				private static final long serialVersionUID = 1L;

				// Evicts the oldest record once the map holds more than 1000. A handle older than
				// the last 1000 runs is then unknown, and waitForReportExecution falls back to
				// checking the file.
				protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
					return size() > 1000;
				}
			});

	/**
	 * Synchronized so concurrent first calls start the platform and create the engine only once;
	 * later calls return the same instance.
	 */
	static synchronized IReportEngine getEngine() {
		if (engine == null) {
			try {
				EngineConfig config = new EngineConfig();
				config.setLogConfig(null, Level.WARNING);
				// The platform must be started before the engine factory can be looked up through
				// it.
				Platform.startup(config);
				IReportEngineFactory factory = (IReportEngineFactory) Platform
						.createFactoryObject(IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY);
				engine = factory.createReportEngine(config);
			} catch (Exception e) {
				// Error code 0 marks a failure that carries no engine code.
				throw new ActuReportServiceException(0, "The report engine does not start: " + e.getMessage(), e);
			}
		}
		return engine;
	}

	/** The file on disk of a repository path or transient document. */
	private static String diskFile(String name) {
		// A transient document is named by the disk path that createTransientFile returned, so the
		// name is returned as it is.
		if (TransientManager.isTransientFile(name))
			return name;
		File f = Utility.getRepositoryFile(name);
		// A missing entry and a directory both count as not found, with the not-found code on the
		// exception and on its JREMException cause.
		if (f == null || !f.isFile())
			throw new ActuReportServiceException(ERR_ITEM_NOT_FOUND, "The file " + name + " does not exist.",
					new JREMException(ERR_ITEM_NOT_FOUND, "The file " + name + " does not exist.", null));
		return f.getPath();
	}

	private static ActuReportServiceException failure(String what, Exception e) {
		// An exception already of the service's type passes through unchanged, so diskFile's
		// not-found code is not replaced by 0.
		if (e instanceof ActuReportServiceException)
			return (ActuReportServiceException) e;
		return new ActuReportServiceException(0, what + ": " + e.getLocalizedMessage(),
				new JREMException(0, e.getLocalizedMessage(), e));
	}

	/** A design, or the design inside a report document. */
	private static IReportRunnable openRunnable(String fileName) throws Exception {
		// The file is resolved first, so a missing item fails with ERR_ITEM_NOT_FOUND before any
		// engine call.
		String file = diskFile(fileName);
		if (isDocument(fileName)) {
			IReportDocument doc = getEngine().openReportDocument(file);
			try {
				// The design handle is taken from the document and opened as its own runnable
				// before finally closes the document.
				return getEngine().openReportDesign((ReportDesignHandle) doc.getReportRunnable().getDesignHandle().getModuleHandle());
			} finally {
				doc.close();
			}
		}
		return getEngine().openReportDesign(file);
	}

	private static boolean isDocument(String name) {
		// The version suffix is stripped first, so a versioned name still matches by its
		// extension, without regard to case.
		String n = StaticFuncs.stripVersionNumber(name);
		return n.toLowerCase().endsWith("." + IPortalConsts.BIRT_RPT_DOCUMENT)
				|| n.toLowerCase().endsWith("." + IPortalConsts.BIZ_RPT_DOCUMENT);
	}

	/**
	 * Where the output of a run goes: a repository path becomes the next version of that file
	 * (or replaces its latest version when replaceExisting is set).
	 */
	private static File outputFile(String outputName, Map taskOptions) {
		String path = Utility.normalizeRepositoryPath(outputName, "/");
		File latest = Utility.getRepositoryFile(path);
		// substring(1) drops the leading separator of the normalized path to resolve it under the
		// repository root.
		File target = new File(Utility.getRepositoryPath(), path.substring(1));
		// Example: with sales.rptdocument;3 as latest, the target is sales.rptdocument;4 beside
		// it. With replaceExisting TRUE, the latest file itself is overwritten. With no existing
		// file, the plain name is used, which version reads as 1.
		if (latest != null && !Boolean.TRUE.equals(taskOptions.get("replaceExisting"))) {
			target = new File(latest.getParentFile(), target.getName() + ";" + (version(latest) + 1));
		} else if (latest != null)
			target = latest;
		// Creates missing folders so the engine can write the new document there.
		target.getParentFile().mkdirs();
		return target;
	}

	/** Keeps the newest maxVersions versions of a repository file. */
	private static void pruneVersions(File file, Object maxVersions) {
		// A missing, non-numeric, zero or negative maxVersions keeps every version.
		if (!(maxVersions instanceof Number) || ((Number) maxVersions).longValue() <= 0)
			return;
		String base = StaticFuncs.stripVersionNumber(file.getName());
		List<File> versions = new ArrayList<File>();
		// The versions are the files in the same folder whose names match once their version
		// suffix is removed.
		for (File f : file.getParentFile().listFiles())
			if (f.isFile() && StaticFuncs.stripVersionNumber(f.getName()).equals(base))
				versions.add(f);
		// Sorted oldest first, so the loop below deletes from the front.
		Collections.sort(versions, new java.util.Comparator<File>() {
			public int compare(File a, File b) {
				return Long.valueOf(version(a)).compareTo(Long.valueOf(version(b)));
			}
		});
		// Deletes the count minus maxVersions oldest files; e.g. five versions with maxVersions 3
		// remove versions 1 and 2. A failed delete is only logged.
		for (int i = 0; i < versions.size() - ((Number) maxVersions).longValue(); i++)
			if (!versions.get(i).delete())
				logger.warning("cannot remove old version " + versions.get(i));
	}

	/** The version of a repository file on disk: "name;n" is version n, a plain name version 1. */
	private static long version(File f) {
		String v = StaticFuncs.getVersionFromFilename(f.getName());
		// An empty suffix is the unversioned file, counted as version 1; a non-numeric suffix
		// throws NumberFormatException.
		return v.length() == 0 ? 1 : Long.parseLong(v);
	}

	public String runReport(String executableName, String outputName, Locale locale, List parameterValues,
			Map taskOptions, Map results) {
		String handle = UUID.randomUUID().toString();
		// The record array is shared with the map. Later writes to its slots are therefore seen by
		// waitForReportExecution and cancelReport without another put.
		Object[] run = new Object[] { "Pending", null, null, null };
		runs.put(handle, run);
		// The handle goes into results before anything can fail, so the caller has it even when
		// this method throws.
		results.put("connectionHandle", handle);
		IRunTask task = null;
		try {
			IReportRunnable design = openRunnable(executableName);
			String objectId;
			String file;
			if (outputName != null) {
				File target = outputFile(outputName, taskOptions);
				file = target.getPath();
				String path = Utility.normalizeRepositoryPath(outputName, "/");
				// The object id is the normalized path plus the target's version, e.g.
				// /reports/sales.rptdocument;4.
				objectId = path + ";" + version(target);
			} else {
				file = TransientManager.createTransientFile(IPortalConsts.BIRT_RPT_DOCUMENT);
				// A transient output is identified by its file path, which diskFile later accepts
				// unchanged.
				objectId = file;
			}
			task = getEngine().createRunTask(design);
			// Published in the record so cancelReport, called from another thread, can cancel this
			// task while it runs.
			run[3] = task;
			task.setLocale(locale == null ? Locale.getDefault() : locale);
			Object tz = taskOptions.get("TimeZoneID");
			if (tz != null)
				task.setTimeZone(com.ibm.icu.util.TimeZone.getTimeZone(tz.toString()));
			if (taskOptions.get("VIEWER_HTTP_SERVLET_REQUEST") != null)
				task.getAppContext().put("BIRT_VIEWER_HTTPSERVET_REQUEST", taskOptions.get("VIEWER_HTTP_SERVLET_REQUEST"));
			// A separate definition task supplies each parameter's data type, so the text values
			// can be converted with toObject. A name without a scalar definition is passed on as a
			// string.
			IGetParameterDefinitionTask defs = getEngine().createGetParameterDefinitionTask(design);
			for (Object o : parameterValues == null ? Collections.EMPTY_LIST : parameterValues) {
				ReportParameterValue v = (ReportParameterValue) o;
				IParameterDefnBase defn = defs.getParameterDefn(v.getName());
				int type = defn instanceof IParameterDefn ? ((IParameterDefn) defn).getDataType() : IParameterDefn.TYPE_STRING;
				task.setParameterValue(v.getName(), toObject(v.getValue(), type));
			}
			defs.close();
			// Runs synchronously; the document is finished, failed or cancelled when this returns.
			task.run(file);
			List errors = task.getErrors();
			// A cancelled run counts as failed, and then older versions are not pruned.
			boolean failed = task.getStatus() == IEngineTask.STATUS_FAILED || task.getStatus() == IEngineTask.STATUS_CANCELLED;
			if (outputName != null && !failed)
				pruneVersions(new File(file), taskOptions.get("maxVersions"));
			run[0] = failed ? "Failed" : "Done";
			run[1] = objectId;
			// Errors are recorded even for a successful run, so ErrorDescription can accompany
			// Done; a failure with no errors is described as a cancel.
			if (failed || !errors.isEmpty())
				run[2] = errors.isEmpty() ? "The report run was cancelled." : errors.get(0).toString();
			fillStatus(run, results);
			return objectId;
		} catch (Exception e) {
			logger.log(Level.WARNING, "runReport " + executableName, e);
			// The record is marked Failed and the status copied into results before the exception
			// is thrown, so a later wait on this handle reports Failed.
			run[0] = "Failed";
			run[2] = e.getLocalizedMessage();
			fillStatus(run, results);
			throw failure("The report " + executableName + " does not run", e);
		} finally {
			// Clearing the task slot in every case tells cancelReport the run has ended, so it
			// returns the recorded status instead of cancelling.
			run[3] = null;
			if (task != null)
				task.close();
		}
	}

	private static void fillStatus(Object[] run, Map map) {
		// taskStatus is 2 for Done, 3 for Failed and 1 otherwise, i.e. Pending; only a Done run is
		// viewable. FileType is always the BIRT document type.
		boolean done = "Done".equals(run[0]);
		map.put("taskStatus", Integer.valueOf(done ? 2 : "Failed".equals(run[0]) ? 3 : 1));
		map.put("isViewable", Boolean.valueOf(done));
		map.put("FileType", IPortalConsts.BIRT_RPT_DOCUMENT);
		if (run[1] != null)
			map.put("ObjectID", run[1]);
		if (run[2] != null)
			map.put("ErrorDescription", run[2]);
	}

	/** A locale-neutral value as the engine wants it for a parameter type. */
	static Object toObject(String value, int parameterType) throws Exception {
		// A null value stays null whatever the type; text for a string or any unlisted type is
		// returned unchanged.
		if (value == null)
			return null;
		switch (parameterType) {
		case IParameterDefn.TYPE_BOOLEAN:
			return DataTypeUtil.convert(value, DataType.BOOLEAN_TYPE);
		case IParameterDefn.TYPE_INTEGER:
			return DataTypeUtil.convert(value, DataType.INTEGER_TYPE);
		case IParameterDefn.TYPE_FLOAT:
			return DataTypeUtil.convert(value, DataType.DOUBLE_TYPE);
		case IParameterDefn.TYPE_DECIMAL:
			return DataTypeUtil.convert(value, DataType.DECIMAL_TYPE);
		case IParameterDefn.TYPE_DATE_TIME:
			// DATE_TIME becomes a java.util.Date, DATE a java.sql.Date and TIME a java.sql.Time;
			// these match the formats toText writes back.
			return DataTypeUtil.convert(value, DataType.DATE_TYPE);
		case IParameterDefn.TYPE_DATE:
			return DataTypeUtil.convert(value, DataType.SQL_DATE_TYPE);
		case IParameterDefn.TYPE_TIME:
			return DataTypeUtil.convert(value, DataType.SQL_TIME_TYPE);
		default:
			return value;
		}
	}

	/** An engine value in the locale-neutral form of the pages. */
	static String toText(Object value) {
		if (value == null)
			return null;
		// The java.sql types are tested before java.util.Date, which they extend; otherwise they
		// would get the full date-time format.
		if (value instanceof java.sql.Date)
			return new SimpleDateFormat("yyyy-MM-dd").format(value);
		if (value instanceof java.sql.Time)
			return new SimpleDateFormat("HH:mm:ss").format(value);
		if (value instanceof java.util.Date)
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
		// toPlainString avoids exponent notation, e.g. 1E+3 is written as 1000.
		if (value instanceof java.math.BigDecimal)
			return ((java.math.BigDecimal) value).toPlainString();
		// A multi-value array gives only its first element as text, and an empty array gives null.
		if (value instanceof Object[])
			return ((Object[]) value).length == 0 ? null : toText(((Object[]) value)[0]);
		return value.toString();
	}

	private static String typeName(int type) {
		// Maps engine types to the SOAP data type names; any other type, string included, becomes
		// String.
		switch (type) {
		case IParameterDefn.TYPE_BOOLEAN:
			return "Boolean";
		case IParameterDefn.TYPE_INTEGER:
			return "Integer";
		case IParameterDefn.TYPE_FLOAT:
			return "Double";
		case IParameterDefn.TYPE_DECIMAL:
			return "Currency";
		case IParameterDefn.TYPE_DATE_TIME:
			return "Date";
		case IParameterDefn.TYPE_DATE:
			return "DateOnly";
		case IParameterDefn.TYPE_TIME:
			return "TimeOnly";
		default:
			return "String";
		}
	}

	public String waitForReportExecution(String objectId, String connectionHandle, Map additional, Locale locale) {
		// An unknown handle (null, never issued or evicted) falls back to the file: Done if
		// objectId names an existing file, otherwise Failed with a not-known description.
		Object[] run = connectionHandle == null ? null : runs.get(connectionHandle);
		if (run == null) {
			boolean exists;
			try {
				// diskFile throws for a missing repository item; that is caught here and counted
				// as not existing.
				exists = objectId != null && new File(diskFile(objectId)).isFile();
			} catch (ActuReportServiceException e) {
				exists = false;
			}
			run = new Object[] { exists ? "Done" : "Failed", objectId,
					exists ? null : "The report " + objectId + " is not known.", null };
		}
		// Polls every 200 ms while the record is Pending, which only happens while runReport is
		// still running on another thread. An interrupt ends the wait, restores the interrupt flag
		// and returns Pending.
		while ("Pending".equals(run[0])) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		additional.put("connectionHandle", connectionHandle);
		fillStatus(run, additional);
		// Replaces the numeric taskStatus written by fillStatus with the status text.
		additional.put("taskStatus", run[0]);
		return (String) run[0];
	}

	public String cancelReport(String objectId, String connectionHandle, Locale locale) {
		Object[] run = connectionHandle == null ? null : runs.get(connectionHandle);
		// An unknown handle reports Failed.
		if (run == null)
			return "Failed";
		IRunTask task = (IRunTask) run[3];
		// A task is present only while runReport runs. Cancelling then reports Succeeded without
		// waiting for the run to stop; otherwise the recorded status is returned.
		if (task != null) {
			task.cancel();
			return "Succeeded";
		}
		return (String) run[0];
	}

	public List getReportParameters(String fileName, int rootType, Locale locale, boolean withSelectionLists,
			Map parameterValues) {
		IGetParameterDefinitionTask task = null;
		try {
			task = getEngine().createGetParameterDefinitionTask(openRunnable(fileName));
			task.setLocale(locale == null ? Locale.getDefault() : locale);
			// Values already chosen are handed to the task before the definitions are read.
			if (parameterValues != null)
				task.setParameterValues(parameterValues);
			List<ReportParameter> result = new ArrayList<ReportParameter>();
			// Passing true includes groups, whose members are flattened into the result with their
			// group name.
			for (Object o : task.getParameterDefns(true)) {
				if (o instanceof IParameterGroupDefn) {
					IParameterGroupDefn group = (IParameterGroupDefn) o;
					String previous = null;
					for (Object p : group.getContents()) {
						ReportParameter rp = toParameter(task, (IScalarParameterDefn) p, group.getName());
						// In a cascading group each member gets the member before it as parent.
						// Members after the first lose their selection list, which
						// getParameterPickList computes from the earlier choices. E.g. for Country
						// then City, City has parent Country and no list.
						if (group instanceof ICascadingParameterGroup) {
							rp.setCascadingParentName(previous);
							if (previous != null)
								rp.setSelectionList(null);
							previous = rp.getName();
						}
						result.add(rp);
					}
				} else if (o instanceof IScalarParameterDefn)
					result.add(toParameter(task, (IScalarParameterDefn) o, null));
			}
			return result;
		} catch (Exception e) {
			throw failure("The parameters of " + fileName + " cannot be read", e);
		} finally {
			if (task != null)
				task.close();
		}
	}

	private static ReportParameter toParameter(IGetParameterDefinitionTask task, IScalarParameterDefn p, String group) {
		ReportParameter rp = new ReportParameter();
		rp.setName(p.getName());
		// The prompt text wins over the display name, and the parameter name is the last fallback.
		String label = p.getPromptText() != null ? p.getPromptText() : p.getDisplayName();
		rp.setDisplayName(label != null ? label : p.getName());
		rp.setGroup(group);
		rp.setHelpText(p.getHelpText());
		rp.setDataType(typeName(p.getDataType()));
		rp.setIsHidden(p.isHidden());
		rp.setIsRequired(p.isRequired());
		rp.setIsPassword(p.isValueConcealed());
		// The default is converted to page text; a multi-value default gives only its first value.
		rp.setDefaultValue(toText(task.getDefaultValue(p)));
		int control = p.getControlType();
		// Only these four control kinds set a control type; any other leaves it unset.
		if (control == IScalarParameterDefn.LIST_BOX)
			rp.setControlType(p.allowNewValues() ? "ControlListAllowNew" : "ControlList");
		else if (control == IScalarParameterDefn.RADIO_BUTTON)
			rp.setControlType("ControlRadioButton");
		else if (control == IScalarParameterDefn.CHECK_BOX)
			rp.setControlType("ControlCheckBox");
		else if (control == IScalarParameterDefn.AUTO_SUGGEST)
			rp.setControlType("AutoSuggest");
		// Choices are read for list, radio and auto-suggest controls, but not for check boxes.
		if (control == IScalarParameterDefn.LIST_BOX || control == IScalarParameterDefn.RADIO_BUTTON
				|| control == IScalarParameterDefn.AUTO_SUGGEST)
			rp.setSelectionList(choices(task.getSelectionList(p.getName())));
		return rp;
	}

	private static List<Map.Entry<String, String>> choices(Collection list) {
		List<Map.Entry<String, String>> result = new ArrayList<Map.Entry<String, String>>();
		for (Object o : list == null ? Collections.EMPTY_LIST : list) {
			IParameterSelectionChoice c = (IParameterSelectionChoice) o;
			String value = toText(c.getValue());
			// The key is the label and the value the value text; a choice without a label uses its
			// value text as label.
			result.add(new AbstractMap.SimpleEntry<String, String>(c.getLabel() != null ? c.getLabel() : value, value));
		}
		return result;
	}

	public List getParameterPickList(String fileName, String parameterName, String cascadingGroupName,
			List precedingValues, Locale locale, String dependentFileType, Map options, Map extendedInfo,
			String connectionHandle) {
		IGetParameterDefinitionTask task = null;
		try {
			task = getEngine().createGetParameterDefinitionTask(openRunnable(fileName));
			task.setLocale(locale == null ? Locale.getDefault() : locale);
			Collection list;
			// A group name that is missing or not a cascading group falls back to the parameter's
			// plain selection list.
			IParameterDefnBase group = cascadingGroupName == null ? null : task.getParameterDefn(cascadingGroupName);
			if (group instanceof ICascadingParameterGroup) {
				List<Object> keys = new ArrayList<Object>();
				// Collects the members before parameterName in group order, each converted to its
				// type; a member without a preceding value gives null. E.g. Country, State, City
				// asked for City with Country=X and State=Y gives keys [X, Y].
				for (Object p : ((ICascadingParameterGroup) group).getContents()) {
					IScalarParameterDefn defn = (IScalarParameterDefn) p;
					if (defn.getName().equals(parameterName))
						break;
					keys.add(toObject(valueOf(precedingValues, defn.getName()), defn.getDataType()));
				}
				// The group's query is evaluated before the list is read for the keys.
				task.evaluateQuery(cascadingGroupName);
				list = task.getSelectionListForCascadingGroup(cascadingGroupName, keys.toArray());
			} else
				list = task.getSelectionList(parameterName);
			List<Map.Entry<String, String>> all = choices(list);
			String filter = options == null ? null : (String) options.get("PickListFilter");
			// The filter is a prefix: every * is removed, and a filter that is empty or only stars
			// filters nothing. Labels are compared without case, so ab* keeps Abc but not Cab.
			if (filter != null && filter.replace("*", "").length() > 0) {
				String prefix = filter.replace("*", "").toLowerCase();
				List<Map.Entry<String, String>> kept = new ArrayList<Map.Entry<String, String>>();
				for (Map.Entry<String, String> e : all)
					if (e.getKey() != null && e.getKey().toLowerCase().startsWith(prefix))
						kept.add(e);
				all = kept;
			}
			// The total counts the choices after filtering and before paging.
			extendedInfo.put("PickListTotalCount", Long.valueOf(all.size()));
			int start = options != null && options.get("PickListStartIndex") instanceof Number
					? ((Number) options.get("PickListStartIndex")).intValue() : 0;
			int size = options != null && options.get("PickListFetchSize") instanceof Number
					? ((Number) options.get("PickListFetchSize")).intValue() : all.size();
			// Start is clamped into 0..size, and a negative fetch size gives an empty page; e.g.
			// 10 choices, start 8 and fetch 5 return the last 2. The copy detaches the page from
			// the full list.
			start = Math.max(0, Math.min(start, all.size()));
			return new ArrayList<Map.Entry<String, String>>(all.subList(start, Math.min(all.size(), start + Math.max(size, 0))));
		} catch (Exception e) {
			throw failure("The choices of " + parameterName + " cannot be read", e);
		} finally {
			if (task != null)
				task.close();
		}
	}

	private static String valueOf(List values, String name) {
		// The first value with the name wins; null when there is none.
		for (Object o : values == null ? Collections.EMPTY_LIST : values)
			if (name.equals(((ReportParameterValue) o).getName()))
				return ((ReportParameterValue) o).getValue();
		return null;
	}

	public List getBookmarksFromDesign(String fileName, Locale locale) {
		try {
			List<IBookmark> result = new ArrayList<IBookmark>();
			// A report document's bookmarks are read from its embedded design, through
			// openRunnable.
			addBookmarks(openRunnable(fileName).getDesignHandle(), result);
			return result;
		} catch (Exception e) {
			throw failure("The bookmarks of " + fileName + " cannot be read", e);
		}
	}

	private static void addBookmarks(DesignElementHandle element, List<IBookmark> result) {
		// A bookmark written as a quoted literal loses its quotes, e.g. "top" becomes top; other
		// expressions are kept as written.
		if (element instanceof ReportItemHandle && ((ReportItemHandle) element).getBookmark() != null) {
			String bookmark = ((ReportItemHandle) element).getBookmark().trim();
			if (bookmark.length() > 1 && bookmark.startsWith("\"") && bookmark.endsWith("\""))
				bookmark = bookmark.substring(1, bookmark.length() - 1);
			String label = ((ReportItemHandle) element).getBookmarkDisplayName();
			result.add(new Bookmark(bookmark, label != null ? label : bookmark, element.getDefn().getName()));
		}
		// Walks every slot of each element depth-first, so bookmarks come in design order.
		for (int i = 0; i < element.getDefn().getSlotCount(); i++)
			for (Object child : element.getSlot(i).getContents())
				addBookmarks((DesignElementHandle) child, result);
	}

	public List getBookmarksFromDocument(String fileName, Locale locale) {
		IReportDocument doc = null;
		try {
			// Lists the bookmarks stored in the generated document rather than the design's
			// expressions.
			doc = getEngine().openReportDocument(diskFile(fileName));
			ModuleHandle design = doc.getReportRunnable().getDesignHandle().getModuleHandle();
			List<IBookmark> result = new ArrayList<IBookmark>();
			for (Object o : doc.getBookmarks()) {
				String bookmark = o.toString();
				InstanceID iid = doc.getBookmarkInstance(bookmark);
				// The label comes from the design element that produced the bookmark, found by its
				// component id. Without that element, the bookmark text is the label and the
				// element type is null.
				DesignElementHandle element = iid == null ? null : design.getElementByID(iid.getComponentID());
				String label = element instanceof ReportItemHandle ? ((ReportItemHandle) element).getBookmarkDisplayName() : null;
				result.add(new Bookmark(bookmark, label != null ? label : bookmark,
						element == null ? null : element.getDefn().getName()));
			}
			return result;
		} catch (Exception e) {
			throw failure("The bookmarks of " + fileName + " cannot be read", e);
		} finally {
			if (doc != null)
				doc.close();
		}
	}

	public void release() {
		// every call opens and closes its own engine tasks
	}

	/**
	 * Immutable value returned by both bookmark methods.
	 */
	static class Bookmark implements IBookmark {
		private final String bookmark;
		private final String displayName;
		private final String elementType;

		Bookmark(String bookmark, String displayName, String elementType) {
			this.bookmark = bookmark;
			this.displayName = displayName;
			this.elementType = elementType;
		}

		public String getBookmark() {
			return bookmark;
		}

		public String getDisplayName() {
			return displayName;
		}

		public String getElementType() {
			return elementType;
		}
	}
}
