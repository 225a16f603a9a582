package com.solrito.earaction.activities.sound;

import android.content.Intent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Keeps the parent that an activity's onNavigateUp asks the system to go back to (Robolectric's
 * system side does not walk the task): wraps the activity client controller, handing on all else.
 */
public final class UpRecorder {
    public static Intent upTo;
    private static Object previous;

    private static Method setter() throws Exception {
        return Class.forName("android.app.ActivityClient").getMethod("setActivityClientController",
                Class.forName("android.app.IActivityClientController"));
    }

    public static void install() throws Exception {
        upTo = null;
        Method get = Class.forName("android.app.ActivityClient").getDeclaredMethod("getActivityClientController");
        get.setAccessible(true);
        final Object controller = get.invoke(null);
        Class<?> type = Class.forName("android.app.IActivityClientController");
        Object recorder = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getName().equals("navigateUpTo")) {
                    upTo = (Intent) args[1];
                    return true;
                }
                return method.invoke(controller, args);
            }
        });
        previous = setter().invoke(null, recorder);
    }

    public static void uninstall() throws Exception {
        setter().invoke(null, previous);
    }
}
