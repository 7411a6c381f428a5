/*
 * Carries one simulation row together with the resource-plan columns it relates to, kept as two
 * parallel groups of string fields: sim_ and rsp_. The two groups share names such as dept_id,
 * team_id and task_id but are stored separately. Setting one never changes the other, and nothing
 * here checks that they agree. Every accessor is a plain read or write of a single field, so the
 * record can be filled in any order and a field never set reads null. Unlike RspRecord, it holds
 * no allocated-time value; every field is a string.
 */
package rmt.simulation;

public class SimulationRecord {


    private String sim_id         = null; // 인덱스 아이디
    private String sim_name       = null; // 시뮬레이션 이름
    private String sim_group_id   = null; // 그룹 아이디
    private String sim_dept_id    = null; // 부서 아이디
    private String sim_dept_name  = null; // 부서 이름
    private String sim_team_id    = null; // 팀 아이디
    private String sim_team_name  = null; // 팀 이름
    private String sim_act_id     = null; // 활동 아이디
    private String sim_act_name   = null; // 활동 이름
    private String sim_task_id    = null; // 태스크 아이디
    private String sim_task_name  = null; // 태스크 이름
    private String sim_pfm_id     = null; // 성능정보 아이디
    /**
     * The registration date sits beside the simulation's begin and end dates. All three are plain
     * strings with no format or ordering checks.
     */
    private String sim_reg_date   = null; // 등록일
    /**
     * Year and month are strings, so values like 3 and 03 are stored and returned exactly as
     * given. Matching records by these fields depends on callers using one form.
     */
    private String sim_year       = null; // 년도
    private String sim_month      = null; // 월
    private String sim_begin_date = null; // 시작일
    private String sim_end_date   = null; // 종료일

    /**
     * From here the rsp_ fields carry the same names as the resource-plan record's fields, except
     * that its allocated-time field has no counterpart. This rsp_id is independent of sim_id.
     */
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
    private String rsp_begin_date   = null; // 시작일
    private String rsp_end_date = null; // 종료일
    private String rsp_year     = null; // 년도
    private String rsp_month    = null; // 월
    /**
     * Week exists only on the rsp_ side; the sim_ group stops at year and month.
     */
    private String rsp_week     = null; // 주
    /**
     * The daily-entry range is its own pair, separate from rsp_begin_date and rsp_end_date.
     */
    private String rsp_s_day    = null; // 일등록 시작일
    private String rsp_e_day    = null; // 일등록 종료일

    public String getSim_id() {
        return sim_id;
    }

    /**
     * Setters store the reference given, including null, without trimming or validation.
     */
    public void setSim_id(String simId) {
        sim_id = simId;
    }

    public String getSim_name() {
        return sim_name;
    }

    public void setSim_name(String simName) {
        sim_name = simName;
    }

    public String getSim_group_id() {
        return sim_group_id;
    }

    public void setSim_group_id(String simGroupId) {
        sim_group_id = simGroupId;
    }

    public String getSim_dept_id() {
        return sim_dept_id;
    }

    public void setSim_dept_id(String simDeptId) {
        sim_dept_id = simDeptId;
    }

    public String getSim_dept_name() {
        return sim_dept_name;
    }

    public void setSim_dept_name(String simDeptName) {
        sim_dept_name = simDeptName;
    }

    public String getSim_team_id() {
        return sim_team_id;
    }

    public void setSim_team_id(String simTeamId) {
        sim_team_id = simTeamId;
    }

    public String getSim_team_name() {
        return sim_team_name;
    }

    public void setSim_team_name(String simTeamName) {
        sim_team_name = simTeamName;
    }

    public String getSim_act_id() {
        return sim_act_id;
    }

    public void setSim_act_id(String simActId) {
        sim_act_id = simActId;
    }

    public String getSim_act_name() {
        return sim_act_name;
    }

    public void setSim_act_name(String simActName) {
        sim_act_name = simActName;
    }

    public String getSim_task_id() {
        return sim_task_id;
    }

    public void setSim_task_id(String simTaskId) {
        sim_task_id = simTaskId;
    }

    public String getSim_task_name() {
        return sim_task_name;
    }

    public void setSim_task_name(String simTaskName) {
        sim_task_name = simTaskName;
    }

    public String getSim_pfm_id() {
        return sim_pfm_id;
    }

    public void setSim_pfm_id(String simPfmId) {
        sim_pfm_id = simPfmId;
    }

    public String getSim_year() {
        return sim_year;
    }

    public void setSim_year(String simYear) {
        sim_year = simYear;
    }

    public String getSim_month() {
        return sim_month;
    }

    public void setSim_month(String simMonth) {
        sim_month = simMonth;
    }

    /**
     * Accessors for the rsp_ group start here and touch only rsp_ fields. A caller filling this
     * record from a resource-plan row must therefore call each rsp_ setter itself.
     */
    public String getRsp_id() {
        return rsp_id;
    }

    public void setRsp_id(String rspId) {
        rsp_id = rspId;
    }

    public String getRsp_group_id() {
        return rsp_group_id;
    }

    public void setRsp_group_id(String rspGroupId) {
        rsp_group_id = rspGroupId;
    }

    public String getRsp_dept_id() {
        return rsp_dept_id;
    }

    public void setRsp_dept_id(String rspDeptId) {
        rsp_dept_id = rspDeptId;
    }

    public String getRsp_dept_name() {
        return rsp_dept_name;
    }

    public void setRsp_dept_name(String rspDeptName) {
        rsp_dept_name = rspDeptName;
    }

    public String getRsp_team_id() {
        return rsp_team_id;
    }

    public void setRsp_team_id(String rspTeamId) {
        rsp_team_id = rspTeamId;
    }

    public String getRsp_team_name() {
        return rsp_team_name;
    }

    public void setRsp_team_name(String rspTeamName) {
        rsp_team_name = rspTeamName;
    }

    public String getRsp_act_id() {
        return rsp_act_id;
    }

    public void setRsp_act_id(String rspActId) {
        rsp_act_id = rspActId;
    }

    public String getRsp_act_name() {
        return rsp_act_name;
    }

    public void setRsp_act_name(String rspActName) {
        rsp_act_name = rspActName;
    }

    public String getRsp_task_id() {
        return rsp_task_id;
    }

    public void setRsp_task_id(String rspTaskId) {
        rsp_task_id = rspTaskId;
    }

    public String getRsp_task_name() {
        return rsp_task_name;
    }

    public void setRsp_task_name(String rspTaskName) {
        rsp_task_name = rspTaskName;
    }

    public String getRsp_pfm_id() {
        return rsp_pfm_id;
    }

    public void setRsp_pfm_id(String rspPfmId) {
        rsp_pfm_id = rspPfmId;
    }

    public String getRsp_begin_date() {
        return rsp_begin_date;
    }

    public void setRsp_begin_date(String rspBeginDate) {
        rsp_begin_date = rspBeginDate;
    }

    public String getRsp_end_date() {
        return rsp_end_date;
    }

    public void setRsp_end_date(String rspEndDate) {
        rsp_end_date = rspEndDate;
    }

    public String getRsp_year() {
        return rsp_year;
    }

    public void setRsp_year(String rspYear) {
        rsp_year = rspYear;
    }

    public String getRsp_month() {
        return rsp_month;
    }

    public void setRsp_month(String rspMonth) {
        rsp_month = rspMonth;
    }

    public String getRsp_week() {
        return rsp_week;
    }

    public void setRsp_week(String rspWeek) {
        rsp_week = rspWeek;
    }

    public String getRsp_s_day() {
        return rsp_s_day;
    }

    public void setRsp_s_day(String rspSDay) {
        rsp_s_day = rspSDay;
    }

    public String getRsp_e_day() {
        return rsp_e_day;
    }

    public void setRsp_e_day(String rspEDay) {
        rsp_e_day = rspEDay;
    }
    /**
     * These last setters need the this. prefix because each parameter has the same name as its
     * field. Dropping it would leave the field unchanged.
     */
    public void setSim_reg_date(String sim_reg_date) {
        this.sim_reg_date = sim_reg_date;
    }
    public String getSim_reg_date() {
        return sim_reg_date;
    }
    /**
     * The simulation's begin and end dates are set independently of rsp_begin_date and
     * rsp_end_date; setting one pair does not fill the other.
     */
    public void setSim_begin_date(String sim_begin_date) {
        this.sim_begin_date = sim_begin_date;
    }
    public String getSim_begin_date() {
        return sim_begin_date;
    }
    public void setSim_end_date(String sim_end_date) {
        this.sim_end_date = sim_end_date;
    }
    public String getSim_end_date() {
        return sim_end_date;
    }
}
