package com.galbedex.stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The version rule the stub server's update check rests on. */
public class CommonRoutesTest {

    @Test
    public void versionsCompareNumberByNumber() {
        assertTrue(CommonRoutes.compareVersions("6.10.0", "6.9.2") > 0);
        assertTrue(CommonRoutes.compareVersions("2.6.3", "2.7") < 0);
        assertEquals(0, CommonRoutes.compareVersions("2.6", "2.6.0"));
        assertEquals(0, CommonRoutes.compareVersions("2.6.3-debug", "2.6.3"));
        assertTrue(CommonRoutes.compareVersions("3", "2.99.99") > 0);
    }
}
