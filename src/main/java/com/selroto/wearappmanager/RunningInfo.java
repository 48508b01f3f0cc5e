/*
 * Describes one app that has running processes: its package name, its label and a list of
 * ProcessInfo entries, one per process with memory totals. LoadRunningAsyncTask creates it from an
 * ApplicationInfo and appends processes through addProcessInfo. The second public constructor
 * builds one from values already taken apart. Both the outer class and ProcessInfo are Parcelable,
 * and the list travels as a typed list of ProcessInfo.
 */
package com.selroto.wearappmanager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Debug;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RunningInfo implements Parcelable {
    private String packageName;
    private String name;
    private List<ProcessInfo> processInfoList;

    /**
     * Starts with an empty, growable list so addProcessInfo can append to it.
     */
    public RunningInfo(Context context, ApplicationInfo appInfo) {
        this.packageName = appInfo.packageName;
        this.name = appInfo.loadLabel(context.getPackageManager()).toString();
        this.processInfoList = new ArrayList<>();
    }

    /**
     * Stores the given list itself, so later changes the caller makes show through here, and
     * addProcessInfo needs a list that accepts add.
     */
    public RunningInfo(String packageName, String appName, Bitmap iconBitmap, List<ProcessInfo> processInfoList) {
        this.packageName = packageName;
        this.name = appName;
        this.processInfoList = processInfoList;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public List<ProcessInfo> getProcessInfoList() {
        return this.processInfoList;
    }

    /**
     * Copies pid and process name from the process entry, and the three memory totals, in
     * kilobytes, from the Debug.MemoryInfo of the same pid.
     */
    public void addProcessInfo(ActivityManager.RunningAppProcessInfo processInfo, Debug.MemoryInfo pidMemoryInfo) {
        ProcessInfo info = new ProcessInfo(processInfo.pid, processInfo.processName,
                pidMemoryInfo.getTotalPrivateDirty(), pidMemoryInfo.getTotalPss(), pidMemoryInfo.getTotalSharedDirty());
        processInfoList.add(info);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(name);
        // writeTypedList writes a count and then each ProcessInfo through its own writeToParcel;
        // the Parcel constructor reads it back with ProcessInfo.CREATOR.
        dest.writeTypedList(processInfoList);
    }

    public static final Creator<RunningInfo> CREATOR = new Creator<RunningInfo>() {
        @Override
        public RunningInfo createFromParcel(Parcel source) {
            return new RunningInfo(source);
        }

        @Override
        public RunningInfo[] newArray(int size) {
            return new RunningInfo[size];
        }
    };

    private RunningInfo(Parcel in) {
        packageName = in.readString();
        name = in.readString();
        // readTypedList fills an existing list, so the list is created first; the field order
        // matches writeToParcel.
        processInfoList = new ArrayList<>();
        in.readTypedList(processInfoList, ProcessInfo.CREATOR);

    }

    /**
     * Values are set at construction, and nothing in this class changes them afterwards.
     */
    public static class ProcessInfo implements Parcelable {
        int pid;
        String processName;
        int totalPrivateDirty;
        int totalPss;
        int totalSharedDirty;

        public ProcessInfo(int pid, String processName, int totalPrivateDirty, int totalPss, int totalSharedDirty) {
            this.pid = pid;
            this.processName = processName;
            this.totalPrivateDirty = totalPrivateDirty;
            this.totalPss = totalPss;
            this.totalSharedDirty = totalSharedDirty;
        }

        public int getPid() {
            return pid;
        }

        public String getProcessName() {
            return processName;
        }

        public int getTotalPrivateDirty() {
            return totalPrivateDirty;
        }

        public int getTotalPss() {
            return totalPss;
        }

        public int getTotalSharedDirty() {
            return totalSharedDirty;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(pid);
            dest.writeString(processName);
            dest.writeInt(totalPrivateDirty);
            dest.writeInt(totalPss);
            dest.writeInt(totalSharedDirty);
        }

        public static final Creator<ProcessInfo> CREATOR = new Creator<ProcessInfo>() {
            @Override
            public ProcessInfo createFromParcel(Parcel source) {
                return new ProcessInfo(source);
            }

            @Override
            public ProcessInfo[] newArray(int size) {
                return new ProcessInfo[size];
            }
        };

        /**
         * Reads pid, name and the three totals in the order writeToParcel writes them; a different
         * order would shift every later value.
         */
        private ProcessInfo(Parcel in) {
            pid = in.readInt();
            processName = in.readString();
            totalPrivateDirty = in.readInt();
            totalPss = in.readInt();
            totalSharedDirty = in.readInt();
        }
    }
}
