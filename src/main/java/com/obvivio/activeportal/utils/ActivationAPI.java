/*
 * Wraps calls to a SOAP provisioning service in static methods that return the service's response,
 * or a MessageItem describing what went wrong. A static initializer builds one locator and one
 * port proxy when the class loads. If that fails, the proxy stays null, and each public method
 * then reports "not initialised" or does nothing instead of calling out. Each call first sets a
 * request ID and an auth ID on the shared locator. Stopping the platform is a two-step sequence:
 * stopPlatformService sends the stop request, then checkPlatformServiceStop blocks until the
 * service reports Offline.
 */
package com.obvivio.activeportal.utils;

import com.obvivio.reportcast.utils.HttpRequest;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.provisioning.ActivateiHub;
import com.obvivio.schemas.provisioning.GetLicenseTerms;
import com.obvivio.schemas.provisioning.GetServiceList;
import com.obvivio.schemas.provisioning.ProvisioningPmdSoapPort;
import com.obvivio.schemas.provisioning.Service;
import com.obvivio.schemas.provisioning.StopService;
import com.obvivio.schemas.provisioning.SystemLogin;
import com.obvivio.web.proxy.provision.ProvisioningAPILocatorEx;

import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;

public class ActivationAPI {
	/**
	 * Shared by every caller; the request and auth IDs set on it before each call are held here
	 * rather than per call.
	 */
	private static ProvisioningAPILocatorEx provision = null;
	/**
	 * Null whenever initialization failed, and every method checks it before use.
	 */
	private static ProvisioningPmdSoapPort provisionProxy = null;

	static {
		provision = new ProvisioningAPILocatorEx();
		try {
			String url = StaticFuncs.getProvisionUrl();
			// Falls back to a fixed default endpoint when no provisioning URL is configured.
			if (url == null) {
				url = "http://localhost:8100";
			}
			provisionProxy = provision.getProvisioningPmdSoapPort(new URL(url));
		} catch (Exception e) {
			StaticFuncs.error(ActivationAPI.class.getName(),
					"Unable to Initialize Provision API", e);
		}

	}

	/**
	 * Returns null on success and a MessageItem otherwise, so callers test for null to detect
	 * success.
	 */
	public static Object activate(String code) {
		MessageItem mi = null;
		if (provisionProxy != null) {
			try {
				provision.setAuthId("");
				provision.setRequestID(HttpRequest.getInstanceCount());
				ActivateiHub obj = new ActivateiHub();
				obj.setActivationCode(code);
				provisionProxy.activateiHub(obj);
				StaticFuncs.info("Code activated : " + code);
			} catch (RemoteException re) {
				// Converts the remote exception into an AxisFault so the MessageItem can carry the
				// server's fault details, whose key is then logged.
				AxisFault fault = AxisFault.makeFault(re);
				mi = new MessageItem(fault);
				StaticFuncs
						.error(ActivationAPI.class.getName(),
								"Validation error from server: error code = "
										+ mi.getKey());
			}
		} else {
			mi = new MessageItem();
			mi.setMessage("API is not initialised");
			StaticFuncs.error(ActivationAPI.class.getName(),
					"API is not initialised");
		}
		return mi;
	}

	/**
	 * Returns the service's response object on success, or a MessageItem on a remote fault or when
	 * the proxy is missing.
	 */
	public static Object getLicenseTerms() {
		Object obj = null;
		if (provisionProxy != null) {
			try {
				provision.setAuthId("");
				GetLicenseTerms glt = new GetLicenseTerms();
				provision.setRequestID(HttpRequest.getInstanceCount());
				obj = provisionProxy.getLicenseTerms(glt);
			} catch (RemoteException re) {
				AxisFault fault = AxisFault.makeFault(re);
				return new MessageItem(fault);
			}
		} else {
			obj = new MessageItem();
			((MessageItem) obj).setMessage("API is not initialised");
			StaticFuncs.error(ActivationAPI.class.getName(),
					"API is not initialised");
		}
		return obj;
	}

	public static Object stopPlatformService() {
		Object obj = null;
		if (provisionProxy != null) {
			try {
				provision.setRequestID(HttpRequest.getInstanceCount());
				// getAuthId makes its own login round trip to the service before the stop request
				// is sent.
				provision.setAuthId(getAuthId());
				StopService stopService = new StopService();
				stopService.setService("Platform");
				stopService.setGracePeriod(5L);
				obj = provisionProxy.stopService(stopService);
			} catch (RemoteException re) {
				AxisFault fault = AxisFault.makeFault(re);
				return new MessageItem(fault);
			}
		} else {
			obj = new MessageItem();
			((MessageItem) obj).setMessage("Unable to stop the service");
			StaticFuncs.error(ActivationAPI.class.getName(),
					"API is not initialised");

		}
		return obj;
	}

	/**
	 * Blocks the calling thread with no time limit, and remote errors propagate to the caller. It
	 * returns only once a Platform entry reads Offline, so if that entry never appears or never
	 * goes Offline, polling continues. With no proxy it returns at once.
	 */
	public static void checkPlatformServiceStop() throws RemoteException,
			InterruptedException {
		if (provisionProxy != null) {
			provision.setRequestID(HttpRequest.getInstanceCount());
			// The auth ID is fetched once and reused for every poll in the loop below.
			provision.setAuthId(getAuthId());
			GetServiceList serviceList = new GetServiceList();
			boolean isStoped = false;
			// Poll the service list until the Platform service reports Offline
			do {
				// The wait comes before each query, so the first status check happens two seconds
				// after the call.
				Thread.sleep(2000);
				Service serviceStatus[] = provisionProxy
						.getServiceList(serviceList).getServiceList()
						.getService();
				for (int i = 0; i < serviceStatus.length; i++) {
					Service ss = serviceStatus[i];
					if (!ss.getServiceName().equals("Platform")) {
						continue;
					} else {
						if (ss.getServiceStatus().getValue()
								.equals("Offline")) {
							isStoped = true;
						}
						// Stops at the first Platform entry whatever its status, so any later
						// entries with the same name are never examined.
						break;
					}
				}
			} while (!isStoped);
		}
	}

	/**
	 * Logs in to get a fresh auth ID; callers must have checked that the proxy is non-null.
	 */
	private static String getAuthId() throws RemoteException {
		SystemLogin login = new SystemLogin();
		login.setSystemPassword("");
		login.setSystemPasswordEncryptLevel(0L);
		return provisionProxy.systemLogin(login).getAuthId();
	}

	/**
	 * Runs the stop sequence in its required order: send the stop request, then wait for Offline.
	 */
	public static void main(String[] args) {
		try {
			ActivationAPI.stopPlatformService();
			ActivationAPI.checkPlatformServiceStop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
