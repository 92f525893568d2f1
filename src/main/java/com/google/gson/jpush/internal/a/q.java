/*
 * Builds reflection-based adapters: for a requested type it collects every field of the class and
 * its superclasses, keyed by JSON name, and hands them with a constructor from a_3 to an s
 * adapter. A field is kept when excluder c rejects it in neither the serialize nor the deserialize
 * direction. Its names come from annotation c, which gives a main name plus alternates, or
 * otherwise from naming strategy b_3. Each name gets its own r entry, and r asks access$9000 for
 * the field's adapter. A JSON name claimed by two entries aborts the build with
 * IllegalArgumentException.
 */
package com.google.gson.jpush.internal.a;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class q implements com.google.gson.jpush.am {
    /**
     * Middle part of the duplicate-name error message, placed between the declared type and the
     * clashing entry's g.
     */
    private static final String z;
    /**
     * Supplies the object constructor for each s adapter and is also passed to g.a for
     * annotation-chosen adapters.
     */
    final com.google.gson.jpush.internal.f a_3;
    private final com.google.gson.jpush.j b_3;
    private final com.google.gson.jpush.internal.s c;

    static {
        // decodes the obfuscated message text
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if (length <= 1 || length > pos) {
            do {
                int keyIndex = pos;
                char[] buffer = chars;
                while (true) {
                    char ch = buffer[pos];
                    int key;
                    // Each character is XOR-ed with a key chosen by its index modulo 5, for
                    // example index 6 gives key 33.
                    switch (keyIndex % 5) {
                        case 0:
                            key = 37;
                            break;
                        case 1:
                            key = 33;
                            break;
                        case 2:
                            key = 54;
                            break;
                        case 3:
                            key = 96;
                            break;
                        default:
                            key = 53;
                            break;
                    }
                    buffer[pos] = (char) (key ^ ch);
                    pos = keyIndex + 1;
                    if (length != 0) {
                        break;
                    }
                    buffer = chars;
                    keyIndex = pos;
                    pos = length;
                }
            } while (length > pos);
        }
        z = new String(chars).intern();
    }

    public q(com.google.gson.jpush.internal.f constructors, com.google.gson.jpush.j naming, com.google.gson.jpush.internal.s excluder) {
        super();
        this.a_3 = constructors;
        this.b_3 = naming;
        this.c = excluder;
    }

    /**
     * A non-null adapter from g.a for a field carrying annotation b wins; if the annotation is
     * absent or g.a returns null, the context's adapter for the field type is used.
     */
    static com.google.gson.jpush.al access$9000(q factory, com.google.gson.jpush.k context, Field field, com.google.gson.jpush.a.a fieldType) {
        com.google.gson.jpush.al adapter;
        com.google.gson.jpush.annotations.b annotation = field.getAnnotation(com.google.gson.jpush.annotations.b.class);
        if (annotation != null) {
            adapter = g.a(factory.a_3, context, fieldType, annotation);
            if (adapter != null) {
                return adapter;
            }
        }

        return context.a(fieldType);
    }

    /**
     * The main name comes first in the list, so the field-map loop can give the serialize flag to
     * that name alone.
     */
    private List<String> a(Field field) {
        com.google.gson.jpush.j naming = this.b_3;
        com.google.gson.jpush.annotations.c annotation = field.getAnnotation(com.google.gson.jpush.annotations.c.class);
        List<String> names = new LinkedList<>();
        if (annotation == null) {
            names.add(naming.a(field));
        } else {
            names.add(annotation.a());
            String[] alternates = annotation.b();
            int index = 0;
            while (index < alternates.length) {
                names.add(alternates[index]);
                ++index;
            }
        }

        return names;
    }

    private boolean a(Field field, boolean serialize) {
        // True only when both excluder checks, on the field's type and on the field itself, return
        // false for the given direction.
        return !this.c.a(field.getType(), serialize) && (!this.c.a(field, serialize)) ? true : false;
    }

    /**
     * Interfaces yield an empty map; otherwise the loop climbs from raw up to, but not including,
     * Object.
     */
    private Map<String, t> a(com.google.gson.jpush.k context, com.google.gson.jpush.a.a<?> typeToken, Class<?> raw) {
        Map<String, t> result = new LinkedHashMap<>();
        if (!raw.isInterface()) {
            // Taken once from the starting token, so the error message names the requested type
            // even while a superclass is being scanned.
            Type declaredType = typeToken.b();
            while (raw != Object.class) {
                Field[] fields = raw.getDeclaredFields();
                int count = fields.length;
                int fieldIndex = 0;
                while (fieldIndex < count) {
                    Field field = fields[fieldIndex];
                    boolean serialize = this.a(field, true);
                    boolean deserialize = this.a(field, false);
                    if (serialize || deserialize) {
                        field.setAccessible(true);
                        // The declared generic type is resolved against the class level being
                        // scanned, not against the requested type.
                        Type fieldType = com.google.gson.jpush.internal.b.a(typeToken.b(), raw, field.getGenericType());
                        List<String> names = this.a(field);
                        t previous = null;
                        int nameIndex = 0;
                        while (nameIndex < names.size()) {
                            String name = names.get(nameIndex);
                            // Alternates are read-only entries: from the second name on, serialize
                            // is false.
                            if (nameIndex != 0) {
                                serialize = false;
                            }
                            com.google.gson.jpush.a.a fieldToken = com.google.gson.jpush.a.a.a(fieldType);
                            boolean primitive = com.google.gson.jpush.internal.af.a((Type) fieldToken.a());
                            // The primitive flag makes r skip storing a null read result into the
                            // field.
                            t replaced = result.put(name, new r(this, name, serialize, deserialize, context, field, fieldToken, primitive));
                            // remember the first name that was already bound
                            if (previous == null) {
                                previous = replaced;
                            }

                            ++nameIndex;
                        }

                        // Example: a superclass field named "id" hidden by a subclass field "id"
                        // replaces the subclass entry, so previous is set and this throws; a main
                        // name repeated among its own alternates fails the same way.
                        if (previous != null) {
                            throw new IllegalArgumentException(declaredType + z + previous.g);
                        }
                    }

                    ++fieldIndex;
                }

                // Moves to the superclass, resolved against the current token, so the next level's
                // field types see its type arguments.
                typeToken = com.google.gson.jpush.a.a.a(com.google.gson.jpush.internal.b.a(typeToken.b(), raw, raw.getGenericSuperclass()));
                raw = typeToken.a();
            }

        }

        return result;
    }

    @Override
    public final <T> com.google.gson.jpush.al<T> a(com.google.gson.jpush.k context, com.google.gson.jpush.a.a<T> typeToken) {
        s<T> adapter;
        Class<? super T> raw = typeToken.a();
        // Primitive classes such as int.class are not subclasses of Object, so no adapter is made
        // for them and null is returned.
        if (!Object.class.isAssignableFrom(raw)) {
            adapter = null;
        } else {
            adapter = new s<>(this.a_3.a(typeToken), this.a(context, typeToken, raw), (byte) 0);
        }

        return adapter;
    }
}
