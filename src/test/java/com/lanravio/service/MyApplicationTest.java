package com.lanravio.service;

import static org.junit.Assert.assertEquals;

import com.lanravio.service.data.RepositoryNewNew;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    private static BackendServer backend;
    private static String userData;

    /** Runs in the sandbox before the application is created, so its start fetches from the stand-in. */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer(0).start();
        RepositoryNewNew.setBaseUrl("http://127.0.0.1:" + backend.getPort() + "/");
        MyApplication.taskCountAfterDialog = 0;
        userData = MyApplication.userData;
    }

    @AfterClass
    public static void stopBackend() {
        // the stand-in's settings carry an empty userData; later test classes share these statics
        MyApplication.userData = userData;
        RepositoryNewNew.setBaseUrl(null);
        backend.stop();
    }

    @Test
    public void startAppliesTheNewSettings() {
        StartTestSupport.idleUntil(() -> MyApplication.taskCountAfterDialog == 3);
        // supportIns "https://www.instagram.com/support", supportWh "+15550100000"
        assertEquals("support", MyApplication.supportIns);
        assertEquals("15550100000", MyApplication.supportWhatsApp);
    }
}
