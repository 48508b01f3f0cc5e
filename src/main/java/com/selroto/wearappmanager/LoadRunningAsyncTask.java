/*
 * Collects the running processes on a background thread and groups them by package into
 * RunningInfo objects, each holding one ProcessInfo per process with its memory totals. The app's
 * own package is left out, and packages that PackageManager cannot resolve are skipped. After the
 * scan it reads overall device memory into mi, which onPostExecute passes to the listener together
 * with the list.
 */
package com.selroto.wearappmanager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Debug;

import java.util.ArrayList;
import java.util.List;

public class LoadRunningAsyncTask extends AsyncTask<Void, Void, List<RunningInfo>> {
    private Context context;
    private OnLoadFinishListener loadFinishListener;
    private ActivityManager.MemoryInfo mi;
    private boolean isMobile = false;
    private int memTotal;
    private int memUsed;


    public LoadRunningAsyncTask(Context context, LoadRunningAsyncTask.OnLoadFinishListener listener, boolean isMobile) {
        this.context = context;
        this.loadFinishListener = listener;
        this.isMobile = isMobile;
    }

    @Override
    protected List<RunningInfo> doInBackground(Void... params) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> runningTasks = am.getRunningAppProcesses();
        List<RunningInfo> resultInfos = new ArrayList<RunningInfo>();
        // A process that lists several packages is recorded under each of them, so its memory
        // appears in more than one RunningInfo.
        for (ActivityManager.RunningAppProcessInfo processInfo : runningTasks) {
            if (processInfo != null && processInfo.pkgList != null) {
                for (String packageName : processInfo.pkgList) {
                    ApplicationInfo appInfo = null;
                    try {
                        appInfo = pm.getApplicationInfo(packageName, 0);
                        if (!appInfo.packageName.equals(context.getPackageName())) {
                            // The returned array matches the one pid passed, so the loop below
                            // adds one ProcessInfo for this process.
                            Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(new int[]{processInfo.pid});
                            for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
                                int appPosition = -1;
                                // Example: package A running in pids 100 and 200 yields one
                                // RunningInfo for A with two ProcessInfo entries, the second
                                // appended at A's found index.
                                if ((appPosition = checkAppList(resultInfos, appInfo)) < 0) {
                                    RunningInfo info = new RunningInfo(context, appInfo);
                                    info.addProcessInfo(processInfo, pidMemoryInfo);
                                    resultInfos.add(info);
                                } else {
                                    resultInfos.get(appPosition).addProcessInfo(processInfo, pidMemoryInfo);
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // Written on the worker thread and read in onPostExecute; AsyncTask makes fields set in
        // doInBackground visible to onPostExecute on the UI thread.
        mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return resultInfos;
    }

    /**
     * Linear search by package name that returns the first matching index or -1, so grouping costs
     * one scan of the result list per process entry.
     */
    private int checkAppList(List<RunningInfo> appList, ApplicationInfo info) {
        int result = -1;
        RunningInfo runningInfo;
        for (int i = 0; i < appList.size(); i++) {
            runningInfo = appList.get(i);
            if (runningInfo.getPackageName().equals(info.packageName)) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<RunningInfo> applicationInfos) {
        loadFinishListener.onLoadFinish(applicationInfos, mi);
    }

    public interface OnLoadFinishListener {
        public void onLoadFinish(List<RunningInfo> infoList, ActivityManager.MemoryInfo memoryInfo);
    }
}
