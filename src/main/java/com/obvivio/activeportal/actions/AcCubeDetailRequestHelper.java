/*
 * Reads the profile "name" and "id" parameters once, in the constructor, and uses the id whenever
 * it is present, even when a name is also given. validateRequest returns null when the chosen
 * value exists, and otherwise an "ERROR_CUBEDETAIL_UNSPECIFIED_PROFILE" message. Callers use
 * byProfileID to decide whether to use getProfileID or getProfileName.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

class AcCubeDetailRequestHelper {
	private String profileID = null;
	private String profileName = null;	
	private boolean useProfileId = false;
	
	public AcCubeDetailRequestHelper( AcRequestHandlerBean requestHandler )
	{
		profileName = requestHandler.getParameterFromHttpRequest( "name", null );
		profileID = requestHandler.getParameterFromHttpRequest( "id", null );	

		if( profileID != null )
		{
			useProfileId = true;	
		}
		else if( profileName != null )
		{
			useProfileId = false;	
		}
	}
	
	/**
	 * useProfileId is true exactly when the id is non-null, so the error item comes back only when
	 * both parameters are absent.
	 */
	public MessageItem validateRequest( )
	{
		if( ! useProfileId && profileName != null )
		{
			//OK
			return null;
		}
		if( useProfileId && profileID != null )
		{
			// OK
			return null;
		}
		
		MessageItem messageItem = new MessageItem( );
		messageItem.setKey( "ERROR_CUBEDETAIL_UNSPECIFIED_PROFILE" );
		
		return messageItem;
	}
	
	public String getProfileID( )
	{
		return profileID;
	}

	public String getProfileName( )
	{
		return profileName;
	}

	public boolean byProfileID( )
	{
		return useProfileId;
	}
}
