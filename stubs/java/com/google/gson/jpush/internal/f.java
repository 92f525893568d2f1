// Stand-in for the JPush SDK's bundled gson copy: its ConstructorConstructor, handed on to gson's.
package com.google.gson.jpush.internal;

import com.google.gson.ReflectionAccessFilter;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;

public final class f {
    private final ConstructorConstructor constructors = new ConstructorConstructor(
            Collections.<java.lang.reflect.Type, com.google.gson.InstanceCreator<?>>emptyMap(), true,
            Collections.<ReflectionAccessFilter>emptyList());

    @SuppressWarnings("unchecked")
    public final <T> ObjectConstructor<T> a(com.google.gson.jpush.a.a<T> typeToken) {
        return (ObjectConstructor<T>) this.constructors.get(TypeToken.get(typeToken.b()));
    }
}
