package com.obvivio.iportal.utils;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.utils.FileUtility;
import com.obvivio.activeportal.utils.Parameter;
import com.obvivio.common.util.AcLocale;
import com.obvivio.iportal.common.IPortalConsts;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.reportapi.engine.JremUtil;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.ArrayOfFile;
import com.obvivio.schemas.ArrayOfFileCondition;
import com.obvivio.schemas.FileCondition;
import com.obvivio.schemas.FileField;
import com.obvivio.schemas.FileSearch;
import com.obvivio.schemas.GetFolderItems;
import com.obvivio.schemas.GetFolderItemsResponse;
import com.obvivio.schemas.JobScheduleDetail;
import com.obvivio.schemas.NameValuePair;
import com.obvivio.schemas.ParameterDefinition;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis.AxisFault;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.util.MessageResources;

/**
 * Helpers of the portal pages, and the local repository: the files and folders under the folder
 * that the STANDALONE_REPOSITORY_PATH setting names. A repository path is "/folder/name.ext";
 * version n of a file is kept on disk as "name.ext;n" (a name without ";n" is version 1), and the
 * id of a local item is its repository path, with ";n" for a file.
 */
public class Utility {

	private static final Logger logger = Logger.getLogger(Utility.class.getName());

	/** Error key of an item that does not exist. */
	static final String ERR_ITEM_NOT_FOUND = "3072";

	private static final String RESOURCES = "com.obvivio.activeportal.resources.ActivePortalResources";

	private static final String NEUTRAL_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String NEUTRAL_DATE = "yyyy-MM-dd";
	private static final String NEUTRAL_TIME = "HH:mm:ss";

	/** Set only by setRepositoryPath; otherwise the setting decides. */
	private static String repositoryPath;

	public static void setRepositoryPath(String path) {
		repositoryPath = path;
	}

	/**
	 * The folder of the local repository: STANDALONE_REPOSITORY_PATH, relative to the web
	 * application's root unless absolute; without the setting, "iportal-repository" in the
	 * temporary folder. Made when missing.
	 */
	public static String getRepositoryPath() {
		String path = repositoryPath;
		if (path == null) {
			// The setting is read again on each call until setRepositoryPath is used.
			path = StaticFuncs.getSetting(IPortalConsts.WEBXML_STANDALONE_REPOSITORY_PATH, null);
			String root = FileUtility.getRealPath("/");
			// When the web application has no real path, a relative setting stays relative to the
			// JVM's working directory.
			if (path == null)
				path = new File(System.getProperty("java.io.tmpdir"), "iportal-repository").getPath();
			else if (!new File(path).isAbsolute() && root != null)
				path = new File(root, path).getPath();
		}
		// The folder is made on every call, and a failure is not reported. A missing root then
		// shows up as null from getRepositoryFile.
		new File(path).mkdirs();
		return path;
	}

	// ------------------------------------------------------------------ local repository

	/**
	 * Joins a repository path to the folder it is relative to (paths starting with "/" stand
	 * alone) and resolves "." and ".."; the result starts with "/" and never leaves the root.
	 */
	public static String normalizeRepositoryPath(String path, String currentFolder) {
		// Backslashes become slashes, so "a\b" and "a/b" name the same item. A null path is the
		// current folder.
		String joined = path == null ? "" : path.replace('\\', '/');
		if (!joined.startsWith("/"))
			joined = (currentFolder == null ? "" : currentFolder) + "/" + joined;
		return JremUtil.normalizePath(joined);
	}

	/** Splits "name;n" into the name and the version (1 when there is none). */
	private static Object[] splitVersion(String name) {
		int i = name.lastIndexOf(';');
		// i > 0, so a name starting with ";" is never split. For example, "a.rptdesign;12" gives
		// ("a.rptdesign", 12), while "a;b" and "a;" stay whole names of version 1.
		if (i > 0) {
			try {
				return new Object[] { name.substring(0, i), Long.valueOf(name.substring(i + 1)) };
			} catch (NumberFormatException e) {
				// not a version: ";" is part of the name
			}
		}
		return new Object[] { name, Long.valueOf(1) };
	}

	/**
	 * The file or folder on disk for a repository path; a file path without ";n" gives its latest
	 * version. Returns null when the item does not exist.
	 */
	public static File getRepositoryFile(String path) {
		String norm = normalizeRepositoryPath(path, "/");
		File root = new File(getRepositoryPath());
		if ("/".equals(norm))
			return root.isDirectory() ? root : null;
		// norm always starts with "/", which is dropped here so the path is resolved under root.
		File f = new File(root, norm.substring(1));
		if (f.isDirectory())
			return f;
		// The parent folder is listed rather than testing f, because the name on disk may carry
		// ";n" where the path does not. A missing parent lists null, and the result is null.
		File[] children = f.getParentFile().listFiles();
		Object[] wanted = splitVersion(f.getName());
		// When the path has no ";n", the highest version wins. For example, "x" with "x;1" and
		// "x;3" on disk gives "x;3".
		boolean anyVersion = f.getName().equals(wanted[0]);
		File latest = null;
		long latestVersion = 0;
		for (int i = 0; children != null && i < children.length; i++) {
			Object[] nv = splitVersion(children[i].getName());
			// Folders never count as versions of a file.
			if (!children[i].isFile() || !nv[0].equals(wanted[0]))
				continue;
			long v = ((Long) nv[1]).longValue();
			// latestVersion starts at 0, so versions of 0 or below are never taken as the latest.
			if (anyVersion ? v > latestVersion : v == ((Long) wanted[1]).longValue()) {
				latest = children[i];
				latestVersion = v;
			}
		}
		return latest;
	}

	/**
	 * Lists a folder of the local repository: the folder named in the request (or its id, which
	 * is its path), relative to currentFolder, filtered by the search conditions (all must hold;
	 * "a, b" matches either, "!a" excludes, "*" and "?" are wildcards, case is ignored), with
	 * only the latest version of each file when asked, sorted by name then version, cut to the
	 * fetch size. Makes the folder the session's current folder. A missing folder gives a fault
	 * with the error key 3072.
	 */
	public static GetFolderItemsResponse getRepositoryFolderItems(GetFolderItems request,
			iPortalSession session, String currentFolder) throws AxisFault {
		String name = request.getFolderName();
		// An empty folder name falls back to the id, which is the folder's path.
		if (name == null || name.length() == 0)
			name = request.getFolderId();
		String folder = normalizeRepositoryPath(name, currentFolder);
		File dir = getRepositoryFile(folder);
		// getRepositoryFile may return a file, and a file path is refused like a missing folder.
		if (dir == null || !dir.isDirectory())
			throw MessageItem.fault("Server.getFolderItems", ERR_ITEM_NOT_FOUND, "The folder {0} does not exist.", folder);

		List<FileCondition> conditions = new ArrayList<FileCondition>();
		FileSearch search = request.getSearch();
		if (search != null) {
			// The single condition and the condition array both count, and every one must hold.
			if (search.getCondition() != null)
				conditions.add(search.getCondition());
			ArrayOfFileCondition array = search.getConditionArray();
			if (array != null && array.getFileCondition() != null)
				Collections.addAll(conditions, array.getFileCondition());
		}
		boolean latestOnly = Boolean.TRUE.equals(request.getLatestVersionOnly());
		// The prefix ends with "/", so the root gives "/x.rpt;2" and "/a" gives "/a/x.rpt;2",
		// without a doubled slash.
		String prefix = "/".equals(folder) ? "/" : folder + "/";

		Map<String, com.obvivio.schemas.File> latest = new HashMap<String, com.obvivio.schemas.File>();
		List<com.obvivio.schemas.File> items = new ArrayList<com.obvivio.schemas.File>();
		File[] children = dir.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			File c = children[i];
			com.obvivio.schemas.File item = new com.obvivio.schemas.File();
			Calendar time = Calendar.getInstance();
			time.setTimeInMillis(c.lastModified());
			item.setTimeStamp(time);
			// Folders get no version, so the latest-only step and the version order pass over
			// them.
			if (c.isDirectory()) {
				item.setName(c.getName());
				item.setFileType("Directory");
				item.setId(prefix + c.getName());
			} else {
				Object[] nv = splitVersion(c.getName());
				item.setName((String) nv[0]);
				item.setVersion((Long) nv[1]);
				item.setFileType(StaticFuncs.getFileExtension((String) nv[0]));
				// A file's id always carries ";n", even when the disk name has none: "x.rpt" gives
				// "/x.rpt;1".
				item.setId(prefix + nv[0] + ";" + nv[1]);
			}
			// Items are filtered before the latest-only step, so "latest" means the latest among
			// the matching versions.
			if (!matches(item, conditions))
				continue;
			// Only one item is kept per name. A lower version is skipped, and an older one already
			// kept is removed. On equal versions the one listed later stays.
			if (latestOnly && item.getVersion() != null) {
				com.obvivio.schemas.File other = latest.get(item.getName());
				if (other != null && other.getVersion().longValue() > item.getVersion().longValue())
					continue;
				if (other != null)
					items.remove(other);
				latest.put(item.getName(), item);
			}
			items.add(item);
		}
		// Names are compared ignoring case, then versions ascending. The sort is stable, so a
		// folder and a file of the same name keep their listing order.
		Collections.sort(items, new Comparator<com.obvivio.schemas.File>() {
			public int compare(com.obvivio.schemas.File a, com.obvivio.schemas.File b) {
				int c = a.getName().compareToIgnoreCase(b.getName());
				if (c == 0 && a.getVersion() != null && b.getVersion() != null)
					c = a.getVersion().compareTo(b.getVersion());
				return c;
			}
		});
		// The total is counted before the cut, so the caller can tell how many items were left
		// out.
		int total = items.size();
		Integer fetchSize = search == null ? null : search.getFetchSize();
		// A fetch size that is null, 0 or negative means no limit.
		if (fetchSize != null && fetchSize.intValue() > 0 && total > fetchSize.intValue())
			items = items.subList(0, fetchSize.intValue());

		if (session != null)
			session.setCurrentFolder(prefix);
		ArrayOfFile list = new ArrayOfFile();
		list.setFile(items.toArray(new com.obvivio.schemas.File[items.size()]));
		GetFolderItemsResponse response = new GetFolderItemsResponse();
		response.setItemList(list);
		response.setTotalCount(Long.valueOf(total));
		return response;
	}

	private static boolean matches(com.obvivio.schemas.File item, List<FileCondition> conditions) {
		for (FileCondition condition : conditions) {
			String match = condition.getMatch();
			// A condition without a match string always passes.
			if (match == null)
				continue;
			// The FileType field tests the extension ("Directory" for folders). Any other field
			// tests the name.
			String value = FileField.FileType.equals(condition.getField()) ? item.getFileType() : item.getName();
			// "!" negates the whole list: "!*.rptdesign, *.rptdocument" excludes both kinds.
			boolean negate = match.startsWith("!");
			boolean any = false;
			for (String pattern : (negate ? match.substring(1) : match).split(","))
				any |= wildcardMatch(pattern.trim(), value);
			// A plain condition fails when no pattern matches. A negated one fails when any
			// pattern does.
			if (any == negate)
				return false;
		}
		return true;
	}

	private static boolean wildcardMatch(String pattern, String value) {
		StringBuffer regex = new StringBuffer();
		// Every other character is quoted, so "." and "+" match only themselves. For example,
		// "s*.rpt?" matches "Sales.RPTX".
		for (char ch : pattern.toLowerCase().toCharArray()) {
			if (ch == '*')
				regex.append(".*");
			else if (ch == '?')
				regex.append('.');
			else
				regex.append(java.util.regex.Pattern.quote(String.valueOf(ch)));
		}
		// The whole value must match. A null value never matches, and an empty pattern matches
		// only "".
		return value != null && value.toLowerCase().matches(regex.toString());
	}

	/**
	 * The full name of a file given its id; the id of a local repository item is its path. When
	 * the item does not exist, the error (key 3072) is put in the request's "__ERROR__MESSAGE"
	 * and null comes back.
	 */
	public static String getAbsoluteFileNameFromID(String id, AcRequestHandlerBean bean) {
		// The path that comes back keeps any ";n": "x.rpt;2" gives "/x.rpt;2". A null id is
		// reported as missing.
		if (id != null && getRepositoryFile(id) != null)
			return normalizeRepositoryPath(id, "/");
		bean.getRequest().setAttribute("__ERROR__MESSAGE",
				createErrorObj(ERR_ITEM_NOT_FOUND, "The file " + id + " does not exist.", id));
		return null;
	}

	// ------------------------------------------------------------------ messages, URLs

	/** An error of that key and message, with the argument of its text (an array: the arguments). */
	public static MessageItem createErrorObj(String key, String message, Object argument) {
		MessageItem item = new MessageItem(key);
		if (message != null)
			item.setMessage(message);
		// An array is spread into separate arguments. Any other non-null value becomes one string
		// argument.
		if (argument instanceof Object[])
			item.addArguments((Object[]) argument);
		else if (argument != null)
			item.addArgument(argument.toString());
		return item;
	}

	/** The volume profile (or server, volume and repository type) that the page links carry. */
	public static StringBuffer getEncodedCommonConfigQueryString(String volumeProfile, String repositoryType,
			String serverUrl, String volume, boolean isVolFromServerURL) {
		StringBuffer buf = new StringBuffer();
		// A volume profile stands for the rest, so the other values are then left out. Empty
		// values are never added.
		if (volumeProfile != null && volumeProfile.length() > 0)
			return appendParam(buf, IPortalConsts.VOLUME_PROFILE, volumeProfile);
		appendParam(buf, IPortalConsts.REPOSITORY_TYPE, repositoryType);
		appendParam(buf, IPortalConsts.HTTP_REQ_PARAM_SERVER_URL, serverUrl);
		if (isVolFromServerURL)
			appendParam(buf, IPortalConsts.HTTP_REQ_PARAM_VOLUME, volume);
		return buf;
	}

	private static StringBuffer appendParam(StringBuffer buf, String name, String value) {
		if (value != null && value.length() > 0)
			buf.append(buf.length() > 0 ? "&" : "").append(name).append('=').append(encode(value));
		return buf;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, IPortalConsts.ENCODING_UTF8);
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the value is used unencoded.
			return value;
		}
	}

	public static StringBuffer getCommonConfigureParam(UserInfoBean user) {
		if (user == null)
			return new StringBuffer();
		// Only the profile is passed, so a user without one gives an empty buffer.
		return getEncodedCommonConfigQueryString(user.getVolumeProfile(), null, null, null, false);
	}

	/** The common parameters of the session's user, for links built from a request. */
	public static String getCommonParam(AcRequestHandlerBean bean) {
		UserInfoBean user = bean.getUserInfoBeanFromSession();
		StringBuffer buf = getCommonConfigureParam(user);
		if (buf.length() == 0)
			appendParam(buf, IPortalConsts.VOLUME_PROFILE, bean.getRequest().getParameter(IPortalConsts.VOLUME_PROFILE));
		return buf.toString();
	}

	/** The parameters of a URL's query string, decoded. */
	public static Map getQueryMap(String url) {
		Map<String, String> map = new HashMap<String, String>();
		if (url == null)
			return map;
		int q = url.indexOf('?');
		// A URL without "?" is read as a query string itself. For example, "a=1&b" gives {a=1,
		// b=""}. With a repeated name, the last value wins, and "+" decodes to a space.
		for (String pair : (q >= 0 ? url.substring(q + 1) : url).split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() == 0)
				continue;
			try {
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), IPortalConsts.ENCODING_UTF8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), IPortalConsts.ENCODING_UTF8));
			} catch (Exception e) {
				// A pair that fails to decode is logged and skipped, and the rest are still read.
				logger.warning("getQueryMap: bad parameter " + pair);
			}
		}
		return map;
	}

	/** The "__pagesettings_" parameters of the request, or null when there are none. */
	public static Map getParamPageSettings(AcRequestHandlerBean bean) {
		Map<String, String> settings = new HashMap<String, String>();
		for (Enumeration e = bean.getRequest().getParameterNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (name.startsWith("__pagesettings_"))
				settings.put(name, bean.getRequest().getParameter(name));
		}
		return settings.isEmpty() ? null : settings;
	}

	public static String getPostedData(BufferedReader reader) throws IOException {
		StringBuffer buf = new StringBuffer();
		char[] chars = new char[4096];
		// The whole body is read into memory, until read returns -1 at the end of the stream.
		for (int n; (n = reader.read(chars)) > 0;)
			buf.append(chars, 0, n);
		return buf.toString();
	}

	// ------------------------------------------------------------------ settings

	/** "Workgroup" when the product runs in workgroup mode, else "Enterprise". */
	public static String getDefaultRepositoryType() {
		String mode = StaticFuncs.getSetting(IPortalConsts.WEBXML_WORKGROUP_PRODUCT_MODE, IPortalConsts.ENTERPRISE);
		// Any other mode, including a missing setting, gives "Enterprise".
		return IPortalConsts.WORKGROUP.equalsIgnoreCase(mode) ? "Workgroup" : "Enterprise";
	}

	/** Whether users land on their dashboard after login (setting DASHBOARD_MODE). */
	public static boolean isDashboardMode() {
		// Only "true", in any case, turns the mode on.
		return Boolean.valueOf(StaticFuncs.getSetting("DASHBOARD_MODE", "false")).booleanValue();
	}

	/** Whether dashboards are edited as drafts before they are published (setting DASHBOARD_DRAFT_MODE). */
	public static boolean isDraftMode() {
		return Boolean.valueOf(StaticFuncs.getSetting("DASHBOARD_DRAFT_MODE", "false")).booleanValue();
	}

	public static String getDefaultAutoSaveDashboardDelay() {
		return IPortalConsts.DEFAULT_AUTO_SAVE_DELAY;
	}

	/** Seconds to wait for a gadget's generation (EXECUTE_DASHBOARD_GADGET_GENERATION_WAIT_TIME). */
	public static String getGadgetMonitorWaitTime() {
		return StaticFuncs.getSetting(IPortalConsts.WEBXML_GADGET_GENERATION_WAIT_TIME, "60");
	}

	public static String getHelpLocaleDocBase(Locale locale, HttpServletRequest request) {
		return com.obvivio.web.extension.helper.webxml.HelpDocBaseUtil.getHelpLocaleDocBase(locale, request);
	}

	/** What the product is licensed for, as the about page shows it. */
	public static String getLicenseUsageType(HttpServletRequest request, UserInfoBean user) {
		if (StaticFuncs.isEvaluationMode())
			return getLocalizedName(user == null ? request.getLocale() : user.getLocale(), "LBL_EVALUATION");
		return user == null ? getDefaultRepositoryType() : user.getRepositoryType();
	}

	/** The label of the repository root: the volume profile, else the volume, else "/". */
	public static String getVolumeProfileLabel(UserInfoBean user) {
		// Empty strings count as missing here. user must not be null.
		if (user.getVolumeProfile() != null && user.getVolumeProfile().length() > 0)
			return user.getVolumeProfile();
		if (user.getVolume() != null && user.getVolume().length() > 0)
			return user.getVolume();
		return "/";
	}

	/** The volumes the user can switch between: the user's volume and the default volume. */
	public static String[] getVolumeNames(HttpServletRequest request, UserInfoBean user) {
		List<String> names = new ArrayList<String>();
		// The user's volume comes first. Empty and duplicate names are dropped, so the array may
		// be empty.
		for (String v : new String[] { user.getVolume(), StaticFuncs.getDefaultVolume() })
			if (v != null && v.length() > 0 && !names.contains(v))
				names.add(v);
		return names.toArray(new String[names.size()]);
	}

	// ------------------------------------------------------------------ localization

	public static String getLocalizedName(Locale locale, String key) {
		try {
			return ResourceBundle.getBundle(RESOURCES, locale == null ? Locale.getDefault() : locale).getString(key);
		} catch (MissingResourceException e) {
			// A missing bundle or key gives the key itself, so a label is never null.
			return key;
		}
	}

	/**
	 * Puts a definition at params[i] that carries a setting to the page: its group, name, the
	 * localized label of labelKey and the value.
	 */
	public static void setParameterDefinition(Locale locale, int i, ParameterDefinition[] params, String group,
			String name, String labelKey, String value) {
		ParameterDefinition pd = new ParameterDefinition();
		pd.setGroup(group);
		pd.setName(name);
		if (labelKey != null)
			pd.setDisplayName(getLocalizedName(locale, labelKey));
		pd.setDefaultValue(value);
		// i must lie within params. Without a labelKey no display name is set.
		params[i] = pd;
	}

	/** The label of a value in the definition's pick list, or the value itself. */
	public static String getValueDisplayText(String value, ParameterDefinition pd) {
		if (value == null || pd == null || pd.getSelectNameValueList() == null
				|| pd.getSelectNameValueList().getNameValuePair() == null)
			return value;
		for (NameValuePair pair : pd.getSelectNameValueList().getNameValuePair())
			if (value.equals(pair.getValue()))
				return pair.getName();
		return value;
	}

	/** "date", "datetime" or "time" for the date types (report design names, or DateOnly / TimeOnly). */
	private static String dateKind(String dataType) {
		String t = dataType == null ? "" : dataType.toLowerCase();
		if (t.equals("date") || t.equals("dateonly"))
			return "date";
		if (t.equals("time") || t.equals("timeonly"))
			return "time";
		return t.equals("datetime") ? "datetime" : null;
	}

	/**
	 * Turns a value typed in the user's locale into the locale-neutral form the engine reads, for
	 * the data types of report designs: numbers (integer, float, double, decimal, currency) with
	 * "." and no grouping, date as yyyy-MM-dd, datetime as yyyy-MM-dd HH:mm:ss, time as HH:mm:ss.
	 * A value that does not parse is returned as it is.
	 */
	public static String getLocaleNeutralParamValue(Locale locale, String dataType, String value) {
		// A blank value is returned untrimmed.
		if (value == null || value.trim().length() == 0 || locale == null || dataType == null)
			return value;
		String t = dataType.toLowerCase();
		String v = value.trim();
		try {
			if (t.equals("integer"))
				return String.valueOf(NumberFormat.getNumberInstance(locale).parse(v).longValue());
			if (t.equals("float") || t.equals("double") || t.equals("decimal") || t.equals("currency"))
				return new java.math.BigDecimal(NumberFormat.getNumberInstance(locale).parse(v).toString()).toPlainString();
		} catch (ParseException e) {
			return value;
		}
		String kind = dateKind(dataType);
		// Types that are neither numbers nor dates come back unchanged.
		if (kind == null)
			return value;
		String neutral = kind.equals("date") ? NEUTRAL_DATE : kind.equals("time") ? NEUTRAL_TIME : NEUTRAL_DATE_TIME;
		List<DateFormat> formats = new ArrayList<DateFormat>();
		// The neutral form is tried first, so an already neutral value passes in any locale.
		formats.add(new SimpleDateFormat(neutral));
		// The styles are tried in the order MEDIUM, SHORT, LONG, and the first that parses wins.
		for (int style : new int[] { DateFormat.MEDIUM, DateFormat.SHORT, DateFormat.LONG }) {
			if (kind.equals("date"))
				formats.add(DateFormat.getDateInstance(style, locale));
			else if (kind.equals("time"))
				formats.add(DateFormat.getTimeInstance(style, locale));
			else
				formats.add(DateFormat.getDateTimeInstance(style, style, locale));
		}
		for (DateFormat f : formats) {
			try {
				// Non-lenient parsing makes out-of-range fields fail instead of rolling over. Text
				// after a parsed value is ignored.
				f.setLenient(false);
				// Parsing and formatting both use the default time zone, so times are not shifted.
				return new SimpleDateFormat(neutral).format(f.parse(v));
			} catch (ParseException e) {
				// try the next form
			}
		}
		return value;
	}

	/** Splits a multi-select value: values separated by "|" (a "\" escapes the next character). */
	private static List<String> splitMultiSelectValue(String value) {
		List<String> values = new ArrayList<String>();
		if (value == null || value.length() == 0)
			return values;
		// For example, "a|b\|c" gives ["a", "b|c"] and "a|" gives ["a", ""]. A trailing "\" is
		// kept as it is.
		StringBuffer cur = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch == '\\' && i + 1 < value.length())
				cur.append(value.charAt(++i));
			else if (ch == '|') {
				values.add(cur.toString());
				cur.setLength(0);
			} else
				cur.append(ch);
		}
		values.add(cur.toString());
		return values;
	}

	public static List<String> getLocaleNeutralMultiSelectValueList(String value, AcLocale acLocale, String dataType,
			Locale locale) {
		List<String> result = new ArrayList<String>();
		for (String v : splitMultiSelectValue(value))
			result.add(getLocaleNeutralParamValue(locale, dataType, v));
		return result;
	}

	public static List<String> getLocalizedMultiSelectValueList(String value, AcLocale acLocale, String dataType,
			Locale locale) {
		List<String> result = new ArrayList<String>();
		for (String v : splitMultiSelectValue(value))
			result.add(Parameter.getLocalizedValue(v, dataType, locale));
		return result;
	}

	/**
	 * One schedule as text, from the message resources: LBL_SCHEDULE_ONCE ({0} date, {1} time),
	 * LBL_SCHEDULE_DAILY ({0} time), LBL_SCHEDULE_WEEKLY ({0} days, {1} time), LBL_SCHEDULE_MONTHLY
	 * ({0} day of month, {1} time).
	 */
	public static String getScheduleDisplayStrForJobSchedule(JobScheduleDetail detail, MessageResources resources,
			AcLocale acLocale) {
		// A null acLocale means the JVM's default locale.
		Locale locale = acLocale == null ? Locale.getDefault() : acLocale.getJavaLocale();
		String type = detail.getScheduleType() == null ? "" : detail.getScheduleType().getValue();
		if ("Daily".equals(type) && detail.getDaily() != null)
			return resources.getMessage(locale, "LBL_SCHEDULE_DAILY", new Object[] { detail.getDaily().getOnceADay() });
		if ("Weekly".equals(type) && detail.getWeekly() != null)
			return resources.getMessage(locale, "LBL_SCHEDULE_WEEKLY",
					new Object[] { detail.getWeekly().getRunOn(), detail.getWeekly().getOnceADay() });
		if ("Monthly".equals(type) && detail.getMonthly() != null)
			return resources.getMessage(locale, "LBL_SCHEDULE_MONTHLY",
					new Object[] { String.valueOf(detail.getMonthly().getOnDay()), detail.getMonthly().getOnceADay() });
		// A known type without its detail falls through to the one-time form. Without that either,
		// the type name itself is returned, possibly "".
		if (detail.getAbsoluteDate() != null)
			return resources.getMessage(locale, "LBL_SCHEDULE_ONCE",
					new Object[] { detail.getAbsoluteDate().getRunOn(), detail.getAbsoluteDate().getOnceADay() });
		return type;
	}

	// ------------------------------------------------------------------ file types

	private static boolean is(String ext, String type) {
		// Case is ignored, and a null extension is never a match.
		return ext != null && ext.equalsIgnoreCase(type);
	}

	public static boolean isCB4(String ext) {
		return is(ext, IPortalConsts.FILE_EXT_CB4);
	}

	public static boolean isDOI(String ext) {
		return is(ext, IPortalConsts.FILE_EXT_DOI);
	}

	public static boolean isDOV(String ext) {
		return is(ext, IPortalConsts.FILE_EXT_DOV);
	}

	public static boolean isROI(String ext) {
		return is(ext, IPortalConsts.FILE_EXT_ROI);
	}

	public static boolean isROV(String ext) {
		return is(ext, IPortalConsts.FILE_EXT_ROV);
	}

	public static boolean isROX(String ext) {
		return is(ext, IPortalConsts.FILE_EXT_ROX);
	}

	public static boolean isSOI(String ext) {
		return is(ext, IPortalConsts.FILE_EXT_SOI);
	}

	public static boolean isSOX(String ext) {
		return is(ext, IPortalConsts.FILE_EXT_SOX);
	}

	public static boolean isRPTDESIGN(String ext) {
		return is(ext, IPortalConsts.BIRT_RPT_DESIGN);
	}

	public static boolean isRPTTEMPLATE(String ext) {
		return is(ext, IPortalConsts.BIRT_RPT_TEMPLATE);
	}

	public static boolean isRPTDOCUMENT(String ext) {
		return is(ext, IPortalConsts.BIRT_RPT_DOCUMENT);
	}

	public static boolean isWEBRPTDESIGN(String ext) {
		return is(ext, IPortalConsts.BIZ_RPT_DESIGN);
	}

	public static boolean isWEBRPTDOCUMENT(String ext) {
		return is(ext, IPortalConsts.BIZ_RPT_DOCUMENT);
	}

	/** Reports the in-process engine runs: designs and templates. */
	public static boolean isJavaReport(String ext) {
		return isRPTDESIGN(ext) || isRPTTEMPLATE(ext) || isWEBRPTDESIGN(ext);
	}

	/** Documents the in-process engine renders. */
	public static boolean isJavaDocument(String ext) {
		return isRPTDOCUMENT(ext) || isWEBRPTDOCUMENT(ext);
	}

	/** Spreadsheet documents of the older kind, shown as XLS. */
	public static boolean isOldeSSDocument(String ext) {
		return is(ext, IPortalConsts.FILE_EXT_VTS);
	}

	public static boolean isJavaConversionJobSupported(String ext) {
		return isJavaDocument(ext) || isOldeSSDocument(ext);
	}

	/** Spreadsheet types whose output is formatted for viewing. */
	public static boolean isViewFormatSupported(String ext) {
		return is(ext, IPortalConsts.FILE_EXT_VTF) || is(ext, IPortalConsts.FILE_EXT_VTX)
				|| is(ext, IPortalConsts.FILE_EXT_VTS) || isSOX(ext);
	}

	/** Licence errors: the keys LICENSE_ERROR and EVALUATION_LICENSE_EXPIRED. */
	public static boolean isLicenseError(String key) {
		return "LICENSE_ERROR".equals(key) || "EVALUATION_LICENSE_EXPIRED".equals(key);
	}

	/**
	 * The file type of the executable a parameter values file depends on: the extension of the
	 * form's dependentFileName, null when the form has none.
	 */
	public static String getExecutableFileType(AcRequestHandlerBean bean, String fileName, ActionForm form) {
		try {
			Object dependent = PropertyUtils.getSimpleProperty(form, "dependentFileName");
			return dependent == null ? null : StaticFuncs.getFileExtension(dependent.toString());
		} catch (Exception e) {
			logger.warning("getExecutableFileType: no dependent file for " + fileName + ": " + e);
			return null;
		}
	}
}
