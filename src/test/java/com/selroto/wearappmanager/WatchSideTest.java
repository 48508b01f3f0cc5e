/*
 * Exercises the watch half of the app as the host would start it. WearListenerService is created
 * but never started, and each test hands it a MessageEvent directly. It answers by starting
 * WearLoadService or an activity, acting on the ActivityManager, or replying through the Wearable
 * APIs. Two listeners record the replies: message paths go to messages, and the latest data map
 * for each item path goes to data. Replies are posted to the main looper, so tests drain with
 * DeviceHost.runUntilQuiet before reading them.
 */
package com.selroto.wearappmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The watch side, started as the Wearable host starts it: by a message. */
@RunWith(RobolectricTestRunner.class)
public class WatchSideTest {
    private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Keyed by the path of the item's URI. A later put to the same path replaces the earlier map.
     */
    private final Map<String, DataMap> data = Collections.synchronizedMap(new HashMap<String, DataMap>());
    private final MessageApi.MessageListener messageRecorder = event -> messages.add(event.getPath());
    private final DataApi.DataListener dataRecorder = events -> {
        // Reads only the first event of each buffer, which is enough because the DataApi used here
        // sends one event per put.
        DataMapItem item = DataMapItem.fromDataItem(events.get(0).getDataItem());
        data.put(item.getUri().getPath(), item.getDataMap());
    };
    private Application app;
    private WearListenerService service;

    @Before
    public void start() {
        DeviceHost.setUpDevice();
        app = RuntimeEnvironment.getApplication();
        Wearable.MessageApi.addListener(null, messageRecorder);
        Wearable.DataApi.addListener(null, dataRecorder);
        // Only create() is run. The tests call onMessageReceived themselves instead of going
        // through a bound host.
        service = Robolectric.buildService(WearListenerService.class).create().get();
    }

    @After
    public void stop() {
        // Drains first, so replies still queued reach the recorders before they are removed.
        DeviceHost.runUntilQuiet();
        Wearable.MessageApi.removeListener(null, messageRecorder);
        Wearable.DataApi.removeListener(null, dataRecorder);
    }

    @Test
    public void aSyncRequestStartsTheLoadServiceForBothLists() {
        service.onMessageReceived(new MessageEvent(Constant.REQUSET_SYNC));
        Intent started = shadowOf(service).getNextStartedService();
        assertEquals(WearLoadService.class.getName(), started.getComponent().getClassName());
        // The started intent has no action. The next test but one shows that the load service,
        // given no action, sends both lists.
        assertNull(started.getAction());
    }

    @Test
    public void eachRequestIsRoutedWithThePackageAfterTheSeparator() {
        service.onMessageReceived(new MessageEvent("Request_Running_APps"));
        // Each getNextStartedService or getNextStartedActivity call takes the oldest remaining
        // entry, so each assertion matches the request just sent.
        assertEquals(WearLoadService.ACTION_RUNNINGLOAD, shadowOf(service).getNextStartedService().getAction());

        // A request that names a package carries it after "&", so this path ends with the GAME
        // package name.
        service.onMessageReceived(new MessageEvent("Request_App_Delete&" + DeviceHost.GAME));
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + DeviceHost.GAME, uninstall.getDataString());

        service.onMessageReceived(new MessageEvent("Request_Launch_App&" + DeviceHost.FIT));
        assertEquals(DeviceHost.FIT, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        service.onMessageReceived(new MessageEvent("Request_Package_Stop&" + DeviceHost.GAME));
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
        // Robolectric's ShadowActivityManager records the package passed to
        // killBackgroundProcesses, so this shows that the stop request reached it.
        assertEquals(DeviceHost.GAME, shadowOf(activityManager).getBackgroundPackage());

        service.onMessageReceived(new MessageEvent("Request_Battery_Info"));
        // The battery reply travels as a data item, so it is only in data after draining.
        DeviceHost.runUntilQuiet();
        DataMap battery = data.get(Constant.RESPONSE_BATTERY_INFO).getDataMap(Constant.WEAR_BATTERY);
        // The nested battery map is turned into a Bundle for BatteryInfo.create, which shows the
        // level as "90%".
        assertEquals("90%", BatteryInfo.create(battery.toBundle()).getDisplayPercent());
        // The earlier launch of FIT did not report a failure.
        assertFalse(messages.contains(Constant.RESPONSE_LAUNCH_FAIL));
    }

    @Test
    public void aLaunchWithNoLauncherEntryOrNoPackageReportsTheFailure() {
        // NOTES is named, but per the test name it has no launcher entry, so the service replies
        // with RESPONSE_LAUNCH_FAIL.
        service.onMessageReceived(new MessageEvent("Request_Launch_App&" + DeviceHost.NOTES));
        DeviceHost.runUntilQuiet();
        assertEquals(List.of(Constant.RESPONSE_LAUNCH_FAIL), messages);

        // With no "&" there is no package to launch, which also gives RESPONSE_LAUNCH_FAIL.
        service.onMessageReceived(new MessageEvent("Request_Launch_App"));
        DeviceHost.runUntilQuiet();
        assertEquals(List.of(Constant.RESPONSE_LAUNCH_FAIL, Constant.RESPONSE_LAUNCH_FAIL), messages);
        // Neither failed launch left a started activity behind.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theLoadServiceSendsTheNonSystemAppsAndTheRunningApps() {
        // The intent has no action, so both lists are built. startCommand passes flags 0 and start
        // id 1.
        Robolectric.buildService(WearLoadService.class, new Intent()).create().startCommand(0, 1);
        DeviceHost.runUntilQuiet();
        // SYNC_START is the first message sent, ahead of the lists.
        assertEquals(Constant.SYNC_START, messages.get(0));

        Map<String, Long> wearSizes = new HashMap<>();
        for (DataMap app : data.get(Constant.RESPONSE_INSTALLED_APPS).getDataMapArrayList(Constant.WEAR_INSTALLED_APPS)) {
            wearSizes.put(app.getString(Constant.KEY_INSTALLED_PACKAGENAME), app.getLong(Constant.KEY_INSTALLED_WEARSIZE));
        }
        // Sizes are in bytes: 3 MiB, 1.5 MiB, 50 MiB and 200 KiB. CLOCK reports -1. The loop
        // variable has gone out of scope here, so app is the Application field again and this
        // entry is the app's own package.
        assertEquals(Map.of(DeviceHost.FIT, 3_145_728L, DeviceHost.NOTES, 1_572_864L, DeviceHost.GAME, 52_428_800L,
                app.getPackageName(), 204_800L, DeviceHost.CLOCK, -1L), wearSizes);

        DataMap running = data.get(Constant.RESPONSE_RUNNING_APPS);
        // 805_306_368 bytes is 768 MiB.
        assertEquals(805_306_368L, running.getLong(Constant.KEY_RUNNING_AVAIL_MEM));
        List<String> runningApps = new ArrayList<>();
        for (DataMap app : running.getDataMapArrayList(Constant.WEAR_RUNNING_APPS)) {
            runningApps.add(app.getString(Constant.KEY_RUNNING_PACKAGENAME)
                    + "=" + app.getDataMapArrayList(Constant.KEY_RUNNING_PROCESS_LIST).size());
        }
        // Only FIT, with two processes, and GAME, with one, are listed, in that order.
        assertEquals(List.of(DeviceHost.FIT + "=2", DeviceHost.GAME + "=1"), runningApps);
    }

    @Test
    public void theLoadServiceSendsOnlyTheListItsActionAsks() {
        // ACTION_INSTALLLOAD asks for the installed list alone, so no running list is put.
        Robolectric.buildService(WearLoadService.class, new Intent(WearLoadService.ACTION_INSTALLLOAD))
                .create().startCommand(0, 1);
        DeviceHost.runUntilQuiet();
        assertTrue(data.containsKey(Constant.RESPONSE_INSTALLED_APPS));
        assertFalse(data.containsKey(Constant.RESPONSE_RUNNING_APPS));
    }

    @Test
    public void theEmptyActivityStartsAndShowsNothing() {
        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        // EmptyActivity adds nothing to the content frame.
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
