/*
 * Answers an AJAX request for volume properties. It takes the typed request and the result-set
 * definition from the base handler, runs a GetVolumePropertiesAdapter with them and serializes the
 * adapter's response to JSON.
 */
package com.obvivio.ac.ajax.handler;

import com.obvivio.ac.exception.ACException;
import com.obvivio.ac.schema.GetVolumePropertiesRequest;
import com.obvivio.schemas.GetVolumePropertiesResponse;
import com.obvivio.web.client.ssi.adapter.GetVolumePropertiesAdapter;

import java.rmi.RemoteException;

import net.sf.json.JSON;
import net.sf.json.JSONSerializer;

public class GetVolumeProperties extends AbstractHandler {


    @Override
    public JSON getResult() throws ACException, RemoteException {

        Object json = null;
        try {

            GetVolumePropertiesRequest req = getRequest(GetVolumePropertiesRequest.class);
            String str[] = getResultSetDef();
            GetVolumePropertiesAdapter adapter = new GetVolumePropertiesAdapter(locale, req);
            adapter.setResultDef(str);

            // The cast to GetVolumePropertiesResponse happens inside the try. A result of another
            // type therefore fails as a ClassCastException, which the generic catch turns into
            // ACException(15).
            return JSONSerializer.toJSON((GetVolumePropertiesResponse) adapter.execute() );

        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {

            throw new ACException(15, locale);
        }
    }
}
