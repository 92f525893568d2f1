// Stand-in for the JPush SDK's bundled gson copy: the object adapter of its reflective adapter factory.
package com.google.gson.jpush.internal.a;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.jpush.al;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.Map;

final class s<T> extends al<T> {
    private final ObjectConstructor<T> constructor;
    private final Map<String, t> fields;

    s(ObjectConstructor<T> constructor, Map<String, t> fields, byte unused) {
        this.constructor = constructor;
        this.fields = fields;
    }

    @Override
    public T a(com.google.gson.jpush.b.a reader) {
        T instance = null;
        // Unlike gson's reflective adapter, this one does not turn an IllegalStateException from
        // the reader into a JsonSyntaxException, and it wraps an IOException in a JsonIOException.
        try {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            instance = this.constructor.construct();
            reader.beginObject();
            while (reader.hasNext()) {
                t field = this.fields.get(reader.nextName());
                if (field == null || !field.i) {
                    reader.skipValue();
                } else {
                    field.a(reader, instance);
                }
            }
            reader.endObject();
        } catch (IOException e) {
            throw new JsonIOException(e);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        return instance;
    }

    @Override
    public void a(com.google.gson.jpush.b.d writer, T value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        try {
            writer.beginObject();
            for (t field : this.fields.values()) {
                if (field.a(value)) {
                    writer.name(field.g);
                    field.a(writer, value);
                }
            }
            writer.endObject();
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
