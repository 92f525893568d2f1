// Stand-in for the JPush SDK's bundled gson copy: its Excluder, handed on to gson's default Excluder.
package com.google.gson.jpush.internal;

import com.google.gson.internal.Excluder;

import java.lang.reflect.Field;

public final class s {
    public final boolean a(Class<?> type, boolean serialize) {
        return Excluder.DEFAULT.excludeClass(type, serialize);
    }

    public final boolean a(Field field, boolean serialize) {
        return Excluder.DEFAULT.excludeField(field, serialize);
    }
}
