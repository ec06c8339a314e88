package com.telbeza.constellation.stubs;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the system's part of Context.bindService: on a device, binding with
 * BIND_AUTO_CREATE to a service the manifest declares creates that service and hands the binder
 * its onBind returns to the connection. Robolectric hands only a binder registered beforehand
 * (ShadowApplication.setComponentNameAndServiceForBindService), else null. This shadow creates the
 * declared service once, registers its binder that way, and then lets Robolectric connect. An
 * intent that no service answers fails to bind, as on a device.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class BindingContextImpl extends ShadowContextImpl {

    private static final Map<ComponentName, IBinder> binders = new HashMap<>();
    private static Application boundFor;

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
        ComponentName component = service.getComponent();
        Application application = RuntimeEnvironment.getApplication();
        // Each test has its own application, and Robolectric calls no @Resetter of a shadow it
        // wasn't built with: the services are created again for a new application.
        if (application != boundFor) {
            binders.clear();
            boundFor = application;
        }
        if (component == null && application.getPackageManager().resolveService(service, 0) == null) {
            // No installed service answers the intent (Google Play's, say): the system binds
            // nothing and says so. Robolectric says yes and never connects, which leaves a caller
            // waiting for the binder (Facebook's install ping) blocked for good.
            return false;
        }
        if (component != null && (flags & Context.BIND_AUTO_CREATE) != 0 && !binders.containsKey(component)) {
            try {
                application.getPackageManager().getServiceInfo(component, 0);
                Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
                Service created = Robolectric.buildService(type, service).create().get();
                IBinder binder = created.onBind(service);
                binders.put(component, binder);
                Shadows.shadowOf(application).setComponentNameAndServiceForBindService(component, binder);
            } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
                // Not declared in the manifest: Robolectric's own answer, as for any unknown service.
            }
        }
        return super.bindService(service, connection, flags);
    }

    @Resetter
    public static void reset() {
        binders.clear();
    }
}
