// Stand-in for the JPush SDK's bundled gson copy: its JsonWriter, handed on to com.google.gson.stream.JsonWriter.
package com.google.gson.jpush.b;

import com.google.gson.stream.JsonWriter;

import java.io.Writer;

public class d extends JsonWriter {
    public d(Writer out) {
        super(out);
    }
}
