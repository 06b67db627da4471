package com.brametia.euatleta.gpstracking;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.brametia.euatleta.R;
import com.brametia.euatleta.activity.RunningActivity;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Logs GPS fixes while RunningActivity.isRunning and accumulates the route and distance in static
 * fields that other classes read. Shutdown resets all of that state.
 */
public class GPSService extends Service {
	
	//Database name
	public static final String DATABASE_NAME = "GPSLOGGERDB";	
	//TRIPS table constant
	public static final String TRIPS_TABLE_NAME = "TRIPS";
	//LOCATION_POINTS table constant
	public static final String POINTS_TABLE_NAME = "LOCATION_POINTS";
	//minimum GPS update time period (5 seconds)
	private static long minTimeMillis = 5000;
	//constant to set GPS update distance 5 meters
	private static long minDistanceMeters = 5;
	//minimum accuracy (50 meters) for a location to be recorded
	private static float minAccuracyMeters = 50;
	//constant showing if the service is showing debug toast messages	
	private static boolean showingDebugToast = false;
	/**
	 * Null until the first accepted fix and again after shutdown, so readers must check for null.
	 */
	public static ArrayList<LatLng> coordinatesList; 
	/**
	 * Holds one point per completed kilometre: entry i is where the distance first exceeded i + 1
	 * km.
	 */
	public static ArrayList<LatLng> kmCoordinatesList;
	//service running flag
	private static boolean running= false;	
	//the actual total distance traveled 
	public static float currentDistance = 0;
	/**
	 * Recomputed from currentDistance on every accepted fix after the first.
	 */
	public static String currentDistanceAsString = "0m";
	//helper variable to show proper toast messages onGpsStatusChanged
	private int lastGpsStatus = LocationProvider.OUT_OF_SERVICE;
	// Binder given to clients
    private final IBinder mBinder = new LocalBinder();
   //locationManager variable to request location updates
    private LocationManager lm;
    //locationListener variable to handle the location updates
    private LocationListener locationListener;
	
	//current accuracy, altitude, speed
	public static String currentAccuracy;
	public static String currentAltitude;
	public static String currentSpeed;
	
	 /**
     * Class for clients to access.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     */
    public class LocalBinder extends Binder {
    	GPSService getService() {
        return GPSService.this;
      }
    }
	
	/**
	 * The update interval and distance are read once here, so changing them later only affects the
	 * next start.
	 */
	private void startLoggerService(){
		
		//set flag to started - preventing multiple service startups from the UI
		setRunningStatus(true);
		// get a reference to the LocationManager
		lm = (LocationManager) getSystemService(LOCATION_SERVICE);		

		// define location listener and implement all callback event methods
		locationListener = new MyLocationListener();
		// request repeated location updates
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,minTimeMillis, minDistanceMeters, locationListener);
		
		if (showingDebugToast) {Toast.makeText(getApplicationContext(), "starting GPS Tracking", Toast.LENGTH_SHORT).show();}
	}


	/**
	 * Clears the shared state, so the next run starts with no points and zero distance.
	 */
	private void shutdownLoggerService(){
		//set flag to stopped - allowing multiple service startups from UI
		setRunningStatus(false);

		lm.removeUpdates(locationListener);
		
		coordinatesList = null;
		
		kmCoordinatesList = null;
		
		currentDistance = 0;
		
		currentDistanceAsString = "0m";
	
		if (showingDebugToast) {Toast.makeText(getApplicationContext(), "stoping GPS Tracking", Toast.LENGTH_SHORT).show();}
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    //start the logger
	    startLoggerService();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // stop the logger       	    
	    shutdownLoggerService();
	    // Tell the user we stopped.
	    if(showingDebugToast) {Toast.makeText(this,R.string.local_service_stopped, Toast.LENGTH_SHORT).show();}
	    
	}
	
	/**
     * When binding to the service, we return the local binder
     * giving access to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }	
	
	//setter/getter for minTimeMillis
	public static void setMinTimeMillis(long _minTimeMillis){
	    minTimeMillis = _minTimeMillis;
	}
	public static long getMinTimeMillis(){
	    return minTimeMillis;
	}
	
	//setter/getter for minDistance
	public static void setMinDistanceMeters(long _minDistanceMeters){
	    minDistanceMeters = _minDistanceMeters;
	}
	
	public static long getMinDistanceMeters(){
	    return minDistanceMeters;
	}
	
	//setter/getter for minAccuracy
	public static float getMinAccuracyMeters() {
		return minAccuracyMeters;
	}
	
	/**
	 * Read on every fix, so a change applies immediately.
	 */
	public static void setMinAccuracyMeters(float minAccuracyMeters) {
		GPSService.minAccuracyMeters = minAccuracyMeters;
	}
	
	//setter/getter for showingDebugToast
	public static void setShowingDebugToast(boolean _showingDebugToast){
	    showingDebugToast = _showingDebugToast;
	}
	
	public static boolean isShowingDebugToast(){
	    return showingDebugToast;
	}
	
	//setter/getter for started
	public static void setRunningStatus(boolean runningStatus){
	    running = runningStatus;
	}
	
	public static boolean isRunningStatus(){
	    return running;
	}

	public String getDistanceAsString() {
		// Rounds to whole metres with default-locale grouping, so 1234.6 becomes "1,235m" in an
		// English locale.
		DecimalFormat formatter = new DecimalFormat("#,###,###");
		return formatter.format(currentDistance) + "m";				

	}
	
	public class MyLocationListener implements LocationListener {		
		@Override
		public void onLocationChanged(Location loc) {		
			
			// Fixes that arrive while no run is active are ignored entirely, including the
			// accuracy, altitude and speed strings.
			if (RunningActivity.isRunning) {
			
				boolean hasNewPoint = false;

		      if (loc != null)
		      {     
		    	  // Fixes without accuracy, or less accurate than minAccuracyMeters, are neither
		    	  // stored nor counted towards distance.
		    	  if (loc.hasAccuracy() && loc.getAccuracy() <= minAccuracyMeters) {
		    		  hasNewPoint = true;
		    		  
		    		  if (coordinatesList == null)
		    			  coordinatesList = new ArrayList<LatLng>();
		    		  
		    		  if (kmCoordinatesList == null)
		    			  kmCoordinatesList = new ArrayList<LatLng>();
		    		  
		    		  LatLng newPoint = new LatLng(loc.getLatitude(), loc.getLongitude());
		    
		    		  
						coordinatesList.add(newPoint);
			    		
						if (coordinatesList.size() > 1) {
							
							// The first accepted point has nothing to compare with, so distance
							// only grows from the second point on.
							LatLng lastPoint = coordinatesList.get(coordinatesList.size() - 2);
							
							// distanceBetween puts the distance in metres at results[0]. The
							// bearings fill the other slots, so three elements are allocated.
							float [] results = new float[3];
							Location.distanceBetween(newPoint.latitude, newPoint.longitude,
									lastPoint.latitude, lastPoint.longitude, results);
							
							
							currentDistance += results[0];
							currentDistanceAsString = getDistanceAsString();
							
							
							// remember the point where each further kilometer was passed
							if ((currentDistance/1000f) > (kmCoordinatesList.size() +1)) {
								// At 2.3 km with one entry, 2.3 > 2, so this point is added. Only
								// one marker is added per fix, even after a jump of several
								// kilometres.
								kmCoordinatesList.add(newPoint);
							}
		    					    
						}

		    	  }
		      }

		      if (hasNewPoint) {
			    	  if(showingDebugToast) {	    		  
			    		  Toast.makeText(getApplicationContext(), "Nova LatLong >>>>> "+ loc.getLatitude() +  " --- " + loc.getLongitude(), Toast.LENGTH_SHORT).show();    	
			    		  Toast.makeText(getApplicationContext(), "Total Distance >>>>> "+ currentDistance , Toast.LENGTH_SHORT).show();  
			    	  }
		      } 
		      currentAccuracy = loc.hasAccuracy() == true ? loc.getAccuracy()+"m" : "?";
    		  currentAltitude = loc.hasAltitude() == true ? loc.getAltitude()+"m" : "?";
    		  currentSpeed = loc.hasSpeed() == true ? loc.getSpeed()+"m/s" : "?";
    		  // Converts m/s to km/h by multiplying by 3.6, so 2.5 m/s gives 9.0 km/h.
    		  currentSpeed = currentSpeed + " "+ (loc.hasSpeed() == true ? (loc.getSpeed() * 3.6)+"km/h" : "?");  
	  }
	}
		@Override
		public void onProviderDisabled(String provider) {
			if(showingDebugToast){
	    		  Toast.makeText(getBaseContext(),"onProviderDisabled: " + provider,Toast.LENGTH_SHORT).show();
	    	  }
		}
	
		@Override
		public void onProviderEnabled(String provider) {

			if(showingDebugToast){
	    		  Toast.makeText(getBaseContext(),"onProviderEnabled: " + provider,Toast.LENGTH_SHORT).show();
	    	  }
		}
	
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {							

			String showStatus = null;
			if (status == LocationProvider.AVAILABLE){
				showStatus = "Available";
			}
			if (status == LocationProvider.TEMPORARILY_UNAVAILABLE){
				showStatus = "Temporarily Unavailable";
			}
			if (status == LocationProvider.OUT_OF_SERVICE){
				showStatus = "Out of Service";
			}
			// Toasts only on a change. lastGpsStatus starts at OUT_OF_SERVICE, so an initial
			// out-of-service report is silent.
			if (status != lastGpsStatus) {
				
				if(showingDebugToast) {Toast.makeText(getBaseContext(), "GPS: " + showStatus, Toast.LENGTH_SHORT).show(); }
			}
			lastGpsStatus = status;
		}
	}		
}
