/*
 * Declares the provisioning calls, each taking one request bean and returning its matching
 * response bean.
 */
package com.obvivio.schemas.provisioning;

import java.rmi.RemoteException;

/**
 * The server's provisioning operations, sent through ActuateSoapBindingStub.
 */
public interface ProvisioningPmdSoapPort extends java.rmi.Remote
{
    /**
     * Because the interface extends java.rmi.Remote, every method declares RemoteException, so
     * callers must handle remote failures on each call.
     */
    SystemLoginResponse systemLogin( SystemLogin request ) throws RemoteException;

    GetLicenseTermsResponse getLicenseTerms( GetLicenseTerms request ) throws RemoteException;

    ActivateiHubResponse activateiHub( ActivateiHub request ) throws RemoteException;

    GetServiceListResponse getServiceList( GetServiceList request ) throws RemoteException;

    StopServiceResponse stopService( StopService request ) throws RemoteException;
}
