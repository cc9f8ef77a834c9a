/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what the app calls. */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Sets every @ViewInject field of the handler's class (static ones too) to the view with the
 * annotated id. An id that is not found leaves the field as it is.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /** Looks the views up in the activity's window. */
    public static void inject(Activity activity) {
        injectObject(activity, activity, null);
    }

    /** Looks the views up in the given view. */
    public static void inject(Object handler, View view) {
        injectObject(handler, null, view);
    }

    private static void injectObject(Object handler, Activity activity, View view) {
        for (Field field : handler.getClass().getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject == null) {
                continue;
            }
            View found = activity != null ? activity.findViewById(viewInject.value())
                    : view.findViewById(viewInject.value());
            if (found == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(Modifier.isStatic(field.getModifiers()) ? null : handler, found);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
