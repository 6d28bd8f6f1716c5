/*
 * Checks NetworkModule against a real local socket. Each test opens a listener on a free port and
 * names it in the poslite.reachability properties, so the probe succeeds. Switching the port to a
 * closed one makes the probe fail. The module comes from a fully started app. Its emitted events
 * are kept as "name isConnected/isInternetReachable" strings, so one assertion checks their order
 * and values. Connectivity is driven through Robolectric's ConnectivityManager shadow and by
 * calling the registered network callback directly.
 */
package com.daltemex.poslite.nativemodules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.daltemex.poslite.Host;
import com.daltemex.poslite.nativemodules.utils.NetworkUtil;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkModuleTest {

    private ServerSocket listener;
    private NetworkModule module;
    private ConnectivityManager connectivityManager;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // Port 0 binds any free port, so no fixed port is needed.
        listener = new ServerSocket(0);
        System.setProperty("poslite.reachability.host", "127.0.0.1");
        System.setProperty("poslite.reachability.port", String.valueOf(listener.getLocalPort()));

        ReactContext reactContext = Host.start();
        module = Host.module(reactContext, NetworkModule.class);
        reactContext.addEventListener((name, data) -> events.add(name + " " + describe((ReadableMap) data)));
        connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @After
    public void tearDown() throws IOException {
        // The properties are cleared here so later tests do not inherit this port.
        listener.close();
        System.clearProperty("poslite.reachability.host");
        System.clearProperty("poslite.reachability.port");
    }

    private static String describe(ReadableMap data) {
        return data.getBoolean("isConnected") + "/" + data.getBoolean("isInternetReachable");
    }

    /**
     * Opens and closes a socket on a free port, returning a port where nothing listens afterwards.
     */
    private int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void checkConnectionReportsTheNetworkAndTheProbeOnThisMachine() {
        assertEquals("NetworkModule", module.getName());
        assertEquals("true/true", describe(module.CheckConnection()));

        // With no active network, isConnected turns false while the probe still answers, so the
        // two fields are judged separately.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        assertEquals("false/true", describe(module.CheckConnection()));
    }

    @Test
    public void addListenerEmitsWhenANetworkAppearsIsLostOrChanges() throws IOException {
        module.addListener("event.internet.status");
        // The callback registered by addListener; the test calls it directly instead of changing
        // real networks.
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivityManager).getNetworkCallbacks().iterator().next();
        Network network = ShadowNetwork.newInstance(1);

        callback.onAvailable(network);
        // Losing a network other than the available one yields no event, as the expected list
        // shows.
        callback.onLost(ShadowNetwork.newInstance(2));
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        // Reported as false/false even though the listener on the probe port is still open.
        callback.onLost(network);
        System.setProperty("poslite.reachability.port", String.valueOf(closedPort()));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The INTERNET capability reports connected although the active network info is still
        // null, while the closed port makes the probe fail: true/false.
        callback.onCapabilitiesChanged(network, capabilities);

        assertEquals(List.of(
                "event.internet.status true/true",
                "event.internet.status false/false",
                "event.internet.status true/false"), events);
    }

    @Test
    public void subscriptionsShareOneCallbackUntilTheLastIsRemoved() {
        // A removal before any add must not leave a debt: the two adds below must still register
        // exactly one callback.
        module.removeListeners(1);
        module.addListener("event.internet.status");
        module.addListener("event.internet.status");
        assertEquals(1, shadowOf(connectivityManager).getNetworkCallbacks().size());

        module.removeListeners(1);
        // Removing one of two subscriptions keeps the shared callback.
        assertEquals(1, shadowOf(connectivityManager).getNetworkCallbacks().size());
        module.removeListeners(1);
        // The extra removal after the count reaches zero must still leave no callback registered.
        module.removeListeners(1);

        assertTrue(shadowOf(connectivityManager).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void probeFailsWhereNothingAnswers() throws IOException {
        System.setProperty("poslite.reachability.port", String.valueOf(closedPort()));

        // With nothing on the probe port, the probe returns false rather than throwing.
        assertFalse(NetworkUtil.isInternetAvailable());
    }
}
