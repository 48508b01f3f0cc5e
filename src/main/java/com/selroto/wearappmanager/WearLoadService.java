/*
 * Gathers app data on the IntentService worker thread, one intent at a time, and publishes it as
 * Wearable data items through GoogleApiClientProvider. The intent action selects an installed-apps
 * scan, a running-apps scan, or both, and each run is framed by SYNC_START and SYNC_FINISH
 * messages. The installed scan blocks on each app while a reflected package-size call reports back
 * on another thread, with the volatile appSize and isSizeBind fields acting as the handshake. The
 * running scan merges processes by package and adds device memory totals.
 */
package com.selroto.wearappmanager;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Debug;
import android.os.RemoteException;

import com.selroto.common.manager.GoogleApiClientProvider;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WearLoadService extends IntentService {
    private GoogleApiClient mGoogleApiClient;
    List<AppInfo> mobileInstalledList;

    //region for size
    private volatile long appSize;
    /**
     * Set true by the observer once its callback has run; computeSize polls this flag.
     */
    private volatile boolean isSizeBind = false;
    //endregion

    public static final String ACTION_INSTALLLOAD = "ACTION_INATALLEDAPPS";
    public static final String ACTION_RUNNINGLOAD = "ACTION_RUNNINGAPPS";


    public WearLoadService() {
        super(WearLoadService.class.getSimpleName());
    }


    @Override
    public void onHandleIntent(Intent intent) {
        GoogleApiClientProvider.getInstance().sendMessage(Constant.SYNC_START);
        // Overwritten on every intent, and null when the starting intent carries no
        // KEY_INSTALLED_LIST extra.
        mobileInstalledList = intent.getParcelableArrayListExtra(Constant.KEY_INSTALLED_LIST);

        // Actions are compared ignoring case, and a null or unknown action runs both scans,
        // installed apps first.
        if(ACTION_INSTALLLOAD.equalsIgnoreCase(intent.getAction()))
            loadInstalledApps();
        else if(ACTION_RUNNINGLOAD.equalsIgnoreCase(intent.getAction()))
            loadRunningApps();
        else {
            loadInstalledApps();
            loadRunningApps();
        }
        GoogleApiClientProvider.getInstance().sendMessage(Constant.SYNC_FINISH);

    }

    /* for DataMap */
    private void loadInstalledApps() {

        ArrayList<DataMap> dataMaps = new ArrayList<>();
        PackageManager pm = getPackageManager();

        List<ApplicationInfo> applicationInfos = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo info : applicationInfos) {
            // System apps are left out, and each remaining app is sized one at a time, so the scan
            // waits for one callback per app.
            if (isNotSystem(info)) {
                AppInfo appinfo = new AppInfo(this, info, false);
                computeSize(appinfo);
                dataMaps.add(Utils.toInstalledDataMap(appinfo));
            }
        }

        sendData(Constant.RESPONSE_INSTALLED_APPS, Constant.WEAR_INSTALLED_APPS, dataMaps);
    }

    private boolean isNotSystem(ApplicationInfo info) {
        // Example: flags with the FLAG_SYSTEM bit set give a nonzero AND, so the app counts as a
        // system app and this returns false.
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    private boolean isContainMobile(String packageName) {
        for(AppInfo info : mobileInstalledList) {
            if(packageName.equalsIgnoreCase(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search by exact, case-sensitive package name that returns the position in appList, or
     * -1 when absent; loadRunningApps uses this to choose between creating an entry and extending
     * one.
     */
    private int checkAppList(List<RunningInfo> appList, ApplicationInfo info) {
        for(int i=0; i<appList.size(); i++) {
            RunningInfo runningInfo = appList.get(i);
            if(runningInfo.getPackageName().equals(info.packageName)) {
                return i;
            }
        }
        return -1;
    }

    private void loadRunningApps() {
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        PackageManager pm = this.getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> runningTasks = am.getRunningAppProcesses();
        List<RunningInfo> resultInfos = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningTasks) {
            if(runningAppProcessInfo == null || runningAppProcessInfo.pkgList == null)
                continue;
            // A process can host several packages and a package can run in several processes, so
            // every process and package pair is visited.
            for (String packageName : runningAppProcessInfo.pkgList) {
                try {
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);

                    // This app's own package is left out of the result.
                    if (!applicationInfo.packageName.equals(getPackageName())) {
                        // Only one pid is requested, so the returned array holds one entry per
                        // requested pid and the inner loop runs once per process.
                        Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(new int[]{runningAppProcessInfo.pid});

                        for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
                            int index = checkAppList(resultInfos, applicationInfo);
                            // A package not yet in the list gets a new entry only if it is not a
                            // system app; a system app never enters the list, so its later
                            // processes take this branch too and are dropped. Example: a user app
                            // seen in two processes is created on the first and extended through
                            // addProcessInfo on the second.
                            if(index < 0) {
                                if(isNotSystem(applicationInfo)) {
                                    RunningInfo info = new RunningInfo(this, applicationInfo);
                                    info.addProcessInfo(runningAppProcessInfo, pidMemoryInfo);
                                    resultInfos.add(info);
                                }
                            } else {
                                RunningInfo info = resultInfos.get(index);
                                info.addProcessInfo(runningAppProcessInfo, pidMemoryInfo);
                            }
                        }

                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Packages that the PackageManager cannot resolve are logged and skipped.
                    e.printStackTrace();
                }
            }
        }

        ArrayList<DataMap> dataMaps = new ArrayList<>();
        for(RunningInfo info : resultInfos) {
            dataMaps.add(Utils.toRunningDataMap(info));
        }

        // Device-wide available and total memory travel in the same data item as the per-app list.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(Constant.RESPONSE_RUNNING_APPS);
        putDataMapRequest.getDataMap().putLong(Constant.KEY_RUNNING_AVAIL_MEM, mi.availMem);
        putDataMapRequest.getDataMap().putLong(Constant.KEY_RUNNING_TOTAL_MEM, mi.totalMem);
        sendData(putDataMapRequest, Constant.WEAR_RUNNING_APPS, dataMaps);

    }

    //region for App's size
    private synchronized void computeSize(AppInfo info) {
        // Both handshake fields are reset before each request so that a result from the previous
        // app cannot be reused.
        isSizeBind = false;
        appSize = -1;
        try {
            appSizeBind(this, info, false);

            // wait for the stats observer callback
            while (!isSizeBind) {
                Thread.sleep(50);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // appSize stays -1 when the callback failed, reported a zero code size, or the call threw;
        // in those cases the app's wear size is left unset.
        if (appSize > 0) {
            info.setWearSize(appSize);
        }

    }

    private synchronized void appSizeBind(Context context, AppInfo info, boolean isMobile)  throws PackageManager.NameNotFoundException,
                                    NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        PackageManager packageManager = context.getPackageManager();
        // Throws NameNotFoundException when the package is no longer installed, and computeSize
        // logs that exception.
        PackageInfo packageInfo = packageManager.getPackageInfo(info.getPackageName(), PackageManager.GET_META_DATA);
        IPackageStatsObserver.Stub statsObserver = new IPackageStatsObserver.Stub() {
            @Override
            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                    throws RemoteException {
                // Only a successful, positive code size is kept.
                if(succeeded && pStats.codeSize > 0) {
                    appSize = pStats.codeSize;
                }
                // appSize is written before this volatile flag, so when computeSize sees true it
                // also sees the stored size.
                isSizeBind = true;
            }
        };

        // hidden API, invoked via reflection
        Method sizeMethod = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        // The observer is called back asynchronously, so this call can return before appSize is
        // known.
        sizeMethod.invoke(packageManager, packageInfo.packageName, statsObserver);
    }

    //endregion



    private void sendData(String path, String key, List<DataMap> dataMaps) {
        // Used by the installed scan, which adds no fields besides the list.
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);
        sendData(putDataMapRequest, key, dataMaps);
    }

    private void sendData(PutDataMapRequest putDataMapRequest, String key, List<DataMap> dataMaps) {
        // putDataMapArrayList takes an ArrayList, so the list is copied into one before the item
        // is sent.
        putDataMapRequest.getDataMap().putDataMapArrayList(key, new ArrayList<>(dataMaps));
        GoogleApiClientProvider.getInstance().sendData(putDataMapRequest);
    }


}
