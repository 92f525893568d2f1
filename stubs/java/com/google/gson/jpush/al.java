// Stand-in for the JPush SDK's bundled gson copy: its TypeAdapter (read, write).
package com.google.gson.jpush;

import java.io.IOException;

public abstract class al<T> {
    public abstract T a(com.google.gson.jpush.b.a reader);

    public abstract void a(com.google.gson.jpush.b.d writer, T value) throws IOException;
}
