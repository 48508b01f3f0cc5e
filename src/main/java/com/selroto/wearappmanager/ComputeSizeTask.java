/*
 * Walks a list of AppInfo on a background thread and asks the PackageManager for each app's code
 * size, one app at a time. Each request goes through a reflective call whose answer arrives on an
 * observer callback. The worker thread waits on two volatile fields that the callback sets, then
 * writes the size into the mobile or wear field chosen by isMobile. The same list is handed to the
 * listener on the UI thread once every app has been handled.
 */
package com.selroto.wearappmanager;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ComputeSizeTask extends AsyncTask<Void, Void, List<AppInfo>> {
    private Context context;
    private final LoadAppAsyncTask.OnLoadFinishListener listener;
    private List<AppInfo> appInfoList;
    /**
     * Shared with the observer callback, which runs on another thread, hence volatile; both fields
     * are reset before each app so one app's answer does not carry into the next.
     */
    private volatile long size = -1;
    private volatile boolean isSizeBind = false;
    private boolean isMobile;

    public ComputeSizeTask(Context context, List<AppInfo> infoList, boolean isMobile, LoadAppAsyncTask.OnLoadFinishListener listener) {
        this.context = context;
        this.appInfoList = infoList;
        this.isMobile = isMobile;
        this.listener = listener;
    }

    @Override
    protected List<AppInfo> doInBackground(Void... voids) {
        for (AppInfo info : appInfoList) {
            isSizeBind = false;
            size = -1;

            try {
                appSizeBind(context, info, isMobile);
                // Busy-waits until the observer reports. If the callback never arrives, the loop
                // does not end.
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
            // An exception skips the wait. That, a failed lookup or a zero size all leave size at
            // -1, so the AppInfo keeps its previous value.
            if(size > 0) {
                if(isMobile) {
                    info.setMobileSize(size);
                } else {
                    info.setWearSize(size);
                }
            }
        }

        return appInfoList;
    }

    /**
     * Looks the package up first, so an uninstalled package throws NameNotFoundException before
     * any observer is registered and the caller does not wait for it.
     */
    private void appSizeBind(Context context, AppInfo info, boolean isMobile) throws PackageManager.NameNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo p = packageManager.getPackageInfo(info.getPackageName(), PackageManager.GET_META_DATA);

        IPackageStatsObserver.Stub observer = new IPackageStatsObserver.Stub() {
            @Override
            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                // Only a positive code size is kept; any answer marks the app as done.
                if (succeeded && pStats.codeSize > 0) {
                    size = pStats.codeSize;
                }
                isSizeBind = true;
            }
        };
        // Hidden API, reached through reflection
        Method sizeMethod = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        sizeMethod.invoke(packageManager, p.packageName, observer);
    }


    @Override
    protected void onPostExecute(List<AppInfo> applicationInfos) {
        // The listener is optional here; without one the sizes are still written into the AppInfo
        // objects.
        if(listener != null){
            listener.onLoadFinish(applicationInfos);
        }
        super.onPostExecute(applicationInfos);
    }
}
