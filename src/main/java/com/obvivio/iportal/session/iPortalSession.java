package com.obvivio.iportal.session;

import com.obvivio.activeportal.utils.IdapiProxy;
import com.obvivio.activeportal.utils.IdapiProxyPool;
import com.obvivio.iportal.repository.encyc.IDAPIAdapter;
import com.obvivio.repository.file.RepositoryFilePermissionException;
import com.obvivio.schemas.Login;
import com.obvivio.schemas.LoginResponse;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;

/**
 * One user logged in to one repository: the report server's volume ("Enterprise") or the local
 * repository. Kept in the HTTP session by IPortalInfoBean under its session id.
 */
public class iPortalSession implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String repositoryType;
	private final String userName;
	private final String password;
	private final String serverURL;
	private final String volume;
	private final String volumeProfile;
	private final String sessionID;
	private String authId;
	/**
	 * A new session starts at the root.
	 */
	private String currentFolder = "/";

	public iPortalSession(String repositoryType, String userName, String password, String serverURL,
			String volume, String volumeProfile) {
		this.repositoryType = repositoryType;
		this.userName = userName;
		this.password = password;
		this.serverURL = serverURL;
		this.volume = volume;
		this.volumeProfile = volumeProfile;
		// The id leaves out the password, so logging in again with another password gives the same
		// session id.
		this.sessionID = iPortalRepository.generateSessionID(repositoryType, userName, serverURL, volume,
				volumeProfile);
	}

	public boolean isEnterprise() {
		// Any other type, null included, is treated as the local repository.
		return "Enterprise".equalsIgnoreCase(repositoryType);
	}

	/** A proxy for the server URL from the shared pool; the caller gives it back to the pool. */
	public IdapiProxy getProxy(String url) throws ServiceException, MalformedURLException {
		return (IdapiProxy) IdapiProxyPool.getInstance().getProxyObject(url);
	}

	/** Logs the user in to this session's volume on the report server. */
	public LoginResponse loginToServer(String user, String pwd) throws RemoteException {
		IdapiProxy proxy = null;
		try {
			proxy = getProxy(serverURL);
			// The proxy comes from a shared pool. Its auth id and connection handle are cleared so
			// the login carries nothing left by the proxy's last user.
			proxy.getActuateAPI().setAuthId(null);
			proxy.getActuateAPI().setConnectionHandle(null);
			proxy.getActuateAPI().setTargetVolume(volume);
			Login login = new Login();
			login.setUser(user);
			login.setPassword(pwd);
			return proxy.getProxyPort().login(login);
		} catch (ServiceException e) {
			// ServiceException and MalformedURLException become AxisFaults so callers only see
			// RemoteException.
			throw AxisFault.makeFault(e);
		} catch (MalformedURLException e) {
			throw AxisFault.makeFault(e);
		} finally {
			if (proxy != null) {
				// The proxy goes back to the pool on every path, failed logins included.
				IdapiProxyPool.getInstance().releaseProxyObject(proxy);
			}
		}
	}

	/**
	 * An adapter that checks a user's credentials on this session's repository: the report server,
	 * or, for the local repository, the credentials this session was opened with.
	 */
	public IDAPIAdapter getAdapter() {
		return new IDAPIAdapter() {
			private String user;
			private String pwd;

			public void setUsername(String username) {
				user = username;
			}

			public void setPassword(String password) {
				pwd = password;
			}

			public LoginResponse login() throws RepositoryFilePermissionException, RemoteException {
				if (isEnterprise()) {
					try {
						return loginToServer(user, pwd);
					} catch (RemoteException e) {
						// Faults whose detail is an IOException are rethrown unchanged. Any other
						// fault is reported as refused credentials, with the fault's text.
						AxisFault fault = AxisFault.makeFault(e);
						if (fault.detail instanceof IOException) {
							throw e;
						}
						throw new RepositoryFilePermissionException(fault.getFaultString());
					}
				}
				// The credentials must equal the ones the session was opened with. A null password
				// matches only a null one.
				if (!userName.equals(user) || !(password == null ? pwd == null : password.equals(pwd))) {
					throw new RepositoryFilePermissionException("Wrong user name or password: " + user);
				}
				LoginResponse response = new LoginResponse();
				// The response carries this session's current auth id, which may be null.
				response.setAuthId(authId);
				return response;
			}
		};
	}

	public String getSessionID() {
		return sessionID;
	}

	public String getRepositoryType() {
		return repositoryType;
	}

	public String getUserName() {
		return userName;
	}

	public String getServerURL() {
		return serverURL;
	}

	public String getVolume() {
		return volume;
	}

	public String getVolumeProfile() {
		return volumeProfile;
	}

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public String getCurrentFolder() {
		return currentFolder;
	}

	public void setCurrentFolder(String currentFolder) {
		this.currentFolder = currentFolder;
	}
}
