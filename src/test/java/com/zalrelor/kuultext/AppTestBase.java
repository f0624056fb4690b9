package com.zalrelor.kuultext;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.zalrelor.kuultext.activity.MainActivity;
import com.zalrelor.kuultext.other.Functions;
import com.zalrelor.kuultext.other.SQLiteHandler;
import com.zalrelor.kuultext.other.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts a fresh backend stand-in for each test and points the app at it. */
public abstract class AppTestBase {
    protected BackendServer server;
    protected final Functions f = new Functions();
    private final List<Runnable> held = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0, "stubs/backend-data.txt");
        System.setProperty("kuultext.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in through the server as LoginActivity does and stores the session; returns it. */
    protected String logIn(String username, String password) throws Exception {
        String session = f.decrypt(f.login(username, password).getString("session"));
        new SQLiteHandler(context()).addSession(session);
        new SessionManager(context()).setLogin(true);
        return session;
    }

    /** Runs the main looper until the condition holds (the app's requests run on real threads). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the activity's progress bar is hidden, i.e. its requests are back. */
    protected void waitForBar(Activity activity, int barId) {
        waitFor(() -> activity.findViewById(barId) == null
                || activity.findViewById(barId).getVisibility() != View.VISIBLE);
    }

    /** From now on the app's requests wait, so that a screen can be left before they answer. */
    protected void holdRequests() {
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Lets the held requests answer, in order, and runs what the app does with the answers. */
    protected void answerHeldRequests() {
        ShadowPausedAsyncTask.reset();
        for (int i = 0; i < held.size(); i++) held.get(i).run();
        held.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back leaves the screen of the main activity; then the held requests answer. */
    protected void leaveThenAnswer(MainActivity main) {
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        answerHeldRequests();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void waitForToast() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** Opens MainActivity, optionally on one screen through the "tab" extra. */
    protected MainActivity openMain(String tab) {
        Intent intent = new Intent(context(), MainActivity.class);
        if (tab != null) intent.putExtra("tab", tab);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }
}
