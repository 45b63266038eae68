/*
 * Holds one attendance record as public fields: arrival, departure and leave details in parallel
 * seven-slot arrays, sign-in times and places, and the expected and actual sign-in counts.
 */
package com.dalrifen.eschool.bean;

public class AttendanceBean {
    public static int OK = 1;//正常
    public static int NO_INFO = 0;//没有信息
    public static int COME_LATE = 2;//迟到
    public static int OUT_EARLY= 2;//早退
    public static int WORK_TYPE = 1;//事假
    public static int SICK_TYPE = 2;//病假
    public static int OTHER_TYPE = 9;//其他
    public String timeFlag;
    /**
     * A new array is all zeros, which is the same value as NO_INFO, until it is filled.
     */
    public int[] comeStatus = new int[7];//到校情况
    public int[] goStatus = new int[7];//离校情况
    /**
     * The sick arrays share one index, so one slot's start, end, type and content sit at the same
     * position in each.
     */
    public String[] sickStartDate = new String[7];
    public String[] sickEndDate = new String[7];
    public int[] sickType = new int[7];
    public String[] sickContent = new String[7];

    public String inTime;
    public String outTime;
    public String inPosition;
    public String outPosition;
    public int signShould;//应签到
    public int signReal;//实际上签到人数

    private String studentName;

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }
}
