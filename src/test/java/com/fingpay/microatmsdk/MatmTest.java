/*
 * Base class for the micro-ATM Robolectric tests. Before each test it starts a MicroAtmServer
 * holding merchant1 with password 1234, one authorised reader serial and CARD with a 5000.0
 * balance and PIN 1234, then points fingpay.base.url at it; after each test it stops the server.
 * await lets subclasses wait on background work while turning the main looper.
 */
package com.fingpay.microatmsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fingpay.microatmsdk.data.FingPayUtils;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

import fingpay.stub.MicroAtmServer;

/** Starts the stand-in micro-ATM server with one merchant, reader and card; runs the looper while tasks work. */
public abstract class MatmTest {
    /** the stand-in reader's card */
    protected static final String CARD = "6071940000000017";
    protected MicroAtmServer server;

    @Before
    public void startServer() throws Exception {
        server = new MicroAtmServer().start();
        server.addMerchant("merchant1", "1234");
        server.readers.add("M60M00012345");
        server.balances.put(CARD, 5000.0);
        server.pins.put(CARD, "1234");
        System.setProperty("fingpay.base.url", server.url());
        // errorMessage is static, so a message left by an earlier test would otherwise still be
        // set.
        FingPayUtils.errorMessage = "";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls for up to 20 seconds, idling the looper between 20 ms sleeps, and idles once more
     * after success so callbacks posted by the last step also run.
     */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
