/*
 * Backs a list of running apps; each row shows an icon, the name, total memory and process count,
 * and has a stop button. addList appends entries and clearData empties the list and redraws, so
 * showing a fresh result means clearing first and then adding. Stopping sends a stop message and
 * then asks again for running apps, so the list can be refreshed from the reply.
 */
package com.selroto.wearappmanager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selroto.common.manager.GoogleApiClientProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MobileRunningAdapter extends BaseAdapter {
	private final Context context;
	private List<RunningInfo> appInfoList;
	private HashMap<String, Integer> appInfoHashMap;
	
	public MobileRunningAdapter(Context context) {
		this.context = context;
		appInfoList = new ArrayList<RunningInfo>();
	}
	
	@Override
	public int getCount() {
		return appInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return appInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View localView;
		if(convertView == null) {
			localView = View.inflate(context, R.layout.running_list_item_layout, null);
		}else {
			localView = convertView;
		}
		final RunningInfo info = appInfoList.get(position);
		
		ImageView iconView = (ImageView) localView.findViewById(R.id.item_icon_imageview);
		TextView appNameView = (TextView) localView.findViewById(R.id.item_appname_textview);
		TextView memView = (TextView) localView.findViewById(R.id.item_mem_textview);
		Button stopButton = (Button) localView.findViewById(R.id.item_stop_button);
		TextView serviceView = (TextView) localView.findViewById(R.id.item_service_textview);
		try {
			Drawable icon = context.getPackageManager().getApplicationIcon(info.getPackageName());
			iconView.setImageDrawable(icon);
			iconView.setVisibility(View.VISIBLE);
		} catch (PackageManager.NameNotFoundException e) {
			// The icon is hidden until a later bind finds one.
			iconView.setVisibility(View.GONE);
		}
		appNameView.setText(info.getName());
		// PSS values are summed, taken as kilobytes and scaled to bytes: processes of 1500 and 500
		// give 2000 × 1024 = 2,048,000 bytes before formatting.
		memView.setText(Utils.readableFileSize(sumPss(info.getProcessInfoList()) * 1024L));
		serviceView.setText(context.getString(R.string.service_count, info.getProcessInfoList().size()));
		// The listener is set on every bind so a recycled row stops the app it now shows.
		stopButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopApp(info.getPackageName());
			}
		});
		
		return localView;
	}
	
	private long sumPss(List<RunningInfo.ProcessInfo> processInfos) {
		long totalPss = 0;
		for(RunningInfo.ProcessInfo processInfo : processInfos) {
			totalPss += processInfo.getTotalPss();
		}
		return totalPss;
	}
	
	private void stopApp(final String packageName) {
		GoogleApiClientProvider.getInstance().sendMessage(Constant.REQUSET_PACKAGE_STOP, packageName);
		// The second message asks for a fresh running-apps list after the stop request.
		GoogleApiClientProvider.getInstance().sendMessage(Constant.REQUSET_RUNNING_APPS);
	}

	public void addList(List<RunningInfo> infoList) {
		if(appInfoList == null) {
			appInfoList = new ArrayList<RunningInfo>();
		}
		appInfoList.addAll(infoList);
	}

	public void clearData() {
		appInfoList.clear();
		notifyDataSetChanged();
	}
	
}
