/*
 * Shared fixture for the Robolectric screen tests. start() sets up every global the screens read
 * before each test, idle() drains the work the screens queue, and stop() shuts down the server.
 */
package com.lanvalio.sketch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.common.util.ApiClient;
import app.common.util.PathUtil;
import app.core.util.PagingHelper;

import core.common.util.PermissionHelper;

import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sketch.common.util.UserSession;
import stubs.server.StandInServer;

/**
 * Test support for every screen: the stand-in server on a free port of 127.0.0.1 with ApiClient
 * pointed at it, a signed-in user, the app's files under a fresh folder, and the screens' AsyncTasks
 * run on demand by idle().
 */
public final class TestServer {
    /**
     * Static, so the helpers and tests can reach the current test's server. Each start() call
     * replaces it.
     */
    public static StandInServer server;
    private static PausedExecutorService background;

    /** Call in @Before; the user is "tester" with 300 points. */
    public static StandInServer start() throws IOException {
        // Port 0 lets the server take any free port, so test runs never fight over a fixed one.
        server = StandInServer.start(0);
        ApiClient.setServerUrl(server.url());
        UserSession.getInstance().signIn("tester", "session-1", 1, "Tester", "tester", 300);
        // Both flags are reset on every start, because the helper is shared and a test that sets
        // adFree would otherwise carry that into later tests.
        PagingHelper.getInstance().adFree = false;
        PagingHelper.getInstance().premium = false;
        PathUtil.setRoot(Files.createTempDirectory("sketch").toString());
        background = new PausedExecutorService();
        // From here on, AsyncTasks wait in this paused executor instead of running, and they run
        // only when idle() calls runAll.
        ShadowPausedAsyncTask.overrideExecutor(background);
        return server;
    }

    /** Grants the storage permission that hasPermissions() and checkPermission() ask for. */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.STORAGE);
    }

    /** Call in @After. */
    public static void stop() {
        server.stop();
    }

    /** Runs the queued AsyncTasks and the main looper until neither has work left. */
    public static void idle() {
        // This loops because a task's result posted to the main looper can start another task. It
        // stops only when runAll finds nothing left to run.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
        // One last looper pass delivers the results of the tasks run in the final round.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
