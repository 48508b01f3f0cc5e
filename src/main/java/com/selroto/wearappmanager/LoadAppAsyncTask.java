/*
 * Builds a list of AppInfo for installed apps on a background thread and hands it to the listener
 * on the UI thread. With isMobile set, it keeps apps whose manifest metadata carries one of two
 * wearable keys. Otherwise it keeps every app without the system flag.
 */
package com.selroto.wearappmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class LoadAppAsyncTask extends AsyncTask<Void, Void, List<AppInfo>> {
    private Context context;
    private OnLoadFinishListener loadFinishListener;
    private boolean isMobile = false;

    public LoadAppAsyncTask(Context context, LoadAppAsyncTask.OnLoadFinishListener listener, boolean isMobile) {
        this.context = context;
        this.loadFinishListener = listener;
        this.isMobile = isMobile;
    }

    @Override
    protected List<AppInfo> doInBackground(Void... params) {
        List<AppInfo> resultInfos = new ArrayList<>();
        if (isMobile) {
            // GET_META_DATA is needed here; without it app.metaData would be null for every app
            // and nothing would match.
            List<ApplicationInfo> appList = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo app : appList) {
                Bundle b;
                if ((b = app.metaData) != null) {
                    // An app carrying both keys is added once, because the first match skips the
                    // second check.
                    if (b.containsKey("com.google.android.wearable.beta.app")) {
                        resultInfos.add(new AppInfo(context, app, true));
                        continue;
                    } else if (b.containsKey("com.google.android.wearable.app")) {
                        resultInfos.add(new AppInfo(context, app, true));
                    }
                }
            }
        } else {
            List<ApplicationInfo> appList = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo app : appList) {
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    resultInfos.add(new AppInfo(context, app, false));
                }
            }
        }
        return resultInfos;
    }

    @Override
    protected void onPostExecute(List<AppInfo> applicationInfos) {
        // There is no null check here, so the listener passed to the constructor must not be null.
        loadFinishListener.onLoadFinish(applicationInfos);
    }

    public interface OnLoadFinishListener {
        public void onLoadFinish(List<AppInfo> infoList);
    }
}
