-- Resource management (rmt.*): holidays, weekly team capacity (tr), weekly plans (rsp), weekly
-- timesheets (ts) with their lines (trk), saved simulations (sim), and the projects (eso_pfm) that
-- plans and time are booked on. Year, month and ISO week are stored as text (YYYY, MM, IW);
-- group and timesheet ids are UUID texts.

create sequence holiday_seq;
create sequence tr_seq;
create sequence rsp_seq;
create sequence trk_seq;
create sequence sim_seq;

create table ecf_rmt_holiday (
  holiday_id number(10) not null primary key,
  holiday_date date,
  holiday_name varchar2(200)
);

-- Capacity hours per week of one department/team; tr_begin/end_date hold the period entered
-- (YYYY-MM-DD), tr_bday/tr_eday the week's first and last day of month (DD).
create table ecf_rmt_tr (
  tr_id number(10) not null primary key,
  tr_group_id varchar2(40),
  tr_dept_id varchar2(50),
  tr_team_id varchar2(50),
  tr_begin_date varchar2(10),
  tr_end_date varchar2(10),
  tr_year varchar2(4),
  tr_month varchar2(2),
  tr_week varchar2(2),
  tr_bday varchar2(2),
  tr_eday varchar2(2),
  tr_dvsn_time number(10,2)
);

create table ecf_rmt_rsp (
  rsp_id number(10) not null primary key,
  rsp_group_id varchar2(40),
  rsp_dept_id varchar2(50),
  rsp_team_id varchar2(50),
  rsp_act_id varchar2(50),
  rsp_task_id varchar2(50),
  rsp_task_name varchar2(500),
  rsp_pfm_id varchar2(50),
  rsp_begin_date varchar2(10),
  rsp_end_date varchar2(10),
  rsp_year varchar2(4),
  rsp_month varchar2(2),
  rsp_week varchar2(2),
  rsp_bday varchar2(2),
  rsp_eday varchar2(2),
  rsp_dvsn_time number(10,2)
);

-- One timesheet per user and week; ts_begin/end_date as the page or DateManager gives them
-- (YYYYMMDD or YYYY-MM-DD). Flags are Y/N.
create table ecf_rmt_ts (
  ts_id varchar2(40) not null primary key,
  ts_dept_id varchar2(50),
  ts_dept_name varchar2(200),
  ts_team_id varchar2(50),
  ts_user_id varchar2(50),
  ts_year varchar2(4),
  ts_month varchar2(2),
  ts_week varchar2(2),
  ts_begin_date varchar2(10),
  ts_end_date varchar2(10),
  ts_prop_yn char(1) default 'N',
  ts_appr_yn char(1) default 'N',
  ts_approver_id varchar2(50)
);

create table ecf_rmt_trk (
  trk_id number(10) not null primary key,
  ts_id varchar2(40),
  trk_group_id varchar2(40),
  trk_act_id varchar2(50),
  trk_task_id varchar2(50),
  trk_task_name varchar2(500),
  trk_desc varchar2(4000),
  trk_year varchar2(4),
  trk_month varchar2(2),
  trk_week varchar2(2),
  trk_sun number(5,2) default 0,
  trk_mon number(5,2) default 0,
  trk_tue number(5,2) default 0,
  trk_wed number(5,2) default 0,
  trk_thr number(5,2) default 0,
  trk_fri number(5,2) default 0,
  trk_sat number(5,2) default 0,
  trk_rpt_yn char(1) default 'N',
  trk_pfm_id varchar2(50)
);

-- A saved simulation: one row per grid row and month. sim_reg_date is never written by the code.
create table ecf_rmt_sim (
  sim_id number(10) not null primary key,
  sim_group_id varchar2(40),
  sim_name varchar2(200),
  sim_dept_id varchar2(50),
  sim_team_id varchar2(50),
  sim_act_id varchar2(50),
  sim_task_id varchar2(50),
  sim_pfm_id varchar2(50),
  sim_begin_date varchar2(10),
  sim_end_date varchar2(10),
  sim_year varchar2(4),
  sim_month varchar2(2),
  sim_dvsn_time number(10,2),
  sim_reg_date date default sysdate
);

-- Projects: pfm_cla_cd is the class that a task code names in cod_shlbl; plan dates yyyymmdd.
create table eso_pfm (
  pfm_id varchar2(50) not null primary key,
  pfm_req_title varchar2(500),
  pfm_cla_cd varchar2(50),
  pfm_own_dpt_id varchar2(50),
  pfm_own_emp_id varchar2(50),
  pfm_planstart_dttm varchar2(14),
  pfm_planfinish_dttm varchar2(14),
  pfm_mm number(10,2),
  pfm_fp number(10,2),
  pfm_status varchar2(50),
  pfm_used char(1) default '1'
);

-- Seed: two departments with their teams, team '0000' (what plans are stored under), the
-- activity codes (type Z01, level 1) with task codes below them (level 2; cod_shlbl names the
-- project class), project status codes, two projects, two users (password = user id, stored
-- as its SHA-256) with their RMT roles.
insert into ecf_dept (dpt_id, dpt_name, dpt_used) values ('RMTD1', 'Development', '1');
insert into ecf_dept (dpt_id, dpt_name, dpt_used) values ('RMTD2', 'Operations', '1');
insert into ecf_team (tm_id, tm_name, tm_dept_id) values ('0000', '(department)', null);
insert into ecf_team (tm_id, tm_name, tm_dept_id) values ('RMTT1', 'Web team', 'RMTD1');
insert into ecf_team (tm_id, tm_name, tm_dept_id) values ('RMTT2', 'Batch team', 'RMTD1');
insert into ecf_team (tm_id, tm_name, tm_dept_id) values ('RMTT3', 'Service desk', 'RMTD2');

insert into ecf_code_type (cty_id, cty_name, cty_hierarchy) values ('Z01', 'RMT activity', '1');
insert into ecf_code_type (cty_id, cty_name) values ('Z02', 'RMT project status');
insert into ecf_code (cod_id, cod_name, cod_level, cod_order, cod_pid, cod_cty_id, cod_val, cod_shlbl) values ('Z01PRJ', 'Project', 1, 1, null, 'Z01', 'PRJ', null);
insert into ecf_code (cod_id, cod_name, cod_level, cod_order, cod_pid, cod_cty_id, cod_val, cod_shlbl) values ('Z01PRJ1', 'Development project', 2, 2, 'Z01PRJ', 'Z01', 'DEV', 'DEV');
insert into ecf_code (cod_id, cod_name, cod_level, cod_order, cod_pid, cod_cty_id, cod_val, cod_shlbl) values ('Z01OPS', 'Operation', 1, 3, null, 'Z01', 'OPS', null);
insert into ecf_code (cod_id, cod_name, cod_level, cod_order, cod_pid, cod_cty_id, cod_val, cod_shlbl) values ('Z01OPS1', 'Monitoring', 2, 4, 'Z01OPS', 'Z01', 'MON', null);
insert into ecf_code (cod_id, cod_name, cod_level, cod_order, cod_pid, cod_cty_id, cod_val, cod_shlbl) values ('Z01ETC', 'Education and leave', 1, 5, null, 'Z01', 'ETC', null);
insert into ecf_code (cod_id, cod_name, cod_level, cod_order, cod_cty_id) values ('Z02RUN', 'Running', 1, 1, 'Z02');
insert into ecf_code (cod_id, cod_name, cod_level, cod_order, cod_cty_id) values ('Z02END', 'Closed', 1, 2, 'Z02');

insert into eso_pfm (pfm_id, pfm_req_title, pfm_cla_cd, pfm_own_dpt_id, pfm_own_emp_id, pfm_planstart_dttm, pfm_planfinish_dttm, pfm_mm, pfm_fp, pfm_status, pfm_used)
  values ('PFM001', 'Portal renewal', 'DEV', 'RMTD1', 'RMTE1', '20250106', '20250630', 12, 300, 'Z02RUN', '1');
insert into eso_pfm (pfm_id, pfm_req_title, pfm_cla_cd, pfm_own_dpt_id, pfm_own_emp_id, pfm_planstart_dttm, pfm_planfinish_dttm, pfm_mm, pfm_fp, pfm_status, pfm_used)
  values ('PFM002', 'Billing interface', 'DEV', 'RMTD1', 'RMTE2', '20240701', '20241231', 4, 80, 'Z02END', '0');

insert into ecf_employee (emp_id, emp_name, emp_userid, emp_dpt_id, emp_team_id, emp_email) values ('RMTE1', 'Kim Minsu', 'rmtlead', 'RMTD1', 'RMTT1', 'rmtlead@localhost');
insert into ecf_employee (emp_id, emp_name, emp_userid, emp_dpt_id, emp_team_id, emp_email) values ('RMTE2', 'Lee Jiwon', 'rmtuser', 'RMTD1', 'RMTT1', 'rmtuser@localhost');
insert into ecf_user (usr_id, usr_label, usr_passwd, usr_used, usr_emp_id) values ('rmtlead', 'Kim Minsu', '4716d98362cb1edc93d4248b4f188d3edcca443172abb65377f3ce227bcb73fc', '1', 'RMTE1');
insert into ecf_user (usr_id, usr_label, usr_passwd, usr_used, usr_emp_id) values ('rmtuser', 'Lee Jiwon', '71c9477b80871ba246603317d775940d3ae60f8b1302d2afc0b1fd50c944c72b', '1', 'RMTE2');
insert into ecf_role (rol_id, rol_name) values ('R001', 'RMT system manager');
insert into ecf_role (rol_id, rol_name) values ('R002', 'RMT administrator');
insert into ecf_role (rol_id, rol_name) values ('R003', 'RMT department leader');
insert into ecf_role (rol_id, rol_name) values ('R004', 'RMT team leader');
insert into ecf_role (rol_id, rol_name) values ('R005', 'RMT approver');
insert into ecf_role (rol_id, rol_name) values ('R006', 'RMT member');
insert into ecf_role (rol_id, rol_name) values ('R007', 'RMT extra member');
insert into ecf_user_role (uro_usr_id, uro_rol_id) values ('rmtlead', 'R004');
insert into ecf_user_role (uro_usr_id, uro_rol_id) values ('rmtlead', 'R005');
insert into ecf_user_role (uro_usr_id, uro_rol_id) values ('rmtuser', 'R006');
