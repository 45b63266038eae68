// Replacement for the school backend, written for this project: answers the app's OPT requests,
// the web pages, file paths, express lookups and the IM relay from the in-memory Store.
package com.dalrifen.eschool.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class Api {

    private static final long DAY = 24L * 3600 * 1000;

    /** Makes the request answer with code "0" and this message. */
    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    private final Store mStore;

    Api(Store store) {
        mStore = store;
    }

    public synchronized Map<String, Object> handle(Map<String, String> p) {
        try {
            return dispatch(q(p, "OPT"), p);
        } catch (Fail f) {
            return obj("code", "0", "msg", f.getMessage());
        }
    }

    private Map<String, Object> dispatch(String opt, Map<String, String> p) {
        long now = System.currentTimeMillis();
        switch (opt) {
            // ---- accounts ----
            case "101": {
                for (Map<String, Object> v : rows("versions")) {
                    if (S(v, "type").equals(q(p, "type"))) {
                        Map<String, Object> r = new LinkedHashMap<>(v);
                        r.remove("type");
                        return ok(r);
                    }
                }
                throw new Fail("没有版本信息");
            }
            case "201": {
                Map<String, Object> t = login("teachers", p);
                Map<String, Object> r = ok(teacherView(t));
                List<Object> mine = new ArrayList<>();
                for (Map<String, Object> c : where("classes", "headTeacherId", t.get("id"))) mine.add(classView(c));
                r.put("myClasses", mine);
                return r;
            }
            case "501": {
                Map<String, Object> parent = login("parents", p);
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> s : where("students", "parentId", parent.get("id"))) list.add(studentView(s));
                Map<String, Object> r = ok(null);
                r.put("students", list);
                return r;
            }
            case "202":
            case "502": {
                Map<String, Object> u = opt.equals("202") ? need("teachers", q(p, "teacherId")) : need("parents", q(p, "parentId"));
                if (!S(u, "password").equals(q(p, "originPwd"))) throw new Fail("原密码错误");
                u.put("password", q(p, "password"));
                return ok(null);
            }
            case "203":
            case "503": {
                List<Map<String, Object>> us = where(opt.equals("203") ? "teachers" : "parents", "mobile", q(p, "mobile"));
                if (us.isEmpty()) throw new Fail("手机号未注册");
                if (!"111111".equals(q(p, "verifyCode"))) throw new Fail("验证码错误");
                us.get(0).put("password", q(p, "password"));
                return ok(null);
            }
            case "211": {
                Map<String, Object> t = need("teachers", q(p, "teacherId"));
                for (String k : new String[]{"selfIntroduction", "eduIdea", "honors"}) t.put(k, q(p, k));
                return ok(null);
            }
            case "214": {
                Map<String, Object> t = need("teachers", q(p, "teacherId"));
                if (!q(p, "name").isEmpty()) t.put("name", q(p, "name"));
                if (!q(p, "headerPic").isEmpty() && !"null".equals(q(p, "headerPic"))) t.put("headerPicUrl", mStore.saveImage(q(p, "headerPic")));
                return ok(obj("headerPicUrl", S(t, "headerPicUrl"), "name", S(t, "name")));
            }
            case "504": {
                Map<String, Object> par = need("parents", S(need("students", q(p, "studentId")), "parentId"));
                if (p.containsKey("parentName")) par.put("parentName", q(p, "parentName"));
                if (p.containsKey("address")) par.put("address", q(p, "address"));
                if (!q(p, "headerPic").isEmpty() && !"null".equals(q(p, "headerPic"))) par.put("parentHeadPicUrl", mStore.saveImage(q(p, "headerPic")));
                return ok(obj("parentHeadPicUrl", S(par, "parentHeadPicUrl"), "parentName", S(par, "parentName"), "address", S(par, "address")));
            }
            // ---- class circle ----
            case "212": {
                List<Object> list = new ArrayList<>();
                for (Object[] tl : classTeachers(need("classes", q(p, "classId")))) {
                    Map<String, Object> t = cast(tl[0]);
                    list.add(obj("id", S(t, "id"), "name", S(t, "name"), "nickName", S(t, "nickName"), "title", S(t, "title"),
                            "typeName", tl[1], "mobile", S(t, "mobile"), "headerPicUrl", S(t, "headerPicUrl"),
                            "eduIdea", S(t, "eduIdea"), "selfIntroduction", S(t, "selfIntroduction"), "honors", S(t, "honors")));
                }
                return ok(page(list, p));
            }
            case "213": {
                Map<String, Object> c = need("classes", q(p, "classId"));
                List<Object> teachers = new ArrayList<>();
                for (Object[] tl : classTeachers(c)) {
                    Map<String, Object> t = cast(tl[0]);
                    teachers.add(obj("id", S(t, "id"), "name", S(t, "name"), "headerPicUrl", S(t, "headerPicUrl"),
                            "mobile", S(t, "mobile"), "typeName", tl[1]));
                }
                List<Object> parents = new ArrayList<>();
                for (Map<String, Object> s : where("students", "classId", c.get("id"))) {
                    Map<String, Object> par = need("parents", S(s, "parentId"));
                    parents.add(obj("parentId", S(par, "id"), "parentName", S(par, "parentName"), "mobile", S(par, "mobile"),
                            "name", S(s, "name"), "parentHeadPicUrl", S(par, "parentHeadPicUrl")));
                }
                Map<String, Object> r = ok(null);
                r.put("teacherList", teachers);
                r.put("parentList", parents);
                return r;
            }
            case "440": {
                need("teachers", q(p, "teacherId"));
                List<String> classIds = ids(q(p, "classId"));
                add("notices", obj("classIds", classIds, "teacherId", q(p, "teacherId"), "title", q(p, "title"),
                        "content", q(p, "content"), "time", now, "pics", mStore.saveImages(p.get("picArr"))));
                return ok(null);
            }
            case "441": {
                String classId = need("classes", q(p, "classId")).get("id").toString();
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> n : newest(rows("notices"), "time")) {
                    if (!((List<?>) n.get("classIds")).contains(classId)) continue;
                    Map<String, Object> t = find("teachers", n.get("teacherId"));
                    list.add(obj("id", S(n, "id"), "title", S(n, "title"), "content", S(n, "content"), "time", t(n.get("time")),
                            "teacherName", S(t, "name"), "headerPicUrl", S(t, "headerPicUrl"), "classNoticePicList", pics(n.get("pics"))));
                }
                return ok(page(list, p));
            }
            case "450": {
                need("classes", q(p, "classId"));
                need("teachers", q(p, "teacherId"));
                add("albums", obj("classId", q(p, "classId"), "teacherId", q(p, "teacherId"), "title", q(p, "title"),
                        "time", now, "pics", mStore.saveImages(p.get("picArr"))));
                return ok(null);
            }
            case "451": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> a : newest(where("albums", "classId", need("classes", q(p, "classId")).get("id")), "time")) {
                    list.add(obj("id", S(a, "id"), "time", t(a.get("time")), "title", S(a, "title"), "classAlbumPicList", pics(a.get("pics"))));
                }
                return ok(page(list, p));
            }
            case "460": {
                List<Map<String, Object>> leaves;
                if (p.containsKey("classId")) {
                    leaves = new ArrayList<>();
                    for (Map<String, Object> l : where("leaves", "classId", need("classes", q(p, "classId")).get("id"))) {
                        if (S(l, "status").equals(q(p, "status"))) leaves.add(l);
                    }
                } else {
                    leaves = where("leaves", "studentId", need("students", q(p, "studentId")).get("id"));
                }
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> l : newest(leaves, "time")) {
                    Map<String, Object> v = obj("id", S(l, "id"), "type", num(l, "type"), "startDate", t(l.get("startDate")),
                            "endDate", t(l.get("endDate")), "studentName", S(find("students", l.get("studentId")), "name"),
                            "content", S(l, "content"), "status", num(l, "status"), "auditOpinion", S(l, "auditOpinion"), "time", t(l.get("time")));
                    if (l.get("auditTime") != null) v.put("auditTime", t(l.get("auditTime")));
                    list.add(v);
                }
                return ok(page(list, p));
            }
            case "461": {
                Map<String, Object> s = need("students", q(p, "studentId"));
                add("leaves", obj("studentId", S(s, "id"), "classId", S(s, "classId"), "type", q(p, "type"),
                        "startDate", Store.time(q(p, "startDate")), "endDate", Store.time(q(p, "endDate")), "content", q(p, "content"),
                        "status", "0", "time", now, "auditOpinion", "", "auditTime", null, "auditTeacherId", ""));
                return ok(null);
            }
            case "463": {
                Map<String, Object> l = need("leaves", q(p, "studentLeaveId"));
                l.put("status", q(p, "status"));
                l.put("auditOpinion", q(p, "auditOpinion"));
                l.put("auditTime", now);
                l.put("auditTeacherId", q(p, "teacherId"));
                return ok(null);
            }
            case "470": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> s : where("students", "classId", need("classes", q(p, "classId")).get("id"))) {
                    list.add(obj("id", S(s, "id"), "name", S(s, "name")));
                }
                return ok(list);
            }
            case "471": {
                Map<String, Object> s = need("students", q(p, "studentId"));
                s.put("word", q(p, "word"));
                s.put("wordTeacherId", S(find("classes", s.get("classId")), "headTeacherId"));
                return ok(null);
            }
            case "472": {
                Map<String, Object> s = need("students", q(p, "studentId"));
                Map<String, Object> t = find("teachers", s.get("wordTeacherId"));
                if (t == null) t = find("teachers", S(find("classes", s.get("classId")), "headTeacherId"));
                return ok(obj("word", S(s, "word"), "teacherName", S(t, "name")));
            }
            // ---- school tab ----
            case "310": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> b : where("banners", "schoolId", q(p, "schoolId"))) {
                    if (S(b, "type").equals(q(p, "type"))) list.add(obj("picUrl", S(b, "picUrl")));
                }
                if ("1".equals(q(p, "type"))) return ok(list.isEmpty() ? obj() : list.get(0));
                return ok(list);
            }
            case "320": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> b : newest(where("bulletins", "schoolId", q(p, "schoolId")), "publishTime")) {
                    list.add(obj("id", S(b, "id"), "title", S(b, "title"), "content", S(b, "content"),
                            "summaryPic", S(b, "summaryPic"), "publishTime", t(b.get("publishTime"))));
                }
                return ok(page(list, p));
            }
            case "330":
            case "350": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> a : newest(where(opt.equals("330") ? "shows" : "parentClasses", "schoolId", q(p, "schoolId")), "publishTime")) {
                    list.add(obj("id", S(a, "id"), "summaryTitle", S(a, "summaryTitle"), "content", S(a, "content"),
                            "summaryPicUrl", S(a, "summaryPicUrl"), "publishTime", t(a.get("publishTime"))));
                }
                return ok(page(list, p));
            }
            case "340": {
                List<Object> list = new ArrayList<>();
                if (!p.containsKey("schoolId") && p.containsKey("teacherId")) {
                    for (Map<String, Object> c : teacherClasses(need("teachers", q(p, "teacherId")))) list.add(classView(c));
                    return ok(list);
                }
                for (Map<String, Object> t : where("teachers", "schoolId", q(p, "schoolId"))) {
                    list.add(obj("id", S(t, "id"), "name", S(t, "name"), "title", S(t, "title"),
                            "headerPicUrl", S(t, "headerPicUrl"), "honors", S(t, "honors")));
                }
                return ok(page(list, p));
            }
            case "360": {
                long from = Store.time(q(p, "startDate")), to = Store.time(q(p, "endDate")) + DAY - 1;
                List<Map<String, Object>> menus = new ArrayList<>(where("foodMenus", "schoolId", q(p, "schoolId")));
                menus.sort(Comparator.comparingLong(m -> (Long) m.get("date")));
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> m : menus) {
                    long d = (Long) m.get("date");
                    if (d >= from && d <= to) {
                        list.add(obj("date", t(d), "breakfast", S(m, "breakfast"), "lunch", S(m, "lunch"), "dinner", S(m, "dinner")));
                    }
                }
                return ok(list);
            }
            case "410": {
                Map<String, Object> c = need("classes", q(p, "classId"));
                List<Object> lessons = new ArrayList<>(), weeks = new ArrayList<>(), courses = new ArrayList<>(), cells = new ArrayList<>();
                for (Map<String, Object> l : rows("lessons")) lessons.add(obj("id", S(l, "id"), "name", S(l, "name"), "type", S(l, "type")));
                for (Map<String, Object> w : rows("weeks")) weeks.add(obj("id", S(w, "id"), "name", S(w, "name")));
                for (Map<String, Object> cc : where("classCourses", "classId", c.get("id"))) {
                    courses.add(obj("id", S(cc, "id"), "name", S(find("courses", cc.get("courseId")), "name")));
                }
                for (Map<String, Object> cell : where("timetable", "classId", c.get("id"))) {
                    cells.add(obj("type", S(find("lessons", cell.get("lessionId")), "type"), "timetablesLessionId", S(cell, "lessionId"),
                            "timetablesWeekId", S(cell, "weekId"), "classCourseId", S(cell, "classCourseId")));
                }
                Map<String, Object> r = ok(cells);
                r.put("dictLesson", lessons);
                r.put("dictWeek", weeks);
                r.put("dictCourse", courses);
                return r;
            }
            case "411": {
                String classId = need("classes", q(p, "classId")).get("id").toString();
                need("lessons", q(p, "timetablesLessionId"));
                need("weeks", q(p, "timetablesWeekId"));
                need("classCourses", q(p, "classCourseId"));
                for (Map<String, Object> cell : where("timetable", "classId", classId)) {
                    if (S(cell, "lessionId").equals(q(p, "timetablesLessionId")) && S(cell, "weekId").equals(q(p, "timetablesWeekId"))) {
                        cell.put("classCourseId", q(p, "classCourseId"));
                        return ok(null);
                    }
                }
                add("timetable", obj("classId", classId, "lessionId", q(p, "timetablesLessionId"),
                        "weekId", q(p, "timetablesWeekId"), "classCourseId", q(p, "classCourseId")));
                return ok(null);
            }
            case "420": {
                Map<String, Object> t = need("teachers", q(p, "teacherId"));
                List<Object> classes = new ArrayList<>();
                for (Map<String, Object> c : teacherClasses(t)) classes.add(classView(c));
                Map<String, Map<String, Object>> byCourse = new LinkedHashMap<>();
                for (Map<String, Object> cc : where("classCourses", "teacherId", t.get("id"))) {
                    Map<String, Object> course = find("courses", cc.get("courseId"));
                    Map<String, Object> item = byCourse.computeIfAbsent(S(course, "id"),
                            k -> obj("id", k, "name", S(course, "name"), "classList", new ArrayList<>()));
                    Map<String, Object> c = find("classes", cc.get("classId"));
                    list(item.get("classList")).add(obj("id", S(c, "id"), "name", S(c, "name")));
                }
                Map<String, Object> r = ok(classes);
                r.put("courseClassList", new ArrayList<>(byCourse.values()));
                return r;
            }
            // ---- homework ----
            case "430": {
                need("teachers", q(p, "teacherId"));
                need("courses", q(p, "courseId"));
                List<String> pics = mStore.saveImages(p.get("picArr"));
                for (String classId : ids(q(p, "classId"))) {
                    need("classes", classId);
                    Map<String, Object> hw = add("homeworks", obj("teacherId", q(p, "teacherId"), "courseId", q(p, "courseId"),
                            "classId", classId, "content", q(p, "content"), "time", now, "pics", pics));
                    for (Map<String, Object> s : where("students", "classId", classId)) {
                        add("studentHomeworks", obj("homeworkId", S(hw, "id"), "studentId", S(s, "id"), "status", "-1",
                                "pics", new ArrayList<>(), "imVoiceId", "", "time", null, "auditOpinion", "", "auditTime", null));
                    }
                }
                return ok(null);
            }
            case "431": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> hw : newest(where("homeworks", "teacherId", q(p, "teacherId")), "time")) {
                    if (!S(hw, "classId").equals(q(p, "classId"))) continue;
                    List<Map<String, Object>> shs = where("studentHomeworks", "homeworkId", hw.get("id"));
                    int submitted = 0;
                    for (Map<String, Object> sh : shs) if (!"-1".equals(S(sh, "status"))) submitted++;
                    list.add(obj("id", S(hw, "id"), "content", S(hw, "content"), "time", t(hw.get("time")),
                            "submitNum", submitted, "studentNum", shs.size(), "attachmentList", pics(hw.get("pics"))));
                }
                return ok(list);
            }
            case "434": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> sh : where("studentHomeworks", "homeworkId", need("homeworks", q(p, "homeworkId")).get("id"))) {
                    Map<String, Object> s = find("students", sh.get("studentId"));
                    Map<String, Object> v = obj("studentName", S(s, "name"), "studentHomeworkId", S(sh, "id"), "status", S(sh, "status"),
                            "parentId", S(s, "parentId"), "imVoiceId", S(sh, "imVoiceId"), "homeworkAttachmentList", pics(sh.get("pics")));
                    if (sh.get("time") != null) v.put("time", t(sh.get("time")));
                    list.add(v);
                }
                return ok(list);
            }
            case "432": {
                Map<String, Object> sh = need("studentHomeworks", q(p, "studentHomeworkId"));
                sh.put("status", q(p, "auditStatus"));
                sh.put("auditOpinion", q(p, "auditOpinion"));
                sh.put("auditTime", now);
                return ok(null);
            }
            case "602": {
                Map<String, Object> s = need("students", q(p, "studentId"));
                Map<String, Object> seen = new LinkedHashMap<>();
                for (Map<String, Object> cc : where("classCourses", "classId", s.get("classId"))) {
                    Map<String, Object> c = find("courses", cc.get("courseId"));
                    seen.putIfAbsent(S(c, "id"), obj("id", S(c, "id"), "name", S(c, "name"),
                            "littleImgUrl", S(c, "littleImgUrl"), "largeImgUrl", S(c, "largeImgUrl")));
                }
                return ok(new ArrayList<>(seen.values()));
            }
            case "601": {
                need("students", q(p, "studentId"));
                List<Map<String, Object>> hws = new ArrayList<>();
                Map<String, Map<String, Object>> mine = new LinkedHashMap<>();
                for (Map<String, Object> sh : where("studentHomeworks", "studentId", q(p, "studentId"))) {
                    Map<String, Object> hw = find("homeworks", sh.get("homeworkId"));
                    if (p.containsKey("courseId") && !S(hw, "courseId").equals(q(p, "courseId"))) continue;
                    hws.add(hw);
                    mine.put(S(hw, "id"), sh);
                }
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> hw : newest(hws, "time")) {
                    Map<String, Object> sh = mine.get(S(hw, "id"));
                    list.add(obj("id", S(hw, "id"), "content", S(hw, "content"), "time", t(hw.get("time")), "courseId", S(hw, "courseId"),
                            "attachmentList", pics(hw.get("pics")), "status", S(sh, "status"), "auditOpinion", S(sh, "auditOpinion"),
                            "teacherId", S(hw, "teacherId"), "imVoiceId", S(sh, "imVoiceId")));
                }
                return ok(page(list, p));
            }
            case "604": {
                Map<String, Object> sh = studentHomework(p);
                return ok(obj("homeworkAttachmentList", "-1".equals(S(sh, "status")) ? new ArrayList<>() : pics(sh.get("pics"))));
            }
            case "603": {
                Map<String, Object> sh = studentHomework(p);
                sh.put("status", "0");
                sh.put("pics", mStore.saveImages(p.get("picArr")));
                sh.put("imVoiceId", q(p, "imVoiceId"));
                sh.put("time", now);
                return ok(null);
            }
            // ---- mine ----
            case "610": {
                add("feedback", obj("from", q(p, "from"), "type", q(p, "type"), "content", q(p, "content"),
                        "schoolId", q(p, "schoolId"), "time", now));
                return ok(null);
            }
            case "620": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> e : newest(where("exams", "studentId", need("students", q(p, "studentId")).get("id")), "time")) {
                    list.add(obj("id", S(e, "id"), "time", t(e.get("time")), "title", S(e, "title"), "totalRanking", num(e, "totalRanking"),
                            "totalScore", S(e, "totalScore"), "scoreCourseList", e.get("courses")));
                }
                return ok(page(list, p));
            }
            // ---- school card ----
            case "701": {
                Map<String, Object> s = need("students", q(p, "studentId"));
                Map<String, Object> card = card(q(p, "imeiNo"));
                card.put("studentId", S(s, "id"));
                card.put("admin", q(p, "mobile"));
                s.put("imeiNo", S(card, "imeiNo"));
                return ok(null);
            }
            case "702": {
                Map<String, Object> card = card(p.containsKey("imeiNo") ? q(p, "imeiNo") : S(need("students", q(p, "studentId")), "imeiNo"));
                return ok(obj("admin", S(card, "admin"), "battery", S(card, "battery"), "shutdown", S(card, "shutdown"),
                        "locmode", S(card, "locmode"), "ring", S(card, "ring"), "firewall", S(card, "firewall"),
                        "nodisturb", S(card, "nodisturb"), "nodisturbDefault", S(card, "nodisturbDefault"),
                        "position", card.get("position") == null ? "" : Json.write(card.get("position")),
                        "familyList", card.get("family"), "whiteList", card.get("white")));
            }
            case "706":
                card(q(p, "imeiNo")).put("locmode", q(p, "mode"));
                return ok(null);
            case "708":
                card(q(p, "imeiNo")).put("shutdown", "1");
                return ok(null);
            case "714":
                card(q(p, "imeiNo")).put("shutdown", "0");
                return ok(null);
            case "715": {
                Map<String, Object> card = card(q(p, "imeiNo"));
                String v = q(p, "value");
                switch (q(p, "type")) {
                    case "1": card.put("firewall", v); break;
                    case "2": card.put("ring", v); break;
                    case "3": card.put("ring", "2"); break;
                    case "4": {
                        String[] parts = v.split("\\|"), def = S(card, "nodisturbDefault").split("\\|");
                        if (parts.length != 2 || def.length != 2) throw new Fail("时段格式错误");
                        for (int i = 0; i < 2; i++) if (!parts[i].matches("0+")) def[i] = parts[i];
                        card.put("nodisturb", v);
                        card.put("nodisturbDefault", def[0] + "|" + def[1]);
                        break;
                    }
                    default: throw new Fail("未知的设置类型");
                }
                return ok(null);
            }
            case "710":
            case "712": {
                Map<String, Object> card = card(q(p, "imeiNo"));
                String[] seqs = q(p, "seq").split(","), mobiles = q(p, "mobile").split(",", -1);
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < seqs.length; i++) {
                    list.add(obj("seq", Integer.parseInt(seqs[i].trim()), "mobile", i < mobiles.length ? mobiles[i].trim() : ""));
                }
                card.put(opt.equals("710") ? "family" : "white", list);
                return ok(null);
            }
            case "716": {
                need("students", q(p, "studentId"));
                add("fences", obj("studentId", q(p, "studentId"), "railLatitude", q(p, "railLatitude"),
                        "railLongitude", q(p, "railLongitude"), "radius", q(p, "radius"), "openFlg", "1"));
                return ok(null);
            }
            case "717": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> f : where("fences", "studentId", need("students", q(p, "studentId")).get("id"))) {
                    list.add(obj("id", S(f, "id"), "openFlg", S(f, "openFlg"), "railLatitude", Double.parseDouble(S(f, "railLatitude")),
                            "railLongitude", Double.parseDouble(S(f, "railLongitude")), "radius", num(f, "radius")));
                }
                return ok(list);
            }
            case "718":
                rows("fences").remove(need("fences", q(p, "id")));
                return ok(null);
            case "720":
                need("fences", q(p, "id")).put("openFlg", q(p, "openFlg"));
                return ok(null);
            case "730": {
                Map<String, Object> f = need("fences", q(p, "id"));
                for (String k : new String[]{"railLatitude", "railLongitude", "radius"}) f.put(k, q(p, k));
                return ok(null);
            }
            case "721": {
                Map<String, Object> card = card(p.containsKey("imeiNo") ? q(p, "imeiNo") : S(need("students", q(p, "studentId")), "imeiNo"));
                Map<String, Object> pos = cast(card.get("position"));
                if (pos == null) throw new Fail("暂无定位信息");
                return ok(obj("latitude", S(pos, "latitude"), "longitude", S(pos, "longitude")));
            }
            // ---- attendance ----
            case "801": {
                List<Map<String, Object>> students = where("students", "classId", need("classes", q(p, "class_id")).get("id"));
                List<Object> days = new ArrayList<>();
                for (int i = 0; i < 7; i++) {
                    String day = LocalDate.parse(q(p, "date")).plusDays(i).toString();
                    List<Object> list = new ArrayList<>();
                    for (Map<String, Object> s : students) {
                        Map<String, Object> a = attendance(S(s, "id"), day);
                        Map<String, Object> l = leaveOn(S(s, "id"), Store.time(day));
                        list.add(obj("NAME", S(s, "name"), "inFlg", a == null ? 0 : num(a, "inflg"), "outFlg", a == null ? 0 : num(a, "outflg"),
                                "type", l == null ? 0 : num(l, "type"),
                                "start_date", l == null ? "" : Store.format((Long) l.get("startDate"), "yyyy-MM-dd HH:mm"),
                                "end_date", l == null ? "" : Store.format((Long) l.get("endDate"), "yyyy-MM-dd HH:mm"),
                                "content", l == null ? "" : S(l, "content")));
                    }
                    days.add(obj(day, list));
                }
                return ok(days);
            }
            case "802": {
                String sid = S(need("students", q(p, "student_id")), "id");
                YearMonth ym = YearMonth.parse(q(p, "date"));
                LocalDate today = LocalDate.now();
                int signed = 0, expected = 0;
                List<Object> list = new ArrayList<>();
                for (int d = 1; d <= ym.lengthOfMonth(); d++) {
                    LocalDate date = ym.atDay(d);
                    if (!date.isAfter(today) && date.getDayOfWeek() != DayOfWeek.SATURDAY && date.getDayOfWeek() != DayOfWeek.SUNDAY) expected++;
                    Map<String, Object> a = attendance(sid, date.toString());
                    Map<String, Object> l = leaveOn(sid, Store.time(date.toString()));
                    if (a != null && num(a, "inflg") != 0) signed++;
                    list.add(obj("start_time", a == null || a.get("in") == null ? "" : Store.format((Long) a.get("in"), "yyyy-MM-dd HH:mm:ss"),
                            "end_time", a == null || a.get("out") == null ? "" : Store.format((Long) a.get("out"), "yyyy-MM-dd HH:mm:ss"),
                            "address_in", S(a, "addressIn"), "address_out", S(a, "addressOut"), "timeflg", date.toString(),
                            "inflg", a == null ? 0 : num(a, "inflg"), "outflg", a == null ? 0 : num(a, "outflg"),
                            "start_date", l == null ? "" : Store.format((Long) l.get("startDate"), "yyyy-MM-dd HH:mm"),
                            "end_date", l == null ? "" : Store.format((Long) l.get("endDate"), "yyyy-MM-dd HH:mm"),
                            "content", l == null ? "" : S(l, "content")));
                }
                return ok(obj("signatrue", signed, "signabout", expected, "studentInfo", list));
            }
            case "803": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> a : newest(where("attendance", "studentId", need("students", q(p, "student_id")).get("id")), "date")) {
                    if ((Long) a.get("date") > Store.endOfToday()) continue;
                    Map<String, Object> v = obj("address_in", S(a, "addressIn"), "address_out", S(a, "addressOut"),
                            "timeflg", Store.format((Long) a.get("date"), "yyyy-MM-dd"), "inflg", num(a, "inflg"), "outflg", num(a, "outflg"));
                    if (a.get("in") != null) v.put("start_time", t(a.get("in")));
                    if (a.get("out") != null) v.put("end_time", t(a.get("out")));
                    list.add(v);
                }
                int limit = p.containsKey("limit") ? Integer.parseInt(q(p, "limit")) : 10;
                int page = p.containsKey("page") ? Integer.parseInt(q(p, "page")) : 1;
                return ok(list.subList(Math.min(list.size(), (page - 1) * limit), Math.min(list.size(), page * limit)));
            }
            // ---- training, TV ----
            case "852": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> t : rows("trainingTypes")) list.add(obj("id", S(t, "id"), "name", S(t, "name"), "subtypeList", t.get("subtypes")));
                return ok(list);
            }
            case "850": {
                List<Map<String, Object>> schools = new ArrayList<>();
                for (Map<String, Object> s : rows("trainingSchools")) {
                    if (!q(p, "name").isEmpty() && !S(s, "name").contains(q(p, "name"))) continue;
                    if (!q(p, "trainingTypeId").isEmpty() && !S(s, "typeId").equals(q(p, "trainingTypeId"))) continue;
                    if (!q(p, "trainingSubtypeId").isEmpty() && !S(s, "subtypeId").equals(q(p, "trainingSubtypeId"))) continue;
                    schools.add(s);
                }
                if ("1".equals(q(p, "popularitySortFlg"))) schools.sort((a, b) -> Long.compare(num(b, "popularity"), num(a, "popularity")));
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> s : schools) list.add(trainingSchoolView(s));
                return ok(page(list, p));
            }
            case "851":
                return ok(trainingSchoolView(need("trainingSchools", q(p, "trainingSchoolId"))));
            case "854": {
                Map<String, Object> school = need("trainingSchools", q(p, "trainingSchoolId"));
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> c : where("trainingCourses", "schoolId", school.get("id"))) {
                    if ("1".equals(q(p, "recommendFlg")) && !"1".equals(S(c, "recommend"))) continue;
                    list.add(obj("id", S(c, "id"), "name", S(c, "name"), "logoImgUrl", S(c, "logoImgUrl"), "hours", S(c, "hours"),
                            "address", S(school, "address"), "telephone", S(school, "telephone"), "introduction", S(c, "introduction"),
                            "typeName", S(c, "typeName"), "teacherName", S(cast(c.get("teacher")), "name"), "headerImgUrl", S(c, "headerImgUrl")));
                }
                return ok(page(list, p));
            }
            case "853": {
                Map<String, Object> c = need("trainingCourses", q(p, "trainingCourseId"));
                Map<String, Object> r = ok(null);
                r.put("teacher", c.get("teacher"));
                r.put("syllabusList", c.get("syllabus"));
                List<Object> ass = assessments(c);
                r.put("assessmentList", ass.subList(0, Math.min(3, ass.size())));
                return r;
            }
            case "855":
                return ok(page(new ArrayList<Object>((List<?>) need("trainingCourses", q(p, "trainingCourseId")).get("syllabus")), p));
            case "856":
                return ok(page(assessments(need("trainingCourses", q(p, "trainingCourseId"))), p));
            case "857": {
                need("trainingCourses", q(p, "trainingCourseId"));
                need("students", q(p, "studentId"));
                add("assessments", obj("courseId", q(p, "trainingCourseId"), "studentId", q(p, "studentId"),
                        "starNum", q(p, "starNum"), "content", "", "time", now));
                return ok(null);
            }
            case "858": {
                need("trainingCourses", q(p, "trainingCourseId"));
                need("students", q(p, "studentId"));
                add("signUps", obj("courseId", q(p, "trainingCourseId"), "studentId", q(p, "studentId"), "name", q(p, "name"),
                        "mobile", q(p, "mobile"), "remark", q(p, "remark"), "time", now));
                return ok(null);
            }
            case "859": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> b : rows("blacklist")) list.add(obj("id", S(b, "id"), "name", S(b, "name")));
                return ok(list);
            }
            case "860": {
                List<Map<String, Object>> videos = new ArrayList<>(where("videos", "schoolId", q(p, "schoolId")));
                videos.sort((a, b) -> Long.compare(num(b, "id"), num(a, "id")));
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> v : videos) {
                    list.add(obj("id", S(v, "id"), "name", S(v, "name"), "logoImgUrl", S(v, "logoImgUrl"), "watchNum", num(v, "watchNum"),
                            "playTime", S(v, "playTime"), "videoUrl", S(v, "videoUrl")));
                }
                return ok(page(list, p));
            }
            case "864": {
                Map<String, Object> v = need("videos", q(p, "videoId"));
                v.put("watchNum", num(v, "watchNum") + 1);
                return ok(null);
            }
            // ---- card purchase ----
            case "901": {
                Map<String, Object> s = need("students", q(p, "studentId"));
                String no = "EC" + now + S(s, "id");
                // Alipay's app-pay order strings carry sign, sign_type, timestamp and version
                // parameters, with a URL-encoded biz_content. This one has none of these: it uses
                // app_id 0 and raw JSON, so the Alipay SDK cannot take it as a real payable order.
                String info = "app_id=0&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                        + "{\"out_trade_no\":\"" + no + "\",\"total_amount\":\"" + S(mStore.mValues, "cardPrice") + "\",\"subject\":\"学生卡\"}";
                // Paid stays "0": only a real payment would change it (the Alipay stand-in never pays).
                add("orders", obj("studentId", S(s, "id"), "orderNo", no, "orderInfo", info, "paid", "0", "expressNo", "", "time", now));
                Map<String, Object> r = ok(null);
                r.put("orderInfo", info);
                return r;
            }
            case "902": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> o : newest(where("orders", "studentId", need("students", q(p, "studentId")).get("id")), "time")) {
                    if ("1".equals(S(o, "paid"))) list.add(obj("id", S(o, "id"), "expressNo", S(o, "expressNo")));
                }
                return ok(list);
            }
            default:
                throw new Fail("未知的OPT: " + opt);
        }
    }

    // ---- views and lookups ----

    private Map<String, Object> login(String table, Map<String, String> p) {
        for (Map<String, Object> u : where(table, "mobile", q(p, "mobile"))) {
            if (S(u, "password").equals(q(p, "password"))) return u;
        }
        throw new Fail("手机号或密码错误");
    }

    private Map<String, Object> teacherView(Map<String, Object> t) {
        Map<String, Object> v = obj();
        for (String k : new String[]{"id", "name", "nickName", "title", "honors", "eduIdea", "selfIntroduction", "headerPicUrl", "imToken", "schoolId"}) {
            v.put(k, S(t, k));
        }
        v.put("schoolName", S(find("schools", t.get("schoolId")), "name"));
        return v;
    }

    private Map<String, Object> studentView(Map<String, Object> s) {
        Map<String, Object> c = find("classes", s.get("classId"));
        Map<String, Object> par = find("parents", s.get("parentId"));
        return obj("id", S(s, "id"), "name", S(s, "name"), "classId", S(s, "classId"), "className", S(c, "name"),
                "status", S(s, "status"), "word", S(s, "word"), "schoolId", S(s, "schoolId"),
                "schoolName", S(find("schools", s.get("schoolId")), "name"), "parentId", S(par, "id"),
                "parentName", S(par, "parentName"), "parentNickName", S(par, "parentNickName"),
                "parentHeadPicUrl", S(par, "parentHeadPicUrl"), "address", S(par, "address"),
                "isBuyCard", S(s, "isBuyCard"), "imToken", S(par, "imToken"), "imeiNo", S(s, "imeiNo"));
    }

    private Map<String, Object> classView(Map<String, Object> c) {
        return obj("id", S(c, "id"), "name", S(c, "name"), "studentNum", where("students", "classId", c.get("id")).size(),
                "schoolName", S(find("schools", c.get("schoolId")), "name"));
    }

    /** Classes in which the teacher teaches a course. */
    private List<Map<String, Object>> teacherClasses(Map<String, Object> t) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> cc : where("classCourses", "teacherId", t.get("id"))) {
            Map<String, Object> c = find("classes", cc.get("classId"));
            if (!out.contains(c)) out.add(c);
        }
        return out;
    }

    /** Teachers of a class, head teacher first, each with its role labels: {teacher, typeName}. */
    private List<Object[]> classTeachers(Map<String, Object> c) {
        Map<String, List<String>> labels = new LinkedHashMap<>();
        if (find("teachers", c.get("headTeacherId")) != null) labels.computeIfAbsent(S(c, "headTeacherId"), k -> new ArrayList<>()).add("班主任");
        for (Map<String, Object> cc : where("classCourses", "classId", c.get("id"))) {
            labels.computeIfAbsent(S(cc, "teacherId"), k -> new ArrayList<>()).add(S(cc, "typeName"));
        }
        List<Object[]> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : labels.entrySet()) out.add(new Object[]{find("teachers", e.getKey()), String.join("/", e.getValue())});
        return out;
    }

    private Map<String, Object> studentHomework(Map<String, String> p) {
        for (Map<String, Object> sh : where("studentHomeworks", "studentId", q(p, "studentId"))) {
            if (S(sh, "homeworkId").equals(q(p, "homeworkId"))) return sh;
        }
        throw new Fail("作业不存在");
    }

    private Map<String, Object> card(String imeiNo) {
        List<Map<String, Object>> cards = where("cards", "imeiNo", imeiNo);
        if (imeiNo.isEmpty() || cards.isEmpty()) throw new Fail("未知的学生卡");
        return cards.get(0);
    }

    /** The attendance record of a student on a day (yyyy-MM-dd), none after today. */
    private Map<String, Object> attendance(String studentId, String day) {
        for (Map<String, Object> a : where("attendance", "studentId", studentId)) {
            if (Store.format((Long) a.get("date"), "yyyy-MM-dd").equals(day) && (Long) a.get("date") <= Store.endOfToday()) return a;
        }
        return null;
    }

    /** A pending or approved leave of the student overlapping the day starting at dayStart. */
    private Map<String, Object> leaveOn(String studentId, long dayStart) {
        for (Map<String, Object> l : where("leaves", "studentId", studentId)) {
            if (!"2".equals(S(l, "status")) && (Long) l.get("startDate") < dayStart + DAY && (Long) l.get("endDate") >= dayStart) return l;
        }
        return null;
    }

    private Map<String, Object> trainingSchoolView(Map<String, Object> s) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> c : where("trainingCourses", "schoolId", s.get("id"))) names.add(S(c, "name"));
        return obj("id", S(s, "id"), "name", S(s, "name"), "totalCourseNum", String.valueOf(names.size()),
                "introduction", S(s, "introduction"), "bannerImgUrl", S(s, "bannerImgUrl"), "starNum", num(s, "starNum"),
                "latitude", s.get("latitude"), "longitude", s.get("longitude"), "address", S(s, "address"),
                "telephone", S(s, "telephone"), "popularity", S(s, "popularity"), "courseList", String.join("、", names));
    }

    private List<Object> assessments(Map<String, Object> course) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> a : newest(where("assessments", "courseId", course.get("id")), "time")) {
            Map<String, Object> s = find("students", a.get("studentId"));
            list.add(obj("parentHeadPicUrl", S(find("parents", S(s, "parentId")), "parentHeadPicUrl"), "studentName", S(s, "name"),
                    "starNum", num(a, "starNum"), "content", S(a, "content")));
        }
        return list;
    }

    // ---- web pages, files, express, IM ----

    /** HTML of a page the app opens in its web view, or null for an unknown path/id. */
    public synchronized String page(String path, Map<String, String> p) {
        switch (path) {
            case "/app/aggreement":
                return html("用户协议", S(mStore.mValues, "agreement"));
            case "/app/school/teacherView": {
                Map<String, Object> t = find("teachers", q(p, "teacherId"));
                if (t == null) return null;
                return html(S(t, "title") + " " + S(t, "name"), "<img src=\"" + S(t, "headerPicUrl") + "\" width=\"120\">"
                        + "<h3>荣誉</h3>" + esc(S(t, "honors")) + "<h3>教育理念</h3>" + esc(S(t, "eduIdea"))
                        + "<h3>个人简介</h3>" + esc(S(t, "selfIntroduction")));
            }
            case "/app/school/bulletin": {
                Map<String, Object> b = find("bulletins", q(p, "id"));
                return b == null ? null : html(S(b, "title"), esc(S(b, "content")));
            }
            case "/app/school/mien":
            case "/app/school/pcr": {
                Map<String, Object> a = find(path.endsWith("mien") ? "shows" : "parentClasses", q(p, "id"));
                return a == null ? null : html(S(a, "summaryTitle"), "<img src=\"" + S(a, "summaryPicUrl") + "\" width=\"100%\">" + esc(S(a, "content")));
            }
            default:
                return null;
        }
    }

    synchronized void setVersion(String type, String versionCode, String promotionType) {
        if (versionCode == null) rows("versions").removeIf(v -> S(v, "type").equals(type));
        for (Map<String, Object> v : rows("versions")) {
            if (S(v, "type").equals(type)) {
                v.put("versionCode", versionCode);
                v.put("promotionType", promotionType);
            }
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    /** Bytes of a served file as {contentType, bytes}, or null. */
    public synchronized Object[] file(String path) throws IOException {
        byte[] up = mStore.mFiles.get(path);
        if (up != null) return new Object[]{up.length > 1 && up[0] == (byte) 0x89 && up[1] == 'P' ? "image/png" : "image/jpeg", up};
        if (path.startsWith("/img/")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(path.hashCode() | 0x404040).getRGB();
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? rgb : 0xFFFFFF);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Object[]{"image/png", out.toByteArray()};
        }
        if (path.startsWith("/video/")) {
            // An MP4 "ftyp" box only: small bytes standing for the video.
            byte[] b = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
            return new Object[]{"video/mp4", b};
        }
        for (Map<String, Object> v : rows("versions")) {
            if (S(v, "path").equals(path)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // An installable Android package is a signed zip holding AndroidManifest.xml and
                // compiled code. This archive holds only one version.txt entry, so the system
                // package installer cannot install it.
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    zip.putNextEntry(new ZipEntry("version.txt"));
                    zip.write((S(v, "versionName") + " (" + S(v, "versionCode") + ")\n").getBytes(StandardCharsets.UTF_8));
                }
                return new Object[]{"application/vnd.android.package-archive", out.toByteArray()};
            }
        }
        return null;
    }

    /** Courier lookup in the shape the app's express screen reads. */
    public synchronized Map<String, Object> express(String no) {
        List<Map<String, Object>> found = where("express", "expressNo", no);
        if (found.isEmpty()) return obj("status", "205", "msg", "没有信息");
        Map<String, Object> e = found.get(0);
        List<Map<String, Object>> steps = new ArrayList<>();
        for (Object o : (List<?>) e.get("list")) steps.add(cast(o));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> s : newest(steps, "time")) list.add(obj("time", Store.format((Long) s.get("time"), "yyyy-MM-dd HH:mm:ss"), "status", S(s, "status")));
        return obj("status", "0", "msg", "ok", "result", obj("number", no, "expName", S(e, "expName"), "list", list));
    }

    public synchronized Map<String, Object> imSend(Map<String, String> p) {
        long id = mStore.mMessages.size() + 1;
        long time = p.containsKey("time") && !q(p, "time").isEmpty() ? Long.parseLong(q(p, "time")) : System.currentTimeMillis();
        mStore.mMessages.add(obj("id", id, "from", q(p, "from"), "to", q(p, "to"), "type", q(p, "type"), "content", q(p, "content"),
                "duration", p.containsKey("duration") && !q(p, "duration").isEmpty() ? Long.parseLong(q(p, "duration")) : 0L,
                "uuid", q(p, "uuid"), "time", time, "ext", q(p, "ext")));
        return obj("code", "1", "id", id);
    }

    public synchronized Map<String, Object> imFetch(Map<String, String> p) {
        long after = q(p, "after").isEmpty() ? 0 : Long.parseLong(q(p, "after"));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> m : mStore.mMessages) {
            if ((Long) m.get("id") > after && (q(p, "account").equals(m.get("from")) || q(p, "account").equals(m.get("to")))) list.add(m);
        }
        return obj("code", "1", "messages", list);
    }

    public synchronized Map<String, Object> imGet(Map<String, String> p) {
        for (Map<String, Object> m : mStore.mMessages) if (q(p, "uuid").equals(m.get("uuid"))) return obj("code", "1", "message", m);
        return obj("code", "0", "msg", "消息不存在");
    }

    // ---- small helpers ----

    private List<Map<String, Object>> rows(String table) {
        return mStore.rows(table);
    }

    private Map<String, Object> find(String table, Object id) {
        return mStore.find(table, id);
    }

    private List<Map<String, Object>> where(String table, String key, Object value) {
        return mStore.where(table, key, value);
    }

    private Map<String, Object> add(String table, Map<String, Object> row) {
        return mStore.add(table, row);
    }

    private Map<String, Object> need(String table, String id) {
        Map<String, Object> r = find(table, id);
        if (r == null) throw new Fail("记录不存在: " + table + " " + id);
        return r;
    }

    private static String q(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    /** A row's value as text; "" for a missing row or value. */
    private static String S(Map<String, Object> row, String key) {
        Object v = row == null ? null : row.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static long num(Map<String, Object> row, String key) {
        String s = S(row, key);
        return s.isEmpty() ? 0 : Long.parseLong(s);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = obj("code", "1", "msg", "ok");
        if (data != null) m.put("resultData", data);
        return m;
    }

    private static Map<String, Object> t(Object ms) {
        return obj("time", ms);
    }

    private static List<Object> pics(Object paths) {
        List<Object> out = new ArrayList<>();
        if (paths != null) for (Object path : (List<?>) paths) out.add(obj("picUrl", path));
        return out;
    }

    private static List<String> ids(String commaList) {
        List<String> out = new ArrayList<>();
        for (String id : commaList.split(",")) if (!id.trim().isEmpty()) out.add(id.trim());
        return out;
    }

    /** Copy sorted by a time key, newest first, then by id descending. */
    private static List<Map<String, Object>> newest(List<Map<String, Object>> list, String key) {
        List<Map<String, Object>> out = new ArrayList<>(list);
        out.sort((a, b) -> {
            int c = Long.compare(b.get(key) == null ? 0 : (Long) b.get(key), a.get(key) == null ? 0 : (Long) a.get(key));
            return c != 0 ? c : Long.compare(num(b, "id"), num(a, "id"));
        });
        return out;
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int offset = q(p, "offset").isEmpty() ? 0 : Integer.parseInt(q(p, "offset"));
        int limit = q(p, "limit").isEmpty() ? list.size() : Integer.parseInt(q(p, "limit"));
        int from = Math.min(Math.max(offset, 0), list.size());
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + limit)));
    }
}
