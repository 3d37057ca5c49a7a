package com.obvivio.mashboard.service.tab;

import com.obvivio.activeportal.idapiadapter.AcFileAdapter;
import com.obvivio.schemas.DownloadFile;
import com.obvivio.schemas.DownloadFileResponse;

import java.io.IOException;
import java.nio.file.Files;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;

/**
 * Reads the content of a dashboard or gadget file as the user may: from the report server, or
 * from the local repository.
 */
class DashboardFileAdapter extends AcFileAdapter
{
	private final DownloadFile request = new DownloadFile( );

	DashboardFileAdapter( String fileName )
	{
		request.setFileName( fileName );
	}

	protected Object invokeRemote( ) throws RemoteException
	{
		DownloadFileResponse response = proxy.getProxyPort( ).downloadFile( request );
		return response.getContent( ) == null ? new byte[0] : response.getContent( ).getContentData( );
	}

	protected Object invokeLocal( ) throws RemoteException
	{
		try
		{
			return Files.readAllBytes( localFile( localPath( request.getFileName( ), null ) ).toPath( ) );
		}
		catch ( IOException e )
		{
			throw AxisFault.makeFault( e );
		}
	}
}
