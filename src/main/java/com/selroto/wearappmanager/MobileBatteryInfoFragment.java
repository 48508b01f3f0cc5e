/*
 * Shows the wear device's battery state. A request is sent when the API client connects, or at
 * once in onCreate if it is already connected. The reply arrives as a data map event whose battery
 * map is turned into a Bundle and read through BatteryInfo. refresh writes the percent to one text
 * view and a summary with one labelled line per field to another.
 */
package com.selroto.wearappmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selroto.common.manager.EventDispatcher;
import com.selroto.common.manager.GoogleApiClientProvider;
import com.selroto.common.manager.GoogleApiEvent;
import com.google.android.gms.wearable.DataMapItem;
import com.squareup.otto.Subscribe;

public class MobileBatteryInfoFragment extends Fragment {
	private static MobileBatteryInfoFragment instance = new MobileBatteryInfoFragment();
	public static MobileBatteryInfoFragment getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Covers a client that connected before this fragment registered for OnConnected;
		// onConnected ignores its argument, so null is passed.
		if(GoogleApiClientProvider.getInstance().isConnected()) {
			onConnected(null);
		}
		EventDispatcher.getInstance().register(this);
	}
	
	@Override
	public void onDestroy() {
		EventDispatcher.getInstance().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.battery_info_fragment_layout, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Subscribe
	public void onConnected(GoogleApiEvent.OnConnected event) {
		GoogleApiClientProvider.getInstance().sendMessage(Constant.REQUEST_BATTERY_INFO);
	}
	
	@Subscribe
	public void onDataMapChanged(GoogleApiEvent.OnDataMapChanged event) {
		if(Constant.RESPONSE_BATTERY_INFO.equalsIgnoreCase(event.path)) {
			DataMapItem dataMapItem = event.dataItem; 
			// The reply holds the battery values in a nested data map under the battery key.
			Bundle batteryBundle = dataMapItem.getDataMap().getDataMap(Constant.WEAR_BATTERY).toBundle();
			refresh(batteryBundle);
		}
	}
	
	private void refresh(Bundle bundle) {
		BatteryInfo info = BatteryInfo.create(bundle);
		TextView perTextView = (TextView) getView().findViewById(R.id.battery_info_percent_textview);
		perTextView.setText(info.getDisplayPercent());
		
		// Each field becomes one line, such as Health: followed by its display text, and every
		// line ends with a newline, including the last.
		StringBuilder sb = new StringBuilder();
		sb.append("Health: ");
		sb.append(info.getDisplayHealth());
		sb.append("\n");
		
		sb.append("Plugged: ");
		sb.append(info.getDisplayChage());
		sb.append("\n");
		
		sb.append("Status: ");
		sb.append(info.getDislpayStatus());
		sb.append("\n");
		
		sb.append("Technology: ");
		sb.append(info.getTechnology());
		sb.append("\n");
		
		sb.append("Temperature: ");
		sb.append(info.getDisplayTemperature());
		sb.append("\n");
		
		sb.append("Voltage: ");
		sb.append(info.getVoltage());
		sb.append("\n");
		
		TextView textView = (TextView) getView().findViewById(R.id.battery_info_textview);
		textView.setText(sb.toString());
	}
}
