package com.mivorio.dev130378.app241568;

import android.app.Service;
import android.os.Binder;

/**
 * The binder that AudioService and AudioCacheService return from onBind: it hands the bound
 * client the service itself.
 */
public final class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    /**
     * A plain Binder, so only clients in the same process get the service object here.
     */
    public Service getService() {
        return service;
    }
}
