// Replacement for the school backend, written for this project: a tiny JSON writer and reader
// (Map/List/String/Number/Boolean/null).
package com.dalrifen.eschool.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {

    private final String mText;
    private int mPos;

    private Json(String text) {
        mText = text;
    }

    public static String write(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) v) {
                if (!first) sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            String s = v.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    /** Parses JSON text; objects become LinkedHashMap, arrays ArrayList, numbers Long or Double. */
    public static Object parse(String text) {
        Json p = new Json(text);
        Object v = p.value();
        p.skip();
        if (p.mPos != text.length()) throw p.error();
        return v;
    }

    private Object value() {
        skip();
        char c = mText.charAt(mPos);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            mPos++;
            skip();
            if (mText.charAt(mPos) == '}') { mPos++; return m; }
            while (true) {
                skip();
                String k = string();
                skip();
                expect(':');
                m.put(k, value());
                skip();
                if (mText.charAt(mPos++) == '}') return m;
                if (mText.charAt(mPos - 1) != ',') throw error();
            }
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            mPos++;
            skip();
            if (mText.charAt(mPos) == ']') { mPos++; return l; }
            while (true) {
                l.add(value());
                skip();
                if (mText.charAt(mPos++) == ']') return l;
                if (mText.charAt(mPos - 1) != ',') throw error();
            }
        }
        if (c == '"') return string();
        if (mText.startsWith("true", mPos)) { mPos += 4; return Boolean.TRUE; }
        if (mText.startsWith("false", mPos)) { mPos += 5; return Boolean.FALSE; }
        if (mText.startsWith("null", mPos)) { mPos += 4; return null; }
        int start = mPos;
        while (mPos < mText.length() && "+-0123456789.eE".indexOf(mText.charAt(mPos)) >= 0) mPos++;
        String num = mText.substring(start, mPos);
        if (num.isEmpty()) throw error();
        return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
    }

    private String string() {
        expect('"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = mText.charAt(mPos++);
            if (c == '"') return sb.toString();
            if (c != '\\') { sb.append(c); continue; }
            char e = mText.charAt(mPos++);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u': sb.append((char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16)); mPos += 4; break;
                default: sb.append(e);
            }
        }
    }

    private void expect(char c) {
        if (mText.charAt(mPos) != c) throw error();
        mPos++;
    }

    private void skip() {
        while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) mPos++;
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("bad JSON at " + mPos);
    }
}
