/*
 * Changes the pending peek code held in a reader of type a, turning 13 into 9, 12 into 8 and 14
 * into 10. Readers of type h are handed to their own o() instead. Any other code raises
 * IllegalStateException, whose text joins four static strings with details read from the reader.
 * Those strings are built once at class load by XOR-ing each character with a repeating five-key
 * cycle.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.reflect.h;
import com.google.gson.jpush.internal.u_2;

final class b extends u_2 {
    private static final String[] z;

    static {
        // decodes the obfuscated message parts
        String[] parts = new String[4];
        String encoded = "";
        // Chooses the slot for each finished string: -1 fills slot 0 and moves to 0, then 0 fills
        // slot 1, 1 fills slot 2, and 2 fills slot 3 and publishes the array as z.
        int step = -1;
        String[] result = parts;
        int slot = 0;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int phase;
            if (length <= 1) {
                pos = 0;
                phase = 0;
            } else {
                pos = 0;
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        // The key depends on the character's index modulo 5, so the cycle 27, 32,
                        // 76, 35, 44 repeats; index 7 gives 7 % 5 = 2 and so key 76.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 27;
                                break;
                            case 1:
                                key = 32;
                                break;
                            case 2:
                                key = 76;
                                break;
                            case 3:
                                key = 35;
                                break;
                            default:
                                key = 44;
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
                    phase = 1;
                    continue;
                }
                // Once pos reaches the length, every character has been XOR-ed, so the text is
                // interned and stored; otherwise phase goes back to 0 for the next character.
                if (length <= pos) {
                    String decoded = new String(chars).intern();
                    switch (step) {
                        case 0:
                            parts[slot] = decoded;
                            encoded = "";
                            slot = 2;
                            parts = result;
                            step = 1;
                            continue decode;
                        case 1:
                            parts[slot] = decoded;
                            slot = 3;
                            parts = result;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            parts[slot] = decoded;
                            z = result;
                            break decode;
                        default:
                            parts[slot] = decoded;
                            encoded = "";
                            slot = 1;
                            parts = result;
                            step = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    @Override
    public final void a(a reader) {
        // Readers of type h skip the peek-code mapping below.
        if (reader instanceof h) {
            ((h) reader).o();
            return;
        }
        int peeked = reader.i;
        // A stored code of 0 is replaced by the value from a.access$9200 before it is matched.
        if (peeked == 0) {
            peeked = a.access$9200(reader);
        }
        // Only reader.i changes, so the next read on this reader acts on the new code.
        if (peeked == 13) {
            reader.i = 9;
            return;
        }
        if (peeked == 12) {
            reader.i = 8;
            return;
        }
        if (peeked == 14) {
            reader.i = 10;
            return;
        }
        // Any code other than 12, 13 or 14 ends here, including 8, 9 or 10 from an earlier call;
        // the message interleaves z[2], f(), z[0], the access$9300 value, z[1], u(), z[3] and q().
        throw new IllegalStateException(new StringBuilder(z[2]).append(reader.f()).append(z[0]).append(a.access$9300(reader)).append(z[1]).append(reader.u()).append(z[3]).append(reader.q()).toString());
    }
}
