// Stand-in for the JPush SDK's bundled gson copy: its Primitives.isPrimitive, handed on to gson's.
package com.google.gson.jpush.internal;

import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;

public final class af {
    public static boolean a(Type type) {
        return Primitives.isPrimitive(type);
    }
}
