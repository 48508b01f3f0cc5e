/*
 * Runs the phone side end to end from MobileMainActivity on the DeviceHost device, with the watch
 * side's services started by runUntilQuiet. Each test installs the device, adds a MessageApi
 * listener that records every sent path, and builds the activity through create, start and resume.
 * Tests then drive the pager, list rows, dialogs and broadcasts, and check rows, started intents,
 * toasts and recorded paths. Teardown drains pending work before removing the listener and
 * destroying the activity.
 */
package com.selroto.wearappmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Wearable;
import com.selroto.common.manager.GoogleApiClientProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The phone side, from its start: MobileMainActivity with the watch side answering. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSideTest {
    /**
     * The list is synchronized so the listener's adds and the test's reads can't race when
     * delivery happens off the test thread.
     */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    private final MessageApi.MessageListener recorder = event -> messages.add(event.getPath());
    private ActivityController<MobileMainActivity> controller;
    private MobileMainActivity activity;
    private Application app;

    @Before
    public void start() {
        // The device must exist before the activity is built, because onCreate connects and the
        // watch side reads packages straight away.
        DeviceHost.setUpDevice();
        app = RuntimeEnvironment.getApplication();
        // Adding the listener before setup catches the REQUSET_SYNC that goes out on the first
        // connection.
        Wearable.MessageApi.addListener(null, recorder);
        controller = Robolectric.buildActivity(MobileMainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        // Queued posts are run to completion first, so none of them land on a destroyed activity
        // or a removed listener.
        DeviceHost.runUntilQuiet();
        Wearable.MessageApi.removeListener(null, recorder);
        controller.pause().stop().destroy();
    }

    @Test
    public void opensFourPagesWithTabsInStepAndAsksTheWatchToSync() {
        DeviceHost.runUntilQuiet();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewpager);
        ActionBar actionBar = activity.getActionBar();
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, actionBar.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(MobileMainActivity.TABS[i], actionBar.getTabAt(i).getText());
            // Every page's fragment is added, not just the visible one, because the activity keeps
            // all offscreen pages alive.
            assertTrue(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).isAdded());
        }
        // Both directions of the tab and pager link are checked: the tab moves the pager, and the
        // pager moves the tab.
        actionBar.selectTab(actionBar.getTabAt(2));
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, actionBar.getSelectedNavigationIndex());
        assertTrue(messages.contains(Constant.REQUSET_SYNC));
    }

    @Test
    public void settingsPageIsTheFourthPage() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewpager);
        // The fourth page is the one shared SettingInfoFragment, not a new instance.
        assertEquals(SettingInfoFragment.getInstance(), ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(3));
        assertTrue(SettingInfoFragment.getInstance().isAdded());
    }

    @Test
    public void listsPhoneAppsThatDeclareTheWearableMetaDataWithTheirSize() {
        DeviceHost.runUntilQuiet();
        List<String> withPhoneSize = new ArrayList<>();
        ListAdapter apps = appList().getAdapter();
        for (int i = 0; i < apps.getCount(); i++) {
            // Only phone apps carry a phone size. FIT and NOTES have a meta-data key and a size,
            // CLOCK has a key but no size, and GAME and SETTINGS have no key.
            if (((AppInfo) apps.getItem(i)).getMobileSize() > 0) {
                withPhoneSize.add(((AppInfo) apps.getItem(i)).getPackageName());
            }
        }
        assertEquals(List.of(DeviceHost.FIT, DeviceHost.NOTES), withPhoneSize);
        View row = appRow(DeviceHost.FIT);
        assertEquals("Fit", text(row, R.id.item_appname_textview));
        // FIT's 3,145,728 bytes format as "3 MB" after the "Phone: " label.
        assertEquals("Phone: 3 MB", text(row, R.id.item_mobile_size_textview));
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_icon_imageview).getVisibility());
        // CLOCK has no reported size, so its phone size field is hidden, not shown as zero.
        assertEquals(View.GONE, appRow(DeviceHost.CLOCK).findViewById(R.id.item_mobile_size_textview).getVisibility());
    }

    @Test
    public void mergesTheWatchAppsIntoTheSameRows() {
        DeviceHost.runUntilQuiet();
        AppInfo fit = app(DeviceHost.FIT);
        // Both sides run on the same DeviceHost device, so the watch reports the same 3,145,728
        // bytes for FIT as the phone does.
        assertEquals(3_145_728L, fit.getMobileSize());
        assertEquals(3_145_728L, fit.getWearSize());
        assertTrue(fit.isWearLaunchable());
        // GAME has no meta-data key, so its row comes from the watch alone. 52,428,800 bytes show
        // as "50 MB".
        assertEquals("Watch: 50 MB", text(appRow(DeviceHost.GAME), R.id.item_wear_size_textview));
        assertNull(app(DeviceHost.SETTINGS));
        // The sync layout is hidden once the watch's list has arrived.
        assertEquals(View.GONE, activity.findViewById(R.id.installed_sync_layout).getVisibility());
    }

    @Test
    public void tappingARowOffersTheMenuAndLaunchesOnTheWatch() {
        DeviceHost.runUntilQuiet();
        AlertDialog dialog = tap(DeviceHost.FIT);
        assertArrayEquals(activity.getResources().getStringArray(R.array.dialog_menu), items(dialog));
        // Item 1 launches on the watch. The watch side answers the message by starting FIT's
        // launcher activity, seen here on the application.
        shadowOf(dialog).clickOnItem(1);
        DeviceHost.runUntilQuiet();
        assertTrue(messages.contains("Request_Launch_App&" + DeviceHost.FIT));
        assertEquals(DeviceHost.FIT, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void theMenuFollowsWhereTheAppCanLaunch() {
        DeviceHost.runUntilQuiet();
        AppInfo phoneOnly = new AppInfo("com.example.phoneonly", "Phone only", true, 1024, -1, false);
        // The constructor only sets the watch-launchable flag, so phone launchability is set
        // separately.
        phoneOnly.setLaunchable(true);
        ((MobileAppListAdapter) appList().getAdapter()).syncList(List.of(phoneOnly));
        // The expected menus are: launchable on the phone only, launchable on the watch only
        // (GAME), and launchable nowhere (NOTES).
        String[][] expected = {
                activity.getResources().getStringArray(R.array.dialog_menu_this),
                activity.getResources().getStringArray(R.array.dialog_menu_wear),
                activity.getResources().getStringArray(R.array.dialog_menu_none)};
        String[] packages = {"com.example.phoneonly", DeviceHost.GAME, DeviceHost.NOTES};
        for (int i = 0; i < packages.length; i++) {
            assertArrayEquals(packages[i], expected[i], items(tap(packages[i])));
        }
        // In the "none" menu, item 0 opens the system details screen for that package.
        shadowOf(tap(DeviceHost.NOTES)).clickOnItem(0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + DeviceHost.NOTES, details.getDataString());
    }

    @Test
    public void deleteOpensTheUninstallScreenForAPhoneAppElseAsksTheWatch() {
        DeviceHost.runUntilQuiet();
        // FIT has a phone size, so delete opens the phone's uninstall screen directly.
        appRow(DeviceHost.FIT).findViewById(R.id.item_delete_button).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + DeviceHost.FIT, uninstall.getDataString());

        // GAME exists only on the watch, so delete sends a request, and the watch side starts its
        // own uninstall intent.
        appRow(DeviceHost.GAME).findViewById(R.id.item_delete_button).performClick();
        DeviceHost.runUntilQuiet();
        assertTrue(messages.contains("Request_App_Delete&" + DeviceHost.GAME));
        assertEquals("package:" + DeviceHost.GAME, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRemovedPackageLosesItsRowWithAToast() {
        DeviceHost.runUntilQuiet();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + DeviceHost.FIT)));
        // Idling the main looper delivers the removal broadcast before the row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app(DeviceHost.FIT));
        assertEquals(app.getString(R.string.delete_wait_wear), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void runningPageShowsTheWatchAppsWithTheirMemory() {
        DeviceHost.runUntilQuiet();
        ListView running = (ListView) activity.findViewById(R.id.running_listview);
        // Of the five processes DeviceHost set, only FIT's and GAME's apps appear in the watch's
        // answer.
        assertEquals(2, running.getAdapter().getCount());
        View fit = running.getAdapter().getView(0, null, running);
        assertEquals("Fit", text(fit, R.id.item_appname_textview));
        // FIT's two processes add 20,480 and 10,240, giving 30,720, which shows as "30 MB" along
        // with the count of 2 processes.
        assertEquals("30 MB", text(fit, R.id.item_mem_textview));
        assertEquals("2 processes", text(fit, R.id.item_service_textview));
        // The TextView is passed as its own parent. findViewById matches a view's own id, so
        // text() still finds it.
        assertEquals("768 MB available of 2 GB", text(activity.findViewById(R.id.running_totalmem_textview), R.id.running_totalmem_textview));
    }

    @Test
    public void stopRefreshesTheRunningListAndSyncStartedClearsIt() {
        DeviceHost.runUntilQuiet();
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
        // GAME's process is removed first, so the refresh that follows the stop no longer finds
        // it.
        List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<>(activityManager.getRunningAppProcesses());
        left.removeIf(process -> process.processName.equals(DeviceHost.GAME));
        shadowOf(activityManager).setProcesses(left);
        ListView running = (ListView) activity.findViewById(R.id.running_listview);
        // Row 1 is GAME, following the watch list's order.
        running.getAdapter().getView(1, null, running).findViewById(R.id.item_stop_button).performClick();
        DeviceHost.runUntilQuiet();
        assertTrue(messages.contains("Request_Package_Stop&" + DeviceHost.GAME));
        // The shadow records the package handed to the background-process kill, which shows that
        // the watch side acted on the stop message.
        assertEquals(DeviceHost.GAME, shadowOf(activityManager).getBackgroundPackage());
        assertEquals(1, running.getAdapter().getCount());

        messages.clear();
        // SYNC_START is sent directly, without a stop, to check its handling on its own. Its
        // delivery is awaited before the checks.
        GoogleApiClientProvider.getInstance().sendMessage(Constant.SYNC_START);
        waitForMessage(Constant.SYNC_START);
        assertEquals(0, running.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.running_sync_layout).getVisibility());
    }

    @Test
    public void runningPageListsThePhoneAppsUntilTheWatchAnswers() throws InterruptedException {
        ListView running = (ListView) activity.findViewById(R.id.running_listview);
        // The loop polls for up to 200 short rounds, without runUntilQuiet, to catch the list
        // before the watch's answer replaces it.
        for (int i = 0; i < 200 && running.getAdapter().getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < running.getAdapter().getCount(); i++) {
            names.add(((RunningInfo) running.getAdapter().getItem(i)).getName());
        }
        // The phone's own list omits this app's own process, and FIT's two processes make one row.
        assertEquals(List.of("Fit", "Game", "Settings"), names);
        DeviceHost.runUntilQuiet();
        // The watch's answer replaces the phone list, leaving the same two rows the running page
        // test sees.
        assertEquals(2, running.getAdapter().getCount());
    }

    @Test
    public void batteryPageShowsTheWatchBattery() {
        DeviceHost.runUntilQuiet();
        assertEquals("90%", text(activity.findViewById(R.id.battery_info_percent_textview), R.id.battery_info_percent_textview));
        String lines = text(activity.findViewById(R.id.battery_info_textview), R.id.battery_info_textview);
        // Each line comes from DeviceHost's sticky battery broadcast, in a fixed order, with a
        // trailing newline on each.
        assertEquals("Health: good\nPlugged: USB\nStatus: Charging\nTechnology: Li-ion\nTemperature: 28°C\nVoltage: 4120\n", lines);
    }

    private ListView appList() {
        return (ListView) activity.findViewById(R.id.installed_listview);
    }

    private int position(String packageName) {
        ListAdapter apps = appList().getAdapter();
        for (int i = 0; i < apps.getCount(); i++) {
            // The first match wins. A missing package gives -1, which app() turns into null.
            if (((AppInfo) apps.getItem(i)).getPackageName().equals(packageName)) {
                return i;
            }
        }
        return -1;
    }

    private AppInfo app(String packageName) {
        int position = position(packageName);
        return position < 0 ? null : (AppInfo) appList().getAdapter().getItem(position);
    }

    private View appRow(String packageName) {
        // A null convertView builds a fresh row, so nothing is carried over from an earlier one.
        return appList().getAdapter().getView(position(packageName), null, appList());
    }

    private AlertDialog tap(String packageName) {
        int position = position(packageName);
        // The click passes no view, and the dialog it opens is picked up as the latest one.
        appList().performItemClick(null, position, position);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String[] items(AlertDialog dialog) {
        ListAdapter items = dialog.getListView().getAdapter();
        String[] texts = new String[items.getCount()];
        for (int i = 0; i < texts.length; i++) {
            // Each menu item's text comes from its toString, compared against the string arrays in
            // resources.
            texts[i] = items.getItem(i).toString();
        }
        return texts;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void waitForMessage(String path) {
        // The wait lasts at most 100 rounds of idle plus a 10 ms sleep. A timeout doesn't fail
        // here; the assertions after it do.
        for (int i = 0; i < 100 && !messages.contains(path); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs the posts that handling the message queued, even when it arrived in
        // the final round.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
