/*
 * Carries one installed app's details for both devices: package name, label, a system flag, code
 * size on each device, and whether each device can launch it. An object is built from a local
 * ApplicationInfo, from explicit values, or from a Parcel. It is completed later by the size
 * setters and by sync, which merges a second description of the same app into this one.
 */
package com.selroto.wearappmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable {
    private String packageName;
    private String label;
    private boolean isSystemApp;
    /**
     * A size of -1 means not measured yet; ComputeSizeTask only ever stores positive sizes, so -1
     * stays for apps whose size lookup failed.
     */
    private long mobileSize = -1;
    private long wearSize = -1;
    private boolean isLaunchable = false;
    private boolean isWearLaunchable = false;

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel source) {
            return new AppInfo(source);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    /**
     * isMobile picks which launch flag is filled from the local PackageManager; the other flag
     * keeps false until a setter or sync changes it.
     */
    public AppInfo(Context context, ApplicationInfo applicationInfo, boolean isMobile) {
        PackageManager packageManager = context.getPackageManager();
        packageName = applicationInfo.packageName;
        label = applicationInfo.loadLabel(packageManager).toString();
        isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
        if(isMobile) {
            // A non-null launch intent means the package has an activity the launcher can start.
            isLaunchable = !(context.getPackageManager().getLaunchIntentForPackage(applicationInfo.packageName) == null);
        } else {
            isWearLaunchable = !(context.getPackageManager().getLaunchIntentForPackage(applicationInfo.packageName) == null);
        }
    }

    //Constructor for Wearable
    public AppInfo(String packageName, String label, boolean isSystemApp, long mobileSize, long wearSize, boolean isLaunchable) {
        this.packageName = packageName;
        this.label = label;
        this.isSystemApp = isSystemApp;
        this.mobileSize = mobileSize;
        this.wearSize = wearSize;
        // The isLaunchable argument lands in isWearLaunchable, while isLaunchable keeps its false
        // default.
        this.isWearLaunchable = isLaunchable;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; each boolean travels as one
     * byte, non-zero meaning true.
     */
    private AppInfo(Parcel in) {
        packageName = in.readString();
        label = in.readString();
        isSystemApp = in.readByte() != 0;
        mobileSize = in.readLong();
        wearSize = in.readLong();
        isLaunchable = in.readByte() != 0;
        isWearLaunchable = in.readByte() != 0;
    }

    @Override
    public String toString() {
        // Example: label Clock, package com.example.clock, sizes 1024 and -1 give "Clock /
        // com.example.clock / 1024 / -1".
        return label + " / " + packageName + " / " + mobileSize + " / " + wearSize;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isLaunchable() {
        return isLaunchable;
    }

    public void setLaunchable(boolean launchable) {
        isLaunchable = launchable;
    }

    public boolean isWearLaunchable() {
        return isWearLaunchable;
    }

    public void setWearLaunchable(boolean launchable) {
        isWearLaunchable = launchable;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public long getMobileSize() {
        return mobileSize;
    }

    public void setMobileSize(long size) {
        mobileSize = size;
    }

    public long getWearSize() {
        return wearSize;
    }

    public void setWearSize(long size) {
        wearSize = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(label);
        dest.writeByte((byte) (isSystemApp ? 1 : 0));
        dest.writeLong(mobileSize);
        dest.writeLong(wearSize);
        dest.writeByte((byte) (isLaunchable ? 1 : 0));
        dest.writeByte((byte) (isWearLaunchable ? 1 : 0));
    }

    /**
     * Takes only usable values from info: null strings, sizes of zero or below and a false wear
     * launch flag are ignored, so a merge can set isWearLaunchable but never clear it. mobileSize,
     * isLaunchable and isSystemApp are never taken from info.
     */
    public void sync(AppInfo info){
        if(info.packageName != null){
            packageName = info.getPackageName();
        }
        if(info.label != null){
            label = info.label;
        }
        if(info.wearSize > 0){
            wearSize = info.wearSize;
        }
        if(info.isWearLaunchable){
            isWearLaunchable = info.isWearLaunchable;
        }
    }
}
