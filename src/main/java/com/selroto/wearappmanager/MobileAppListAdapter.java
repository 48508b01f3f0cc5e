/*
 * Backs a ListView of apps with a list of AppInfo rows and a package-name-to-position map, so that
 * repeated loads update rows in place instead of adding duplicates. syncList merges each incoming
 * AppInfo: a known package is copied into its existing row through sync, and a new one is
 * appended. The view is refreshed once at the end. getView binds each row's label, icon, delete
 * button and size texts, and hands a delete click to the DeleteListener given at construction.
 * removePackage drops one row and renumbers the map so later lookups still point at the right
 * rows.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MobileAppListAdapter extends BaseAdapter{
	private final Context context;
	private List<AppInfo> appInfoList;
	/**
	 * Maps a package name to its index in appInfoList; syncList creates it lazily, so syncList
	 * must run before addItem is called on its own.
	 */
	private HashMap<String, Integer> appInfoHashMap;
	private final PackageManager packageManager;
	private DeleteListener deleteListener;
	
	public MobileAppListAdapter(Context context, DeleteListener deleteListener) {
		this.context = context;
		appInfoList = new ArrayList<AppInfo>();
        packageManager = context.getPackageManager();
        this.deleteListener = deleteListener;
	}
	
	public void addItem(AppInfo appInfo) {
		appInfoList.add(appInfo);
		// Records the new row's position so later syncList calls find this package's row instead
		// of appending it again.
		appInfoHashMap.put(appInfo.getPackageName(), appInfoList.indexOf(appInfo));
	}
	
	public void syncList(List<AppInfo> srcInfoList) {
		if(appInfoHashMap == null) {
			appInfoHashMap = new HashMap<String, Integer>();
		}
		
		for(AppInfo srcInfo : srcInfoList) {
			// Example: a first load of A and B maps A to 0 and B to 1; a later source holding B
			// and C syncs into row 1 and appends C at index 2.
			if(appInfoHashMap.containsKey(srcInfo.getPackageName())) {
				int index = appInfoHashMap.get(srcInfo.getPackageName());
				AppInfo dstInfo = appInfoList.get(index);
				syncItem(srcInfo, dstInfo);
			}else {
				addItem(srcInfo);
			}
		}
		notifyDataSetChanged();
	}
	
	public void syncItem(AppInfo srcInfo, AppInfo dstInfo) {
		dstInfo.sync(srcInfo);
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
			localView = View.inflate(context, R.layout.installed_list_item_layout, null);
		}else {
			localView = convertView;
		}
		final AppInfo info = appInfoList.get(position);
		TextView appNameView = (TextView) localView.findViewById(R.id.item_appname_textview);
		appNameView.setText(info.getLabel());
		
		Button deleteButton = (Button) localView.findViewById(R.id.item_delete_button);
		// A new listener is set on every bind because a recycled row still holds the listener of
		// the app it showed before.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes true as isMobileOnly only when the app has a positive phone size; zero or
				// less passes false.
				deleteApp(info.getMobileSize() > 0, info.getPackageName());
			}
		});
		deleteButton.setEnabled(info.isSystemApp());
		
		ImageView iconView = (ImageView) localView.findViewById(R.id.item_icon_imageview);
		try {
			Drawable icon = packageManager.getApplicationIcon(info.getPackageName());
			iconView.setImageDrawable(icon);
			iconView.setVisibility(View.VISIBLE);
		} catch (PackageManager.NameNotFoundException e) {
			iconView.setImageDrawable(null);
			iconView.setVisibility(View.GONE);
			deleteButton.setEnabled(false);
		}

		// A size view is shown only for a known size and hidden otherwise, as a recycled row may
		// still show the size of an earlier app.
		TextView mobileSizeView = (TextView) localView.findViewById(R.id.item_mobile_size_textview);
		if(info.getMobileSize() > 0) {
			mobileSizeView.setText(context.getString(R.string.mobile_size, Utils.readableFileSize(info.getMobileSize())));
			mobileSizeView.setVisibility(View.VISIBLE);
		} else {
			mobileSizeView.setVisibility(View.GONE);
		}
		
		TextView wearSizeView = (TextView) localView.findViewById(R.id.item_wear_size_textview);
		if(info.getWearSize() > 0) {
			wearSizeView.setText(context.getString(R.string.wear_size, Utils.readableFileSize(info.getWearSize())));
			wearSizeView.setVisibility(View.VISIBLE);
		} else {
			wearSizeView.setVisibility(View.GONE);
		}
		return localView;
	}

	private void deleteApp(boolean isMobileOnly, String packageName) {
		deleteListener.deleteApp(isMobileOnly, packageName);
	}
	
	public interface DeleteListener {
		public void deleteApp(boolean isMobileOnly, String packageName);
	}

	public void removePackage(String packageName) {
		// Matching ignores case and the loop breaks right after the removal, so iteration never
		// continues over the changed list.
		for(AppInfo info : appInfoList) {
			if(packageName.equalsIgnoreCase(info.getPackageName())) { 
				appInfoList.remove(info);
				// indices shift after a removal, so rebuild the package-to-index map
				if(appInfoHashMap != null) {
					appInfoHashMap.clear();
					for(int i = 0; i < appInfoList.size(); i++) {
						appInfoHashMap.put(appInfoList.get(i).getPackageName(), i);
					}
				}
				break;
			}
		}
	}
	
}
