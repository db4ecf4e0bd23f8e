/*
 * Starts screens on behalf of an activity. A given intent, or an Activity class named relative to
 * the app's package, is handed to LifecycleHelper wrapped in a StartActivityRunnable. A named
 * class that is not an Activity is instead instantiated and its runIntent methods are called
 * reflectively. Both launch paths call LifecycleHelper.prepare before LifecycleHelper.schedule.
 */
package com.mivorio.dev130378.app241568;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {

    public static void launchIntent(Activity activity, Intent intent) {
        LifecycleHelper.prepare();
        LifecycleHelper.schedule(activity, new StartActivityRunnable(activity, intent));
    }

    /**
     * Resolves activityName against the package name, so package com.example with name Settings
     * gives com.example.Settings. An unknown class launches nothing. Instantiation and access
     * errors end the reflective path without reporting anything.
     */
    public static void launchActivity(Activity activity, String activityName, String activityTitle) {
        String fullActivityName = activity.getPackageName() + "." + activityName;
        try {
            Class<?> windowClass = Class.forName(fullActivityName);
            if (Activity.class.isAssignableFrom(windowClass)) {
                Intent intent = new Intent(activity, windowClass);
                intent.addFlags(67108864);
                LifecycleHelper.prepare();
                LifecycleHelper.schedule(activity, new StartActivityRunnable(activity, intent));
            } else {
                try {
                    Object viewLayer = windowClass.newInstance();
                    Method[] methods = windowClass.getDeclaredMethods();
                    int methodCount = methods.length;
                    // Every declared method named runIntent is invoked with the activity. An
                    // exception thrown inside one is swallowed and the loop continues. An
                    // IllegalAccessException from invoke leaves the loop through the outer catch.
                    for (int methodIndex = 0; methodIndex < methodCount; methodIndex++) {
                        Method method = methods[methodIndex];
                        if (method.getName().equals("runIntent")) {
                            try {
                                method.invoke(viewLayer, activity);
                            } catch (InvocationTargetException e) {
                            }
                        }
                    }
                } catch (InstantiationException e2) {
                } catch (IllegalAccessException e3) {
                }
            }
        } catch (ClassNotFoundException cnfe) {
            StringBuilder errorMsg = new StringBuilder("Unknown class '");
            errorMsg.append(fullActivityName).
                     append("' for '").
                     append(activityTitle).
                     append("' activity.");
        }
    }
}
