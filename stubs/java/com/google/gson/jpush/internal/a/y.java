// Stand-in for the JPush SDK's bundled gson copy: the field adapter wrapper its bound fields write with.
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.al;
import com.google.gson.jpush.k;

import java.io.IOException;
import java.lang.reflect.Type;

final class y<T> extends al<T> {
    private final al<T> delegate;

    y(k context, al<T> delegate, Type type) {
        this.delegate = delegate;
    }

    @Override
    public T a(com.google.gson.jpush.b.a reader) {
        return this.delegate.a(reader);
    }

    @Override
    public void a(com.google.gson.jpush.b.d writer, T value) throws IOException {
        // Writes only with the declared adapter, unlike gson, which may use the adapter for the
        // value's runtime type.
        this.delegate.a(writer, value);
    }
}
