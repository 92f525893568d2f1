// Stand-in for the JPush SDK's bundled gson copy: the adapter named by a field's JsonAdapter annotation.
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.al;
import com.google.gson.jpush.am;
import com.google.gson.jpush.k;

final class g {
    static al<?> a(com.google.gson.jpush.internal.f constructors, k context, com.google.gson.jpush.a.a<?> fieldType, com.google.gson.jpush.annotations.b annotation) {
        Object instance = constructors.a(com.google.gson.jpush.a.a.a(annotation.a())).construct();
        if (instance instanceof al) {
            return (al<?>) instance;
        }
        if (instance instanceof am) {
            return ((am) instance).a(context, fieldType);
        }
        // Returns null here, where gson throws IllegalArgumentException for any other class.
        return null;
    }
}
