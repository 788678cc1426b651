/*
 * Shows a title bar with a clock, a network icon and the app version. startListening registers
 * receivers for time and network broadcasts, then updates the clock and the icon once straight
 * away, so they are current before any broadcast arrives. stopListening unregisters both receivers
 * and must follow a matching startListening, because Android throws when unregistering a receiver
 * that is not registered.
 */
package com.baidu.tv.bdlauncher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.tv.bdlauncher.R;
import com.baidu.tv.utils.NavUtils;
import com.baidu.tv.utils.TaskExecutor;

public class TitleBar extends RelativeLayout {
	
    TextView clockView;
    private ImageView signalView;
   
    /**
     * The icons run from weakest to strongest, so a signal level can be used directly as the
     * index.
     */
    private int[] wifiIcons = { R.drawable.cast_wifi_connected_lowest,
			R.drawable.cast_wifi_connected_low,
			R.drawable.cast_wifi_connected_middle,
			R.drawable.cast_wifi_connected_high };
	
    private final BroadcastReceiver timeReceiver = new TimeTickReceiver(this);
    
    private BroadcastReceiver wifiReceiver = new WifiStateReceiver(this);
    
    public TitleBar(Context context) {
        super(context);
        initViews();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as root attaches the inflated children directly to the bar.
        inflater.inflate(R.layout.title_bar, this);
 
        clockView = (TextView) findViewById(R.id.time_clock);
        signalView = (ImageView) findViewById(R.id.wifi_signal);
       
        TextView textView = (TextView) findViewById(R.id.version);
        // The version string resource is formatted with the app's version name.
        textView.setText(getResources().getString(R.string.version, NavUtils.getAppVersionName()));
    }

    public void startListening() {
        IntentFilter filter = new IntentFilter();
        // Listening for tick, timezone and time changes keeps the clock right after minute ticks
        // and after manual clock or zone changes.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        getContext().registerReceiver(timeReceiver, filter);
    
        IntentFilter wifiFilter = new IntentFilter(
				WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    getContext().registerReceiver(wifiReceiver, wifiFilter);

        syncClock();
        updateWifiIcon();
    }

    public void stopListening() {
        getContext().unregisterReceiver(timeReceiver);
        getContext().unregisterReceiver(wifiReceiver);
    }

    final void updateWifiIcon() {
		int networkState = getNetworkState(getContext());
		switch (networkState) {
		case 0:
			WifiManager wifiManager = (WifiManager) getContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// With four icons, calculateSignalLevel returns 0 to 3, so a strong RSSI selects the
			// high icon at index 3.
			int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(),
					wifiIcons.length);
			signalView.setImageResource(wifiIcons[level]);
			break;
		case 1:
			// Ethernet shows the full-strength wifi icon.
			signalView.setImageResource(wifiIcons[wifiIcons.length - 1]);
			break;
		case 2:
			signalView.setImageResource(R.drawable.cast_wifi_not_connect);
			break;
		default:
			break;
		}
	}
    
    final void syncClock() {
    	// The clock text is not set here; a TimeUpdater bound to this bar is handed to
    	// TaskExecutor to run.
    	TaskExecutor.execute(new TimeUpdater(this));
    }

	// 0: wifi, 1: ethernet, 2: not connected or other network
	public static int getNetworkState(Context context) {
		// The default of 2 covers no active network and an active network that is not connected.
		int result = 2;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
		if ((networkinfo != null) && (networkinfo.isConnected())) {
			switch (networkinfo.getType()) {
			case ConnectivityManager.TYPE_ETHERNET:
				result = 1;
				break;
			case ConnectivityManager.TYPE_WIFI:
				result = 0;
				break;
			// Connected types other than ethernet and wifi, such as mobile data, also give 2.
			default:
				result = 2;
				break;
			}
		}
		return result;
	}

}
