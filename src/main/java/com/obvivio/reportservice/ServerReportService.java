/*
 * Turns the report service calls into report server requests, and turns the answers back into
 * maps, lists and file paths. Run and wait both fill the caller's result map through fillStatus.
 * Parameter and pick-list answers become ReportParameter objects and name/value entries. Bookmark
 * calls download the file to the transient store and hand that copy to the in-process engine.
 * Every request goes through port(), which takes the shared proxy field on first use and rewrites
 * its headers each time, so release() has to follow the last call or the proxy stays out of the
 * pool.
 */
package com.obvivio.reportservice;

import com.obvivio.activeportal.utils.IdapiProxy;
import com.obvivio.activeportal.utils.IdapiProxyPool;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.reportapi.engine.ReportParameter;
import com.obvivio.reportapi.engine.ReportParameterValue;
import com.obvivio.schemas.ActuateSoapPort;
import com.obvivio.schemas.ArrayOfNameValuePair;
import com.obvivio.schemas.ArrayOfParameterValue;
import com.obvivio.schemas.ArrayOfPermission;
import com.obvivio.schemas.CancelReport;
import com.obvivio.schemas.DownloadFile;
import com.obvivio.schemas.DownloadFileResponse;
import com.obvivio.schemas.ExecuteReport;
import com.obvivio.schemas.ExecuteReportResponse;
import com.obvivio.schemas.ExecuteReportStatus;
import com.obvivio.schemas.GetParameterPickList;
import com.obvivio.schemas.GetParameterPickListResponse;
import com.obvivio.schemas.GetReportParameters;
import com.obvivio.schemas.NameValuePair;
import com.obvivio.schemas.NewFile;
import com.obvivio.schemas.ObjectIdentifier;
import com.obvivio.schemas.ParameterDefinition;
import com.obvivio.schemas.ParameterValue;
import com.obvivio.schemas.WaitForExecuteReport;
import com.obvivio.schemas.WaitForExecuteReportResponse;

import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.transientstore.TransientManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * The report service of an enterprise session: each call is an IDAPI request to the session's
 * volume on the report server. The proxy is taken from the pool at the first call and given back
 * by release().
 */
public class ServerReportService implements IActuReportService {

	/**
	 * Supplies the server URL for connecting, and the auth id and volume that port() puts on every
	 * request.
	 */
	private final iPortalSession session;
	/**
	 * Java locale id that port() sets on each request; copy() builds its service with null here.
	 */
	private final String locale;
	/**
	 * Null until the first request and again after release(); in between, every request of this
	 * instance reuses it.
	 */
	private IdapiProxy proxy;

	public ServerReportService(iPortalSession session, String locale) {
		this.session = session;
		this.locale = locale;
	}

	/**
	 * The connection handle is set on each call, so a null handle from runReport,
	 * getReportParameters or download overwrites any handle that an earlier wait, cancel or
	 * pick-list call left on the proxy.
	 */
	private ActuateSoapPort port(String connectionHandle) {
		if (proxy == null)
			proxy = VolumeManager.connect(session);
		return VolumeManager.port(proxy, session, connectionHandle, locale);
	}

	/**
	 * Callers throw what this returns: a ServerSoapFault when the fault carries a server error
	 * code, else an ActuReportServiceException.
	 */
	private static RuntimeException failure(java.rmi.RemoteException e) {
		return VolumeManager.failure(e);
	}

	/**
	 * A null list gives an empty array, not null; every element must be a ReportParameterValue or
	 * the cast throws ClassCastException.
	 */
	private static ArrayOfParameterValue toSoapValues(List values) {
		List<ParameterValue> list = new ArrayList<ParameterValue>();
		for (int i = 0; values != null && i < values.size(); i++) {
			ReportParameterValue v = (ReportParameterValue) values.get(i);
			ParameterValue pv = new ParameterValue();
			pv.setName(v.getName());
			pv.setValue(v.getValue());
			// The null flag is sent apart from the value, so a null value is stated explicitly
			// rather than left to an empty value.
			pv.setValueIsNull(v.getIsValueNull());
			list.add(pv);
		}
		ArrayOfParameterValue array = new ArrayOfParameterValue();
		array.setParameterValue(list.toArray(new ParameterValue[list.size()]));
		return array;
	}

	/**
	 * Writes the run's status keys into the caller's map, matching status case-insensitively:
	 * Failed gives taskStatus 3 and isViewable false, Pending gives 1 and false, and any other
	 * status (Done, FirstPage) gives 2 and true.
	 */
	private static void fillStatus(String status, ExecuteReportResponse r, String handle, String objectId,
			String description, Map map) {
		boolean failed = ExecuteReportStatus._Failed.equalsIgnoreCase(status);
		boolean pending = ExecuteReportStatus._Pending.equalsIgnoreCase(status);
		map.put("taskStatus", Integer.valueOf(failed ? 3 : pending ? 1 : 2));
		map.put("isViewable", Boolean.valueOf(!failed && !pending || "FirstPage".equalsIgnoreCase(status)));
		if (handle != null)
			map.put("connectionHandle", handle);
		if (objectId != null)
			map.put("ObjectID", objectId);
		// r is null when called from waitForReportExecution, so FileType is set only after a run.
		if (r != null && r.getOutputFileType() != null)
			map.put("FileType", r.getOutputFileType());
		if (description != null)
			map.put("ErrorDescription", description);
	}

	/**
	 * Returns the output name when the output is saved, else the server's object id, which is what
	 * waitForReportExecution and cancelReport take.
	 */
	public String runReport(String executableName, String outputName, Locale locale, List parameterValues,
			Map taskOptions, Map results) {
		ExecuteReport request = new ExecuteReport();
		request.setInputFileName(executableName);
		request.setJobName(executableName);
		request.setParameterValues(toSoapValues(parameterValues));
		// taskOptions must not be null, and isProgressive and replaceExisting must be Booleans
		// when present, or the cast throws.
		request.setProgressiveViewing((Boolean) taskOptions.get("isProgressive"));
		// Output is saved only when a name is given; otherwise FileType, when present, picks the
		// format of the unsaved output.
		request.setSaveOutputFile(Boolean.valueOf(outputName != null));
		if (outputName != null) {
			NewFile output = new NewFile();
			output.setName(outputName);
			output.setReplaceExisting((Boolean) taskOptions.get("replaceExisting"));
			output.setVersionName((String) taskOptions.get("versionName"));
			Object max = taskOptions.get("maxVersions");
			// Any Number is accepted, e.g. Integer 3 becomes Long 3; an absent key stays null.
			output.setMaxVersions(max == null ? null : Long.valueOf(((Number) max).longValue()));
			output.setACL((ArrayOfPermission) taskOptions.get("FileAcl"));
			request.setRequestedOutputFile(output);
		} else if (taskOptions.get("FileType") != null)
			request.setOutputFormat(taskOptions.get("FileType").toString());
		try {
			ExecuteReportResponse r = port(null).executeReport(request);
			// A missing status counts as Done, which fillStatus reports as taskStatus 2 and
			// viewable.
			String status = r.getStatus() == null ? "Done" : r.getStatus().getValue();
			fillStatus(status, r, r.getConnectionHandle(), r.getObjectId(), r.getErrorDescription(), results);
			return outputName != null ? outputName : r.getObjectId();
		} catch (java.rmi.RemoteException e) {
			throw failure(e);
		}
	}

	/**
	 * Asks the server about the run with this object id on its connection handle, fills the map
	 * through fillStatus and returns the status string, Done when the server gives none.
	 */
	public String waitForReportExecution(String objectId, String connectionHandle, Map additional, Locale locale) {
		WaitForExecuteReport request = new WaitForExecuteReport();
		request.setObjectId(objectId);
		try {
			WaitForExecuteReportResponse r = port(connectionHandle).waitForExecuteReport(request);
			String status = r.getStatus() == null ? "Done" : r.getStatus().getValue();
			fillStatus(status, null, connectionHandle, objectId, r.getErrorDescription(), additional);
			additional.put("taskStatus", status);
			return status;
		} catch (java.rmi.RemoteException e) {
			throw failure(e);
		}
	}

	public String cancelReport(String objectId, String connectionHandle, Locale locale) {
		CancelReport request = new CancelReport();
		request.setObjectId(objectId);
		try {
			// String.valueOf turns a null status into the text "null" instead of throwing.
			return String.valueOf(port(connectionHandle).cancelReport(request).getStatus());
		} catch (java.rmi.RemoteException e) {
			throw failure(e);
		}
	}

	/**
	 * Only the file name goes into the request; the answer's definitions become ReportParameter
	 * objects in the server's order, and an answer without a list gives an empty list.
	 */
	public List getReportParameters(String fileName, int rootType, Locale locale, boolean withSelectionLists,
			Map parameterValues) {
		GetReportParameters request = new GetReportParameters();
		request.setReportFileName(fileName);
		try {
			ArrayOfParameterValue list = port(null).getReportParameters(request).getParameterList();
			List<ReportParameter> result = new ArrayList<ReportParameter>();
			ParameterDefinition[] defs = list == null ? null : list.getParameterDefinition();
			for (int i = 0; defs != null && i < defs.length; i++)
				result.add(toParameter(defs[i]));
			return result;
		} catch (java.rmi.RemoteException e) {
			throw failure(e);
		}
	}

	/**
	 * Flags the server may omit become false; a default flagged as null becomes null even if a
	 * value was sent.
	 */
	private static ReportParameter toParameter(ParameterDefinition pd) {
		ReportParameter p = new ReportParameter();
		p.setName(pd.getName());
		p.setDisplayName(pd.getDisplayName());
		p.setGroup(pd.getGroup());
		p.setCascadingParentName(pd.getCascadingParentName());
		// Enumerated types are stored as their string values, or null when absent.
		p.setDataType(pd.getDataType() == null ? null : pd.getDataType().getValue());
		p.setControlType(pd.getControlType() == null ? null : pd.getControlType().getValue());
		p.setDefaultValue(Boolean.TRUE.equals(pd.getDefaultValueIsNull()) ? null : pd.getDefaultValue());
		p.setIsHidden(Boolean.TRUE.equals(pd.getIsHidden()));
		p.setIsRequired(Boolean.TRUE.equals(pd.getIsRequired()));
		p.setSelectionList(entries(pd.getSelectNameValueList()));
		return p;
	}

	/**
	 * Returns null, not an empty list, when the server sent no pairs; getParameterPickList
	 * replaces that with an empty list, while toParameter keeps the null selection list.
	 */
	private static List<Map.Entry<String, String>> entries(ArrayOfNameValuePair pairs) {
		if (pairs == null || pairs.getNameValuePair() == null)
			return null;
		List<Map.Entry<String, String>> result = new ArrayList<Map.Entry<String, String>>();
		for (NameValuePair pair : pairs.getNameValuePair())
			result.add(new AbstractMap.SimpleEntry<String, String>(pair.getName(), pair.getValue()));
		return result;
	}

	public List getParameterPickList(String fileName, String parameterName, String cascadingGroupName,
			List precedingValues, Locale locale, String dependentFileType, Map options, Map extendedInfo,
			String connectionHandle) {
		GetParameterPickList request = new GetParameterPickList();
		ObjectIdentifier object = new ObjectIdentifier();
		object.setName(fileName);
		request.setObject(object);
		request.setParameterName(parameterName);
		request.setCascadingGroupName(cascadingGroupName);
		if (precedingValues != null)
			request.setPrecedingParameterValues(toSoapValues(precedingValues));
		// Option values that are not Numbers, e.g. the String "10", are sent as null, because
		// toLong accepts only Numbers.
		if (options != null) {
			request.setFilter((String) options.get("PickListFilter"));
			request.setStartIndex(toLong(options.get("PickListStartIndex")));
			request.setFetchSize(toLong(options.get("PickListFetchSize")));
			request.setCountLimit(toLong(options.get("PickListCountLimit")));
		}
		try {
			GetParameterPickListResponse r = port(connectionHandle).getParameterPickList(request);
			// The total count is put even when the server sent none, so the key can hold null.
			if (extendedInfo != null)
				extendedInfo.put("PickListTotalCount", r.getTotalCount());
			List<Map.Entry<String, String>> result = entries(r.getParameterPickList());
			return result == null ? new ArrayList<Map.Entry<String, String>>() : result;
		} catch (java.rmi.RemoteException e) {
			throw failure(e);
		}
	}

	private static Long toLong(Object o) {
		return o instanceof Number ? Long.valueOf(((Number) o).longValue()) : null;
	}

	/** A copy of a file of the volume in the transient store, for the in-process engine. */
	private String download(String fileName) {
		DownloadFile request = new DownloadFile();
		request.setFileName(fileName);
		request.setDownloadEmbedded(Boolean.TRUE);
		// Embedded content is requested with the file, and the whole content arrives in memory
		// before it is written.
		try {
			DownloadFileResponse r = port(null).downloadFile(request);
			// The new transient file keeps the source file's extension, which the in-process
			// engine sees when it opens the copy.
			String path = TransientManager.createTransientFile(StaticFuncs.getFileExtension(fileName));
			FileOutputStream out = new FileOutputStream(path);
			// The stream is closed even when the write fails; the IOException then becomes an
			// ActuReportServiceException naming the file.
			try {
				out.write(r.getContent().getContentData());
			} finally {
				out.close();
			}
			return path;
		} catch (java.rmi.RemoteException e) {
			throw failure(e);
		} catch (IOException e) {
			throw new ActuReportServiceException(0, "The copy of " + fileName + " cannot be written", e);
		}
	}

	/** A copy in the transient store of a file of the session's volume, as its user reads it. */
	public static String copy(iPortalSession session, String fileName) throws ReportServiceException {
		// A throwaway service with no locale serves one download; the finally gives its proxy back
		// to the pool even when the download fails.
		ServerReportService service = new ServerReportService(session, null);
		try {
			return service.download(fileName);
		} catch (ServerSoapFault | ActuReportServiceException e) {
			throw new ReportServiceException(e.getMessage(), e);
		} finally {
			service.release();
		}
	}

	/** The bookmarks of a design of the volume, read by the in-process engine from a copy. */
	public List getBookmarksFromDesign(String fileName, Locale locale) {
		// The in-process engine reads the transient copy rather than the volume path, and each
		// call downloads the file again.
		return new LocalReportService().getBookmarksFromDesign(download(fileName), locale);
	}

	public List getBookmarksFromDocument(String fileName, Locale locale) {
		return new LocalReportService().getBookmarksFromDocument(download(fileName), locale);
	}

	/**
	 * A second call does nothing because proxy is already null; a later request takes a new proxy
	 * from the pool.
	 */
	public void release() {
		if (proxy != null) {
			IdapiProxyPool.getInstance().releaseProxyObject(proxy);
			proxy = null;
		}
	}
}
