/*
 * Round-trips an AlarmPayload through serialize and deserialize and checks that every field set
 * here comes back equal, including the class reference. It runs as plain JUnit, without the
 * Robolectric runner.
 */
package com.lanravio.service.notify;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

import java.util.Arrays;

public class AlarmPayloadTest {

    @Test
    public void serializedPayloadComesBackWhole() throws Exception {
        AlarmPayload payload = new AlarmPayload();
        payload.pendingIds = Arrays.asList(1000L, 86_401_000L);
        payload.notifyId = 17895697;
        payload.repeatType = 0x7f0d0001;
        payload.targetActivity = Activity.class;
        payload.title = "Get More Followers Today";
        // Non-ASCII characters check that the text encoding survives the round trip.
        payload.message = "héllo ✓";

        AlarmPayload back = AlarmPayload.deserialize(AlarmPayload.serialize(payload));

        assertEquals(payload.pendingIds, back.pendingIds);
        assertEquals(payload.notifyId, back.notifyId);
        assertEquals(payload.repeatType, back.repeatType);
        assertEquals(Activity.class, back.targetActivity);
        assertEquals(payload.title, back.title);
        assertEquals(payload.message, back.message);
    }
}
