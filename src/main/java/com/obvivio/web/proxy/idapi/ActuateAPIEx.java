package com.obvivio.web.proxy.idapi;

import com.obvivio.schemas.ActuateSoapPort;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * The report server service: makes ports for a server URL and keeps the SOAP header values that
 * each call of those ports sends. A null value leaves the header out.
 */
public interface ActuateAPIEx
{
    /**
     * Ports made here send the header values current at each call.
     */
    ActuateSoapPort getActuateSoapPort( URL portAddress ) throws ServiceException;

    /**
     * Each setter changes the headers of every port of this service, so ports that share a service
     * also share headers.
     */
    void setAuthId( String authId );

    void setTargetVolume( String targetVolume );

    void setConnectionHandle( String connectionHandle );

    void setLocale( String locale );

    void setRequestID( String requestID );

    void setFileType( String fileType );
}
