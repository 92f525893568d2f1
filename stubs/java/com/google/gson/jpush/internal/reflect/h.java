// Stand-in for the JPush SDK's bundled gson copy: its tree reader (a JsonReader over a JsonElement tree).
package com.google.gson.jpush.internal.reflect;

import java.io.Reader;

public abstract class h extends com.google.gson.jpush.b.a {
    protected h(Reader in) {
        super(in);
    }

    public abstract void o();
}
