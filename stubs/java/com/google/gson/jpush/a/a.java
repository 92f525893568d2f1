// Stand-in for the JPush SDK's bundled gson copy: its TypeToken, handed on to com.google.gson.reflect.TypeToken.
package com.google.gson.jpush.a;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class a<T> {
    private final TypeToken<T> token;

    private a(TypeToken<T> token) {
        this.token = token;
    }

    public final Class<? super T> a() {
        return this.token.getRawType();
    }

    public final Type b() {
        return this.token.getType();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static a<?> a(Type type) {
        return new a(TypeToken.get(type));
    }
}
