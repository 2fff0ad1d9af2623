/*
 * Runs the content sync against the test server and records, in order, the synced flag of each
 * AppDataSyncEvent posted on the event bus. A second sync asked for while one runs is dropped, an
 * unchanged second run reports false, and a run against a closed port reports false while the next
 * reachable run reports true.
 */
package app.core.shared.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.cache.CacheManager;
import app.content.WhitelistManager;
import app.event.data.AppDataSyncEvent;
import app.prefs.PrefKeys;
import app.rx.EventBus;
import mo.gov.iam.TestServer;

/**
 * The content sync of the Home tab's refresh: banners, announcements and the whitelist.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentSyncerTest {

    List<Boolean> synced = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // The four singletons are cleared so each test starts with a new syncer, cache, whitelist
        // and bus; the subscription comes after the reset so it is on the new bus rather than one
        // dropped here.
        EventBus.instance = null;
        CacheManager.instance = null;
        WhitelistManager.instance = null;
        ContentSyncer.instance = null;
        EventBus.getInstance().observe(AppDataSyncEvent.class).subscribe(event -> synced.add(event.synced));
    }

    @Test
    public void syncReportsNewContentOnceAndFetchesTheWhitelist() {
        ContentSyncer.getInstance().sync();
        // asked again while running: dropped
        ContentSyncer.getInstance().sync();
        TestServer.settle();
        assertEquals(Arrays.asList(true), synced);
        // The whitelist fetched during the sync is stored in the webWhitelist preference.
        assertFalse(PrefKeys.webWhitelist.getValue().isEmpty());

        ContentSyncer.getInstance().sync();
        TestServer.settle();
        assertEquals("the same content again is no change", Arrays.asList(true, false), synced);
    }

    @Test
    public void unreachableServerEndsTheSyncWithoutChange() throws Exception {
        String server = System.getProperty("iam.server");
        // a port of 127.0.0.1 where nothing listens any more
        int port;
        // Port 0 lets the system choose a free port on the loopback address; closing the socket at
        // the end of the block leaves that port refusing connections.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        System.setProperty("iam.server", "http://127.0.0.1:" + port + "/");
        try {
            ContentSyncer.getInstance().sync();
            // Settling inside the try lets the whole sync run while the property still names the
            // closed port; restoring it first could let its requests reach the test server.
            TestServer.settle();
        } finally {
            // Restored in finally so later syncs and tests reach the test server again.
            System.setProperty("iam.server", server);
        }
        assertEquals(Arrays.asList(false), synced);

        ContentSyncer.getInstance().sync();
        TestServer.settle();
        // The failed run stored nothing that counts as seen, so the next reachable run reports new
        // content.
        assertEquals(Arrays.asList(false, true), synced);
    }
}
