/*
 * Walks the target's class chain and assigns each annotated field from findViewById on a root
 * view; the Activity overload uses the window's decor view as root.
 */
package com.midaza.abc.ui.view.utils.inject;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Sets every field annotated with {@link ViewInject} to the view found by its id.
 */
public class ViewInjecter {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	/**
	 * Fields of the target's class and of its superclasses are injected.
	 */
	public static void inject(Object target, View root) {
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject vi = field.getAnnotation(ViewInject.class);
				if (vi != null) {
					field.setAccessible(true);
					try {
						// An id not found under root stores null in the field without error.
						field.set(target, root.findViewById(vi.id()));
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}
}
