/*
 * Collects by reflection the values of a class's public static final fields whose type is exactly
 * that class; for an enum these are its constants.
 */
package nl.ixvodex.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class EnumUtils {

    private EnumUtils() {
    }

    public static Object[] getEnumFields(final Class enumClass) {
        final Field[] fields = enumClass.getFields();

        final List res = new ArrayList();

        try {
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                if (field.getType() == enumClass && Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(field.getModifiers())) {
                    res.add(field.get(null));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        // Passing an array of the element class makes toArray return that runtime type, so callers
        // can cast the result to, for example, the enum's array type.
        return res.toArray((Object[])Array.newInstance(enumClass, res.size()));
    }
}
