package com.rallalin.clstoeng;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the tests share: one stub server a JVM, which QueueManager reaches through the
 * clstoeng.server setting, and waiting for the app's network answers on the main looper.
 */
public final class AppTestSupport {

    private static StubServer server;

    private AppTestSupport() {
    }

    /** The running stub server, started with the seed data if none runs, with the app pointed at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("clstoeng.server", server.url());
        }
        return server;
    }

    /** A new stub server, so that what one test changed in the store doesn't reach the next. */
    public static synchronized StubServer freshServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
        return server();
    }

    /**
     * After each test: the app's requests still on their way are cancelled, so that no answer
     * reaches this test's screens while the next test is being set up.
     */
    public static void quiet() {
        QueueManager.init(context());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (network answers arrive from Volley's threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * What a pull on the SwipeRefreshLayout ends in: its OnRefreshListener (under Robolectric the
     * spinner's animation, whose end calls it, never runs).
     */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The launcher, as a user starts the app. */
    public static ActivityController<SplashActivity> launch() {
        freshServer();
        // What FirebaseInitProvider does at process start (Robolectric creates providers only when
        // asked): the default FirebaseApp, from the google_* strings in values.
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        com.google.firebase.FirebaseApp.initializeApp(context());
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** The activity that the given one started last, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Marks the intro as seen, as its Skip and Done do. */
    public static void introSeen() {
        context().getSharedPreferences("MyPrefsFile", 0).edit().putString("intro", "1").commit();
    }

    /**
     * Logs in through the UI: the launcher (intro seen) opens the login screen, the e-mail and
     * password are typed and Sign in tapped; returns the intent that started MainActivity.
     */
    public static Intent login(String email, String password) {
        introSeen();
        LoginActivity login = next(launch().get(), LoginActivity.class);
        ((android.widget.EditText) login.findViewById(R.id.email)).setText(email);
        ((android.widget.EditText) login.findViewById(R.id.pass)).setText(password);
        login.findViewById(R.id.signin).performClick();
        waitFor("MainActivity to start", () -> {
            Intent started = shadowOf(login).peekNextStartedActivity();
            return started != null && MainActivity.class.getName().equals(started.getComponent().getClassName());
        });
        return shadowOf(login).getNextStartedActivity();
    }

    /** Registers the stand-in below as the media store, before a share. */
    public static void mediaStandIn() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /**
     * Stands in for the device's MediaStore, which takes the entry the share makes in
     * Download/Share: Robolectric's own fails to open the file for it on this JVM.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
