// Stand-in for the JPush SDK's bundled gson copy: its JsonReader; com.google.gson.stream.JsonReader does the reading.
package com.google.gson.jpush.b;

import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;

public class a extends JsonReader {
    int i;

    public a(Reader in) {
        super(in);
    }

    static int access$9200(a reader) {
        return reader.i;
    }

    static String access$9300(a reader) {
        return reader.toString();
    }

    final JsonToken f() {
        try {
            return peek();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    final String u() {
        return "";
    }

    final String q() {
        return getPath();
    }
}
