// Stand-in for the JPush SDK's bundled gson copy: the bound field of its reflective adapter (name, serialized, deserialized).
package com.google.gson.jpush.internal.a;

import java.io.IOException;

abstract class t {
    final String g;
    final boolean h;
    final boolean i;

    t(String name, boolean serialized, boolean deserialized) {
        this.g = name;
        this.h = serialized;
        this.i = deserialized;
    }

    abstract void a(com.google.gson.jpush.b.a reader, Object target) throws IOException, IllegalAccessException;

    abstract void a(com.google.gson.jpush.b.d writer, Object target) throws IOException, IllegalAccessException;

    public abstract boolean a(Object target) throws IllegalAccessException;
}
