package net.sysaza.managedStructures;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Stand-in for the host platform: cache helpers.
 */
public final class NextworldCacheUtils {

    private NextworldCacheUtils() {
    }

    /**
     * Derives a version from the names and types of the class's instance fields, superclasses included, so that it
     * changes when the class's shape does.
     */
    public static long generateDeepVersionUId(Class<?> type) {
        long versionUId = 17;
        for (Class<?> level = type; level != null; level = level.getSuperclass()) {
            final Field[] fields = level.getDeclaredFields();
            Arrays.sort(fields, Comparator.comparing(Field::getName));
            for (Field field : fields) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    versionUId = 31 * versionUId + (field.getName() + ':' + field.getGenericType().getTypeName()).hashCode();
                }
            }
        }
        return versionUId;
    }
}
