package com.minovel.library.application;

import com.minovel.StandIn;
import com.minovel.library.config.Config;
import com.minovel.library.config.Constants;
import com.minovel.library.data.PacketManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.StandInCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app's start logs in to the cloud and keeps the session alive with heartbeats. */
@RunWith(RobolectricTestRunner.class)
public class SdkApplicationTest {

    @Test
    public void logsInAndBeatsEveryThirtySeconds() throws Exception {
        StandInCloud cloud = StandIn.startCloud();
        try {
            StandIn.runConnectService();
            assertEquals("ACCF23000000", Config.SERVER_MAC);
            assertNotEquals("00000000", Constants.APP_TOKEN);
            StandIn.waitFor("tcpchanel.ok", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                    .toString().contains("act=tcpchanel.ok"));

            // 30 s after the last beat the service sends one; the server's answer, under the new token, clears it.
            final SdkApplication sdk = SdkApplication.getInstance();
            final long start = System.currentTimeMillis();
            sdk.mLastBeatTime = start - 30001;
            StandIn.waitFor("heartbeat answered",
                    () -> sdk.mLastBeatTime >= start && PacketManager.getAllCachedPacket().isEmpty());
        } finally {
            cloud.stop();
        }
    }
}
