/*
 * Runs startup components listed in the application's manifest metadata. discover collects classes
 * whose metadata value equals the androidx_startup string and that implement ComponentInitializer.
 * initializeComponent then creates each one depth-first after its dependencies, caching results in
 * initialized so a class already there is not created again. The initializing set tracks the
 * current chain to detect cycles, and failures surface as StartupException.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.StartupException;

import com.google.android.gms.internal.mlkit_vision_common.I_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class AppInitializer {
    public static final Object LOCK = new Object();
    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    public static volatile AppInitializer instance;
    public final Context appContext;
    public final HashSet componentClasses;
    public final HashMap initialized;

    public AppInitializer(Context context) {
        this.appContext = context.getApplicationContext();
        this.componentClasses = new HashSet();
        this.initialized = new HashMap();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static AppInitializer getInstance(Context context) {
        if (AppInitializer.instance == null) {
            Object lock = AppInitializer.LOCK;
            synchronized (lock) {
                if (AppInitializer.instance == null) {
                    AppInitializer.instance = new AppInitializer(context);
                }
            }
        }

        return AppInitializer.instance;
    }

    public final void discover(Bundle metadata) {
        final String string = this.appContext.getString(androidx.startup.R.string.androidx_startup);
        if (metadata != null) {
            try {
                HashSet initializing = new HashSet();
                // Components are metadata entries whose value equals the startup marker string.
                for (String key : metadata.keySet()) {
                    // getString returns null for a missing or non-string value, so such entries
                    // never match.
                    if (string.equals(metadata.getString(key, null))) {
                        Class component = Class.forName(key);
                        // A class not implementing ComponentInitializer is skipped silently; a
                        // name that cannot be loaded stops discovery with StartupException.
                        if (ComponentInitializer.class.isAssignableFrom(component)) {
                            this.componentClasses.add(component);
                        }
                    }
                }

                for (Class component : (HashSet<Class>) this.componentClasses) {
                    this.initializeComponent(component, initializing);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    public final Object initializeComponent(Class component, HashSet initializing) {
        boolean tracing = I_2.b();
        try {
            if (tracing) {
                Trace.beginSection(I_2.c(component.getSimpleName()));
            }

            // Example: A depends on B and B on A. Creating A adds A, recursing adds B, and B asks
            // for A again, which is still in the set, so IllegalStateException is thrown; the
            // catch below wraps it, so it surfaces as a StartupException.
            if (initializing.contains(component)) {
                throw new IllegalStateException("Cannot initialize " + component.getName() + ". Cycle detected.");
            }

            Object result;
            if (!this.initialized.containsKey(component)) {
                initializing.add(component);

                try {
                    // Needs an accessible no-argument constructor; reflection failures are wrapped
                    // like any other.
                    ComponentInitializer initializer = (ComponentInitializer) component.getDeclaredConstructor().newInstance();
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class dependency : (List<Class>) dependencies) {
                            if (!this.initialized.containsKey(dependency)) {
                                this.initializeComponent(dependency, initializing);
                            }
                        }
                    }

                    result = initializer.create(this.appContext);
                    initializing.remove(component);
                    this.initialized.put(component, result);
                } catch (Throwable t) {
                    throw new StartupException(t);
                }
            } else {
                result = this.initialized.get(component);
            }

            return result;
        } finally {
            Trace.endSection();
        }
    }
}
