/*
 * Turns byte counts into short display strings and converts the app and running lists to and from
 * DataMap for the wearable data layer. It also decodes icon bytes into a Bitmap.
 * toInstalledDataMap and toAppInfo use the same six keys, so an AppInfo survives the trip.
 * toRunningDataMap nests one DataMap per process inside the app's DataMap.
 */
package com.selroto.wearappmanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.wearable.DataMap;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Size formatting and the DataMap forms in which the watch sends its lists.
 */
public class Utils {
    /**
     * The array is indexed by the power of 1024 that readableFileSize picks, so the units must
     * stay in ascending order starting at bytes.
     */
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * A byte count in the largest unit that keeps it at least 1, e.g. 1572864 gives "1.5 MB".
     */
    public static String readableFileSize(long size) {
        // Returning here keeps zero and negative sizes away from log10, which has no real result
        // for them.
        if (size <= 0) {
            return "0 B";
        }
        // This is a base-1024 logarithm taken as a ratio of log10s and truncated by the cast. For
        // example, 3,145,728 gives about 2.16, so the unit is 2 (MB) and the value is 3,145,728 /
        // 1,048,576 = 3.
        int unit = (int) (Math.log10(size) / Math.log10(1024));
        // The pattern keeps at most one decimal and drops a zero fraction, so 3.0 prints as "3 MB"
        // and 52,428,800 prints as "50 MB". Grouping and decimal signs follow the default locale.
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unit)) + " " + UNITS[unit];
    }

    /**
     * Any key written here must also be read in toAppInfo, or the field is lost in transit.
     */
    public static DataMap toInstalledDataMap(AppInfo info) {
        DataMap dataMap = new DataMap();
        dataMap.putString(Constant.KEY_INSTALLED_PACKAGENAME, info.getPackageName());
        dataMap.putString(Constant.KEY_INSTALLED_LABEL, info.getLabel());
        dataMap.putBoolean(Constant.KEY_INSTALLED_ISSYSTEM, info.isSystemApp());
        dataMap.putLong(Constant.KEY_INSTALLED_MOBILESIZE, info.getMobileSize());
        dataMap.putLong(Constant.KEY_INSTALLED_WEARSIZE, info.getWearSize());
        dataMap.putBoolean(Constant.KEY_INSTALLED_WEARLAUNCHABLE, info.isWearLaunchable());
        return dataMap;
    }

    public static AppInfo toAppInfo(DataMap dataMap) {
        // The argument order must match the AppInfo constructor: package, label, system flag,
        // phone size, watch size, watch-launchable. A key missing from the map yields the DataMap
        // getter's default instead of an error.
        return new AppInfo(dataMap.getString(Constant.KEY_INSTALLED_PACKAGENAME),
                dataMap.getString(Constant.KEY_INSTALLED_LABEL),
                dataMap.getBoolean(Constant.KEY_INSTALLED_ISSYSTEM),
                dataMap.getLong(Constant.KEY_INSTALLED_MOBILESIZE),
                dataMap.getLong(Constant.KEY_INSTALLED_WEARSIZE),
                dataMap.getBoolean(Constant.KEY_INSTALLED_WEARLAUNCHABLE));
    }

    /**
     * One DataMap per app, holding one nested DataMap per process under KEY_RUNNING_PROCESS_LIST.
     */
    public static DataMap toRunningDataMap(RunningInfo info) {
        DataMap dataMap = new DataMap();
        dataMap.putString(Constant.KEY_RUNNING_PACKAGENAME, info.getPackageName());
        dataMap.putString(Constant.KEY_RUNNING_LABEL, info.getName());
        // A DataMap can only nest other DataMaps, so each ProcessInfo is flattened into its own
        // map here.
        ArrayList<DataMap> processDataMaps = new ArrayList<>();
        for (RunningInfo.ProcessInfo processInfo : info.getProcessInfoList()) {
            DataMap processDataMap = new DataMap();
            processDataMap.putInt(Constant.KEY_RUNNING_PROCESS_PID, processInfo.getPid());
            processDataMap.putString(Constant.KEY_RUNNING_PROCESS_PORCESSNAME, processInfo.getProcessName());
            processDataMap.putInt(Constant.KEY_RUNNING_PROCESS_PRIVATEDIRTY, processInfo.getTotalPrivateDirty());
            processDataMap.putInt(Constant.KEY_RUNNING_PROCESS_PSS, processInfo.getTotalPss());
            processDataMap.putInt(Constant.KEY_RUNNING_PROCESS_SHAREDDIRTY, processInfo.getTotalSharedDirty());
            processDataMaps.add(processDataMap);
        }
        // The list is always put, even when the app has no processes, so a reader finds an empty
        // list instead of a missing key.
        dataMap.putDataMapArrayList(Constant.KEY_RUNNING_PROCESS_LIST, processDataMaps);
        return dataMap;
    }

    public static Bitmap byteArrayToBitmap(byte[] bytes) {
        // Null or empty input returns null without calling the decoder. BitmapFactory also returns
        // null when the bytes can't be decoded, so callers must handle null either way.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
