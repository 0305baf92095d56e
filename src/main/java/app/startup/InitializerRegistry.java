/*
 * Creates startup initializers once per process, dependencies first. discoverComponents picks from
 * a metadata Bundle the class names whose value matches a resource string and that implement
 * Initializer, then calls initialize on each. initialize builds each class by reflection,
 * recursively creates what it depends on, and caches the result of create in instances. A shared
 * in-progress set stops dependency cycles.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import com.google.android.gms.internal.auth.l_2;

import coroutines.InitializationException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import np.NPFog;

import tracing.TraceState;

public final class InitializerRegistry {

    public static final Object lock = new Object();
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * registry.
     */
    public static volatile InitializerRegistry instance;
    public final Context appContext;
    public final HashSet<Class<?>> discoveredClasses;
    public final HashMap<Class<?>, Object> instances;


    public InitializerRegistry(Context context) {
        // The application context is kept so the process-wide singleton holds no activity.
        appContext = context.getApplicationContext();
        discoveredClasses = new HashSet<>();
        instances = new HashMap<>();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static InitializerRegistry getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new InitializerRegistry(context);
                }
            }
        }
        return instance;
    }

    public final void discoverComponents(Bundle options) {
        String componentTypeValue = appContext.getString(NPFog.d(2113511072));
        if (options != null) {
            try {
                // One in-progress set serves the whole walk over the discovered classes, so cycles
                // are found across nested calls.
                HashSet<Class<?>> initializerClasses = new HashSet<>();
                for (String componentClassName : options.keySet()) {
                    String value = options.getString(componentClassName, null);
                    if (componentTypeValue.equals(value)) {
                        // An unknown class name throws ClassNotFoundException, which becomes an
                        // InitializationException. A class that does not implement Initializer is
                        // skipped silently.
                        Class<?> maybeInitializerClass = Class.forName(componentClassName);
                        if (Initializer.class.isAssignableFrom(maybeInitializerClass)) {
                            discoveredClasses.add(maybeInitializerClass);
                        }
                    }
                }
                // Classes found by earlier calls are walked too; those already created come
                // straight from the cache.
                for (Class<?> initializer : discoveredClasses) {
                    initialize(initializer, initializerClasses);
                }
            } catch (ClassNotFoundException e) {
                throw new InitializationException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public final Object initialize(
            Class<?> component,
            HashSet<Class<?>> initializing) {
        boolean tracing = TraceState.isEnabled();
        try {
            if (tracing) {
                String section = component.getSimpleName();
                l_2.b(section);
            }
            // A class still in progress has been reached again through its own dependencies. For
            // example, if A needs B and B needs A, the set holds A and then B, and A is seen a
            // second time.
            if (initializing.contains(component)) {
                throw new IllegalStateException(
                        String.format(
                                "Cannot initialize %s. Cycle detected.", component.getName()));
            }

            Object result;
            // Each class is created at most once per registry; later requests return the stored
            // object.
            if (!instances.containsKey(component)) {
                initializing.add(component);

                try {
                    // Each initializer needs a no-argument constructor; any reflection failure is
                    // wrapped below.
                    Initializer initializer = (Initializer) component.getDeclaredConstructor().newInstance();

                    List<Class<?>> dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class<?> dependency : dependencies) {
                            if (!instances.containsKey(dependency)) {
                                initialize(dependency, initializing);
                            }
                        }
                    }
                    // create runs only after every listed dependency is in instances.
                    result = initializer.create(appContext);

                    initializing.remove(component);
                    instances.put(component, result);
                } catch (Throwable throwable) {
                    // Every failure is wrapped, including a dependency's own
                    // InitializationException or cycle error, so the error is wrapped once more at
                    // each level of nesting.
                    throw new InitializationException(throwable);
                }
            } else {
                result = instances.get(component);
            }
            return result;
        } finally {
            // The trace section is ended on every exit path, whether normal or thrown.
            Trace.endSection();
        }
    }
}
