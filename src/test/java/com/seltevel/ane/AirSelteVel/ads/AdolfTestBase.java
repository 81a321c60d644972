package com.seltevel.ane.AirSelteVel.ads;

import static org.junit.Assert.assertTrue;

import adserver.AdServer;
import air.host.Host;

import com.seltevel.ane.AirSelteVel.StaticState;
import com.seltevel.ane.AirSelteVel.ads.capping.Capping;
import com.seltevel.ane.AirSelteVel.unity.UnityBridge;
import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The Adolf tests' host, pointed at a fresh ad server stand-in, and a wait for what the background loads do. */
public abstract class AdolfTestBase {

    protected AdServer server;
    protected Host host;

    @Before
    public void setUp() throws Exception {
        // Reset before the host starts, so each test begins from the statics as they were after
        // loading.
        StaticState.reset(TutoAds.class, TutoAdsBase.class, TutoAdsPanel.class, Data.class, Capping.class, Logger.class, UnityBridge.class);
        // Port 0 takes a free port. Its URL is handed to the extension below.
        server = AdServer.start(0);
        host = new Host("com.seltevel.ane.AirSelteVel.AirSelteVelExtension");
        host.run("SetConfigUrl \"" + server.getUrl() + "\"; InitAdolf");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets time pass (real and on the looper's clock) until done, 10 s at most. */
    protected void waitFor(BooleanSupplier done) throws Exception {
        // Each round steps the host 20 ms so posted work and background results get processed.
        // After 10 s it fails, printing events and requests.
        for (long deadline = System.currentTimeMillis() + 10000; !done.getAsBoolean(); host.step("wait 20")) {
            assertTrue("timed out; events " + host.events + ", requests " + server.requests, System.currentTimeMillis() < deadline);
        }
    }

    /** The lines that start with start: events ("CODE level") or requests ("GET /path?query"). */
    protected static List<String> lines(List<String> all, String start) {
        // Copied first, as the host and server append to these lists while a test reads them.
        return new ArrayList<>(all).stream().filter(line -> line.startsWith(start)).collect(Collectors.toList());
    }
}
