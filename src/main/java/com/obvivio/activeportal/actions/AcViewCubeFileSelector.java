/*
 * Finds, through a file search, a file that a cube depends on or is required by, and keeps the
 * outcome in its fields. A caller builds it with the cube name, calls one of the four find
 * methods, then checks error() before reading the selected id, name and profile flag;
 * openTunnelConnection reports failure through the same error field. Each find method builds a
 * search, narrowed to a file type when one is given, and passes it to selectFiles, which keeps the
 * newest latest-version match.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.idapiadapter.AcODBOTunnelAdapter;
import com.obvivio.activeportal.idapiadapter.AcSelectFilesAdapter;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.File;
import com.obvivio.schemas.FileCondition;
import com.obvivio.schemas.FileField;
import com.obvivio.schemas.FileSearch;
import com.obvivio.schemas.ODBOTunnelResponse;
import com.obvivio.schemas.SelectFilesResponse;

import java.util.Date;

class AcViewCubeFileSelector
{
	private String selectedFileId = null;
	/**
	 * Set by a failed search, an empty result or a failed tunnel call; nothing in this class
	 * clears it, so it holds the first failure recorded.
	 */
	private MessageItem errorObject = null;
	private String cubeName = null;
	private String selectedFileName = null;
	/**
	 * Starts true and becomes false only when the chosen file's type is "odp"; selectedFileName is
	 * set only in that case.
	 */
	private boolean nativeProfile = true;
	
	
	AcViewCubeFileSelector(String cubeName)
	{
		this.cubeName = cubeName;
	}
	
	public boolean error() 
	{ 
		return (errorObject != null ) ? true : false;
	}	
	
	public MessageItem getErrorObject()
	{
		return this.errorObject;
	}
	
	public String getSelectedFileId()
	{
		return this.selectedFileId;
	}

	public String getSelectedFileName()
	{
		return this.selectedFileName;
	}
	
	public boolean isNativeProfile()
	{
		return this.nativeProfile;
	}
	
	/**
	 * Searches with the given id as the required file id. An empty fileType leaves the search with
	 * no type condition; fileType must not be null, as its length is read. The three methods below
	 * differ only in which search field they set.
	 */
	public void findDependentByRequiredId(AcRequestHandlerBean handler,String dependFileId, String fileType )
	{
		FileSearch fileSearch = new FileSearch();
		FileCondition fileCondition = new FileCondition();
		
		if (fileType.length() > 0)
		{
			fileCondition.setField(FileField.FileType);
			fileCondition.setMatch(fileType);
			fileSearch.setCondition(fileCondition);
		}
		fileSearch.setRequiredFileId(dependFileId);
		selectFiles(handler,fileSearch);
	}
	
	public void findDependentByRequiredName(AcRequestHandlerBean handler,String dependFileName, String fileType )
	{
		FileSearch fileSearch = new FileSearch();
		FileCondition fileCondition = new FileCondition();
		
		if (fileType.length() > 0)
		{
			fileCondition.setField(FileField.FileType);
			fileCondition.setMatch(fileType);
			fileSearch.setCondition(fileCondition);
		}
		fileSearch.setRequiredFileName(dependFileName);
		selectFiles(handler,fileSearch);
	}
	
	public void findRequiredByDependentId(AcRequestHandlerBean handler,String dependFileId, String fileType )
	{
		FileSearch fileSearch = new FileSearch();
		FileCondition fileCondition = new FileCondition();
		
		if (fileType.length() > 0)
		{
			fileCondition.setField(FileField.FileType);
			fileCondition.setMatch(fileType);
			fileSearch.setCondition(fileCondition);
		}
		fileSearch.setDependentFileId(dependFileId);
		selectFiles(handler,fileSearch);
	}
	
	public void findRequiredByDependentName(AcRequestHandlerBean handler,String dependFileName, String fileType )
	{
		FileSearch fileSearch = new FileSearch();
		FileCondition fileCondition = new FileCondition();
		
		if (fileType.length() > 0)
		{
			fileCondition.setField(FileField.FileType);
			fileCondition.setMatch(fileType);
			fileSearch.setCondition(fileCondition);
		}
		fileSearch.setDependentFileName(dependFileName);
		selectFiles(handler,fileSearch);
	}

	/**
	 * Requests the id, name, version, type and timestamp of the latest versions only; on a null
	 * response the adapter's error is kept and no selection is made.
	 */
	private void selectFiles(AcRequestHandlerBean handler, FileSearch fileSearch)
	{
		String fileList[] = { "Id", "Name", "Version", "FileType", "TimeStamp" };
		AcSelectFilesAdapter selectAdapter = new AcSelectFilesAdapter(fileList,fileSearch);
		selectAdapter.setParameterHandler(handler);
		selectAdapter.setLatestVersionOnly();
		SelectFilesResponse selResponse = (SelectFilesResponse) selectAdapter.execute();
		
		if (selResponse == null)
		{
			errorObject = selectAdapter.getErrorObj();
			return;
		}	
		File[] fList = selResponse.getItemList().getFile();
		
		int index = 0;
		// A missing list, or a first entry with an empty id, counts as not found and reports the
		// cube name as the message argument.
		if (fList == null || fList[0].getId().length() <= 0)
		{
			errorObject = new MessageItem();
			errorObject.setKey("ERROR_CUBEVIEWER_DEPENDENT_CUBE_FILE_NOT_FOUND");
			errorObject.addArgument(this.cubeName);
		}
		else
		{
			// pick the file with the newest time stamp
			Date d = new Date(0);
			// Starting from the epoch, only a strictly newer timestamp replaces the choice, so
			// among equal newest stamps the earliest index wins. Example: stamps 10:00, 12:00,
			// 12:00 select index 1.
			for(int i=0;i< fList.length;i++)
			{
				if(d.before(fList[i].getTimeStamp().getTime()))
				{
					d = fList[i].getTimeStamp().getTime();
					index = i;
				}
			}
			if (fList[index].getFileType().compareToIgnoreCase("odp") == 0)
			{
				this.nativeProfile = false;
				// Joins name and version with ";", so version 3 of a file named "sales.odp" gives
				// "sales.odp;3".
				this.selectedFileName = fList[index].getName()+";"+fList[index].getVersion().toString();
			}
			this.selectedFileId = fList[index].getId();
		}
	}
	
	/**
	 * Opens a tunnel connection through the adapter and returns its handle, or null with
	 * errorObject set when the call yields no response.
	 */
	final String openTunnelConnection(AcRequestHandlerBean requestHandlerBean)
	{
		AcODBOTunnelAdapter odboAdapter = new AcODBOTunnelAdapter(true);
		odboAdapter.setParameterHandler(requestHandlerBean);

		ODBOTunnelResponse response = (ODBOTunnelResponse) odboAdapter.execute();
		if (response == null)
		{
			errorObject = odboAdapter.getErrorObj();
			return null;
		}
		return response.getConnectionHandle();
	}
}
