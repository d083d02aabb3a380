/**
 * Stand-in for the camera SDK's byte/struct helper class G; the SDK's native library, which
 * normally consumes these C-style buffers, can't be had here. Strings go into fixed byte[] fields
 * as zero-terminated UTF-8, and ObjToBytes really serializes the SDK struct classes (public byte[],
 * byte, int and nested struct fields, in declaration order; ints little-endian).
 */
package com.basic;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class G {

    private static final Pattern STRUCT_FIELD = Pattern.compile("^st_(\\d+)_");

    /** Copies value as UTF-8 into dst, truncated so a terminating 0 always fits; the rest is zeroed. */
    public static void SetValue(byte[] dst, String value) {
        SetValue(dst, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    /** Copies src into dst, truncated so a terminating 0 always fits; the rest is zeroed. */
    public static void SetValue(byte[] dst, byte[] src) {
        if (dst == null) {
            return;
        }
        int n = src == null ? 0 : Math.min(src.length, dst.length - 1);
        if (n > 0) {
            System.arraycopy(src, 0, dst, 0, n);
        }
        for (int i = Math.max(n, 0); i < dst.length; i++) {
            dst[i] = 0;
        }
    }

    /** The UTF-8 text up to the first 0 byte (or the whole array); null for null. */
    public static String ToString(byte[] data) {
        if (data == null) {
            return null;
        }
        int end = 0;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, 0, end, StandardCharsets.UTF_8);
    }

    /** Serializes a struct, an array of structs or a byte[] into one flat buffer. */
    public static byte[] ObjToBytes(Object obj) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            write(out, obj);
        } catch (IllegalAccessException | InstantiationException e) {
            throw new IllegalArgumentException("cannot serialize " + obj, e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, Object obj)
            throws IllegalAccessException, InstantiationException {
        if (obj == null) {
            return;
        }
        if (obj instanceof byte[]) {
            byte[] b = (byte[]) obj;
            out.write(b, 0, b.length);
        } else if (obj instanceof Integer) {
            int v = (Integer) obj;
            out.write(v);
            out.write(v >>> 8);
            out.write(v >>> 16);
            out.write(v >>> 24);
        } else if (obj instanceof Byte) {
            out.write((Byte) obj);
        } else if (obj instanceof Number || obj instanceof Boolean || obj instanceof Character) {
            throw new IllegalArgumentException("unsupported field type " + obj.getClass());
        } else if (obj instanceof Object[]) {
            for (Object o : (Object[]) obj) {
                write(out, o);
            }
        } else {
            for (Field f : structFields(obj.getClass())) {
                Object v = f.get(obj);
                if (v == null && !f.getType().isArray() && !f.getType().isPrimitive()) {
                    v = f.getType().newInstance(); // an unset nested struct is written as zeros
                }
                write(out, v);
            }
        }
    }

    /**
     * Public instance fields in declaration order. The SDK structs number their fields
     * (st_&lt;n&gt;_name); when every field does, that number gives the order, since reflection
     * does not promise declaration order.
     */
    private static List<Field> structFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        boolean allNumbered = true;
        for (Field f : type.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isPublic(m) && !Modifier.isStatic(m)) {
                fields.add(f);
                allNumbered &= STRUCT_FIELD.matcher(f.getName()).find();
            }
        }
        if (allNumbered) {
            Collections.sort(fields, new Comparator<Field>() {
                @Override
                public int compare(Field a, Field b) {
                    return Integer.compare(index(a), index(b));
                }
            });
        }
        return fields;
    }

    private static int index(Field f) {
        Matcher m = STRUCT_FIELD.matcher(f.getName());
        m.find();
        return Integer.parseInt(m.group(1));
    }
}
