package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.SelectJobNotices;

import java.rmi.RemoteException;

/**
 * Lists the job notices of the channel of the __channel parameter, or the user's personal ones,
 * filtered by the kept notice filter; answers the SelectJobNoticesResponse.
 */
public class AcSelectJobNoticesAdapter extends AcJobAdapter
{
    protected Object invokeService( ) throws RemoteException
    {
        SelectJobNotices request = new SelectJobNotices( );
        request.setChannelName( channel( ) );
        // The filter is read from the session user's properties on each call, so a change there
        // applies to the next list.
        request.setJobNameMatch( nameMatch( m_requestHandler.getUserInfoBeanFromSession( ).getProperty(
                "jobnoticefilter" ) ) );
        return port( ).selectJobNotices( request );
    }
}
