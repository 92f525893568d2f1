// Stand-in for the JPush SDK's bundled gson copy: its Gson (adapter lookup), handed on to com.google.gson.Gson.
package com.google.gson.jpush;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

public final class k {
    /**
     * A default Gson is used here, so none of the adapters or settings that the real instance was
     * built with apply.
     */
    private final Gson gson = new Gson();

    @SuppressWarnings("unchecked")
    public final <T> al<T> a(com.google.gson.jpush.a.a<T> typeToken) {
        final TypeAdapter<T> adapter = (TypeAdapter<T>) this.gson.getAdapter(TypeToken.get(typeToken.b()));
        return new al<T>() {
            @Override
            public T a(com.google.gson.jpush.b.a reader) {
                try {
                    return adapter.read(reader);
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
            }

            @Override
            public void a(com.google.gson.jpush.b.d writer, T value) throws IOException {
                adapter.write(writer, value);
            }
        };
    }
}
