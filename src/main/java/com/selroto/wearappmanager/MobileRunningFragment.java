/*
 * Lists running apps in a ListView: onViewCreated builds the adapter and starts
 * LoadRunningAsyncTask, whose onLoadFinish callback appends the loaded entries. Event-bus handlers
 * drive the watch side. A sync-start message empties the list and shows a sync layout. A
 * running-apps data map empties it again, shows memory text, converts each nested DataMap through
 * toRunningInfo and toProcessInfo, appends the results, hides the sync layout and posts
 * OnClickSyncFinished. The handlers use the adapter field and getView(), so they rely on
 * onViewCreated having run first.
 */
package com.selroto.wearappmanager;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selroto.common.manager.EventDispatcher;
import com.selroto.common.manager.GoogleApiEvent;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the phone's own running apps until the watch reports its running apps. The watch's data
 * arrives through EventDispatcher events; both are rendered through MobileRunningAdapter.
 */
public class MobileRunningFragment extends Fragment implements AdapterView.OnItemClickListener,
        LoadRunningAsyncTask.OnLoadFinishListener {
    /**
     * Created once when the class loads; getInstance hands back this same object on every call.
     */
    private static MobileRunningFragment instance = new MobileRunningFragment();
    private MobileRunningAdapter adapter;

    public static MobileRunningFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.running_list_fragment_layout, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate until the matching unregister in onDestroy, so it spans
        // any recreation of the view in between.
        EventDispatcher.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        EventDispatcher.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.running_listview);
        adapter = new MobileRunningAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        new LoadRunningAsyncTask(getActivity(), this, true).execute();
    }

    @Subscribe
    public void onConnected(GoogleApiEvent.OnConnected event) {

    }

    @Subscribe
    public void onConnectionFailed(GoogleApiEvent.OnConnectionFailed event) {

    }

    @Subscribe
    public void onMessage(GoogleApiEvent.OnMessageReceived event) {
        // The message path is compared ignoring case.
        if (Constant.SYNC_START.equalsIgnoreCase(event.messageEvent.getPath())) {
            // Clearing here drops the phone's own entries before any watch data arrives, so the
            // two sources are not mixed.
            adapter.clearData();
            getView().findViewById(R.id.running_sync_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFinish(List<RunningInfo> applicationInfos, ActivityManager.MemoryInfo mi) {
        adapter.addList(applicationInfos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Subscribe
    public void onDataMapChanged(GoogleApiEvent.OnDataMapChanged event) {
        if (Constant.RESPONSE_RUNNING_APPS.equalsIgnoreCase(event.path)) {
            // Cleared again so that a repeated response replaces the list instead of adding to it.
            adapter.clearData();
            // Asks the activity to rebuild its options menu now that the watch has reported.
            getActivity().invalidateOptionsMenu();
            DataMapItem dataMapItem = event.dataItem;
            long availMem = dataMapItem.getDataMap().getLong(Constant.KEY_RUNNING_AVAIL_MEM);
            long totalMem = dataMapItem.getDataMap().getLong(Constant.KEY_RUNNING_TOTAL_MEM);
            // Both values are passed in bytes to Utils.readableFileSize; available memory comes
            // first in the total_mem string.
            setMem(availMem, totalMem);
            // Running app entries are split across several keys sharing this prefix
            for (String key : dataMapItem.getDataMap().keySet()) {
                // Each matching key adds its own batch. For example, two keys holding 3 and 2 maps
                // give 5 entries, in keySet iteration order.
                if (key.startsWith(Constant.WEAR_RUNNING_APPS)) {
                    ArrayList<DataMap> dataMapList = dataMapItem.getDataMap().getDataMapArrayList(key);
                    List<RunningInfo> infoList = new ArrayList<>();
                    for (DataMap dataMap : dataMapList) {
                        infoList.add(toRunningInfo(dataMap));
                    }
                    addList(infoList);
                }
            }
            // The sync layout is hidden only after every batch has been appended.
            getView().findViewById(R.id.running_sync_layout).setVisibility(View.GONE);
            // Tells other subscribers that the sync has finished.
            EventDispatcher.getInstance().post(new MobileEvent.OnClickSyncFinished());
        }
    }

    private void setMem(long availMem, long totalMem) {
        TextView memTextView = (TextView) getView().findViewById(R.id.running_totalmem_textview);
        memTextView.setText(getString(R.string.total_mem, Utils.readableFileSize(availMem), Utils.readableFileSize(totalMem)));
    }

    /**
     * Appends without clearing; notifyDataSetChanged then redraws the list.
     */
    private void addList(List<RunningInfo> infoList) {
        adapter.addList(infoList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds one app entry from its DataMap, converting each nested process map in
     * KEY_RUNNING_PROCESS_LIST into a ProcessInfo.
     */
    private RunningInfo toRunningInfo(DataMap dataMap) {
        String packageName = dataMap.getString(Constant.KEY_RUNNING_PACKAGENAME);
        String name = dataMap.getString(Constant.KEY_RUNNING_LABEL);
        Bitmap icon = Utils.byteArrayToBitmap(dataMap.getByteArray(Constant.KEY_RUNNING_ICON));
        List<RunningInfo.ProcessInfo> processInfoList = new ArrayList<>();
        for (DataMap processDataMap : dataMap.getDataMapArrayList(Constant.KEY_RUNNING_PROCESS_LIST)) {
            processInfoList.add(toProcessInfo(processDataMap));
        }
        return new RunningInfo(packageName, name, icon, processInfoList);
    }

    /**
     * Reads the memory figures of one process as ints, in the order the ProcessInfo constructor
     * takes them.
     */
    private RunningInfo.ProcessInfo toProcessInfo(DataMap dataMap) {
        int pid = dataMap.getInt(Constant.KEY_RUNNING_PROCESS_PID);
        String processName = dataMap.getString(Constant.KEY_RUNNING_PROCESS_PORCESSNAME);
        int totalPrivateDirty = dataMap.getInt(Constant.KEY_RUNNING_PROCESS_PRIVATEDIRTY);
        int totalPss = dataMap.getInt(Constant.KEY_RUNNING_PROCESS_PSS);
        int totalSharedDirty = dataMap.getInt(Constant.KEY_RUNNING_PROCESS_SHAREDDIRTY);
        return new RunningInfo.ProcessInfo(pid, processName, totalPrivateDirty, totalPss, totalSharedDirty);
    }
}
