/*
 * Turns a cube-view request's parameters into a description of which file to show and how. The
 * constructor does all the work: it decides whether the request is a transient cube (executable
 * plus connection handle, output not saved) or a persistent one, looks up the file name through a
 * file-details call when needed, and classifies the file as CB4, CVW or ODP by its type.
 * validateCubeRequest then checks the resulting combination, and the getters expose it to the
 * caller.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.idapiadapter.IPortalGetFileDetailsAdapter2;
import com.obvivio.common.util.AcLocale;
import com.obvivio.reportcast.dstruct.FileType;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

class AcViewCubeRequestHelper
{
	private String fileId = null;
	private String fileName = null;
	private boolean byFileId = false;
	private boolean transientCube = false;
	
	/**
	 * classifyFile sets at most one of these three flags; cb4File is also set directly for a
	 * transient request made by id.
	 */
	private boolean cb4File = false;
	private boolean cvwFile = false;
	private boolean odboFile = false;
	
	private String inputProfileName = null;
	private String inputProfileId = null;
	private String connectionHandle = null;

	AcViewCubeRequestHelper(AcRequestHandlerBean handler, String fileRoot,
			String sessionDir, String globalTmpDir, AcLocale userLocale)
	{
		// Extract Arguments from Request
		String cubeName = handler.getParameterFromHttpRequest("name", null);
		String cubeId = handler.getParameterFromHttpRequest("id", null);
		this.inputProfileName = handler.getParameterFromHttpRequest("__executablename", null);
		this.inputProfileId = handler.getParameterFromHttpRequest("__executableid", null);
		this.connectionHandle = handler.getParameterFromHttpRequest("connectionHandle", null);
		String saveOutput = handler.getParameterFromHttpRequest("saveoutput", null);
		
		// Check if executable and odbo connection has been passed as arguments to the servlet.
		// If all these conditions meet, it is assumed to be a valid transient cube call.
		if ( (((this.inputProfileName != null && this.inputProfileName.length() > 0)
				|| (this.inputProfileId != null && this.inputProfileId.length() > 0)) 
				&& (this.connectionHandle != null && this.connectionHandle.length() > 0))
				&& (saveOutput == null || saveOutput.compareToIgnoreCase("false") == 0) )
		{
			this.transientCube = true;
			// A transient request without an id leaves no file set, so validateCubeRequest reports
			// the unspecified-cube error for it.
			if (cubeId != null && cubeId.length() > 0)
			{
				this.fileId = cubeId;
				this.byFileId = true;
				// A transient cube requested by id is treated as CB4 without any file-type lookup.
				this.cb4File = true;
				return;
			}
		}
		else // This is persistent cube.
		{
		
			if (cubeId != null && cubeId.length() > 0) // ID passed
			{
				this.fileId = cubeId;
				this.byFileId = true;
				
				// Determine file name
				boolean nameNeeded = false;
				// A server lookup of the name is needed when no name is given, the name starts
				// with '~', or it has no '/' and its type is CVW; otherwise the passed name is
				// used.
				if (cubeName != null)
				{
					FileType fType = StaticFuncs.getFileType(cubeName, fileRoot, sessionDir, globalTmpDir, userLocale);
					this.fileName = cubeName;
					if (cubeName.indexOf('/') == -1 && fType.isCVW())
					{
						nameNeeded = true;
					}
					if (cubeName.indexOf('~') == 0)
					{
						nameNeeded = true;
					}
				}
				else
				{
					nameNeeded = true;
				}
				if (nameNeeded)
				{
					IPortalGetFileDetailsAdapter2 detailsAdapter = new IPortalGetFileDetailsAdapter2();
					detailsAdapter.setParameterHandler(handler);
					detailsAdapter.setFileId(this.fileId);
					detailsAdapter.setResultDef(new String[] { "Name" });
					
					detailsAdapter.execute();
					// The name is taken from the adapter's getter after the call; the execute
					// result itself is not read.
					this.fileName = detailsAdapter.getFileName();
				}
				
				classifyFile(this.fileName, fileRoot, sessionDir,globalTmpDir, userLocale);
			}
			else if (cubeName != null && cubeName.length() > 0) // Name passed
			{
				// A name beginning with '~' is resolved to a file name through the details lookup;
				// other names are used as given.
				if (cubeName.indexOf('~') == 0)
				{
					IPortalGetFileDetailsAdapter2 detailsAdapter = new IPortalGetFileDetailsAdapter2();
					detailsAdapter.setParameterHandler(handler);
					detailsAdapter.setResultDef(new String[] { "Name" });
					detailsAdapter.setFileName(cubeName);
					
					detailsAdapter.execute();
					this.fileName = detailsAdapter.getFileName();
				}
				else
				{
					this.fileName = cubeName;
				}
				this.byFileId = false;
				classifyFile(this.fileName, fileRoot, sessionDir, globalTmpDir, userLocale);
			}
		}
	}
	

	
	/**
	 * Accepts three shapes: by name with a recognised CB4, CVW or ODP type; by id for a persistent
	 * cube, with no type required; or by id for a transient cube that has a connection handle and
	 * an executable name or id. Any other combination returns
	 * ERROR_CUBEVIEWER_UNSPECIFIED_CUBENAME, and null means valid.
	 */
	final MessageItem validateCubeRequest()
	{
		MessageItem errorMsg = null;
		
		if (this.byFileId == false && this.fileName != null 
				&& (this.cb4File || this.cvwFile || this.odboFile)) 
		{
			return errorMsg;
		}
		if (this.byFileId == true && this.fileId != null && this.transientCube == false) 
		{
			return errorMsg;
		}
		if (this.byFileId == true && this.fileId != null && this.transientCube == true 
				&& this.connectionHandle != null && (this.inputProfileName != null || this.inputProfileId != null)) 
		{
			return errorMsg;
		}
		errorMsg = new MessageItem();
		errorMsg.setKey("ERROR_CUBEVIEWER_UNSPECIFIED_CUBENAME");
		
		return errorMsg;
	}
	
	public boolean isODBOFile() { return this.odboFile; }
	public boolean isCVWFile() { return this.cvwFile; }
	public boolean isCB4File() { return this.cb4File; }
	public boolean byFileID() { return this.byFileId; }
	public String getFileID() { return this.fileId; }
	public String getFileName() { return this.fileName; };
	public String getInputProfileName() { return this.inputProfileName; };
	public String getInputProfileID() { return this.inputProfileId; };
	public String getConnectionHandle() { return this.connectionHandle; };
	public boolean transientCube() { return this.transientCube; }	
	
	
	/**
	 * Checks CB4, then CVW, then ODP and sets only the first match; an unrecognised type leaves
	 * all flags false, which fails validation only for requests made by name.
	 */
	private void classifyFile(String fileName, String servletDir, String sessionDir,String globalTmpDir,AcLocale userLocale)
	{
		FileType fType =  StaticFuncs.getFileType(fileName, servletDir, sessionDir, globalTmpDir, userLocale);
		if (fType.isCB4())
		{
			this.cb4File = true;
		}
		else if (fType.isCVW())
		{
			this.cvwFile = true;
		}
		else if (fType.isODP())
		{
			this.odboFile = true;
		}
	}
}
