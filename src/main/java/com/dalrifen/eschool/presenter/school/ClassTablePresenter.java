/*
 * Loads a class timetable from the server and lays it out as three string grids, for morning,
 * afternoon and evening periods, which the activity reads after refreshData. The constructor picks
 * the class. requestClassTable sends operation 410, and the shared callback rebuilds the period,
 * weekday and course lists, fills the grids and passes the grid sizes to the view. changeLesson
 * sends operation 411 for one grid cell, and when that reply arrives the callback requests the
 * whole table again. changeLesson maps positions using the lists from the last 410 reply, so it
 * expects a table to have loaded.
 */
package com.dalrifen.eschool.presenter.school;

import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.bean.ClassBean;
import com.dalrifen.eschool.bean.LessonBean;
import com.dalrifen.eschool.bean.LessonWeekDayBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.school.ClassTableActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassTablePresenter {

    private ClassTableActivity mView;
    private ClassBean currentClass;
    /**
     * Period rows for each part of the day, in server order. An entry's index here is its row in
     * the matching grid, plus one for the morning grid.
     */
    private final List<LessonBean> morningIndexList = new ArrayList<>();
    private final List<LessonBean> afternoonIndexList = new ArrayList<>();
    private final List<LessonBean> nightIndexList = new ArrayList<>();
    /**
     * Every course that can fill a cell, used to turn a course id into the text shown.
     */
    private final List<LessonBean> lessonsList = new ArrayList<>();
    /**
     * Weekday columns in server order. Each grid has one more column than this list, because
     * column 0 holds the period names.
     */
    private final List<LessonWeekDayBean> weekDayList = new ArrayList<>();

    /**
     * Grid cells hold display text indexed [row][column]. They stay null until the first
     * successful table reply, and cells with no lesson stay null.
     */
    private String[][] morningLessonList;
    private String[][] afternoonLessonList;
    private String[][] nightLessonList;

    public ClassTablePresenter(ClassTableActivity view) {
        mView = view;
        initData();
    }

    private void initData() {
        // A teacher sees the first of their classes; with no classes, currentClass stays null and
        // both requests below send nothing. A student gets a ClassBean built from their own class
        // id, with the student's name in the name field.
        if (MyApplication.isTeacher()) {
            List<ClassBean> list = UserModel.getInstance().getClasses();
            if (list.size() > 0) {
                currentClass = list.get(0);
            }
        } else {
            currentClass = new ClassBean();
            currentClass.setId(UserModel.getInstance().getStudentClassId());
            currentClass.setName(UserModel.getInstance().getStudentName());
        }
    }

    public ClassBean getCurrentClass() {
        return currentClass;
    }

    public void setCurrentClass(ClassBean currentClass) {
        this.currentClass = currentClass;
    }

    public List<LessonBean> getLessonsList() {
        return lessonsList;
    }

    public String[][] getMorningList() {
        return morningLessonList;
    }

    public String[][] getAfternoonList() {
        return afternoonLessonList;
    }

    public String[][] getNightList() {
        return nightLessonList;
    }

    public void requestClassTable() {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "410");
        // Without a class nothing is sent, so the view gets no refresh.
        if (currentClass != null) {
            map.put("classId", currentClass.getId());
            NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
        }
    }

    /**
     * type picks the grid (1 morning, 2 afternoon, 3 evening). position is a flat cell index in a
     * grid with weekDayList.size() + 1 columns, and lessonId is the course id to put there. With
     * any other type no period id is sent.
     */
    public void changeLesson(int type, int position, String lessonId) {
        if (currentClass != null) {
            Map<String, String> map = new HashMap<>();
            map.put("OPT", "411");
            map.put("classId", currentClass.getId());
            if (type == 1) {
                // The row is position divided by the column count, and the morning grid's header
                // row makes it one less. With five weekdays (six columns), position 14 gives row
                // 2, so morning period index 1.
                map.put("timetablesLessionId", morningIndexList.get(position / (weekDayList.size() + 1) - 1).getId());
            } else if (type == 2) {
                map.put("timetablesLessionId", afternoonIndexList.get(position / (weekDayList.size() + 1)).getId());
            } else if (type == 3) {
                map.put("timetablesLessionId", nightIndexList.get(position / (weekDayList.size() + 1)).getId());
            }
            // The column is position modulo the column count, less one for the period-name column:
            // position 14 gives column 2, so weekday index 1.
            map.put("timetablesWeekId", weekDayList.get(position % (weekDayList.size() + 1) - 1).getId());
            map.put("classCourseId", lessonId);

            // The reply arrives with opt 411 and triggers a fresh table request.
            NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
        }
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            // A 410 reply replaces all cached lists and grids; an unsuccessful reply leaves the
            // previous table in place.
            if (opt.equals("410")) {
                if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                    // The lists are cleared so that a reload does not append to the last table.
                    morningIndexList.clear();
                    afternoonIndexList.clear();
                    nightIndexList.clear();
                    weekDayList.clear();
                    lessonsList.clear();

                    JSONArray lessonIndexJA = obj.getJSONArray("dictLesson");
                    for (int i = 0; i < lessonIndexJA.length(); i++) {
                        JSONObject lessonIndexJB = lessonIndexJA.getJSONObject(i);
                        LessonBean lb = new LessonBean();
                        lb.setId(lessonIndexJB.getString("id"));
                        lb.setLessonName(lessonIndexJB.getString("name"));
                        //0上午, 1下午, 2晚上
                        if ("0".equals(lessonIndexJB.getString("type"))) {
                            morningIndexList.add(lb);
                        } else if ("1".equals(lessonIndexJB.getString("type"))) {
                            afternoonIndexList.add(lb);
                        } else if ("2".equals(lessonIndexJB.getString("type"))) {
                            nightIndexList.add(lb);
                        }
                    }

                    JSONArray weekDayJA = obj.getJSONArray("dictWeek");
                    for (int j = 0; j < weekDayJA.length(); j++) {
                        JSONObject wdJB = weekDayJA.getJSONObject(j);
                        LessonWeekDayBean wdb = new LessonWeekDayBean();
                        wdb.setId(wdJB.getString("id"));
                        wdb.setName(wdJB.getString("name"));
                        weekDayList.add(wdb);
                    }

                    L.d(morningIndexList.size() + "   ---   " + weekDayList.size());
                    // the morning table has an extra header row for the week day names
                    morningLessonList = new String[morningIndexList.size() + 1][weekDayList.size() + 1];
                    // The afternoon and evening grids have no header row, only the period-name
                    // column.
                    afternoonLessonList = new String[afternoonIndexList.size()][weekDayList.size() + 1];
                    nightLessonList = new String[nightIndexList.size()][weekDayList.size() + 1];


                    JSONArray lessonsJA = obj.getJSONArray("dictCourse");
                    for (int i = 0; i < lessonsJA.length(); i++) {
                        JSONObject lessonsjb = lessonsJA.getJSONObject(i);
                        LessonBean lb = new LessonBean();
                        lb.setId(lessonsjb.getString("id"));
                        lb.setLessonName(lessonsjb.getString("name"));
                        lessonsList.add(lb);
                    }

                    JSONArray lessonTableJA = obj.getJSONArray("resultData");
                    for (int k = 0; k < lessonTableJA.length(); k++) {
                        JSONObject lessonTableJB = lessonTableJA.getJSONObject(k);
                        //0上午, 1下午, 2晚上
                        if ("0".equals(lessonTableJB.getString("type"))) {
                            // Morning rows are shifted by one past the header row. An unmatched
                            // period id falls back to index 0 and an unmatched weekday id to
                            // column 0; an unmatched course id gives an empty string.
                            int indexY = getLessonIndex(morningIndexList, lessonTableJB.getString("timetablesLessionId"));
                            int indexX = getWeekDayIndex(lessonTableJB.getString("timetablesWeekId"));
                            String lesson = getLesson(lessonTableJB.getString("classCourseId"));
                            morningLessonList[indexY + 1][indexX] = lesson;
                        } else if ("1".equals(lessonTableJB.getString("type"))) {
                            int indexY = getLessonIndex(afternoonIndexList, lessonTableJB.getString("timetablesLessionId"));
                            int indexX = getWeekDayIndex(lessonTableJB.getString("timetablesWeekId"));
                            String lesson = getLesson(lessonTableJB.getString("classCourseId"));
                            afternoonLessonList[indexY][indexX] = lesson;
                        } else if ("2".equals(lessonTableJB.getString("type"))) {
                            int indexY = getLessonIndex(nightIndexList, lessonTableJB.getString("timetablesLessionId"));
                            int indexX = getWeekDayIndex(lessonTableJB.getString("timetablesWeekId"));
                            String lesson = getLesson(lessonTableJB.getString("classCourseId"));
                            nightLessonList[indexY][indexX] = lesson;
                        }
                    }

                    // Labels are written after the cells, so column 0 and the morning header row
                    // end up holding names even where a cell index fell back to 0.
                    initTableData();
                    // The row count for the morning grid includes its header row, and the column
                    // count includes the name column.
                    mView.refreshData(morningIndexList.size() + 1,
                            afternoonIndexList.size(),
                            nightIndexList.size(),
                            weekDayList.size() + 1);
                }
            } else if (opt.equals("411")) {
                // Any 411 reply, whatever its result, reloads the whole table so the changed cell
                // appears.
                requestClassTable();
            }
        }
    };

    /**
     * The top-left morning cell is never written and stays null.
     */
    private void initTableData() {
        for (int i = 0; i < weekDayList.size(); i++) {
            morningLessonList[0][i + 1] = weekDayList.get(i).getName();
        }
        for (int i = 0; i < morningIndexList.size(); i++) {
            morningLessonList[i + 1][0] = morningIndexList.get(i).getLessonName();
        }
        for (int i = 0; i < afternoonIndexList.size(); i++) {
            afternoonLessonList[i][0] = afternoonIndexList.get(i).getLessonName();
        }
        for (int i = 0; i < nightIndexList.size(); i++) {
            nightLessonList[i][0] = nightIndexList.get(i).getLessonName();
        }
    }

    /**
     * Linear search that returns the position of the first matching id, or 0 when none matches.
     */
    private int getLessonIndex(List<LessonBean> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).getId())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the grid column, which is the list index plus one because column 0 holds period
     * names, or 0 when no id matches.
     */
    private int getWeekDayIndex(String id) {
        for (int j = 0; j < weekDayList.size(); j++) {
            if (id.equals(weekDayList.get(j).getId())) {
                return j + 1;
            }
        }
        return 0;
    }

    /**
     * Returns the course name for id, or an empty string when no course matches.
     */
    private String getLesson(String id) {
        for (LessonBean bean : lessonsList) {
            if (id.equals(bean.getId())) {
                return bean.getLessonName();
            }
        }
        return "";
    }
}
