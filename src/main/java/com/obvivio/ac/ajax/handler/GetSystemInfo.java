/*
 * Replies with the server's default time zone name and default locale ID as a JSON object with
 * keys timeZone and locale; it reads no request parameters beyond the locale that processRequest
 * parses.
 */
package com.obvivio.ac.ajax.handler;

import com.obvivio.ac.exception.ACException;
import com.obvivio.common.util.LocaleManager;
import com.obvivio.reportcast.utils.TimeZoneManager;

import java.rmi.RemoteException;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

public class GetSystemInfo extends AbstractHandler {

    @Override
    public JSON getResult() throws ACException, RemoteException {      
        return getTimeZone();
        
    } 
    
    private JSONObject getTimeZone(){
        String timeZone = getDefaultTimeZone();
        // This local locale holds the default locale's ID string and hides the handler's locale
        // field inside this method.
        String locale = getDefaultLocale();
        JSONObject output = new JSONObject();
        output.put("timeZone", timeZone);
        output.put("locale", locale);
        return  output;
    }    
    
    private String getDefaultTimeZone(){
        return TimeZoneManager.instance().getDefaultTimeZone().getName();
    }
    
    private String getDefaultLocale(){
        return LocaleManager.instance().getDefaultLocale().getID();
    }
}
