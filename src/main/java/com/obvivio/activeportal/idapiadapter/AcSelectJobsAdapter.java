package com.obvivio.activeportal.idapiadapter;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.JobPropertiesState;
import com.obvivio.schemas.SelectJobs;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's jobs of the page the subpage parameter names (_waiting, _pending, _running, or
 * _completed: succeeded ones unless cbsuccess is off, failed, cancelled and expired ones unless
 * cbfail is off), filtered by the job name filter kept for that page; answers the
 * SelectJobsResponse.
 */
public class AcSelectJobsAdapter extends AcJobAdapter
{
    protected Object invokeService( ) throws RemoteException
    {
        // Matching ignores case, and a missing subpage means the completed page.
        String subpage = m_requestHandler.getGenericParameter( "subpage", "_completed" ).toLowerCase( );
        UserInfoBean user = m_requestHandler.getUserInfoBeanFromSession( );
        List<String> states = new ArrayList<String>( );
        if ( subpage.equals( "_waiting" ) )
            states.add( JobPropertiesState._Waiting );
        else if ( subpage.equals( "_pending" ) )
            states.add( JobPropertiesState._Pending );
        else if ( subpage.equals( "_running" ) )
            states.add( JobPropertiesState._Running );
        else
        {
            // Any other subpage counts as completed, so its filter property is
            // "completedjobfilter".
            subpage = "_completed";
            // Both checkboxes default to on when unset; with both off the state list is empty.
            if ( StaticFuncs.getBoolean( user.getProperty( "cbsuccess" ), true ) )
                states.add( JobPropertiesState._Succeeded );
            if ( StaticFuncs.getBoolean( user.getProperty( "cbfail" ), true ) )
            {
                states.add( JobPropertiesState._Failed );
                states.add( JobPropertiesState._Cancelled );
                states.add( JobPropertiesState._Expired );
            }
        }
        SelectJobs request = new SelectJobs( );
        request.setStateList( new ArrayOfString( states.toArray( new String[states.size( )] ) ) );
        // Dropping the underscore names the page's filter property: "_running" gives
        // "runningjobfilter".
        request.setJobNameMatch( nameMatch( user.getProperty( subpage.substring( 1 ) + "jobfilter" ) ) );
        return port( ).selectJobs( request );
    }
}
