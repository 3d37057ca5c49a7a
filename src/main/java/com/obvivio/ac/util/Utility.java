/*
 * Static helpers for the AJAX layer: parsing locale strings, building an EndPointInfo from the
 * session user bean, reading client headers and address, writing JSON to the response, and keeping
 * volume-properties JSON in the HTTP session. saveVolumeProperties and getSavedVolumeProperties
 * share the AC_VOLUME_SESSIONID attribute, so the getter returns whatever the last save stored in
 * that session.
 */
package com.obvivio.ac.util;

import com.obvivio.ac.common.EndPointInfo;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSON;

public final class Utility {

    public static final String AC_VOLUME_SESSIONID = "__ac_volume";

    /**
     * Null input gives null. For en_US_POSIX the first '_' is at 2 and the last at 5, giving
     * language en, country US and variant POSIX. For en_US both markers are at 2, so the variant
     * end moves to the length and the variant stays empty. For en there is only a language. For
     * a_b_c_d the country keeps its inner underscore: country b_c, variant d.
     */
    public static final Locale parseStandardLocale( String localeStr ) {

        if ( localeStr == null ) {
            return null;
        }

        // A ISO compliant locale is of form language_country_variant.
        // Attempt to find language, country and variant by parsing first.

        // Find the first '_'
        int databaseStrHasLanguageTerminator = localeStr.indexOf("_");

        // Find the second '_'
        int databaseStrHasVariantTerminator = localeStr.lastIndexOf("_");

        // If there is no first marker, the whole string is the language.
        if ( databaseStrHasLanguageTerminator == -1 ) {
            databaseStrHasLanguageTerminator = localeStr.length();

        }

        // If there is no second marker, assume no variant follows.
        if ( databaseStrHasVariantTerminator == databaseStrHasLanguageTerminator ||
                databaseStrHasVariantTerminator == -1 ) {

            databaseStrHasVariantTerminator = localeStr.length();
        }

        String language = localeStr.substring(0, databaseStrHasLanguageTerminator);
        String country  = "";
        String variant  = "";

        if ( databaseStrHasLanguageTerminator < databaseStrHasVariantTerminator ) {

            country = localeStr.substring(databaseStrHasLanguageTerminator + 1, databaseStrHasVariantTerminator);
        }

        if ( databaseStrHasVariantTerminator < localeStr.length() ) {

            variant = localeStr.substring(databaseStrHasVariantTerminator + 1);
        }

        return new Locale(language, country, variant);
    }
    
    
    /**
     * Returns null when there is no session, because getSession(false) never creates one.
     * Otherwise it copies the server URL, volume and profile from the session user bean into a new
     * EndPointInfo.
     */
    public final static EndPointInfo getLoginEndPoint (final HttpServletRequest request) {
        
        EndPointInfo vcfg = null;
        
        HttpSession session = request.getSession(false);
        
        if ( session != null ) {
            
            AcRequestHandlerBean handler = new AcRequestHandlerBean();
            handler.setRequest(request);
            UserInfoBean ub = handler.getUserInfoBeanFromSession();
            
            String s = ub.getServerurl();
            String v = ub.getVolume();
            String vp = ub.getVolumeProfile();
            
            vcfg = new EndPointInfo();
            vcfg.setServerURL(s);
            vcfg.setVolume(v);
            vcfg.setVolumeProfile(vp);
        }
        
        return vcfg;
    }
    

    public final static String getUserAgent (final HttpServletRequest request) {
        
        return request.getHeader("User-Agent");
    }
    

    /**
     * Checks x-forwarded-for, then X_FORWARDED_FOR, then the connection's remote address. Returns
     * an empty string rather than null when none is available.
     */
    public final static String getClientAddress (final HttpServletRequest request) {
        
        String remotehost =  request.getHeader("x-forwarded-for");
        if(remotehost==null) {
            remotehost =  request.getHeader("X_FORWARDED_FOR");
            if(remotehost==null)
                remotehost = request.getRemoteAddr();
           
        }
        
        if (remotehost == null) {
            
            remotehost = "";
        }
        
        return remotehost;
    }
    
    
    /**
     * Utility function for forwarding JSON result to user's browser.
     * 
     * @param response,
     *            HTTP response
     * @param json
     *            , object to be forwarded in JSON format
     */
    public static void sendJSONResponse(HttpServletResponse response, JSON json) {
        try {

            ServletOutputStream out = response.getOutputStream();
            response.setContentType("text/javascript;charset=utf-8");
            // The JSON text is encoded as UTF-8 bytes to match the charset declared in the content
            // type.
            out.write(json.toString().getBytes("UTF-8"));
            out.flush();

        } catch (IOException e) {

            // An I/O failure is printed and swallowed, so callers cannot tell whether the write
            // succeeded.
            e.printStackTrace();
        }
    }
    
    /**
     * Unlike getLoginEndPoint, request.getSession() here creates a session if none exists.
     */
    public static void saveVolumeProperties (HttpServletRequest request, JSON json) {
        
        request.getSession().setAttribute (AC_VOLUME_SESSIONID, json);
    }
    
    public static JSON getSavedVolumeProperties (HttpServletRequest request) {
        
        // Returns null when nothing was saved. The cast assumes only JSON is ever stored under
        // this key.
        return (JSON) request.getSession().getAttribute (AC_VOLUME_SESSIONID);
    }
}
