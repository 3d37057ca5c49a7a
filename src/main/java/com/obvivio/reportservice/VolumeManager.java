package com.obvivio.reportservice;

import com.obvivio.activeportal.utils.IdapiProxy;
import com.obvivio.activeportal.utils.IdapiProxyPool;
import com.obvivio.iportal.common.IPortalConsts;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportapi.enginemanager.IVolumeManager;
import com.obvivio.repository.file.RepositoryFileException;
import com.obvivio.repository.file.RepositoryFileInvalidItemException;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.ActuateSoapPort;
import com.obvivio.schemas.ArrayOfFile;
import com.obvivio.schemas.FileCondition;
import com.obvivio.schemas.FileField;
import com.obvivio.schemas.FileSearch;
import com.obvivio.schemas.GetFolderItems;

import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.w3c.dom.Element;

/**
 * Finds the files of the repository a session works on: the volume on the report server, or
 * the local repository. Paths are repository paths; a data mart is named by its path without
 * extension.
 */
public class VolumeManager implements IVolumeManager {

	/**
	 * Created once at class load; every caller shares this instance.
	 */
	private static final VolumeManager instance = new VolumeManager();

	public static VolumeManager getInstance() {
		return instance;
	}

	/** The folder of the volume that holds its applications (setting BIRT_APP_PATH). */
	public String getVolumeAppPath(SessionInfo session) {
		// The setting is looked up under "Enterprise" when the session reaches a server, else
		// "Workgroup".
		return StaticFuncs.getBIRTAppPath(session.isEnterprise() ? "Enterprise" : "Workgroup");
	}

	public String getDatamartDesignFile(String dataMart, SessionInfo session) throws RepositoryFileException {
		// dataMart is a path without extension; the design extension is appended before the
		// lookup.
		return findFile(dataMart + "." + IPortalConsts.FILE_EXT_DATADESIGN, session);
	}

	public String getDatamartDataFile(String dataMart, SessionInfo session, boolean specificVersion, int version)
			throws RepositoryFileException {
		String name = dataMart + "." + IPortalConsts.FILE_EXT_DATA;
		// version counts only when specificVersion is set, e.g. 3 gives "<name>;3"; otherwise the
		// unversioned name is looked up.
		return findFile(specificVersion ? name + ";" + version : name, session);
	}

	/** The item's path once it is known to exist. */
	private String findFile(String path, SessionInfo session) throws RepositoryFileException {
		// On a server the folder is searched; locally a null repository file means the item is
		// missing.
		if (session.isEnterprise() ? !existsOnServer(session.getiPortalSession(), path)
				: Utility.getRepositoryFile(path) == null)
			throw new RepositoryFileInvalidItemException(path);
		// Server paths come back as given; local ones are normalized with "/" as separator.
		return session.isEnterprise() ? path : Utility.normalizeRepositoryPath(path, "/");
	}

	/**
	 * Whether the volume holds the file ("/folder/name.ext", with ";n" for one version): its
	 * folder is listed with the name as condition.
	 */
	private static boolean existsOnServer(iPortalSession session, String path) throws RepositoryFileException {
		String plain = StaticFuncs.stripVersionNumber(path);
		String version = StaticFuncs.getVersionFromFilename(path);
		int slash = plain.lastIndexOf('/');
		GetFolderItems request = new GetFolderItems();
		// A slash at index 0 ("/a.ext") or no slash (-1) both list the root folder.
		request.setFolderName(slash <= 0 ? "/" : plain.substring(0, slash));
		// Without a version only latest versions are listed; with one, all versions are, so the
		// loop can find it.
		request.setLatestVersionOnly(version.length() == 0);
		request.setResultDef(new ArrayOfString(new String[] { "Name", "Version" }));
		FileCondition condition = new FileCondition();
		condition.setField(FileField.Name);
		// With slash at -1 the whole path is the name matched.
		condition.setMatch(plain.substring(slash + 1));
		FileSearch search = new FileSearch();
		search.setCondition(condition);
		request.setSearch(search);
		IdapiProxy proxy = connect(session);
		try {
			ArrayOfFile items = port(proxy, session, null, null).getFolderItems(request).getItemList();
			// A null list or null file array means nothing matched, so the result is false.
			for (int i = 0; items != null && items.getFile() != null && i < items.getFile().length; i++) {
				// The listed version is compared as its decimal string with the requested one.
				if (version.length() == 0 || version.equals(String.valueOf(items.getFile(i).getVersion())))
					return true;
			}
			return false;
		} catch (RemoteException e) {
			RuntimeException failure = failure(e);
			// The server's not-found code counts as a missing file, not a failure.
			if (failure instanceof ServerSoapFault
					&& ((ServerSoapFault) failure).getErrorCode() == LocalReportService.ERR_ITEM_NOT_FOUND)
				return false;
			throw new RepositoryFileException("The volume cannot be searched for " + path, failure);
		} finally {
			// Runs on every exit (true, false or a thrown exception), so the proxy always goes
			// back to the pool.
			IdapiProxyPool.getInstance().releaseProxyObject(proxy);
		}
	}

	/** A proxy from the pool for the session's server; the caller gives it back. */
	static IdapiProxy connect(iPortalSession session) {
		try {
			return session.getProxy(session.getServerURL());
		} catch (Exception e) {
			// Code 0 marks a failure that carries no server error code.
			throw new ActuReportServiceException(0, "No connection to " + session.getServerURL(), AxisFault.makeFault(e));
		}
	}

	/** The proxy's port, its headers set for the session's user and volume. */
	static ActuateSoapPort port(IdapiProxy proxy, iPortalSession session, String connectionHandle, String locale) {
		// All four headers are set on every borrow, nulls included, since the proxy returns to a
		// pool between uses.
		proxy.getActuateAPI().setAuthId(session.getAuthId());
		proxy.getActuateAPI().setTargetVolume(session.getVolume());
		proxy.getActuateAPI().setConnectionHandle(connectionHandle);
		proxy.getActuateAPI().setLocale(locale);
		return proxy.getProxyPort();
	}

	/**
	 * A fault of the server: a ServerSoapFault when its detail carries the server's error code,
	 * else (no answer, a broken one) an ActuReportServiceException holding the fault.
	 */
	static RuntimeException failure(RemoteException e) {
		AxisFault fault = AxisFault.makeFault(e);
		Element[] details = fault.getFaultDetails();
		for (int i = 0; details != null && i < details.length; i++) {
			// The first ErrorCode detail decides; later ones are not read.
			if ("ErrorCode".equals(details[i].getLocalName())) {
				try {
					return new ServerSoapFault(Integer.parseInt(details[i].getTextContent().trim()),
							fault.getFaultString(), fault);
				} catch (NumberFormatException nfe) {
					// A non-numeric code stops the search and falls through to the generic
					// exception below.
					break;
				}
			}
		}
		// Code 0 again: the fault carried no readable server code.
		return new ActuReportServiceException(0, fault.getFaultString(), fault);
	}
}
