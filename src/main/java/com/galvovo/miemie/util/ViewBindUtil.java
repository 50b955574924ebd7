/*
 * Uses reflection to fill each View-typed field declared directly on the target's class, not on
 * its superclasses, with the view found under root. The id comes from the field's ViewById
 * annotation when there is one. Otherwise it comes from an id resource with the same name as the
 * field.
 */
package com.galvovo.miemie.util;

import android.view.View;

import java.lang.reflect.Field;

/**
 * 按字段名（或 @ViewById 的值）把布局里的 View 绑定到字段上
 */
public class ViewBindUtil {

    public static void bindViews(Object target, View root) {
        for (Field field : target.getClass().getDeclaredFields()) {
            if (!View.class.isAssignableFrom(field.getType())) {
                continue;
            }
            ViewById annotation = field.getAnnotation(ViewById.class);
            int id = annotation != null ? annotation.value() : root.getResources()
                    .getIdentifier(field.getName(), "id", root.getContext().getPackageName());
            // getIdentifier returns 0 when no id resource has that name, and such fields are
            // skipped.
            if (id == 0) {
                continue;
            }
            try {
                field.setAccessible(true);
                // findViewById can return null, and that null is stored in the field.
                field.set(target, root.findViewById(id));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
