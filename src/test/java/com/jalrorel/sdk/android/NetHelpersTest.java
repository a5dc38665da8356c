package com.jalrorel.sdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetHelpersTest {
    /**
     * Every successful request answers these bytes, so each download is compared against them byte
     * for byte.
     */
    private static final byte[] BODY = "level data".getBytes();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /**
     * Counts requests on every path; a test resets it before it counts the requests of one path.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void start() throws Exception {
        // the host's part: an activity for the SDK's context
        new AppCtrl(Robolectric.buildActivity(Activity.class).get());
        // this machine serves the downloads: "/flaky" fails its first request, "/down" every request
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int n = hits.incrementAndGet();
            // && binds tighter than ||, so this reads "/down" or (the first request to "/flaky").
            // "/flaky" fails only if nothing else came first since the counter was last zero.
            boolean fail = path.equals("/down") || path.equals("/flaky") && n == 1;
            // A length of -1 sends the 500 with no body.
            exchange.sendResponseHeaders(fail ? 500 : 200, fail ? -1 : BODY.length);
            if (!fail) {
                exchange.getResponseBody().write(BODY);
            }
            exchange.close();
        });
        server.start();
        // Port 0 let the system pick a free port, so the address is read back from the bound
        // server.
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Joins the worker for up to 10 s, then requires the queue to be empty. With no worker, only
     * the queue is checked.
     */
    private static void waitForQueue() throws InterruptedException {
        Thread worker = ResourceRequest.worker;
        if (worker != null) {
            worker.join(10000);
        }
        assertEquals(0, ResourceRequest.queue.size());
    }

    @Test
    public void queuedLocalResourceAndDownloadBothArrive() throws Exception {
        // one of the game's data files: the premium picture of the 480x320 set
        ResourceRequest local = new ResourceRequest("/480x320/prem.png", null);
        ResourceRequest remote = new ResourceRequest(base + "/file", null);
        waitForQueue();
        // A PNG file's bytes 1 to 3 read "PNG", which is enough to tell the local resource
        // arrived.
        assertEquals("PNG", new String(local.data, 1, 3));
        assertArrayEquals(BODY, remote.data);
    }

    @Test
    public void failedDownloadIsRetriedOnce() throws Exception {
        ResourceRequest flaky = new ResourceRequest(base + "/flaky", null);
        waitForQueue();
        assertArrayEquals(BODY, flaky.data);
        // Two requests: the first fails with 500 and the retry succeeds.
        assertEquals(2, hits.get());

        hits.set(0);
        ResourceRequest down = new ResourceRequest(base + "/down", null);
        waitForQueue();
        assertNull(down.data);
        // A path that always fails is also hit only twice, so there is one retry and no more.
        assertEquals(2, hits.get());
    }

    @Test
    public void cachedDownloadIsServedFromItsRecord() throws Exception {
        new ResourceRequest(base + "/file", "cache1");
        waitForQueue();
        // With the server stopped, the second request can be answered only from the record under
        // "cache1".
        server.stop(0);
        ResourceRequest again = new ResourceRequest(base + "/file", "cache1");
        waitForQueue();
        assertArrayEquals(BODY, again.data);
        // a key that holds another address is not used for this one
        ResourceRequest other = new ResourceRequest(base + "/other", "cache1");
        waitForQueue();
        // The server is down and the record under "cache1" belongs to another address, so nothing
        // comes back.
        assertNull(other.data);
    }

    @Test
    public void zipEntryVerifiesOnlyWithItsCrc() throws Exception {
        File zip = temp.newFile("data.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(BODY);
        }
        CRC32 crc = new CRC32();
        crc.update(BODY);
        // The cast gives the CRC's signed decimal form, which the verifier expects as the third
        // string. A CRC above 0x7FFFFFFF prints as a negative number.
        String expected = "" + (int) crc.getValue();
        assertNotNull(new VerifiedZipFile(new String[] { zip.getPath(), "classes.dex", expected }).verify());
        // Any value other than the entry's CRC makes verify return null.
        assertNull(new VerifiedZipFile(new String[] { zip.getPath(), "classes.dex", "12345" }).verify());
    }

    @Test
    public void registeredListenerGetsItsCallById() {
        ListenerRegistry registry = new ListenerRegistry();
        CallbackResultHolder first = new CallbackResultHolder();
        CallbackResultHolder other = new CallbackResultHolder();
        registry.addListener(3, first);
        registry.addListener(5, other);
        registry.callListener(3, "done");
        assertEquals("done", first.getValue());
        assertFalse(other.isReceived());
        // the latest listener of an id takes its calls
        CallbackResultHolder latest = new CallbackResultHolder();
        registry.addListener(3, latest);
        registry.callListener(3, null);
        assertTrue(latest.isReceived());
        // The first holder still has "done": the second call reached only the latest listener.
        assertEquals("done", first.getValue());
    }

    @Test
    public void timeoutFiresAfterItsDelayUnlessTheResultComesFirst() {
        List<String> events = new ArrayList<String>();
        ResultListener listener = new ResultListener() {
            public void onResult(int code, String s1, String s2) {
                events.add(code + s1 + s2);
            }

            public void onTimeout() {
                events.add("timeout");
            }
        };
        TimeoutHost host = new TimeoutHost();
        TimeoutCallback late = new TimeoutCallback(host, listener);
        // At 9 999 ms nothing has fired; the next 1 ms reaches the 10 000 ms delay and the timeout
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9999));
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // A result after the timeout is not passed on, so only "timeout" is recorded.
        late.onResult(1, "a", "b");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("timeout"), events);

        events.clear();
        TimeoutCallback early = new TimeoutCallback(host, listener);
        early.onResult(0, "x", "y");
        // The result came first, and 20 000 ms of idling shows the timeout was dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
        assertEquals(List.of("0xy"), events);
    }
}
