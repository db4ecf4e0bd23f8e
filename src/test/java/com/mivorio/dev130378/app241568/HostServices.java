package com.mivorio.dev130378.app241568;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part of Android's service manager, which Robolectric leaves out (it only records service
 * intents): each service of the app runs as one real instance, created on its first start or bind,
 * and gets its start commands and binds on the main thread as on a device. Used with
 * {@code @Config(shadows = HostServices.class)} by the start command and the launcher's tests.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostServices extends ShadowContextImpl {
    /**
     * One instance per component. It lives until the application changes, since unbinding removes
     * nothing.
     */
    private static final Map<ComponentName, Service> running = new HashMap<ComponentName, Service>();
    private static Application app;
    /**
     * Keeps counting across tests, so start ids only grow.
     */
    private static int startId;

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        Service service = service(intent);
        // Posted, so onStartCommand runs when the main looper is idled, not inside startService.
        new Handler(Looper.getMainLooper()).post(() -> service.onStartCommand(intent, 0, ++startId));
        return new ComponentName(service, service.getClass());
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Service service = service(intent);
        ComponentName name = new ComponentName(service, service.getClass());
        // The binder arrives on the main thread once the looper runs, as an asynchronous bind does
        // on a device.
        new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(name, service.onBind(intent)));
        return true;
    }

    /** As on a device, a broadcast sent from a worker thread reaches its receivers through the main thread. */
    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.sendBroadcast(intent);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> super.sendBroadcast(intent));
        }
    }

    /**
     * Does nothing. A service stays in running until the next test's application replaces it.
     */
    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
    }

    /**
     * Synchronized because starts, binds and broadcasts can come from worker threads.
     */
    @SuppressWarnings("unchecked")
    static synchronized Service service(Intent intent) {
        // Each test gets a new Application, so a changed instance means a new test and the earlier
        // services are dropped.
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            running.clear();
        }
        // An implicit intent is resolved to the declared service through the package manager.
        ComponentName name = intent.getComponent() != null ? intent.getComponent()
                : app.getPackageManager().resolveService(intent, 0).getComponentInfo().getComponentName();
        Service service = running.get(name);
        if (service == null) {
            try {
                // Only created here. Its start commands and binds come later through the posted
                // tasks.
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name.getClassName()), intent)
                        .create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            running.put(name, service);
        }
        return service;
    }
}
