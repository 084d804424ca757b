/*
 * Tests ConfigManager's load and saveAndCheckUpdate against a local HTTP server on port 8089 from
 * StandInServer. Each test gets a freshly bootstrapped device with the INTERNET permission granted
 * and Home.route applied before the server starts. One test moves from built-in defaults to the
 * server's config and then back out of the cache. The other stops the server before any call to
 * show that a failed fetch keeps both the in-memory config and its cache.
 */
package com.solrivan.interactivelauncher.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.android.AppBootstrap;
import com.sun.net.httpserver.HttpServer;
import java.net.ResponseCache;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private HttpServer server;
    private Application app;

    @Before
    public void setUp() {
        app = Home.device();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        AppBootstrap.init(app);
        Home.route();
        // The port is fixed, so tearDown must stop the server or the next setUp's bind on 8089
        // fails.
        server = StandInServer.start(8089);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // ResponseCache's default is JVM-wide, so clearing it keeps a cache installed during one
        // test from answering the next test's requests.
        ResponseCache.setDefault(null);
    }

    /**
     * Counts posted notifications through the manager reached from App.notifier, the context the
     * update notice would be posted from.
     */
    private int notifications() {
        return shadowOf((NotificationManager) App.notifier.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    /** Without a cached config the defaults serve; saveAndCheckUpdate caches the server's config, which load then reads. */
    @Test
    public void loadSaveAndReload() {
        ConfigManager.load(app);
        RemoteConfig config = ConfigManager.getInstance().getConfig();
        // Before any fetch, proDownloadUrl is the built-in default on an outside host, while
        // notificationUrl already points at the local server.
        assertEquals("https://www.download-host.example/download-pro", config.proDownloadUrl);
        assertEquals("http://127.0.0.1:8089", config.notificationUrl);
        ConfigManager.saveAndCheckUpdate(app);
        assertEquals("http://127.0.0.1:8089/download-pro", ConfigManager.getInstance().getConfig().proDownloadUrl);
        // Version 19 is not newer than this build: no update notice.
        assertEquals(0, notifications());
        // Nulling a field on the live object shows that the next load really replaces it from the
        // cache rather than keeping what is in memory.
        ConfigManager.getInstance().getConfig().proDownloadUrl = null;
        ConfigManager.load(app);
        assertEquals("http://127.0.0.1:8089/download-pro", ConfigManager.getInstance().getConfig().proDownloadUrl);
        assertEquals(19, ConfigManager.getInstance().getConfig().currentAppVersion);
    }

    /** An empty answer leaves the config and its cache as they were. */
    @Test
    public void emptyResponse() {
        server.stop(0);
        ConfigManager.load(app);
        RemoteConfig config = ConfigManager.getInstance().getConfig();
        ConfigManager.saveAndCheckUpdate(app);
        // assertSame rather than assertEquals: a failed fetch must not swap in even an equal new
        // object.
        assertSame(config, ConfigManager.getInstance().getConfig());
        ConfigManager.load(app);
        // Reloading still gives the default URL, so nothing was written to the cache either.
        assertEquals("https://www.download-host.example/download-pro", ConfigManager.getInstance().getConfig().proDownloadUrl);
    }
}
