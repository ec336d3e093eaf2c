/*
 * Runs the splash screen under Robolectric against a config backend over HTTP, with apiUrl set on
 * the activity before create so the request goes there. A good answer fills the static ad name,
 * the DialogHelper ad unit ids and the app list. Once the screen's handler is set, the home screen
 * opens after a delay and the splash finishes. No backend, or an answer whose app entry lacks
 * fields, shows the no-network dialog with retry and exit, and back pressed before the answer
 * opens nothing. The splash changes static state, so clearStatics restores it after every test.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.fennerex.imageresizer.imagecompressor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import app.ids.model.AppData;
import image.util.DialogHelper;
import standin.ConfigBackend;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Ad unit ids as they stand when this test instance is made, before any splash overwrites
     * them; clearStatics puts them back.
     */
    private final String[] adIds = {DialogHelper.appOpenAdUnitId, DialogHelper.bannerAdUnitId, DialogHelper.nativeAdUnitId, DialogHelper.interstitialAdUnitId};
    private ConfigBackend backend;

    @After
    public void clearStatics() {
        // Not every test starts the backend, so it may be null.
        if (backend != null) {
            backend.stop();
        }
        SplashActivity.appDataList.clear();
        SplashActivity.adName = "none";
        SplashActivity.interstitialAd = null;
        DialogHelper.appOpenAdUnitId = adIds[0];
        DialogHelper.bannerAdUnitId = adIds[1];
        DialogHelper.nativeAdUnitId = adIds[2];
        DialogHelper.interstitialAdUnitId = adIds[3];
    }

    @Test
    public void postsPackageKeepsConfigAndOpensHomeAfterDelay() throws Exception {
        // Frames run only as the clock is moved, so the splash animation moves no time of its own.
        ShadowChoreographer.setPaused(true);
        backend = Host.backend();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
        // Set before create, so the request made as the screen starts goes to the local backend.
        splash.get().apiUrl = backend.url();
        splash.create();
        // Waits for the answer on real time only, so the main looper's clock stands at its arrival.
        long end = System.currentTimeMillis() + 20000;
        // handler stays null until the answer is handled, so its being set marks the arrival; each
        // pass idles the looper so that posted results run.
        while (splash.get().handler == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("google", SplashActivity.adName);
        // The ids the backend sends replace the defaults in DialogHelper's static fields.
        assertEquals("ca-app-pub-0000000000000000/1000000001", DialogHelper.appOpenAdUnitId);
        assertEquals("ca-app-pub-0000000000000000/1000000004", DialogHelper.interstitialAdUnitId);
        // Three promoted apps are kept in order, each with its title and store link.
        assertEquals(3, SplashActivity.appDataList.size());
        assertEquals("Promoted App One", SplashActivity.appDataList.get(0).getTitle());
        assertEquals("market://details?id=standin.promoted.one", SplashActivity.appDataList.get(0).getLink());

        // Nothing has opened 2450 ms after the answer, but 100 ms more opens home, so the delay
        // falls between 2450 and 2550 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2450));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // The app list reaches the home screen as a parcelable extra.
        ArrayList<AppData> apps = next.getParcelableArrayListExtra("appDataList");
        assertEquals(3, apps.size());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void interstitialThatFailsToShowStillOpensHome() throws Exception {
        backend = Host.backend();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
        splash.get().apiUrl = backend.url();
        splash.create();
        // Waits for the answer, then runs anything already posted before the ad is swapped in.
        assertTrue(Host.idleUntil(() -> splash.get().handler != null, 20000));
        shadowOf(Looper.getMainLooper()).idle();
        // An interstitial that fails to show is set before the delay runs out, and home must still
        // open after 2500 ms.
        SplashActivity.interstitialAd = Host.unshownAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(StartActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void backBeforeTheAnswerOpensNothing() throws Exception {
        backend = Host.backend();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
        splash.get().apiUrl = backend.url();
        splash.create();
        // Back is pressed while the request is still out.
        splash.get().onBackPressed();
        // The condition is never true, so this only idles the looper for the full 3 seconds,
        // giving the answer time to arrive.
        Host.idleUntil(() -> false, 3000);
        // handler staying null shows the answer never went on to schedule home.
        assertNull(splash.get().handler);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void answerWithAnIncompleteAppShowsNoNetworkDialog() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext(ConfigBackend.CONFIG_PATH, exchange -> {
            // The only app entry has nothing but an id, so it is incomplete.
            byte[] body = "{\"adname\":\"none\",\"data\":[{\"id\":\"1\"}]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
            splash.get().apiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + ConfigBackend.CONFIG_PATH;
            splash.setup();
            assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 20000));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // The retry card marks this as the no-network dialog.
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.card_retry) != null);
            assertNull(splash.get().handler);
            // Exit closes the dialog before the server stops.
            ShadowDialog.getLatestDialog().findViewById(R.id.card_exit).performClick();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void noBackendShowsNoNetworkDialogRetrySendsAgainExitFinishes() throws Exception {
        int port;
        // Opening and closing a socket on port 0 leaves a port with nothing listening, so the
        // request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
        splash.get().apiUrl = "http://127.0.0.1:" + port + ConfigBackend.CONFIG_PATH;
        splash.setup();

        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 20000));
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Retry dismisses this dialog and sends again; that attempt fails too, so a new dialog
        // replaces it.
        first.findViewById(R.id.card_retry).performClick();
        assertFalse(first.isShowing());
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != first, 20000));

        ShadowDialog.getLatestDialog().findViewById(R.id.card_exit).performClick();
        // Exit finishes the splash without opening home, and no apps were stored.
        assertTrue(splash.get().isFinishing());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertTrue(SplashActivity.appDataList.isEmpty());
    }
}
