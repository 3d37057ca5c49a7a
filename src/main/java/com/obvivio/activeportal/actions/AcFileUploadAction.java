package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.forms.FileUploadActionForm;
import com.obvivio.activeportal.utils.FileUtility;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * Action that saves a file uploaded from the browser
 *
 */
public class AcFileUploadAction extends AcBaseAction
{
    public AcFileUploadAction()
    {
        super();
    }

    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    {
        AcRequestHandlerBean handlerBean = new AcRequestHandlerBean();
        handlerBean.setRequest(request);

        boolean bUploadLicense = false;
        // When "licenseupload" is present, commonActionOperations is skipped, so its early forward
        // never applies to that request.
        bUploadLicense = (handlerBean.getParameter("licenseupload") != null) ? true : false;
        if (!bUploadLicense)
        {
	        String forward = commonActionOperations(handlerBean, response);
	
	        if(forward != null)
	        {
	        	handlerBean.release();
	            return mapping.findForward(forward);
	        }
        }

        FileUploadActionForm msgForm = (FileUploadActionForm) form;

        // The result is ignored because saveUploadedFile always returns null. Success shows only
        // in the form's uploaded flag, and the forward chosen below is the same either way.
        saveUploadedFile(msgForm, bUploadLicense);

        // after upload the file to server, if there is a ?goto=<URL>,
        // submit user to specified URL
        String gotoURL = getRedirectUrl(handlerBean);
		handlerBean.release();

        if (gotoURL != null)
        {
            return mapping.findForward("goto");
        }

        return mapping.findForward("success");
    }

    /**
     * generate a unique file path for upload file, ensure a folder named "skincustomization"
     * exists under the temporary directory, if not, create the folder
     *
     * @return String - file path of upload skin
     */
    private static String getUniqueSkinFile()
    {
        String tempDir = FileUtility.getTemporaryDirectory().getAbsolutePath();
        String dirPath = tempDir + File.separator + "skincustomization" + File.separator;

        File tmpDir = new File(dirPath);
        // mkdir creates only the last directory level. If it fails, the path is still returned and
        // the later FileOutputStream throws, which makes saveUploadedFile return null.
        if (!tmpDir.exists())
        {
            try
            {
                tmpDir.mkdir();
            }
            catch (SecurityException se)
            {
                // can't go further to create the directory
            }
        }
        return StaticFuncs.getUniqueFile(dirPath);
    }

    /**
     * before upload license file, perform license file backup
     *
     * @return String: license file path
     */
    private static String backupLicenseFile()
    {
        String licenseFile = FileUtility.getRealPath("/WEB-INF/aciportallicense.xml");
        // The current license is copied to "<name>.bak" before being overwritten. A failed copy
        // returns null and the upload is abandoned. With no existing license there is nothing to
        // back up and the path is still returned.
        if (FileUtility.isFileExists(licenseFile))
        {
            try
            {
                FileUtility.copy(licenseFile, licenseFile + ".bak");
            }
            catch (IOException e)
            {
                return null;
            }
        }
        return licenseFile;
    }

    /**
     * This method saves locally uploaded file from client browser to server disk
     *
     * @param msgForm form bean object
     * @param bUploadLicense whether the uploaded file is the license file
     * @return MessageItem always null
     */
    private MessageItem saveUploadedFile(FileUploadActionForm msgForm, boolean bUploadLicense)
    {
        FormFile theFormFile = msgForm.getTheFile();
        // A missing or empty upload writes nothing and leaves filePath and uploaded unchanged.
        if ((theFormFile == null) || (theFormFile != null && theFormFile.getFileSize() <= 0))
        {  // nothing to upload
            return null;
        }

        String strFile = null;
        if (bUploadLicense)
            strFile = backupLicenseFile();
        else
            strFile = getUniqueSkinFile();
        // Null here means the license backup failed.
        if (strFile == null)
        {
            return null;
        }
        // set the file path property
        msgForm.setFilePath(strFile);

        OutputStream fos = null;
        InputStream stream = null;
        try
        {
            int numBytesRead = 0;
            // get the input stream from client browser
            stream = theFormFile.getInputStream();
            // open the file locally
            fos = new FileOutputStream(msgForm.getFilePath());
            // write it locally
            byte buffer[] = new byte[8192];
            // read may fill less than the 8192-byte buffer, so only numBytesRead bytes are
            // written. A result of -1 marks the end of the input.
            while ((numBytesRead = stream.read(buffer, 0, buffer.length)) != -1)
            {
            	
                fos.write(buffer, 0, numBytesRead);
            }
        }
        catch (FileNotFoundException e)
        {
            // file can't be created for some reasons
        	return null;
        }
        catch (IOException e)
        {
            // if can't write file, skip the following processing
        	return null;
        }
        finally
        {
            // release resources
            if (fos != null)
                try
                {
                    fos.close();
                }
                catch (IOException ioe) { }
            // Each stream is closed in its own try, so a failure closing the output does not stop
            // the input from being closed.
            if (stream != null)
                try
                {
                    stream.close();
                }
                catch (IOException ioe) { }
        }
        // This is reached only after a complete copy. On an I/O error the method returns early, so
        // destroy is not called and uploaded stays false.
        theFormFile.destroy();

        msgForm.setUploaded(true);
        msgForm.setTheFile(null);

        return null;
    }
}
