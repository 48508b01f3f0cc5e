/*
 * Drives the GoogleApiClientProvider singleton against the in-process Wearable classes and checks
 * what leaves it. Three collectors capture the effects: recorder takes each message path, results
 * takes each Boolean the provider hands its callbacks, and the anonymous subscriber, registered on
 * EventDispatcher only inside a try block, takes the events the provider posts. The Wearable
 * classes post their callbacks to the main looper, so each test queues work and drains it with
 * DeviceHost.runUntilQuiet before asserting. The context is set before getInstance in start.
 */
package com.selroto.wearappmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.selroto.common.manager.ContextProvider;
import com.selroto.common.manager.EventDispatcher;
import com.selroto.common.manager.GoogleApiClientProvider;
import com.selroto.common.manager.GoogleApiEvent;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The calls GoogleApiClientProvider offers to the rest of the app. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    /**
     * Holds the path of every message the MessageApi delivers while recorder is registered, in
     * arrival order.
     */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    private final MessageApi.MessageListener recorder = event -> messages.add(event.getPath());
    /**
     * Holds one entry for each call the provider makes to a result callback, so its size counts
     * the calls.
     */
    private final List<Boolean> results = Collections.synchronizedList(new ArrayList<Boolean>());
    /**
     * Mixes two kinds of entry: a "path value" String for each data-map event and the OnConnected
     * object itself.
     */
    private final List<Object> events = new ArrayList<>();
    private final Object subscriber = new Object() {
        @Subscribe
        public void onDataMapChanged(GoogleApiEvent.OnDataMapChanged event) {
            // For the item put at "/TEST" with key "value", this adds "/TEST value".
            events.add(event.path + " " + event.dataItem.getDataMap().getString("key"));
        }

        @Subscribe
        public void onConnected(GoogleApiEvent.OnConnected event) {
            events.add(event);
        }
    };
    private GoogleApiClientProvider provider;

    @Before
    public void start() {
        ContextProvider.setContext(RuntimeEnvironment.getApplication());
        provider = GoogleApiClientProvider.getInstance();
        Wearable.MessageApi.addListener(null, recorder);
    }

    @After
    public void stop() {
        // Drains posted work before the listener goes, so callbacks queued by the test still reach
        // recorder.
        DeviceHost.runUntilQuiet();
        Wearable.MessageApi.removeListener(null, recorder);
    }

    @Test
    public void sendMessageJoinsTheOptionAndCallsBackOncePerConnectedNode() {
        provider.sendMessage("Ping", "option", results::add);
        DeviceHost.runUntilQuiet();
        // The option is joined to the path with "&", so "Ping" and "option" arrive as
        // "Ping&option". The single true shows one callback, made for the one connected node.
        assertEquals(List.of("Ping&option"), messages);
        assertEquals(List.of(true), results);
    }

    @Test
    public void sendDataStoresTheItemThatReloadDataRepostsUntilClearDataDeletesIt() {
        // Empties the store first, so reloadData later finds only the item this test puts.
        provider.clearData();
        PutDataMapRequest request = PutDataMapRequest.create("/TEST");
        request.getDataMap().putString("key", "value");
        provider.sendData(request, results::add);
        DeviceHost.runUntilQuiet();
        assertEquals(List.of(true), results);

        // Registered only after the put has been drained, so any event the put itself caused is
        // not counted and events holds only what reloadData posts.
        EventDispatcher.getInstance().register(subscriber);
        try {
            provider.reloadData();
            DeviceHost.runUntilQuiet();
            assertEquals(List.of("/TEST value"), events);
            provider.clearData();
            DeviceHost.runUntilQuiet();
            provider.reloadData();
            DeviceHost.runUntilQuiet();
            // The count stays at 1: once clearData has removed the item, reloadData finds nothing
            // to post.
            assertEquals(1, events.size());
        } finally {
            EventDispatcher.getInstance().unregister(subscriber);
        }
    }

    @Test
    public void connectPostsOnConnectedAndDisconnectDisconnects() {
        EventDispatcher.getInstance().register(subscriber);
        try {
            provider.connect();
            // isConnected is already true before the looper is drained, but OnConnected is only
            // asserted after draining, because it arrives through a posted callback.
            assertTrue(provider.isConnected());
            DeviceHost.runUntilQuiet();
            assertTrue(events.get(0) instanceof GoogleApiEvent.OnConnected);
            provider.disconnect();
            assertFalse(provider.isConnected());
        } finally {
            EventDispatcher.getInstance().unregister(subscriber);
        }
    }
}
