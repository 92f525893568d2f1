package com.google.gson.jpush.internal.a;

import java.io.IOException;
import java.lang.reflect.Field;

final class r extends t {
    final q f;
    final com.google.gson.jpush.k b;
    final Field c;
    final com.google.gson.jpush.a.a d;
    final boolean e;
    final com.google.gson.jpush.al<?> a;

    r(q factory, String name, boolean serialize, boolean deserialize, com.google.gson.jpush.k context, Field field, com.google.gson.jpush.a.a fieldType, boolean primitive) {
        super(name, serialize, deserialize);
        this.f = factory;
        this.b = context;
        this.c = field;
        this.d = fieldType;
        this.e = primitive;
        this.a = q.access$9000(factory, context, field, fieldType);
    }

    @Override
    final void a(com.google.gson.jpush.b.a reader, Object target) throws IllegalAccessException {
        Object value = this.a.a(reader);
        if ((value != null) || !this.e) {
            this.c.set(target, value);
        }

    }

    @Override
    final void a(com.google.gson.jpush.b.d writer, Object target) throws IOException, IllegalAccessException {
        Object value = this.c.get(target);
        new y(this.b, this.a, this.d.b()).a(writer, value);
    }

    @Override
    public final boolean a(Object target) throws IllegalAccessException {
        boolean written = this.h && (this.c.get(target) != target) ? true : false;
        return written;
    }
}
