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
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.SecureCacheResponse;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    /** Routes the config host ConfigManager builds itself to the stand-in's /config, over http. */
    public static void routeConfigHost() {
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) throws IOException {
                if (!"www.config-host.example".equals(uri.getHost())) return null;
                HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089" + uri.getPath()).openConnection();
                c.setUseCaches(false);
                int code = c.getResponseCode();
                InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                byte[] body = in == null ? new byte[0] : in.readAllBytes();
                Map<String, List<String>> head = Collections.singletonMap(null, Collections.singletonList("HTTP/1.1 " + code + " X"));
                return new SecureCacheResponse() {
                    public Map<String, List<String>> getHeaders() { return head; }
                    public InputStream getBody() { return new ByteArrayInputStream(body); }
                    public String getCipherSuite() { return null; }
                    public List<Certificate> getLocalCertificateChain() { return null; }
                    public List<Certificate> getServerCertificateChain() { return null; }
                    public Principal getPeerPrincipal() { return null; }
                    public Principal getLocalPrincipal() { return null; }
                };
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
    }

    private HttpServer server;
    private Application app;

    @Before
    public void setUp() {
        app = Home.device();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        AppBootstrap.init(app);
        routeConfigHost();
        server = StandInServer.start(8089);
    }

    @After
    public void tearDown() {
        server.stop(0);
        ResponseCache.setDefault(null);
    }

    private int notifications() {
        return shadowOf((NotificationManager) App.notifier.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    /** Without a cached config the defaults serve; saveAndCheckUpdate caches the server's config, which load then reads. */
    @Test
    public void loadSaveAndReload() {
        ConfigManager.load(app);
        RemoteConfig config = ConfigManager.getInstance().getConfig();
        assertEquals("https://www.download-host.example/download-pro", config.proDownloadUrl);
        assertEquals("http://127.0.0.1:8089", config.notificationUrl);
        ConfigManager.saveAndCheckUpdate(app);
        assertEquals("http://127.0.0.1:8089/download-pro", ConfigManager.getInstance().getConfig().proDownloadUrl);
        // Version 19 is not newer than this build: no update notice.
        assertEquals(0, notifications());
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
        assertSame(config, ConfigManager.getInstance().getConfig());
        ConfigManager.load(app);
        assertEquals("https://www.download-host.example/download-pro", ConfigManager.getInstance().getConfig().proDownloadUrl);
    }
}
