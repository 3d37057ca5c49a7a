/*
 * Declares the report server's remote operations as one Java interface, with one method for each
 * operation. Each method takes a single request bean from this package and returns a single
 * response bean, so a caller fills the request through its setters, calls the method and reads the
 * result through the response's getters. Because the interface extends java.rmi.Remote, each
 * method declares RemoteException, and that is how a transport or server failure reaches the
 * caller in place of a response object.
 */
package com.obvivio.schemas;

import java.rmi.RemoteException;

/**
 * The report server's operations, sent through ActuateSoapBindingStub: each posts its request
 * element and returns the response element of the same name with "Response" appended.
 */
public interface ActuateSoapPort extends java.rmi.Remote
{
    /**
     * Sends the array of AdminOperation entries held in the request. AdministrateResponse declares
     * no fields, so a successful call shows only by returning without a RemoteException.
     */
    AdministrateResponse administrate( Administrate request ) throws RemoteException;

    /**
     * The request names the job by its id alone. The response reports a CancelJobStatus of Failed
     * or Succeeded alongside an error description string.
     */
    CancelJobResponse cancelJob( CancelJob request ) throws RemoteException;

    /**
     * Names a report file and its type. The response lists the missing resources in an
     * ArrayOfString.
     */
    CheckReportResourcesResponse checkReportResources( CheckReportResources request ) throws RemoteException;

    /**
     * The request can carry a NewFile, the name of a file to base the query on, a copy-from-latest
     * flag and the Query itself. The response returns a file id string.
     */
    CreateQueryResponse createQuery( CreateQuery request ) throws RemoteException;

    ExecuteQueryResponse executeQuery( ExecuteQuery request ) throws RemoteException;

    ExecuteReportResponse executeReport( ExecuteReport request ) throws RemoteException;

    GetFileACLResponse getFileACL( GetFileACL request ) throws RemoteException;

    GetFileDetailsResponse getFileDetails( GetFileDetails request ) throws RemoteException;

    GetFileTypesResponse getFileTypes( GetFileTypes request ) throws RemoteException;

    GetFolderItemsResponse getFolderItems( GetFolderItems request ) throws RemoteException;

    GetJobDetailsResponse getJobDetails( GetJobDetails request ) throws RemoteException;

    GetLicenseTermsResponse getLicenseTerms( GetLicenseTerms request ) throws RemoteException;

    GetNoticeJobDetailsResponse getNoticeJobDetails( GetNoticeJobDetails request ) throws RemoteException;

    GetParameterPickListResponse getParameterPickList( GetParameterPickList request ) throws RemoteException;

    GetQueryResponse getQuery( GetQuery request ) throws RemoteException;

    GetReportParametersResponse getReportParameters( GetReportParameters request ) throws RemoteException;

    GetSavedSearchResponse getSavedSearch( GetSavedSearch request ) throws RemoteException;

    GetSystemInfoResponse getSystemInfo( GetSystemInfo request ) throws RemoteException;

    GetSystemMDSInfoResponse getSystemMDSInfo( GetSystemMDSInfo request ) throws RemoteException;

    GetUpdatedObjectsResponse getUpdatedObjects( GetUpdatedObjects request ) throws RemoteException;

    GetUserLicenseOptionsResponse getUserLicenseOptions( GetUserLicenseOptions request ) throws RemoteException;

    GetUserPreferenceResponse getUserPreference( GetUserPreference request ) throws RemoteException;

    GetVolumePropertiesResponse getVolumeProperties( GetVolumeProperties request ) throws RemoteException;

    LoginResponse login( Login request ) throws RemoteException;

    /**
     * Unlike every other method here, this name starts with a capital letter, so implementations
     * and callers must spell it exactly as ODBOTunnel.
     */
    ODBOTunnelResponse ODBOTunnel( ODBOTunnel request ) throws RemoteException;

    PingResponse ping( Ping request ) throws RemoteException;

    SaveSearchResponse saveSearch( SaveSearch request ) throws RemoteException;

    SelectChannelsResponse selectChannels( SelectChannels request ) throws RemoteException;

    SelectFilesResponse selectFiles( SelectFiles request ) throws RemoteException;

    SelectJobNoticesResponse selectJobNotices( SelectJobNotices request ) throws RemoteException;

    SelectJobSchedulesResponse selectJobSchedules( SelectJobSchedules request ) throws RemoteException;

    SelectJobsResponse selectJobs( SelectJobs request ) throws RemoteException;

    SelectUserGroupsResponse selectUserGroups( SelectUserGroups request ) throws RemoteException;

    SelectUsersResponse selectUsers( SelectUsers request ) throws RemoteException;

    SetUserPreferenceResponse setUserPreference( SetUserPreference request ) throws RemoteException;

    SubmitJobResponse submitJob( SubmitJob request ) throws RemoteException;

    SubmitQueryResponse submitQuery( SubmitQuery request ) throws RemoteException;

    UpdateJobSchedulesResponse updateJobSchedules( UpdateJobSchedules request ) throws RemoteException;

    DownloadFileResponse downloadFile( DownloadFile request ) throws RemoteException;

    UploadFileResponse uploadFile( UploadFile request ) throws RemoteException;

    /**
     * Names the report by the request's object id, where cancelJob uses a job id. The response
     * gives the status as a plain string, not as a CancelJobStatus.
     */
    CancelReportResponse cancelReport( CancelReport request ) throws RemoteException;

    WaitForExecuteReportResponse waitForExecuteReport( WaitForExecuteReport request ) throws RemoteException;
}
