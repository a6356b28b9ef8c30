/*
 * Installs and removes a mock location provider named "Test" on the Android LocationManager.
 * addGPSTestProvider registers it, enables it and pushes one fixed fix at latitude 10.0, longitude
 * 20.0; removeGPSTestProvider removes it again.
 */
package com.rallefen.framework.test.mock;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

public class locateUtil {
    
    private LocationManager mLocationManager;
    private static final String TEST = "Test";
    private Context mContext;
    
    public locateUtil(Context context){
        this.mContext = context;
    }
    
    public void addGPSTestProvider(){
        LocationManager locationManager=(LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE); 
        // The seven false flags declare no network, satellite or cell requirement, no monetary
        // cost, and no altitude, speed or bearing support; the platform rejects this call unless
        // the app is allowed to mock locations.
        locationManager.addTestProvider(TEST, false, false, false, false, false, false, false, Criteria.POWER_LOW, Criteria.ACCURACY_FINE); 
        locationManager.setTestProviderEnabled(TEST, true);
        Location location = new Location(TEST);
        location.setLatitude(10.0);
        location.setLongitude(20.0);
        locationManager.setTestProviderLocation(TEST, location);
    }
    
    public void removeGPSTestProvider(){
        // Lazily cached, because addGPSTestProvider uses a local manager and leaves this field
        // unset.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        mLocationManager.removeTestProvider(TEST);
    }
    
    public void setLocation(long latitude,long longitude){
    }
    
    public void setLocationNull(){
    }

}
