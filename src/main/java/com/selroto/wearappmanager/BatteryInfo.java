/*
 * Holds a snapshot of battery readings and turns the raw integers into display strings. create
 * fills it from a Bundle whose keys are the BatteryManager extra names. Any key missing from the
 * Bundle leaves -1, or null for the technology, and each display method has its own fallback for
 * such values. The object is Parcelable, with writeToParcel and the Parcel constructor sharing one
 * field order.
 */
package com.selroto.wearappmanager;

import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

public class BatteryInfo implements Parcelable {

    public static final Creator<BatteryInfo> CREATOR = new Creator<BatteryInfo>() {
        @Override
        public BatteryInfo createFromParcel(Parcel source) {
            return new BatteryInfo(source);
        }

        @Override
        public BatteryInfo[] newArray(int size) {
            return new BatteryInfo[size];
        }
    };
    private String technology;

    private int status;
    private int level;
    private int voltage;
    private int health;
    private int temperature;
    private int plugged;
    private int scale;

    /**
     * Leaves every int at zero and technology null; create is the path that fills the fields.
     */
    public BatteryInfo() {

    }

    /**
     * Field order here must match writeToParcel exactly.
     */
    private BatteryInfo(Parcel in) {
        technology = in.readString();
        status = in.readInt();
        level = in.readInt();
        voltage = in.readInt();
        health = in.readInt();
        temperature = in.readInt();
        plugged = in.readInt();
        scale = in.readInt();
    }

    /**
     * @return the technology
     */
    public String getTechnology() {
        return technology;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return the level
     */
    public int getLevel() {
        return level;
    }

    /**
     * @return the voltage
     */
    public int getVoltage() {
        return voltage;
    }

    /**
     * @return the health
     */
    public int getHealth() {
        return health;
    }

    /**
     * @return the temperature
     */
    public int getTemperature() {
        return temperature;
    }

    /**
     * @return the plugged
     */
    public int getPlugged() {
        return plugged;
    }

    public int getScale() {
        return this.scale;
    }

    public String getDisplayTemperature() {
        StringBuffer temp = new StringBuffer();
        // Temperature is kept in tenths of a degree and integer division truncates, so 368 shows
        // as "36°C" and the -1 fallback shows as "0°C".
        temp.append(temperature / 10);
        temp.append("°C");

        return temp.toString();

    }

    public String getDisplayChage() {
        // Only USB and AC are named; any other plugged value, including the -1 fallback, yields
        // "No Chage".
        boolean isUsb = (getPlugged() == BatteryManager.BATTERY_PLUGGED_USB);
        boolean isAc = (getPlugged() == BatteryManager.BATTERY_PLUGGED_AC);
        return isUsb ? "USB" : isAc ? "AC" : "No Chage";
    }

    public String getDisplayHealth() {
        // Health values without a case, such as the -1 fallback, return this empty string.
        String res = "";
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_DEAD:
                res = "dead";
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                res = "good";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                res = "overheat";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                res = "over voltage";
                break;
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                res = "unknown";
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                res = "some failure";
                break;
        }
        return res;
    }

    public String getDisplayVoltage() {
        // Voltage is shown as the raw millivolt integer, so 4200 gives "4200mV".
        return Integer.valueOf(voltage).toString() + "mV";
    }

    public static long getCurrentTime() {
        // SystemClock.currentThreadTimeMillis counts the milliseconds the calling thread has spent
        // running, not time since boot or wall-clock time.
        return SystemClock.currentThreadTimeMillis();
    }

    public String getDislpayStatus() {
        // Returned unchanged for statuses without a case, such as the -1 fallback.
        String res = "Unknwon status";
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                res = "Charging";
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                res = "discharging";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                res = "fully charged";
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                res = "not charging";
                break;
        }
        return res;
    }

    public String getDisplayPercent() {
        // Float division, then truncation: level 2 of scale 3 gives 66.66 and shows as "66%";
        // level 45 of scale 100 gives "45%".
        int percent = (int) (100 * ((float) level / (float) scale));
        return Integer.valueOf(percent).toString() + "%";
    }

    /*
     * Static methods
     */
    public static BatteryInfo create(Bundle b) {
        BatteryInfo batteryInfo = new BatteryInfo();
        // Each key is read on its own, so a partial Bundle still yields an object with the
        // remaining fields at their fallback values.
        batteryInfo.technology = b.getString(BatteryManager.EXTRA_TECHNOLOGY);
        batteryInfo.health = b.getInt(BatteryManager.EXTRA_HEALTH, -1);
        batteryInfo.level = b.getInt(BatteryManager.EXTRA_LEVEL, -1);
        batteryInfo.temperature = b.getInt(BatteryManager.EXTRA_TEMPERATURE, -1);
        batteryInfo.voltage = b.getInt(BatteryManager.EXTRA_VOLTAGE, -1);
        batteryInfo.status = b.getInt(BatteryManager.EXTRA_STATUS, -1);
        batteryInfo.plugged = b.getInt(BatteryManager.EXTRA_PLUGGED, -1);
        batteryInfo.scale = b.getInt(BatteryManager.EXTRA_SCALE, -1);
        return batteryInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here is the order the Parcel constructor reads back.
        dest.writeString(technology);
        dest.writeInt(status);
        dest.writeInt(level);
        dest.writeInt(voltage);
        dest.writeInt(health);
        dest.writeInt(temperature);
        dest.writeInt(plugged);
        dest.writeInt(scale);
    }
}
