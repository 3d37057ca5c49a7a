/*
 * Mutable holder for a server URL, volume name and volume profile. Utility.getLoginEndPoint fills
 * all three from the session's user info bean, and no field is checked or defaulted here.
 */
package com.obvivio.ac.common;

public class EndPointInfo {

    private String serverURL;
    private String volume;
    private String volumeProfile;
    
    
    public String getServerURL() {

        return serverURL;
    }
    
    public void setServerURL (String serverURL) {
        
        this.serverURL = serverURL;
    }

    public String getVolume (){
        
        return volume;
    }
    
    public void setVolume (String volume) {
        
        this.volume = volume;
    }
    
    
    public String getVolumeProfile() {

        return volumeProfile;
    }

    public void setVolumeProfile (String volumeProfile) {
        
        this.volumeProfile = volumeProfile;
    }
    
    
}
