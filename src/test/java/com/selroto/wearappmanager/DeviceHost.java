/*
 * Gives the tests a fake device through Robolectric's shadows. It has five apps with sizes, icons,
 * wearable meta-data and launcher entries, five running processes with PSS values, memory totals
 * and a sticky battery broadcast. Tests call setUpDevice before building the activity, because the
 * app reads this state as soon as it starts. runUntilQuiet then runs the main looper and every
 * service the app started, so replies posted to the main looper are handled before assertions run.
 */
package com.selroto.wearappmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host's part that Robolectric leaves out: a device with a few apps, running processes and a
 * battery, and a loop that runs the main looper and every started service until all is quiet.
 */
final class DeviceHost {
    /**
     * The five packages cover the cases separately: a wearable meta-data key with and without a
     * size, no key, a system app, and apps with and without a launcher entry.
     */
    static final String FIT = "com.example.fit";
    static final String NOTES = "com.example.notes";
    static final String GAME = "com.example.game";
    static final String SETTINGS = "com.example.system.settings";
    /** An app whose size the package manager fails to report. */
    static final String CLOCK = "com.example.clock";

    private DeviceHost() {
    }

    /** Installs the apps, their sizes, their processes, the memory info and the battery. */
    static void setUpDevice() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // addApp's arguments, in order: package, label, wearable meta-data key or null, extra
        // flags, code size (0 means no stats), launchable, and icon colour.
        addApp(packages, FIT, "Fit", "com.google.android.wearable.app", 0, 3_145_728L, true, 0xFF2E7D32);
        addApp(packages, NOTES, "Notes", "com.google.android.wearable.beta.app", 0, 1_572_864L, false, 0xFFF9A825);
        addApp(packages, GAME, "Game", null, 0, 52_428_800L, true, 0xFF1565C0);
        // SETTINGS is the only app carrying FLAG_SYSTEM. PhoneSideTest expects it to have no row
        // in the app list.
        addApp(packages, SETTINGS, "Settings", null, ApplicationInfo.FLAG_SYSTEM, 0, true, 0xFF757575);
        // A code size of 0 sends CLOCK through installPackage with no PackageStats, which is the
        // failing-size case described above.
        addApp(packages, CLOCK, "Clock", "com.google.android.wearable.app", 0, 0, false, 0xFFC62828);
        // This app is installed already; only its size and icon are missing.
        packages.setApplicationIcon(app.getPackageName(), new ColorDrawable(0xFF6A1B9A));
        PackageStats own = new PackageStats(app.getPackageName());
        own.codeSize = 204_800L;
        // The entry goes straight into the shadow's private static stats map by reflection. If
        // that field name changes, this call fails before any test runs.
        ReflectionHelpers.<Map<String, PackageStats>>getStaticField(ShadowPackageManager.class, "packageStatsMap")
                .put(app.getPackageName(), own);

        // FIT has two processes, its main one and ":sync". NOTES and CLOCK have none. The last
        // entry is the app under test itself.
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(process(101, FIT, 20_480));
        processes.add(process(102, FIT + ":sync", 10_240));
        processes.add(process(103, GAME, 81_920));
        processes.add(process(104, SETTINGS, 30_720));
        processes.add(process(105, app.getPackageName(), 15_360));
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(processes);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // These are exactly 768 MB and 2 GB, which is the "768 MB available of 2 GB" line
        // PhoneSideTest expects.
        memoryInfo.availMem = 805_306_368L;
        memoryInfo.totalMem = 2_147_483_648L;
        shadowOf(activityManager).setMemoryInfo(memoryInfo);

        // Because the broadcast is sticky, later battery reads get it without waiting. A level of
        // 45 on a scale of 50 is displayed as 90%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4120)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 287)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
    }

    private static void addApp(ShadowPackageManager packages, String packageName, String label,
                               String wearableKey, int flags, long codeSize, boolean launchable, int iconColor) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        // FLAG_INSTALLED is always ORed in, so each app counts as installed whatever flags the
        // caller passes.
        packageInfo.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        // The meta-data bundle exists only when a key is given. GAME and SETTINGS therefore carry
        // no wearable meta-data at all.
        if (wearableKey != null) {
            packageInfo.applicationInfo.metaData = new Bundle();
            packageInfo.applicationInfo.metaData.putString(wearableKey, "wearable_app_desc");
        }
        // Only a positive size is registered with PackageStats. Other packages are installed
        // without stats, so the package manager has no size for them.
        if (codeSize > 0) {
            PackageStats stats = new PackageStats(packageName);
            stats.codeSize = codeSize;
            packages.addPackage(packageInfo, stats);
        } else {
            packages.installPackage(packageInfo);
        }
        packages.setApplicationIcon(packageName, new ColorDrawable(iconColor));
        // The launcher entry is keyed to an intent that names the package. The launch menus in
        // PhoneSideTest depend on which apps have one.
        if (launchable) {
            ResolveInfo resolveInfo = new ResolveInfo();
            resolveInfo.activityInfo = new android.content.pm.ActivityInfo();
            resolveInfo.activityInfo.packageName = packageName;
            resolveInfo.activityInfo.name = packageName + ".MainActivity";
            packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), resolveInfo);
        }
    }

    private static ActivityManager.RunningAppProcessInfo process(int pid, String processName, int pss) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(processName, pid, null);
        // The owning package is the process name up to the first colon, so "com.example.fit:sync"
        // counts toward FIT.
        info.pkgList = new String[]{processName.split(":")[0]};
        // The PSS is stored per pid in a static map. Process 102 therefore adds its 10,240 to
        // FIT's total without affecting other pids.
        ShadowProcessMemory.PSS_BY_PID.put(pid, pss);
        return info;
    }

    /**
     * Runs the main looper, delayed posts included, and starts each service that was started,
     * until nothing has happened for a while; background threads get time between the rounds.
     */
    static void runUntilQuiet() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int quietRounds = 0;
        // The loop ends only after 20 busy-free rounds in a row, each advancing the fake clock 100
        // ms and sleeping 30 ms of real time. Any busy round resets the count to zero.
        while (quietRounds < 20) {
            // Pending work is checked before idling, because after idleFor the queue may look
            // empty even though this round ran tasks.
            boolean busy = !main.isIdle() || !main.getNextScheduledTaskTime().isZero();
            // This advances the looper's clock by 100 ms, running every post and delayed post due
            // in that window.
            main.idleFor(Duration.ofMillis(100));
            Intent started;
            // Started-service intents are drained one by one. A service can start another, which
            // the same loop then picks up.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                startService(app, started);
            }
            quietRounds = busy ? 0 : quietRounds + 1;
            try {
                // The real sleep gives threads the looper doesn't drive time to finish and post
                // their results for the next round.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the caller still sees it, and waiting stops
                // early.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void startService(Application app, Intent intent) {
        // An intent that resolves to no service is dropped silently, not failed.
        ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
        if (resolved == null) {
            return;
        }
        try {
            Class<? extends android.app.Service> serviceClass =
                    (Class<? extends android.app.Service>) Class.forName(resolved.serviceInfo.name);
            // Each started intent gets a fresh service instance, which runs onCreate and then
            // onStartCommand with flags 0 and start id 1.
            Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            // Turning a missing service class into an unchecked exception fails the test at once.
            throw new IllegalStateException(e);
        }
    }
}
