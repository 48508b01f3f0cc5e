/*
 * Shows the phone's apps merged with the apps reported by the wear device, and offers launch,
 * details and delete actions for each one. Loading starts in onViewCreated: LoadAppAsyncTask
 * returns the phone apps, they are merged into the adapter, and a ComputeSizeTask then fills in
 * sizes and redraws. Wear app lists arrive as data map events on the shared EventDispatcher and
 * are merged into the same adapter by package name. A package-removed broadcast, which
 * MobileReceiver turns into an OnDeleted event, removes the matching row. onCreate registers for
 * events and broadcasts, and onDestroy unregisters both.
 */
package com.selroto.wearappmanager;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.selroto.common.manager.EventDispatcher;
import com.selroto.common.manager.GoogleApiClientProvider;
import com.selroto.common.manager.GoogleApiEvent;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MobileAppListFragment extends  Fragment 
		implements LoadAppAsyncTask.OnLoadFinishListener, MobileAppListAdapter.DeleteListener, AdapterView.OnItemClickListener  {
	/**
	 * A single shared instance is handed out by getInstance, so every caller gets the same
	 * fragment object.
	 */
	private static MobileAppListFragment instance = new MobileAppListFragment(); 
	private MobileAppListAdapter adapter;
	private BroadcastReceiver receiver;
	public static MobileAppListFragment getInstance() {
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.app_list_fragment_layout, null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventDispatcher.getInstance().register(this);
		// The package data scheme is needed for the filter to match removal broadcasts, whose data
		// is a package URI.
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		receiver = new MobileReceiver();
		getActivity().registerReceiver(receiver, filter);
	}
	
	@Override
	public void onDestroy() {
		EventDispatcher.getInstance().unregister(this);
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Subscribe
	public void onDeleted(MobileEvent.OnDeleted event) {
		// Removing the row and then notifying redraws the list without the deleted package.
		adapter.removePackage(event.packageName);
		adapter.notifyDataSetChanged();
		Toast.makeText(getActivity(), R.string.delete_wait_wear, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView listView = (ListView) view.findViewById(R.id.installed_listview);
		adapter = new MobileAppListAdapter(getActivity(), this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The adapter is created before the load starts, so onLoadFinish always has an adapter to
		// merge into.
		new LoadAppAsyncTask(getActivity(), this, true).execute();
	}
	
	@Override
	public void onLoadFinish(List<AppInfo> applicationInfos) {
		changeData(applicationInfos);
		// Sizes are filled in after the rows are already shown; when the task finishes, the
		// callback only redraws the list.
		ComputeSizeTask computeSizeTask = new ComputeSizeTask(getActivity(), applicationInfos, true, new LoadAppAsyncTask.OnLoadFinishListener() {
			@Override
			public void onLoadFinish(List<AppInfo> applicationInfos) {
				adapter.notifyDataSetChanged();
			}
		});
		computeSizeTask.execute();
	}
	
	private void changeData(List<AppInfo> applicationInfos) {
		adapter.syncList(applicationInfos);
		adapter.notifyDataSetChanged();
	}
	
	private void syncList(List<AppInfo> wearInfoList) {
		adapter.syncList(wearInfoList);
		adapter.notifyDataSetChanged();
	}
	
	@Subscribe
	public void onDataMapChanged(GoogleApiEvent.OnDataMapChanged event) {
		// Only installed-app responses are handled. Every key with the wear installed-apps prefix
		// holds a list of data maps; each map becomes an AppInfo and the list is merged, so
		// several matching keys are merged one after another.
		if(Constant.RESPONSE_INSTALLED_APPS.equalsIgnoreCase(event.path)) {
			DataMapItem dataMapItem = event.dataItem; 
			Set<String> apps = dataMapItem.getDataMap().keySet();
			for(String key : apps) {
				if(key.startsWith(Constant.WEAR_INSTALLED_APPS)) {
					ArrayList<DataMap> dataMapList = dataMapItem.getDataMap().getDataMapArrayList(key);
					List<AppInfo> infoList = new ArrayList<AppInfo>();
					for(DataMap dataMap : dataMapList) {
						infoList.add(Utils.toAppInfo(dataMap));	
					}
					syncList(infoList);
				}
			}
			// The sync progress layout is hidden once an installed-apps response has been handled,
			// even if no key matched.
			getView().findViewById(R.id.installed_sync_layout).setVisibility(View.GONE);
		}
	}
	
	@Subscribe
	public void onConnected(GoogleApiEvent.OnConnected event) {	}
    
	@Subscribe
	public void onConnectionFailed(GoogleApiEvent.OnConnectionFailed failed) {}
    
	@Subscribe
	public void onMessage(GoogleApiEvent.OnMessageReceived message) {	}

    @Override
	public void deleteApp(boolean isMobileOnly, String packageName) {
    	// A phone app opens the system uninstall screen for its package URI; otherwise the delete
    	// request is sent as a message with the package name.
    	if(isMobileOnly){
    		Intent intent = new Intent(Intent.ACTION_DELETE);
    		intent.setData(Uri.parse("package:" + packageName));
    		startActivity(intent);
    	}else {
    		GoogleApiClientProvider.getInstance().sendMessage(Constant.REQUSET_APP_DELETE, packageName);
    	}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final AppInfo info = (AppInfo) adapter.getItem(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The menu depends on where the app can be launched: phone and wear, phone only, wear
		// only, or neither. Each handler's indices must follow the entry order of its array
		// resource, and in every menu details and delete are the last two entries.
		if(info.isLaunchable() && info.isWearLaunchable()) {
			builder.setItems(R.array.dialog_menu, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						launchOnMobile(info);
						break;
					case 1:
						launchOnWear(info);
						break;
					case 2:
						openDetailInfo(info);
						break;
					case 3:
						deleteApp(info);
						break;
					default:
						break;
					}
					dialog.dismiss();
				}
				
			});
		}else if(info.isLaunchable()){
			builder.setItems(R.array.dialog_menu_this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						launchOnMobile(info);
						break;
					case 1:
						openDetailInfo(info);
						break;
					case 2:
						deleteApp(info);
						break;
					default:
						break;
					}
					dialog.dismiss();
				}
				
			});
		}else if(info.isWearLaunchable()){
			builder.setItems(R.array.dialog_menu_wear, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						launchOnWear(info);
						break;
					case 1:
						openDetailInfo(info);
						break;
					case 2:
						deleteApp(info);
						break;
					default:
						break;
					}
					dialog.dismiss();
				}
				
			});
		}else {
			builder.setItems(R.array.dialog_menu_none, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						openDetailInfo(info);
						break;
					case 1:
						deleteApp(info);
						break;
					default:
						break;
					}
					dialog.dismiss();
				}
				
			});
		}
		builder.setTitle(info.getLabel());
		builder.create().show();
	}
	
	private void launchOnMobile(AppInfo info) {
		Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(info.getPackageName());
		// Any failure to start the launch intent is absorbed by startActivitySafety.
		startActivitySafety(intent);
	}

	private void launchOnWear(AppInfo info) {
		GoogleApiClientProvider.getInstance().sendMessage(Constant.REQUSET_LAUNCH_APP, info.getPackageName());
	}
	
	private void openDetailInfo(AppInfo info) {
		startActivitySafety(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + info.getPackageName())));
	}
	
	private void deleteApp(final AppInfo info) {
		// Uses the same rule as the row's delete button: a positive phone size chooses the phone
		// uninstall path.
		deleteApp(info.getMobileSize() > 0, info.getPackageName());
	}
	
	private void startActivitySafety(Intent intent) {
		// Any exception from startActivity, such as no activity handling the intent, is printed
		// and dropped, so a failed menu action leaves the screen as it was.
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
