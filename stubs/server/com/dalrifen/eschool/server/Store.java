// Replacement for the school backend, written for this project: the in-memory entity store,
// seeded from a JSON data file (tables of rows; each row a map with a string "id").
package com.dalrifen.eschool.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {

    /** Seed string values under these keys are times, kept as epoch ms. */
    private static final Set<String> TIME_KEYS = Set.of("time", "publishTime", "startDate", "endDate",
            "date", "auditTime", "in", "out");
    /** Relative seed time: W<week offset from this week>D<weekday 1=Mon..7=Sun>[ HH:mm[:ss]]. */
    private static final Pattern REL = Pattern.compile("W(-?\\d+)D(\\d)(?: (\\d\\d):(\\d\\d)(?::(\\d\\d))?)?");

    final Map<String, List<Map<String, Object>>> mTables = new LinkedHashMap<>();
    final Map<String, Object> mValues = new HashMap<>();
    final Map<String, byte[]> mFiles = new HashMap<>();
    final List<Map<String, Object>> mMessages = new ArrayList<>();
    private long mFileSeq;

    @SuppressWarnings("unchecked")
    public static Store load(Path seed) {
        try {
            Store s = new Store();
            Map<String, Object> root = (Map<String, Object>) Json.parse(Files.readString(seed, StandardCharsets.UTF_8));
            for (Map.Entry<String, Object> e : root.entrySet()) {
                if (e.getValue() instanceof List) {
                    List<Map<String, Object>> rows = new ArrayList<>();
                    for (Object o : (List<Object>) e.getValue()) rows.add((Map<String, Object>) convert(o, null));
                    s.mTables.put(e.getKey(), rows);
                } else {
                    s.mValues.put(e.getKey(), e.getValue());
                }
            }
            return s;
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read seed " + seed.toAbsolutePath(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object v, String key) {
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) m.put(e.getKey(), convert(e.getValue(), e.getKey()));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<Object>) v) l.add(convert(o, key));
            return l;
        }
        if (v instanceof String && TIME_KEYS.contains(key)) return time((String) v);
        return v;
    }

    /** Parses a seed time: relative (see REL) or "yyyy-MM-dd[ HH:mm[:ss]]". */
    static long time(String s) {
        Matcher m = REL.matcher(s.trim());
        LocalDateTime t;
        if (m.matches()) {
            LocalDate d = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                    .plusWeeks(Integer.parseInt(m.group(1))).plusDays(Integer.parseInt(m.group(2)) - 1);
            t = m.group(3) == null ? d.atStartOfDay() : d.atTime(Integer.parseInt(m.group(3)),
                    Integer.parseInt(m.group(4)), m.group(5) == null ? 0 : Integer.parseInt(m.group(5)));
        } else if (s.length() == 10) {
            t = LocalDate.parse(s).atStartOfDay();
        } else {
            t = LocalDateTime.parse(s.length() == 16 ? s + ":00" : s, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        }
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String format(long ms, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(ms), ZoneId.systemDefault()));
    }

    static long endOfToday() {
        return LocalDate.now().atTime(LocalTime.MAX).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    List<Map<String, Object>> rows(String table) {
        return mTables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    Map<String, Object> find(String table, Object id) {
        for (Map<String, Object> r : rows(table)) if (String.valueOf(r.get("id")).equals(String.valueOf(id))) return r;
        return null;
    }

    List<Map<String, Object>> where(String table, String key, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows(table)) if (String.valueOf(r.get(key)).equals(String.valueOf(value))) out.add(r);
        return out;
    }

    /** Adds a row with the next numeric id of its table. */
    Map<String, Object> add(String table, Map<String, Object> row) {
        long max = 0;
        for (Map<String, Object> r : rows(table)) max = Math.max(max, Long.parseLong(String.valueOf(r.get("id"))));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(max + 1));
        m.putAll(row);
        rows(table).add(m);
        return m;
    }

    /** Decodes one Base64 picture, keeps it and returns its path under /upload/. */
    String saveImage(String base64) {
        byte[] bytes = Base64.getDecoder().decode(base64.replace(' ', '+').replaceAll("\\s", ""));
        String path = "/upload/" + format(System.currentTimeMillis(), "yyyyMMdd") + "/" + (++mFileSeq) + ".jpg";
        mFiles.put(path, bytes);
        return path;
    }

    /** Saves every non-empty entry of a comma-joined Base64 list. */
    List<String> saveImages(String picArr) {
        List<String> out = new ArrayList<>();
        if (picArr == null) return out;
        for (String b : picArr.split(",")) if (!b.trim().isEmpty()) out.add(saveImage(b));
        return out;
    }
}
