package com.obvivio.activeportal.idapiadapter;

/**
 * Resubmits a scheduled query job: the job of the id takes the query and settings given.
 */
public class AcUpdateScheduledQueryAdapter extends AcSubmitQueryAdapter
{
    public void setJobId( String jobId )
    {
        // Set on the inherited request, so it goes out with the query and the schedule that the
        // submit builds.
        request.setJobId( jobId );
    }
}
