/*
 * Tests the model classes and list adapters directly. It covers Parcel round trips, AppInfo's
 * merge rules, how the app list merges and removes by package, recycled list rows, and the battery
 * display fallbacks. Only the row-recycling test uses the DeviceHost device, because that test
 * needs FIT's icon.
 */
package com.selroto.wearappmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** AppInfo, BatteryInfo, RunningInfo, the app list's merge rules and the list rows. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void appBatteryAndRunningInfoSurviveAParcelRoundTrip() {
        // The constructor order is package, label, system, phone size, watch size,
        // watch-launchable. toString prints label, package, phone size and watch size.
        AppInfo app = roundTrip(new AppInfo("com.x", "X", true, 10, 20, true), AppInfo.CREATOR);
        assertEquals("X / com.x / 10 / 20", app.toString());
        assertTrue(app.isSystemApp() && app.isWearLaunchable());

        Bundle extras = new Bundle();
        extras.putInt(BatteryManager.EXTRA_LEVEL, 45);
        extras.putInt(BatteryManager.EXTRA_SCALE, 50);
        extras.putString(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        // The display percentage is level over scale, so 45 / 50 gives "90%".
        BatteryInfo battery = roundTrip(BatteryInfo.create(extras), BatteryInfo.CREATOR);
        assertEquals("90%", battery.getDisplayPercent());
        assertEquals("Li-ion", battery.getTechnology());

        // The fourth argument is what getTotalPss returns after the round trip.
        RunningInfo.ProcessInfo process = new RunningInfo.ProcessInfo(7, "com.x:remote", 1, 2048, 3);
        RunningInfo running = roundTrip(new RunningInfo("com.x", "X", null, List.of(process)), RunningInfo.CREATOR);
        assertEquals("X", running.getName());
        assertEquals("com.x:remote", running.getProcessInfoList().get(0).getProcessName());
        assertEquals(2048, running.getProcessInfoList().get(0).getTotalPss());
    }

    @Test
    public void appInfoSyncNeverOverwritesWithMissingValues() {
        AppInfo held = new AppInfo("com.x", "X", true, 10, 20, true);
        // A null package and label, a -1 watch size and a false launchable all leave the held
        // values alone. Even the 99 phone size doesn't replace the held 10.
        held.sync(new AppInfo(null, null, false, 99, -1, false));
        assertEquals("X / com.x / 10 / 20", held.toString());
        assertTrue(held.isWearLaunchable());

        AppInfo phone = new AppInfo("com.y", "Y", true, 10, -1, false);
        // Here the incoming label, the watch size of 30 and launchable=true all win. The incoming
        // -1 phone size keeps the held 10.
        phone.sync(new AppInfo("com.y", "Y watch", true, -1, 30, true));
        assertEquals("Y watch / com.y / 10 / 30", phone.toString());
        assertTrue(phone.isWearLaunchable());
    }

    @Test
    public void theAppListMergesByPackageAndKeepsItsIndexAfterARemoval() {
        MobileAppListAdapter adapter = new MobileAppListAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.syncList(List.of(new AppInfo("com.a", "A", true, 1, -1, false),
                new AppInfo("com.b", "B", true, 2, -1, false), new AppInfo("com.c", "C", true, 3, -1, false)));
        // Lower-case "com.b" is removed by "COM.B", so removal ignores case. "com.c" moves up to
        // index 1.
        adapter.removePackage("COM.B");
        // "com.c" merges into its existing row at index 1, keeping phone size 3 and gaining watch
        // size 30. "com.d" is appended as a new row.
        adapter.syncList(List.of(new AppInfo("com.c", "C", true, -1, 30, true), new AppInfo("com.d", "D", true, -1, 40, true)));
        assertEquals(3, adapter.getCount());
        assertEquals("C / com.c / 3 / 30", adapter.getItem(1).toString());
        assertEquals("D / com.d / -1 / 40", adapter.getItem(2).toString());
    }

    @Test
    public void aRecycledRowShowsOnlyTheSizesAndIconOfItsNewApp() {
        DeviceHost.setUpDevice();
        MobileAppListAdapter apps = new MobileAppListAdapter(RuntimeEnvironment.getApplication(), null);
        apps.syncList(List.of(new AppInfo("com.x", "X", true, 10, 20, false), new AppInfo(DeviceHost.FIT, "Fit", true, -1, -1, false)));
        // Row 0's view is passed back as the convertView for row 1. FIT's -1 sizes must hide both
        // size fields that com.x's row had shown.
        View row = apps.getView(1, apps.getView(0, null, null), null);
        assertEquals(View.GONE, row.findViewById(R.id.item_mobile_size_textview).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_wear_size_textview).getVisibility());

        MobileRunningAdapter running = new MobileRunningAdapter(RuntimeEnvironment.getApplication());
        running.addList(List.of(new RunningInfo("com.x", "X", null, List.of()), new RunningInfo(DeviceHost.FIT, "Fit", null, List.of())));
        // FIT has an icon on the DeviceHost device, so the reused com.x row must show the icon
        // view again.
        row = running.getView(1, running.getView(0, null, null), null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_icon_imageview).getVisibility());
    }

    @Test
    public void batteryDisplayStringsFallBackForUnknownCodes() {
        Bundle extras = new Bundle();
        // Code 99 matches no known health or status. Health falls back to an empty string, status
        // to its own text, and wireless plugging shows the same text as no charger.
        extras.putInt(BatteryManager.EXTRA_HEALTH, 99);
        extras.putInt(BatteryManager.EXTRA_STATUS, 99);
        extras.putInt(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_WIRELESS);
        // The temperature is stored in tenths of a degree, and the fraction is dropped, so 287
        // shows as "28°C".
        extras.putInt(BatteryManager.EXTRA_TEMPERATURE, 287);
        extras.putInt(BatteryManager.EXTRA_VOLTAGE, 4120);
        BatteryInfo battery = BatteryInfo.create(extras);
        assertEquals("", battery.getDisplayHealth());
        assertEquals("Unknwon status", battery.getDislpayStatus());
        assertEquals("No Chage", battery.getDisplayChage());
        assertEquals("28°C", battery.getDisplayTemperature());
        assertEquals("4120mV", battery.getDisplayVoltage());
    }

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinding to the start is needed before reading, since writing leaves the position at
        // the end.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // The copy is already built, so the parcel can go back to the pool.
        parcel.recycle();
        return copy;
    }
}
