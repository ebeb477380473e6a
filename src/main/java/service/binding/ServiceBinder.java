/*
 * Binds Android services through a process-wide singleton and records each bound ServiceConnection
 * so unbind can find it. bindInternal refuses packages whose flags mark them stopped. It adds
 * tracked connections to the map before binding and removes them again if binding returns false or
 * throws. bind and bindWithExecutor both route into bindInternal, and unbind drops the entry and
 * unbinds while swallowing common unbinding errors. UnmanagedConnection instances bypass the map
 * entirely.
 */
package service.binding;

import service.common.UnmanagedConnection;
import service.common.Preconditions;

import service.wrapper.PackageInfoProvider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;

import com.google.android.gms.common.util.PlatformVersion;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Binds to services and keeps track of the bound <code>ServiceConnection</code>s so that they can be unbound later.
 */
public class ServiceBinder {

    /**
     * Tracked service connections, each mapped to itself.
     */
    public final ConcurrentHashMap connections;

    /**
     * LOCK and the volatile instance give double-checked lazy creation. The unlocked read is the
     * fast path, and the second check inside the lock stops two threads from both creating an
     * instance.
     */
    private static final Object LOCK = new Object();
    private static volatile ServiceBinder instance;

    private ServiceBinder() {
        connections = new ConcurrentHashMap();
    }

    public static ServiceBinder getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ServiceBinder();
                }
            }
        }
        ServiceBinder serviceBinder = instance;
        Preconditions.checkNotNull(serviceBinder);
        return serviceBinder;
    }

    /**
     * Unbind {@code connection} from the given {@code context}, ignoring any error raised by the unbinding.
     */
    private static void unbindQuietly(Context context, ServiceConnection connection) {
        // Only these three exception types are swallowed; any other exception from unbindService
        // propagates.
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException ex) {
        } catch (IllegalStateException ex) {
        } catch (NoSuchElementException ex) {
        }
    }

    private final boolean bindInternal(Context context, String str, Intent intent, ServiceConnection serviceConnection, int i, boolean z, Executor executor) {
        ComponentName component = intent.getComponent();
        // Without an explicit component there is no package to check, so binding goes ahead.
        if (component != null) {
            String packageName = component.getPackageName();
            "com.google.android.gms".equals(packageName);
            try {
                // An unknown package skips the stopped check rather than failing, and the bind
                // call then decides.
                int flags = PackageInfoProvider.getPackageManager(context).getApplicationInfo(packageName, 0).flags;
                // the target package is in the stopped state
                if ((flags & 2097152) != 0) {
                    return false;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        if (needsTracking(serviceConnection)) {
            // The connection is recorded before binding, and putIfAbsent leaves any existing entry
            // in place.
            ServiceConnection serviceConnection2 = (ServiceConnection) connections.putIfAbsent(serviceConnection, serviceConnection);
            if (serviceConnection2 != null && serviceConnection != serviceConnection2) {
                String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", serviceConnection, str, intent.getAction());
            }
            try {
                if (!bindService(context, intent, serviceConnection, i, executor)) {
                    // remove with a value deletes the entry only while it still maps to this
                    // connection, so a failed bind leaves no stale record.
                    connections.remove(serviceConnection, serviceConnection);
                    return false;
                }
                return true;
            } catch (Throwable th) {
                connections.remove(serviceConnection, serviceConnection);
                // The entry is dropped before rethrowing, so a throwing bind leaves nothing
                // tracked.
                throw th;
            }
        }
        return bindService(context, intent, serviceConnection, i, executor);
    }

    /**
     * @return <code>true</code> if this <code>ServiceConnection</code> will be tracked.
     */
    private static boolean needsTracking(ServiceConnection serviceConnection) {
        if (serviceConnection instanceof UnmanagedConnection) {
            return false;
        }

        return true;
    }

    private static final boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection, int i, Executor executor) {
        if (executor == null) {
            executor = null;
        }
        // The executor overload exists only from Android Q. Older platforms, or a null executor,
        // use the flag-based overload, whose callbacks run on the main thread.
        if (PlatformVersion.isAtLeastQ() && executor != null) {
            return context.bindService(intent, i, executor, serviceConnection);
        } else {
            return context.bindService(intent, serviceConnection, i);
        }
    }

    /**
     * Binds to the service described by {@code intent}.
     *
     * {@link android.content.Context#bindService(Intent, ServiceConnection, int)}
     *
     * @return <code>true</code> if the binding succeeded, <code>false</code> otherwise.
     */
    public boolean bind(Context context, Intent intent, ServiceConnection serviceConnection, int i) {
        // The context's class name is passed as the label with no executor, so this always uses
        // the flag-based bindService overload.
        return bindInternal(context, context.getClass().getName(), intent, serviceConnection, i, true, null);
    }

    /**
     * Bind to a service with an {@code executor}, using fixed binding flags.
     */
    public final boolean bindWithExecutor(Context context, String str, Intent intent, ServiceConnection serviceConnection, int i, Executor executor) {
        return bindInternal(context, str, intent, serviceConnection, 4225, true, executor);
    }

    /**
     * Unbind {@code serviceConnection} from the given {@link android.content.Context} and stop tracking it.
     */
    public void unbind(Context context, ServiceConnection serviceConnection) {
        // Untracked or unknown connections are still unbound, so unbinding never depends on having
        // been tracked.
        if (!needsTracking(serviceConnection) || !connections.containsKey(serviceConnection)) {
            unbindQuietly(context, serviceConnection);
            return;
        }
        try {
            unbindQuietly(context, (ServiceConnection) connections.get(serviceConnection));
        } finally {
            // finally removes the entry even when unbinding throws an exception that unbindQuietly
            // does not catch.
            connections.remove(serviceConnection);
        }
    }
}
