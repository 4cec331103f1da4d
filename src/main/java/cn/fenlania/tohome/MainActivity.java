/*
 * Cordova main activity that also runs a Baidu location service for its whole lifetime: it is
 * started in onCreate and stopped in onDestroy, and MyLocationListener writes each fix as a
 * "lat:...;lon:..." string into Utils.receiveLocation for GetBDPosition to read. onStart runs the
 * app's own update check only when Wi-Fi is connected or connecting. onResume calls the page's
 * onlinepayback() when the loaded URL contains "pay-online".
 */
package cn.fenlania.tohome;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.service.LocationService;
import com.baidu.location.service.Utils;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
	public LocationService mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		mLocationClient = new LocationService(getApplicationContext());
		mLocationClient.registerListener(myListener);
		mLocationClient.start();

        loadUrl(launchUrl);
		
		BDAutoUpdateSDK.cpUpdateCheck(this, null);
    }
	
	
	protected void onStart() {
		super.onStart();
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	if (wifi != null && (wifi.getState() == NetworkInfo.State.CONNECTED || wifi.getState() == NetworkInfo.State.CONNECTING)) {
    		
			SharedPreferences mySharedPreferences = getSharedPreferences("versionInfo", Activity.MODE_PRIVATE);
    		
    		// This runs on every onStart, but UpdataVersion's static isStart flag makes a call
    		// that comes while an earlier check is still pending only log.
    		UpdataVersion.checkIsUpdata(MainActivity.this, mySharedPreferences);
    		
    	}
	}
	
	
	@Override
	public void onDestroy() {
		mLocationClient.unregisterListener(myListener);
		mLocationClient.stop();
		super.onDestroy();
	}
	
	@Override  
    protected void onResume() {  
        super.onResume();  
        String url = "";
        // Without an appView, url stays empty and the check below is false; a null getUrl result
        // becomes the text "null".
        if (appView != null) {             
            url += appView.getUrl();         
        }
        if (url.indexOf("pay-online")!=-1) {
            appView.sendJavascript("onlinepayback()");
        }
    } 


	public void saveLocation(String str) {
		try {
			Utils.receiveLocation = str;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// Receive Location
			StringBuffer sb = new StringBuffer(256);
			// Example: latitude 30.5 and longitude 114.3 give "lat:30.5;lon:114.3".
			sb.append("lat:");
			sb.append(location.getLatitude());
			sb.append(";lon:");
			sb.append(location.getLongitude());
			saveLocation(sb.toString());
		}

	}
}
