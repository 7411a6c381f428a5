/*
 * Holds one row of a resource plan as plain mutable fields: where the work sits (group,
 * department, team), what it is (activity, task, performance info), when it falls (begin and end
 * dates, year, month, week, daily range) and how many hours it is given. Each accessor only reads
 * or writes its own field, with no checks, conversion or links between fields. Any order of setter
 * calls therefore yields the same state, and a field never set reads null, or 0 for the hours.
 */
package rmt.resourcePlan;

public class RspRecord {
    private String rsp_id       = null; // 인덱스 아이디
    private String rsp_group_id = null; // 그룹 아이디
    private String rsp_dept_id  = null; // 부서 아이디
    private String rsp_dept_name= null; // 부서 이름
    private String rsp_team_id  = null; // 팀 아이디
    private String rsp_team_name= null; // 팀 이름
    private String rsp_act_id   = null; // 활동 아이디
    private String rsp_act_name = null; // 활동 이름
    private String rsp_task_id  = null; // 태스크 아이디
    private String rsp_task_name= null; // 태스크 이름
    private String rsp_pfm_id   = null; // 성능정보 아이디
    /**
     * Dates are kept as strings exactly as set. Nothing here parses them or checks that the begin
     * date comes before the end date.
     */
    private String rsp_begin_date = null; // 시작일
    private String rsp_end_date   = null; // 종료일
    private String rsp_year     = null; // 년도
    private String rsp_month    = null; // 월
    private String rsp_week     = null; // 주
    /**
     * The daily-entry range is stored apart from the begin and end dates above, and the two pairs
     * are never compared or kept in step here.
     */
    private String rsp_s_day    = null; // 일등록 시작일
    private String rsp_e_day    = null; // 일등록 종료일
    /**
     * The only non-string field. A fresh record reads 0 hours here rather than null, so an unset
     * allocation cannot be told apart from an explicit zero. As a float, a value such as 0.1 is
     * held only approximately, while 7.5 is exact.
     */
    private float  rsp_dvsn_time = 0;   // 할당 시간

    public String getRsp_id() {
        return rsp_id;
    }

    /**
     * Setters accept null and store it as is, which returns the field to its initial state.
     */
    public void setRsp_id(String rspId) {
        rsp_id = rspId;
    }

    public String getRsp_dept_id() {
        return rsp_dept_id;
    }

    public void setRsp_dept_id(String rspDeptId) {
        rsp_dept_id = rspDeptId;
    }

    public String getRsp_team_id() {
        return rsp_team_id;
    }

    public void setRsp_team_id(String rspTeamId) {
        rsp_team_id = rspTeamId;
    }

    public String getRsp_year() {
        return rsp_year;
    }

    public void setRsp_year(String rspYear) {
        rsp_year = rspYear;
    }

    public String getRsp_week() {
        return rsp_week;
    }

    public void setRsp_week(String rspWeek) {
        rsp_week = rspWeek;
    }

    public float getRsp_dvsn_time() {
        return rsp_dvsn_time;
    }

    public void setRsp_dvsn_time(float rspDvsnTime) {
        rsp_dvsn_time = rspDvsnTime;
    }
    /**
     * Setters written from here on use a parameter with the field's own name, so the this. prefix
     * is needed. Without it the value would be assigned back to the parameter and the field would
     * stay unchanged.
     */
    public void setRsp_group_id(String rsp_group_id) {
        this.rsp_group_id = rsp_group_id;
    }
    public String getRsp_group_id() {
        return rsp_group_id;
    }
    public void setRsp_month(String rsp_month) {
        this.rsp_month = rsp_month;
    }
    public String getRsp_month() {
        return rsp_month;
    }
    public void setRsp_act_id(String rsp_act_id) {
        this.rsp_act_id = rsp_act_id;
    }
    public String getRsp_act_id() {
        return rsp_act_id;
    }
    public void setRsp_task_id(String rsp_task_id) {
        this.rsp_task_id = rsp_task_id;
    }
    public String getRsp_task_id() {
        return rsp_task_id;
    }
    public void setRsp_dept_name(String rsp_dept_name) {
        this.rsp_dept_name = rsp_dept_name;
    }
    public String getRsp_dept_name() {
        return rsp_dept_name;
    }
    public void setRsp_team_name(String rsp_team_name) {
        this.rsp_team_name = rsp_team_name;
    }
    public String getRsp_team_name() {
        return rsp_team_name;
    }
    public void setRsp_task_name(String rsp_task_name) {
        this.rsp_task_name = rsp_task_name;
    }
    public String getRsp_task_name() {
        return rsp_task_name;
    }
    public void setRsp_s_day(String rsp_s_day) {
        this.rsp_s_day = rsp_s_day;
    }
    public String getRsp_s_day() {
        return rsp_s_day;
    }
    public void setRsp_e_day(String rsp_e_day) {
        this.rsp_e_day = rsp_e_day;
    }
    public String getRsp_e_day() {
        return rsp_e_day;
    }

    public String getRsp_begin_date() {
        return rsp_begin_date;
    }

    /**
     * Stored verbatim, with no trimming or format check, so callers comparing dates must agree on
     * one string form.
     */
    public void setRsp_begin_date(String rspBeginDate) {
        rsp_begin_date = rspBeginDate;
    }

    public String getRsp_end_date() {
        return rsp_end_date;
    }

    public void setRsp_end_date(String rspEndDate) {
        rsp_end_date = rspEndDate;
    }
    public void setRsp_act_name(String rsp_act_name) {
        this.rsp_act_name = rsp_act_name;
    }
    public String getRsp_act_name() {
        return rsp_act_name;
    }
    public void setRsp_pfm_id(String rsp_pfm_id) {
        this.rsp_pfm_id = rsp_pfm_id;
    }

    public String getRsp_pfm_id() {
        return rsp_pfm_id;
    }
}
