// Stand-in for the JPush SDK's bundled gson copy: its FieldNamingStrategy.
package com.google.gson.jpush;

import java.lang.reflect.Field;

public interface j {
    String a(Field field);
}
