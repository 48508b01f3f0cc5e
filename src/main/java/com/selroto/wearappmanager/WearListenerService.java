/*
 * Receives Wearable messages from the paired device and turns each one into a local action. Sync
 * and running-apps requests start WearLoadService, while delete, launch, stop and battery requests
 * are handled directly in this service. The message path carries both the request name and its
 * argument, split on Constant.SPLITTER, and the argument is a package name for delete, launch and
 * stop. Replies go back through the GoogleApiClientProvider singleton, either as a failure message
 * when an activity cannot be started or as a data item holding battery state.
 */
package com.selroto.wearappmanager;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import com.selroto.common.manager.ContextProvider;
import com.selroto.common.manager.GoogleApiClientProvider;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class WearListenerService extends WearableListenerService {
    Queue<String> queue = new ArrayBlockingQueue<>(1);


    //region Override
    @Override
    public void onCreate() {
        super.onCreate();
        // Hands this service to ContextProvider during creation, before any onMessageReceived call
        // on this instance.
        ContextProvider.setContext(this);
    }

    //endregion

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        // path format: "<request>&<options>"
        String[] paths = path.split(Constant.SPLITTER);
        // When the path has no splitter, the array has one element and options falls back to an
        // empty string; for example, a plain sync request yields the whole path as request and ""
        // as options.
        String request = paths.length>0 ? paths[0] : "";
        String options = paths.length>1 ? paths[1] : "";


        Log.i("PJS", "[WLS] onMessageReceived !! " + request);
        // Request names are compared ignoring case, and a request matching none of these branches
        // is only logged.
        if(Constant.REQUSET_SYNC.equalsIgnoreCase(request)) {
            // A null action makes WearLoadService run both the installed-apps and the running-apps
            // scans.
            startLoadService(null, null);
        } else if(Constant.REQUSET_RUNNING_APPS.equalsIgnoreCase(request)) {
            startLoadService(WearLoadService.ACTION_RUNNINGLOAD, null);
        } else if(Constant.REQUSET_APP_DELETE.equalsIgnoreCase(request)) {
            deleteApp(options);
        } else if(Constant.REQUSET_LAUNCH_APP.equalsIgnoreCase(request)) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(options);
            // Any exception from starting the activity is reported back as a launch failure
            // instead of being thrown.
            startActivitySafety(intent);
        } else if(Constant.REQUSET_PACKAGE_STOP.equalsIgnoreCase(request)) {
            stopPackage(options);
        } else if(Constant.REQUEST_BATTERY_INFO.equalsIgnoreCase(request)) {
            sendBatteryInfo();
        }
    }

    /**
     * The list extra is added only when it is non-null. WearLoadService reads the same
     * KEY_INSTALLED_LIST key.
     */
    private void startLoadService(String action, ArrayList<AppInfo> infoArrayList) {
        Intent intent = new Intent(this, WearLoadService.class);
        if (infoArrayList != null)
            intent.putParcelableArrayListExtra(Constant.KEY_INSTALLED_LIST, infoArrayList);
        if (action != null)
            intent.setAction(action);
        // Every call in this class passes a null list, so the service never receives the
        // installed-list extra from here.
        startService(intent);
    }


    private void stopPackage(String packageName) {
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        // Only background processes are killed, and the call requires the
        // KILL_BACKGROUND_PROCESSES permission.
        am.killBackgroundProcesses(packageName);
    }

    private void sendBatteryInfo() {
        // A null receiver returns the current sticky battery intent without registering anything,
        // so nothing needs unregistering.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        DataMap dataMap = DataMap.fromBundle(batteryIntent.getExtras());
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(Constant.RESPONSE_BATTERY_INFO);
        // The full extras bundle is nested under WEAR_BATTERY inside the data item at the
        // RESPONSE_BATTERY_INFO path.
        putDataMapRequest.getDataMap().putDataMap(Constant.WEAR_BATTERY, dataMap);
        GoogleApiClientProvider.getInstance().sendData(putDataMapRequest);

    }

    public void deleteApp(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:" + packageName));
            // NEW_TASK is needed because the activity is started from a service context rather
            // than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            // If the uninstall screen cannot be started, the paired device receives
            // RESPONSE_DELETE_FAIL instead.
            GoogleApiClientProvider.getInstance().sendMessage(Constant.RESPONSE_DELETE_FAIL);
        }
    }

    private void startActivitySafety(Intent intent) {
        try {
            startActivity(intent);
        } catch(Exception e) {
            GoogleApiClientProvider.getInstance().sendMessage(Constant.RESPONSE_LAUNCH_FAIL);
        }
    }

}
