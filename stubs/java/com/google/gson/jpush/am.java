// Stand-in for the JPush SDK's bundled gson copy: its TypeAdapterFactory.
package com.google.gson.jpush;

public interface am {
    <T> al<T> a(k context, com.google.gson.jpush.a.a<T> typeToken);
}
