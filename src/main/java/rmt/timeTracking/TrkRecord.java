/*
 * Bundles one time-tracking line with the header of the timesheet it belongs to. The trk_ fields
 * describe the tracked work (activity, task, description, period) and hold hours per weekday as
 * seven floats, Sunday first. The ts_ fields describe the timesheet: department, team, user,
 * approver, period, progress and approval flags, and date range. Every method just reads or writes
 * one field. No totals, status rules or links between the two groups are kept here, and fields can
 * be set in any order.
 */
package rmt.timeTracking;

public class TrkRecord {
    private String trk_id       = null; // 인덱스 아이디
    private String trk_group_id = null; // 그룹 아이디
    private String trk_act_id   = null; // 활동 아이디
    private String trk_act_name = null; // 활동 이름
    private String trk_task_id  = null; // 태스크 아이디
    private String trk_task_name= null; // 태스크 이름
    /**
     * A separate task-name field from trk_task_name. The two are stored independently and may
     * differ.
     */
    private String trk_ems_task_name= null; // EMS 태스크 이름
    private String trk_pfm_id   = null; // 성능정보 아이디
    private String trk_desc     = null; // 설명
    /**
     * Year, month and week appear again in the ts_ group. The two sets are not synchronized, so a
     * line and its timesheet can hold different periods unless callers set both.
     */
    private String trk_year     = null; // 년도
    private String trk_month    = null; // 월
    private String trk_week     = null; // 주
    /**
     * Hours per day default to 0, so a record with only some days set still reads as a full week.
     * A weekly total is not stored and must be summed from the seven getters; for example, 8 on
     * Monday through Friday and 0 on the weekend gives 40.
     */
    private float  trk_sun      = 0;    // 일요일 시간
    private float  trk_mon      = 0;    // 월요일 시간
    private float  trk_tue      = 0;    // 화요일 시간
    private float  trk_wed      = 0;    // 수요일 시간
    private float  trk_thr      = 0;    // 목요일 시간
    private float  trk_fri      = 0;    // 금요일 시간
    private float  trk_sat      = 0;    // 토요일 시간
    /**
     * The flag fields trk_rpt_yn, ts_prop_yn and ts_appr_yn are strings that start as null. No
     * allowed values are enforced, so null and any text are stored as given.
     */
    private String trk_rpt_yn   = null; // 보고 여부
    private String ts_id        = null; // 보고서 아이디
    private String ts_dept_id   = null; // 부서 아이디
    private String ts_dept_name = null; // 부서 이름
    private String ts_team_id   = null; // 팀 아이디
    private String ts_team_name = null; // 팀 이름
    private String ts_user_id   = null; // 사용자 아이디
    private String ts_user_name = null; // 사용자 이름
    /**
     * The approver is held as an id only, with no name field alongside it, unlike the user.
     */
    private String ts_approver_id = null; // 승인자 아이디
    private String ts_year      = null; // 년도
    private String ts_month     = null; // 월
    private String ts_week      = null; // 주
    private String ts_prop_yn   = null; // 진행상태
    private String ts_appr_yn   = null; // 승인여부
    /**
     * The timesheet's start and end dates, the daily-entry range and the week start and end below
     * are four independent string pairs. None is derived from another or checked for order.
     */
    private String ts_s_date    = null; // 시작일
    private String ts_e_date    = null; // 종료일
    private String trk_s_day    = null; // 일등록 시작일
    private String trk_e_day    = null; // 일등록 종료일

    // 주 시작일자
    private String trk_s_week   = null;

    // 주 종료일자
    private String trk_e_week   = null;

    public String getTrk_s_day() {
        return trk_s_day;
    }

    public void setTrk_s_day(String trkSDay) {
        trk_s_day = trkSDay;
    }

    public String getTrk_e_day() {
        return trk_e_day;
    }

    public void setTrk_e_day(String trkEDay) {
        trk_e_day = trkEDay;
    }

    public String getTrk_s_week() {
        return trk_s_week;
    }

    public void setTrk_s_week(String trkSWeek) {
        trk_s_week = trkSWeek;
    }

    public String getTrk_e_week() {
        return trk_e_week;
    }

    public void setTrk_e_week(String trkEWeek) {
        trk_e_week = trkEWeek;
    }

    public String getTrk_id() {
        return trk_id;
    }

    public void setTrk_id(String trkId) {
        trk_id = trkId;
    }

    public String getTrk_group_id() {
        return trk_group_id;
    }

    public void setTrk_group_id(String trkGroupId) {
        trk_group_id = trkGroupId;
    }

    public String getTrk_act_id() {
        return trk_act_id;
    }

    public void setTrk_act_id(String trkActId) {
        trk_act_id = trkActId;
    }

    public String getTrk_task_id() {
        return trk_task_id;
    }

    public void setTrk_task_id(String trkTaskId) {
        trk_task_id = trkTaskId;
    }

    public String getTrk_task_name() {
        return trk_task_name;
    }

    public void setTrk_task_name(String trkTaskName) {
        trk_task_name = trkTaskName;
    }

    public String getTrk_desc() {
        return trk_desc;
    }

    public void setTrk_desc(String trkDesc) {
        trk_desc = trkDesc;
    }

    public String getTrk_year() {
        return trk_year;
    }

    public void setTrk_year(String trkYear) {
        trk_year = trkYear;
    }

    public String getTrk_month() {
        return trk_month;
    }

    public void setTrk_month(String trkMonth) {
        trk_month = trkMonth;
    }

    public String getTrk_week() {
        return trk_week;
    }

    public void setTrk_week(String trkWeek) {
        trk_week = trkWeek;
    }

    public float getTrk_sun() {
        return trk_sun;
    }

    /**
     * Day setters take any float, including negative or fractional hours. Float keeps values like
     * 7.5 exactly but only approximates ones like 0.1.
     */
    public void setTrk_sun(float trkSun) {
        trk_sun = trkSun;
    }

    public float getTrk_mon() {
        return trk_mon;
    }

    public void setTrk_mon(float trkMon) {
        trk_mon = trkMon;
    }

    public float getTrk_tue() {
        return trk_tue;
    }

    public void setTrk_tue(float trkTue) {
        trk_tue = trkTue;
    }

    public float getTrk_wed() {
        return trk_wed;
    }

    public void setTrk_wed(float trkWed) {
        trk_wed = trkWed;
    }

    public float getTrk_thr() {
        return trk_thr;
    }

    public void setTrk_thr(float trkThr) {
        trk_thr = trkThr;
    }

    public float getTrk_fri() {
        return trk_fri;
    }

    public void setTrk_fri(float trkFri) {
        trk_fri = trkFri;
    }

    public float getTrk_sat() {
        return trk_sat;
    }

    public void setTrk_sat(float trkSat) {
        trk_sat = trkSat;
    }

    public String getTrk_rpt_yn() {
        return trk_rpt_yn;
    }

    public void setTrk_rpt_yn(String trkRptYn) {
        trk_rpt_yn = trkRptYn;
    }

    /**
     * Accessors for the ts_ header start here and never touch trk_ fields.
     */
    public String getTs_id() {
        return ts_id;
    }

    public void setTs_id(String tsId) {
        ts_id = tsId;
    }

    public String getTs_dept_id() {
        return ts_dept_id;
    }

    public void setTs_dept_id(String tsDeptId) {
        ts_dept_id = tsDeptId;
    }

    public String getTs_dept_name() {
        return ts_dept_name;
    }

    public void setTs_dept_name(String tsDeptName) {
        ts_dept_name = tsDeptName;
    }

    public String getTs_team_id() {
        return ts_team_id;
    }

    public void setTs_team_id(String tsTeamId) {
        ts_team_id = tsTeamId;
    }

    public String getTs_team_name() {
        return ts_team_name;
    }

    public void setTs_team_name(String tsTeamName) {
        ts_team_name = tsTeamName;
    }

    public String getTs_user_id() {
        return ts_user_id;
    }

    public void setTs_user_id(String tsUserId) {
        ts_user_id = tsUserId;
    }

    public String getTs_user_name() {
        return ts_user_name;
    }

    public void setTs_user_name(String tsUserName) {
        ts_user_name = tsUserName;
    }

    public String getTs_year() {
        return ts_year;
    }

    public void setTs_year(String tsYear) {
        ts_year = tsYear;
    }

    public String getTs_month() {
        return ts_month;
    }

    public void setTs_month(String tsMonth) {
        ts_month = tsMonth;
    }

    public String getTs_week() {
        return ts_week;
    }

    public void setTs_week(String tsWeek) {
        ts_week = tsWeek;
    }

    public String getTs_prop_yn() {
        return ts_prop_yn;
    }

    public void setTs_prop_yn(String tsPropYn) {
        ts_prop_yn = tsPropYn;
    }

    public String getTs_appr_yn() {
        return ts_appr_yn;
    }

    public void setTs_appr_yn(String tsApprYn) {
        ts_appr_yn = tsApprYn;
    }
    /**
     * This setter, like the others below with a same-named parameter, needs this. to reach the
     * field. Without it the assignment would only change the parameter.
     */
    public void setTrk_act_name(String trk_act_name) {
        this.trk_act_name = trk_act_name;
    }
    public String getTrk_act_name() {
        return trk_act_name;
    }

    public void setTs_s_date(String ts_s_date) {
        this.ts_s_date = ts_s_date;
    }
    public String getTs_s_date() {
        return ts_s_date;
    }

    public void setTs_e_date(String ts_e_date) {
        this.ts_e_date = ts_e_date;
    }
    public String getTs_e_date() {
        return ts_e_date;
    }

    public String getTs_approver_id() {
        return ts_approver_id;
    }

    public void setTs_approver_id(String tsApproverId) {
        ts_approver_id = tsApproverId;
    }
    /**
     * The performance-info id is stored as given; nothing ties it to trk_task_id or trk_act_id.
     */
    public void setTrk_pfm_id(String trk_pfm_id) {
        this.trk_pfm_id = trk_pfm_id;
    }
    public String getTrk_pfm_id() {
        return trk_pfm_id;
    }
    public void setTrk_ems_task_name(String trk_ems_task_name) {
        this.trk_ems_task_name = trk_ems_task_name;
    }
    public String getTrk_ems_task_name() {
        return trk_ems_task_name;
    }
}
