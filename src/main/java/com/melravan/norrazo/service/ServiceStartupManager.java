package com.melravan.norrazo.service;

import android.app.Service;

/**
 * Knows the service that is running in this process: WorkService registers itself when it is
 * created and unregisters when it is destroyed.
 */
public class ServiceStartupManager {

    /**
     * Static, so it lives as long as the process. Only register and unregister change it.
     */
    private static Service running;

    public static void register(Service service) {
        running = service;
    }

    /**
     * Only the registered service clears the registration, so a late onDestroy of an older
     * instance leaves a newer one registered.
     */
    public static void unregister(Service service) {
        if (running == service) {
            running = null;
        }
    }
}
