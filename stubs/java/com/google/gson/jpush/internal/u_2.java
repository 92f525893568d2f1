// Stand-in for the JPush SDK's bundled gson copy: its JsonReaderInternalAccess (name-to-value promotion).
package com.google.gson.jpush.internal;

public abstract class u_2 {
    public abstract void a(com.google.gson.jpush.b.a reader);
}
