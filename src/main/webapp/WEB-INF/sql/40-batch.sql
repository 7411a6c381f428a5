-- Batch programs (com.welsarel.ecc, bat, kpi) and the DIP scheduler: their tables, the stored SQL
-- they run and seed rows to compute from. Ids of seed rows start with B so they keep clear of the
-- other modules' rows. The sample period is May 2024 (tickets of 2024-05-02 .. 2024-05-20); one
-- ticket is closed "yesterday" (relative to the database's creation) for the feedback mail.
-- Tables of other modules that the jobs write (eso_srm and its children, service settings,
-- tasks) are in 90-batch.sql, which runs after those modules' scripts.

-- ---------------------------------------------------------------------------------------------
-- Raw data: service tickets (start, due, close; on time; hours; points) of the consumer BORG1.
create table ecc_raw_ticket (
  tkt_id varchar2(20) not null primary key,
  tkt_title varchar2(200),
  tkt_content varchar2(2000),
  tkt_svc_id varchar2(50),
  tkt_cat_cd varchar2(20),
  tkt_org_id varchar2(50),
  tkt_dpt_id varchar2(50),
  tkt_emp_id varchar2(50),
  tkt_sta_cd varchar2(20),
  tkt_req_dttm varchar2(14),
  tkt_due_dttm varchar2(14),
  tkt_clo_dttm varchar2(14),
  tkt_ontime number(1),
  tkt_hours number(10,2),
  tkt_point number(10)
);

-- Indicators (CalcBatch): ind_calc_sql takes the start and end time (yyyymmddhh24miss) and gives
-- dt, src_id, das1..das7 and the columns the formula (ind_calc_formula) reads.
create table ecc_rawdata (
  rad_id varchar2(50) not null primary key,
  rad_name varchar2(200),
  rad_table varchar2(100),
  rad_pkcol varchar2(100)
);

create table ecf_indicator (
  ind_id varchar2(50) not null primary key,
  ind_name varchar2(200),
  ind_label varchar2(200),
  ind_order number(10) default 0,
  ind_descr varchar2(1000),
  ind_used char(1) default '1',
  ind_attrib varchar2(4000),
  ind_point varchar2(1000),
  ind_info_method varchar2(200),
  ind_calc_formula varchar2(4000),
  ind_calc_type_cd varchar2(20),
  ind_calc_sql varchar2(4000),
  ind_calc_avl_cd varchar2(20),
  ind_calc_unit_cd varchar2(20),
  ind_calc_cyle_cd varchar2(20),
  ind_calc_auto_cd varchar2(20),
  ind_lst_config varchar2(4000),
  ind_goal_text varchar2(200),
  ind_point_comma number(2) default 0,
  ind_rad_id varchar2(50)
);

create table ecc_dataset (
  das_id varchar2(50) not null primary key,
  das_name varchar2(200),
  das_label varchar2(200),
  das_descr varchar2(1000),
  das_tname varchar2(100)
);

create table ecf_ind_das (
  ids_ind_id varchar2(50) not null,
  ids_das_id varchar2(50) not null,
  ids_das_col varchar2(20),
  ids_used char(1) default '1'
);

-- Trend (summed per day and das) and source rows (flags per source row) of each indicator.
create table edm_trend_BIND1 (dt varchar2(8), mon varchar2(6), cnt number(10),
  s00 number, s01 number, s02 number, s03 number, s04 number, s05 number,
  das1 varchar2(50), das2 varchar2(50), das3 varchar2(50), das4 varchar2(50), das5 varchar2(50), das6 varchar2(50), das7 varchar2(50));
create table edm_trend_BIND2 as select * from edm_trend_BIND1 where 1 = 0;
create table edm_trend_BIND3 as select * from edm_trend_BIND1 where 1 = 0;
create table edm_src_BIND1 (dt varchar2(8), mon varchar2(6), src_id varchar2(50),
  s00 varchar2(1), s01 varchar2(1), s02 varchar2(1), s03 varchar2(1), s04 varchar2(1), s05 varchar2(1),
  das1 varchar2(50), das2 varchar2(50), das3 varchar2(50), das4 varchar2(50), das5 varchar2(50), das6 varchar2(50), das7 varchar2(50));
create table edm_src_BIND2 as select * from edm_src_BIND1 where 1 = 0;
create table edm_src_BIND3 as select * from edm_src_BIND1 where 1 = 0;

-- Dashboards of an indicator (SummaryBatch, SummaryExecutor2): dsd_das_id lists the das columns.
create table ecc_dash_das (
  dsd_ind_id varchar2(50) not null,
  dsd_dsh_id varchar2(50) not null,
  dsd_das_id varchar2(100),
  dsd_dsi_used char(1) default '0'
);

create table edm_dash_SLA (mon varchar2(6), dt varchar2(8), das_id varchar2(50), ind_id varchar2(50),
  s00 number, s01 number, s02 number, s03 number, s04 number, s05 number, cnt number(10));
create table edm_dash_OLA as select * from edm_dash_SLA where 1 = 0;
create table edm_dash_OPM as select * from edm_dash_SLA where 1 = 0;

-- SLA/OPM contracts and their indicators (SummaryExecutor2, TotalExecutor).
create table esl_sla (
  ctr_id varchar2(50) not null primary key,
  ctr_name varchar2(200),
  ctr_calc_type varchar2(20),
  ctr_consumer varchar2(50),
  ctr_smon varchar2(6),
  ctr_emon varchar2(6),
  ctr_year varchar2(4),
  ctr_point varchar2(1000)
);

create table esl_sla_ind (
  ssi_ctr_id varchar2(50) not null,
  ssi_ind_id varchar2(50) not null,
  ssi_svc_id varchar2(50),
  ssi_point varchar2(1000),
  ssi_point_weight number
);

create table esl_opm (
  opm_id varchar2(50) not null primary key,
  opm_name varchar2(200),
  opm_calc_type varchar2(20),
  opm_consumer varchar2(50),
  opm_smon varchar2(6),
  opm_emon varchar2(6),
  opm_year varchar2(4),
  opm_point varchar2(1000)
);

create table esl_opm_ind (
  opi_opm_id varchar2(50) not null,
  opi_ind_id varchar2(50) not null,
  opi_point varchar2(1000),
  opi_point_weight number
);

create table edm_sumrd_SLA (mon varchar2(6), das1 varchar2(50), das2 varchar2(50), ind_id varchar2(50),
  s00 number, s01 number, s02 number, s03 number, s04 number, s05 number, cnt number(10));
create table edm_sumrd_OPM as select * from edm_sumrd_SLA where 1 = 0;
create table edm_sumrdday_SLA (dt varchar2(8), das1 varchar2(50), das2 varchar2(50), ind_id varchar2(50),
  s00 number, s01 number, s02 number, s03 number, s04 number, s05 number, cnt number(10));
create table edm_sumrdday_OPM as select * from edm_sumrdday_SLA where 1 = 0;
create table edm_sum_SLA (mon varchar2(6), das1 varchar2(50), das2 varchar2(50), ind_id varchar2(50),
  s00 number, s01 number, s02 number, s03 number, s04 number, s05 number, cnt number(10),
  score number, score_cvrt number, grade varchar2(2), warn char(1), violate char(1), sended char(1), cfg varchar2(1000));
create table edm_sum_OPM as select * from edm_sum_SLA where 1 = 0;
create table edm_sumday_SLA (dt varchar2(8), das1 varchar2(50), das2 varchar2(50), ind_id varchar2(50),
  s00 number, s01 number, s02 number, s03 number, s04 number, s05 number, cnt number(10),
  score number, score_cvrt number, grade varchar2(2), warn char(1), violate char(1), sended char(1), cfg varchar2(1000));
create table edm_sumday_OPM as select * from edm_sumday_SLA where 1 = 0;
create table edm_total_sla (mon varchar2(6), das1 varchar2(50), sum_score number, sum_weight number,
  score number, score_cvrt number, grade varchar2(2), warn char(1), violate char(1), sended char(1), cfg varchar2(1000));
create table edm_total_opm as select * from edm_total_sla where 1 = 0;

-- Contracts as a tree (contract, service group, service, indicator) for DashSummary, TExecutor
-- and DExecutor; ctr_typ_cd C02001 = SLA, C02002 = OLA. eso_cm_org: the consumer's sub orgs.
create table ecf_contract (
  ctr_id varchar2(50) not null primary key,
  ctr_name varchar2(200),
  ctr_typ_cd varchar2(20),
  ctr_consumer varchar2(50),
  ctr_term varchar2(20),
  ctr_point varchar2(1000)
);

create table eso_cm_org (
  cmo_cm_id varchar2(50) not null,
  cmo_org_id varchar2(50) not null
);

create table ecf_ctr_svg (
  csg_ctr_id varchar2(50) not null,
  csg_svg_id varchar2(50) not null,
  csg_point varchar2(1000)
);

create table ecf_ctr_svc (
  csc_ctr_id varchar2(50) not null,
  csc_svg_id varchar2(50),
  csc_svc_id varchar2(50) not null,
  csc_point varchar2(1000)
);

create table ecf_ctr_ind (
  cid_ctr_id varchar2(50) not null,
  cid_svg_id varchar2(50),
  cid_svc_id varchar2(50),
  cid_ind_id varchar2(50) not null,
  cid_point varchar2(1000)
);

create table edm_dash_SLA_sub (mon varchar2(6), das_id varchar2(50), sub_id varchar2(50), ind_id varchar2(50),
  s00 number, s01 number, s02 number, s03 number, s04 number, s05 number, cnt number(10));
create table edm_dash_OLA_sub as select * from edm_dash_SLA_sub where 1 = 0;
create table edm_total_SLA_sub (mon varchar2(6), typ_cd varchar2(10), ctr_id varchar2(50), org_id varchar2(50),
  sub_id varchar2(50), svg_id varchar2(50), svc_id varchar2(50), ind_id varchar2(50),
  score number, score_cvrt number, score_weight number, grade varchar2(2),
  p_weight number, p_goal number, p_base number, p_min number, p_direct number(1),
  s01 number, s02 number, s03 number, s04 number, s05 number,
  g_s number, g_a number, g_b number, g_c number,
  c_s number, c_a number, c_b number, c_c number, c_d number, warn char(1), violate char(1), reg_dttm varchar2(14));
create table edm_total_OLA_sub as select * from edm_total_SLA_sub where 1 = 0;

-- SlaAlarm and DashSummary results.
create table edm_alarm (
  alm_id varchar2(50) not null primary key,
  mon varchar2(6),
  ind_id varchar2(50),
  ctr_id varchar2(50),
  cat_cd varchar2(20),
  reg_dt varchar2(14),
  alm_val number,
  alm_min number,
  alm_title varchar2(500),
  alm_content varchar2(4000)
);

create table edm_dash_sum (dss_id varchar2(10), mon varchar2(6), das varchar2(50), legend varchar2(20), val number);
create table edm_dash_sum_ind (mon varchar2(6), ind_id varchar2(50), org_id varchar2(50), val number);

-- Feedback mails (FeedBack): fbk_sql plus the condition of fbk_sql_args per cycle day.
create table ecf_feedback (
  fbk_id varchar2(50) not null primary key,
  fbk_name varchar2(200),
  fbk_used char(1) default '1',
  fbk_sql varchar2(4000),
  fbk_sql_args varchar2(4000),
  fbk_sql_delay_args varchar2(4000),
  fbk_cycle varchar2(100),
  fbk_delay char(1) default '0',
  fbk_mail_title varchar2(500),
  fbk_mail_content varchar2(4000),
  fbk_mail_delay_content varchar2(4000)
);

-- Local copies of e-HR tables (EhrSync, InsaCollect, XfrmCollect), column order as the source.
create table dehr_req_status (
  req_id varchar2(20) not null primary key,
  req_sys_cd varchar2(20),
  req_svc_name varchar2(200),
  apply_id varchar2(50),
  req_sta_name varchar2(100),
  req_req_person_id varchar2(50),
  req_reg_person_id varchar2(50),
  req_title varchar2(500),
  req_act_person_id varchar2(50),
  req_act_dttm varchar2(14),
  req_appl_type varchar2(10),
  req_appl_dttm varchar2(14),
  req_appl_msg varchar2(1000),
  req_appl_cat_cd varchar2(20),
  req_srm_id varchar2(50)
);

create table dehr_om_organization (org_nm_id varchar2(20), org_id varchar2(20), org_type varchar2(50), end_ymd varchar2(8),
  org_nm varchar2(200), org_full_nm varchar2(500), org_short_nm varchar2(100));
create table dehr_om_org_relation (org_rela_id varchar2(20), org_id varchar2(20), com_org_id varchar2(20), end_ymd varchar2(8),
  up_org_id varchar2(20), org_seq number(10), org_rank number(10));
create table dehr_hrm_employee (person_id varchar2(20), emp_nm varchar2(100), org_id varchar2(20), gender_type varchar2(10),
  com_org_id varchar2(20), emp_id varchar2(20), pos_type varchar2(50), retire_ymd varchar2(8), mod_date date);
create table dehr_hrm_person (person_id varchar2(20), ad_user_id varchar2(50), cur_addr1 varchar2(500),
  tel_no1 varchar2(10), tel_no2 varchar2(10), tel_no3 varchar2(10), comtel_no1_1 varchar2(10), comtel_no1_2 varchar2(10), comtel_no1_3 varchar2(10),
  hp_no1 varchar2(10), hp_no2 varchar2(10), hp_no3 varchar2(10), email varchar2(200));
create table dehr_hrm_emp_v_dhchrap (person_id varchar2(20), emp_nm varchar2(100), com_org_id varchar2(20), org_id varchar2(20),
  work_com_org_id varchar2(20), work_org_id varchar2(20), emp_type varchar2(20), group_type varchar2(20), pos_type varchar2(50), duty_type varchar2(20));
create table xfrm02m (usergroup_id varchar2(20), com_org_id varchar2(20), usergroup_nm varchar2(200), group_type varchar2(20),
  bigo varchar2(500), mod_user_id varchar2(20), mod_date date, mod_loc_id varchar2(20), auth_group_type varchar2(20),
  grant_yn char(1), valid_tab_menu varchar2(200), nation varchar2(10));
create table xfrm03t (usergroup_id varchar2(20), user_id varchar2(20), mod_user_id varchar2(20), mod_date date, mod_loc_id varchar2(20));

-- KPIs: ekp_kpi holds the common settings, ekp_kpi_bizsvc a setting per service (kps_* empty =
-- the kpi_* value). KPI001/KPI002 write ekp_trend_<id>/ekp_src_<id>; KPI003/KPI004 the kpietc
-- tables, keyed by kps_id.
create table ekp_kpi (
  kpi_id varchar2(20) not null primary key,
  kpi_name varchar2(200),
  kpi_used char(1) default '1',
  kpi_cfg_sql varchar2(4000),
  kpi_calc_sdt varchar2(50),
  kpi_calc_edt varchar2(50),
  kpi_calc_ddt varchar2(50),
  kpi_calc_type varchar2(20),
  kpi_calc_time number(10)
);

create table ekp_kpi_bizsvc (
  kps_id varchar2(20) not null primary key,
  kps_kpi_id varchar2(20),
  kps_svc_id varchar2(50),
  kps_used char(1) default '1',
  kps_sta_cd varchar2(20),
  kps_cfg_sql varchar2(4000),
  kps_calc_sdt varchar2(50),
  kps_calc_edt varchar2(50),
  kps_calc_ddt varchar2(50),
  kps_calc_type varchar2(20),
  kps_calc_time number(10)
);

create table ekp_trend_KPI001 (dt varchar2(8), mon varchar2(6), svc_id varchar2(50), cat_cd varchar2(20),
  das01 varchar2(50), das02 varchar2(50), s01 number, s02 number, s03 number, cnt number(10));
create table ekp_trend_KPI002 as select * from ekp_trend_KPI001 where 1 = 0;
create table ekp_src_KPI001 (src_id varchar2(50), dt varchar2(8), mon varchar2(6), svc_id varchar2(50), cat_cd varchar2(20),
  das01 varchar2(50), das02 varchar2(50), s01 varchar2(1), s02 varchar2(1), s03 varchar2(1));
create table ekp_src_KPI002 as select * from ekp_src_KPI001 where 1 = 0;
create table ekp_trend_kpietc (kps_id varchar2(20), dt varchar2(8), mon varchar2(6), svc_id varchar2(50), cat_cd varchar2(20),
  das01 varchar2(50), das02 varchar2(50), s01 number, s02 number, s03 number, cnt number(10));
create table ekp_src_kpietc (kps_id varchar2(20), src_id varchar2(50), dt varchar2(8), mon varchar2(6), svc_id varchar2(50), cat_cd varchar2(20),
  das01 varchar2(50), das02 varchar2(50), s01 varchar2(1), s02 varchar2(1), s03 varchar2(1));

-- DIP: entity 010 (Datasource; dsr_config is {"db_name":<slim.cfg source>} or
-- {"driver","url","user","passwd"}) and entity B91, the target of the Db2Entity pipe: master
-- ecc_raw_hr (key rdm_id) with the custom table ecc_raw_hr_c linked by rdc_rdm_id.
create table ecc_datasource (
  dsr_id varchar2(50) not null primary key,
  dsr_name varchar2(200),
  dsr_config varchar2(4000)
);

create table ecc_raw_hr (
  rdm_id varchar2(50) not null primary key,
  rdm_name varchar2(200)
);

create table ecc_raw_hr_c (
  rdc_rdm_id varchar2(50) not null primary key,
  rdc_type varchar2(50)
);

-- ---------------------------------------------------------------------------------------------
-- Seed rows. People: BE001 (provider company 67000000, holds the service role) and BE002
-- (requester of the consumer BORG1, department BD11).
insert into ecf_org (org_id, org_name, org_label) values ('67000000', 'Provider', 'Provider');
insert into ecf_org (org_id, org_name, org_label) values ('BORG1', 'Customer A', 'Customer A');
insert into ecf_dept (dpt_id, dpt_name, dpt_label, dpt_org_id, dpt_level) values ('BD01', 'Service team', 'Service team', '67000000', 1);
insert into ecf_dept (dpt_id, dpt_name, dpt_label, dpt_org_id, dpt_level) values ('BD11', 'Customer A sales', 'Customer A sales', 'BORG1', 1);
insert into ecf_employee (emp_id, emp_name, emp_org_id, emp_dpt_id, emp_email) values ('BE001', 'Operator', '67000000', 'BD01', 'be001@localhost');
insert into ecf_employee (emp_id, emp_name, emp_org_id, emp_dpt_id, emp_email) values ('BE002', 'Requester', 'BORG1', 'BD11', 'be002@localhost');
-- A free day (mmdd) for the working-day rules; dpt type code of the e-HR team rows.
insert into ecf_freeday (frd_dt, frd_name, frd_lunar) values ('0506', 'Substitute holiday', '0');
insert into ecf_code (cod_id, cod_name, cod_label, cod_cty_id) values ('Y38B01', '팀', 'Team', 'Y38');

-- Tickets: T001 due by working days (over a weekend and the free day), T002 with a due date,
-- T003 closed the same day, T004 open, T005 closed yesterday.
insert into ecc_raw_ticket (tkt_id, tkt_title, tkt_content, tkt_svc_id, tkt_cat_cd, tkt_org_id, tkt_dpt_id, tkt_emp_id, tkt_sta_cd, tkt_req_dttm, tkt_due_dttm, tkt_clo_dttm, tkt_ontime, tkt_hours, tkt_point)
values ('T001', 'Printer', 'Printer broken', 'BSVC1', 'BCAT1', 'BORG1', 'BD11', 'BE002', 'S9', '20240502100000', null, '20240507120000', 1, 122, 5);
insert into ecc_raw_ticket (tkt_id, tkt_title, tkt_content, tkt_svc_id, tkt_cat_cd, tkt_org_id, tkt_dpt_id, tkt_emp_id, tkt_sta_cd, tkt_req_dttm, tkt_due_dttm, tkt_clo_dttm, tkt_ontime, tkt_hours, tkt_point)
values ('T002', 'Account', 'New account', 'BSVC1', 'BCAT1', 'BORG1', 'BD11', 'BE002', 'S9', '20240502100000', '20240503', '20240506090000', 0, 95, 3);
insert into ecc_raw_ticket (tkt_id, tkt_title, tkt_content, tkt_svc_id, tkt_cat_cd, tkt_org_id, tkt_dpt_id, tkt_emp_id, tkt_sta_cd, tkt_req_dttm, tkt_due_dttm, tkt_clo_dttm, tkt_ontime, tkt_hours, tkt_point)
values ('T003', 'Password', 'Password reset', 'BSVC1', 'BCAT1', 'BORG1', 'BD11', 'BE002', 'S9', '20240510090000', null, '20240510150000', 1, 6, 4);
insert into ecc_raw_ticket (tkt_id, tkt_title, tkt_content, tkt_svc_id, tkt_cat_cd, tkt_org_id, tkt_dpt_id, tkt_emp_id, tkt_sta_cd, tkt_req_dttm, tkt_due_dttm, tkt_clo_dttm, tkt_ontime, tkt_hours, tkt_point)
values ('T004', 'Network', 'Network down', 'BSVC1', 'BCAT1', 'BORG1', 'BD11', 'BE002', 'S1', '20240520090000', '20240521', null, 0, null, null);
insert into ecc_raw_ticket (tkt_id, tkt_title, tkt_content, tkt_svc_id, tkt_cat_cd, tkt_org_id, tkt_dpt_id, tkt_emp_id, tkt_sta_cd, tkt_req_dttm, tkt_due_dttm, tkt_clo_dttm, tkt_ontime, tkt_hours, tkt_point)
select 'T005', 'Mail', 'Mailbox full', 'BSVC1', 'BCAT1', 'BORG1', 'BD11', 'BE002', 'S9', to_char(sysdate - 1, 'yyyymmdd') || '090000', null, to_char(sysdate - 1, 'yyyymmdd') || '100000', 1, 1, 5 from dual;

-- Indicators on the closed tickets (das1 consumer, das2 department, das3 service): BIND1 ratio
-- of on-time closures (I04001), BIND2 late closures (sum, I04003), BIND3 hours per ticket
-- (average, I04002).
insert into ecc_rawdata (rad_id, rad_name, rad_table, rad_pkcol) values ('BRAD1', 'Tickets', 'ecc_raw_ticket', 'tkt_id');
insert into ecc_dataset (das_id, das_name, das_label, das_tname) values ('BDAS1', 'Consumer', 'Consumer', 'ecf_org');
insert into ecf_indicator (ind_id, ind_name, ind_label, ind_order, ind_used, ind_attrib, ind_point, ind_calc_type_cd, ind_rad_id, ind_calc_formula, ind_calc_sql)
values ('BIND1', 'On-time closure', 'On-time closure', 1, '1', '{"attribs":[]}', '{"goal":95,"min":90}', 'I04001', 'BRAD1',
'{"except":"","s01":{"def_val":"#{tkt_ontime}"},"s03":{"def_val":"1"}}',
'select tkt_id src_id, tkt_clo_dttm dt, tkt_org_id das1, tkt_dpt_id das2, tkt_svc_id das3, tkt_ontime from ecc_raw_ticket where tkt_clo_dttm between ? and ?');
insert into ecf_indicator (ind_id, ind_name, ind_label, ind_order, ind_used, ind_attrib, ind_point, ind_calc_type_cd, ind_rad_id, ind_calc_formula, ind_calc_sql)
values ('BIND2', 'Late closures', 'Late closures', 2, '1', '{"attribs":[]}', '{"goal":0,"min":2,"direct":1}', 'I04003', 'BRAD1',
'{"except":"","s01":{"def_val":"#{late}"}}',
'select tkt_id src_id, tkt_clo_dttm dt, tkt_org_id das1, tkt_dpt_id das2, tkt_svc_id das3, 1 - tkt_ontime late from ecc_raw_ticket where tkt_clo_dttm between ? and ?');
insert into ecf_indicator (ind_id, ind_name, ind_label, ind_order, ind_used, ind_attrib, ind_point, ind_calc_type_cd, ind_rad_id, ind_calc_formula, ind_calc_sql)
values ('BIND3', 'Hours to close', 'Hours to close', 3, '1', '{"attribs":[]}', '{"goal":24,"min":72,"direct":1}', 'I04002', 'BRAD1',
'{"except":"","s01":{"def_val":"#{tkt_hours}"},"s02":{"def_val":"1"}}',
'select tkt_id src_id, tkt_clo_dttm dt, tkt_org_id das1, tkt_dpt_id das2, tkt_svc_id das3, tkt_hours from ecc_raw_ticket where tkt_clo_dttm between ? and ?');
insert into ecf_ind_das (ids_ind_id, ids_das_id, ids_das_col, ids_used) values ('BIND1', 'BDAS1', 'DAS1', '1');

-- BIND1 feeds the dashboards SLA and OPM by consumer (das1).
insert into ecc_dash_das (dsd_ind_id, dsd_dsh_id, dsd_das_id, dsd_dsi_used) values ('BIND1', 'SLA', 'das1', '1');
insert into ecc_dash_das (dsd_ind_id, dsd_dsh_id, dsd_das_id, dsd_dsi_used) values ('BIND1', 'OPM', 'das1', '1');

-- The SLA contract of 2024 (monthly) and an OPM contract accumulated over the year (CTR010020).
insert into esl_sla (ctr_id, ctr_name, ctr_calc_type, ctr_consumer, ctr_smon, ctr_emon, ctr_year, ctr_point)
values ('BSLA1', 'Customer A SLA 2024', 'CTR010010', 'BORG1', '202401', '202412', '2024', '{"goal":95,"min":90}');
insert into esl_sla_ind (ssi_ctr_id, ssi_ind_id, ssi_svc_id, ssi_point, ssi_point_weight) values ('BSLA1', 'BIND1', '*', '{"goal":95,"min":90}', 1);
insert into esl_opm (opm_id, opm_name, opm_calc_type, opm_consumer, opm_smon, opm_emon, opm_year, opm_point)
values ('BOPM1', 'Customer A OPM 2024', 'CTR010020', 'BORG1', '202401', '202412', '2024', '{"goal":95,"min":90}');
insert into esl_opm_ind (opi_opm_id, opi_ind_id, opi_point, opi_point_weight) values ('BOPM1', 'BIND1', '{"goal":95,"min":90}', 1);

-- The contract tree: BCTR1 (SLA, term 2024) of BORG1, group BSVG1, service BSVC1, indicator BIND1.
insert into ecf_contract (ctr_id, ctr_name, ctr_typ_cd, ctr_consumer, ctr_term, ctr_point) values ('BCTR1', 'Customer A SLA', 'C02001', 'BORG1', '2024', '{"weight":1,"goal":95,"min":90}');
insert into eso_cm_org (cmo_cm_id, cmo_org_id) values ('BORG1', 'BD11');
insert into ecf_ctr_svg (csg_ctr_id, csg_svg_id, csg_point) values ('BCTR1', 'BSVG1', '{"weight":1}');
insert into ecf_ctr_svc (csc_ctr_id, csc_svg_id, csc_svc_id, csc_point) values ('BCTR1', 'BSVG1', 'BSVC1', '{"weight":1}');
insert into ecf_ctr_ind (cid_ctr_id, cid_svg_id, cid_svc_id, cid_ind_id, cid_point) values ('BCTR1', 'BSVG1', 'BSVC1', 'BIND1', '{"weight":1,"goal":95,"min":90}');

-- Mail and alarm texts (#{..} from the row; #{http} is efc_config http).
insert into ecr_content (ctt_id, ctt_name, ctt_type, ctt_content) values ('ALARM.Title', 'SLA alarm title', 'text', 'SLA alarm #{ctr_name} #{yyyy}-#{mm}');
insert into ecr_content (ctt_id, ctt_name, ctt_type, ctt_content) values ('ALARM.Content', 'SLA alarm', 'text', '#{ind_name}: #{val} below #{min}. #{http}/');
insert into ecr_content (ctt_id, ctt_name, ctt_type, ctt_content) values ('Delay.Mail.Title', 'Delay mail title', 'text', 'Delayed: #{srm_id} #{srm_req_title}');
insert into ecr_content (ctt_id, ctt_name, ctt_type, ctt_content) values ('Delay.Mail.Content', 'Delay mail', 'text', '#{emp_id}: #{srm_id} is delayed.<br>#{srm_req_content}<br>#{http}/');

-- Stored SQL of the jobs. SLA.Alarm.Ind / SLA.Dash.KPI (start, end date): the month sums of each
-- contract indicator from edm_dash_SLA. The tree of DashSummary (Propagator2): SLA.Contract.SLA /
-- .OLA, SLA.SvcGroup.All and SLA.Service.All (contract type), SLA.Indicator.Type (contract type,
-- metric type) and the values SLA.Summary.Type (metric type, start, end); ids are unique in the
-- tree. Batch.Delay: open tickets. ESL.Ind.All: the indicators DExecutor sums.
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('SLA.Alarm.Ind', 'SLA alarm values',
'select c.ctr_id, c.ctr_name, c.ctr_consumer org_id, i.ind_id, i.ind_name, i.ind_calc_type_cd, t.cid_point point, d.mon,
 sum(d.s01) s01, sum(d.s02) s02, sum(d.s03) s03
 from ecf_contract c, ecf_ctr_ind t, ecf_indicator i, edm_dash_SLA d
 where t.cid_ctr_id = c.ctr_id and i.ind_id = t.cid_ind_id and d.ind_id = t.cid_ind_id and d.das_id = c.ctr_consumer and d.dt between ? and ?
 group by c.ctr_id, c.ctr_name, c.ctr_consumer, i.ind_id, i.ind_name, i.ind_calc_type_cd, t.cid_point, d.mon');
insert into ecr_sql (sql_id, sql_name, sql_sql) select 'SLA.Dash.KPI', 'SLA dashboard values', sql_sql from ecr_sql where sql_id = 'SLA.Alarm.Ind';
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('SLA.Contract.SLA', 'SLA contracts',
'select ctr_id id, ctr_name name, '''' pid, ctr_point point, '''' met_id, ''Performance'' met_type from ecf_contract where ctr_typ_cd = ''C02001'' order by ctr_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('SLA.Contract.OLA', 'OLA contracts',
'select ctr_id id, ctr_name name, '''' pid, ctr_point point, '''' met_id, ''Performance'' met_type from ecf_contract where ctr_typ_cd = ''C02002'' order by ctr_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('SLA.SvcGroup.All', 'Contract service groups',
'select g.csg_ctr_id || ''.'' || g.csg_svg_id id, g.csg_svg_id name, g.csg_ctr_id pid, g.csg_point point, '''' met_id, ''Performance'' met_type
 from ecf_ctr_svg g, ecf_contract c where c.ctr_id = g.csg_ctr_id and c.ctr_typ_cd = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('SLA.Service.All', 'Contract services',
'select s.csc_ctr_id || ''.'' || s.csc_svc_id id, s.csc_svc_id name, s.csc_ctr_id || ''.'' || s.csc_svg_id pid, s.csc_point point, '''' met_id, ''Performance'' met_type
 from ecf_ctr_svc s, ecf_contract c where c.ctr_id = s.csc_ctr_id and c.ctr_typ_cd = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('SLA.Indicator.Type', 'Contract indicators',
'select t.cid_ctr_id || ''.'' || t.cid_ind_id id, i.ind_name name, t.cid_ctr_id || ''.'' || t.cid_svc_id pid, t.cid_point point, '''' met_id, ''Performance'' met_type
 from ecf_ctr_ind t, ecf_indicator i, ecf_contract c where i.ind_id = t.cid_ind_id and c.ctr_id = t.cid_ctr_id and c.ctr_typ_cd = ? and ''Performance'' = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('SLA.Summary.Type', 'Contract indicator values',
'select t.cid_ctr_id || ''.'' || t.cid_ind_id id, i.ind_calc_type_cd calc_type,
 sum(d.s00) s00, sum(d.s01) s01, sum(d.s02) s02, sum(d.s03) s03, sum(d.s04) s04, sum(d.s05) s05
 from ecf_ctr_ind t, ecf_indicator i, ecf_contract c, edm_dash_SLA d
 where ''Performance'' = ? and i.ind_id = t.cid_ind_id and c.ctr_id = t.cid_ctr_id and d.ind_id = t.cid_ind_id and d.das_id = c.ctr_consumer and d.dt between ? and ?
 group by t.cid_ctr_id, t.cid_ind_id, i.ind_calc_type_cd');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Batch.Delay', 'Open tickets',
'select t.tkt_id srm_id, t.tkt_svc_id svc_id, t.tkt_svc_id svc_name, t.tkt_org_id org_id, ''*'' org1_id, t.tkt_title srm_req_title, t.tkt_content srm_req_content, 0 gab
 from ecc_raw_ticket t where t.tkt_clo_dttm is null order by t.tkt_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('ESL.Ind.All', 'Indicators in use',
'select ind_id, ind_name from ecf_indicator where ind_used = ''1'' order by ind_order, ind_id');

-- Feedback BFB1: tickets closed <day> days ago, to their requester, and a delay pass over open
-- tickets.
insert into ecf_feedback (fbk_id, fbk_name, fbk_used, fbk_sql, fbk_sql_args, fbk_sql_delay_args, fbk_cycle, fbk_delay, fbk_mail_title, fbk_mail_content, fbk_mail_delay_content)
values ('BFB1', 'Ticket feedback', '1',
'select t.tkt_id, t.tkt_title, e.emp_id, e.emp_name bsc_emp_name, e.emp_email bsc_email from ecc_raw_ticket t, ecf_employee e where e.emp_id = t.tkt_emp_id',
'{"where":true,"items":[{"sql":"substr(t.tkt_clo_dttm, 1, 8) = to_char(sysdate - to_number(?), ''yyyymmdd'')","args":"day"}]}',
'{"where":true,"items":[{"sql":"t.tkt_clo_dttm is null"}]}',
'1', '1', 'How was #{tkt_id} #{tkt_title}?', 'Dear #{bsc_emp_name}, please rate #{tkt_id}: #{http}/', 'Dear #{bsc_emp_name}, #{tkt_id} is still open: #{http}/');

-- Local e-HR copies: R0001 was applied before (EhrSync copies the source rows above it), R0000
-- waits for a retry (EhrSyncRetry); the HR tables as a previous InsaCollect left them.
insert into dehr_req_status (req_id, req_sys_cd, req_svc_name, apply_id, req_sta_name, req_req_person_id, req_reg_person_id, req_title, req_act_person_id, req_act_dttm, req_appl_type, req_appl_msg)
values ('R0000', 'EHR', '휴가신청', 'A0', '접수', 'BE002', 'BE002', 'Leave 0', 'BE001', '20240430100000', '999', 'Service not found. [휴가신청]');
insert into dehr_req_status (req_id, req_sys_cd, req_svc_name, apply_id, req_sta_name, req_req_person_id, req_reg_person_id, req_title, req_act_person_id, req_act_dttm, req_appl_type, req_appl_msg)
values ('R0001', 'EHR', '출장신청', 'A8', '접수', 'BE002', 'BE002', 'Trip 8', 'BE001', '20240430110000', '1', 'Success.');
insert into dehr_om_organization values ('N1', '67000000', '회사', '99991231', '본사', '본사 전체', '본사');
insert into dehr_om_organization values ('N2', 'BH10', '팀', '99991231', '운영팀', '운영팀', '운영');
insert into dehr_om_organization values ('N3', 'BH11', '팀', '99991231', '개발팀', '개발팀', '개발');
insert into dehr_om_org_relation values ('L2', 'BH10', '67000000', '99991231', '67000000', 1, 1);
insert into dehr_om_org_relation values ('L3', 'BH11', '67000000', '99991231', 'BH10', 2, 1);
insert into dehr_hrm_employee values ('BP01', 'Kim', 'BH10', '남', '67000000', '0101', 'P1', null, to_date('20240101000000', 'yyyymmddhh24miss'));
insert into dehr_hrm_employee values ('BP02', 'Lee', 'BH11', '여', '67000000', '0102', 'P2', null, to_date('20240101000000', 'yyyymmddhh24miss'));
insert into dehr_hrm_person values ('BP01', 'bu01', 'Seoul', '02', '111', '2222', '02', '111', '2222', '010', '1111', '2222', 'bp01@localhost');
insert into dehr_hrm_person values ('BP02', 'bu02', 'Busan', '051', '333', '4444', '051', '333', '4444', '010', '3333', '4444', 'bp02@localhost');
insert into dehr_hrm_emp_v_dhchrap values ('BP02', 'Lee', '67000000', 'BH11', 'BORG1', 'BD11', 'E', 'G', 'P2', 'D');

-- KPIs: KPI001 on time against the due date or start + 2 working days; KPI002 the points;
-- KPI003 (status S9) start + 8 hours; KPI004 end of the start day + 4 days.
insert into ekp_kpi (kpi_id, kpi_name, kpi_cfg_sql, kpi_calc_sdt, kpi_calc_edt, kpi_calc_ddt, kpi_calc_type, kpi_calc_time)
values ('KPI001', 'Closed by due time', 'select substr(tkt_clo_dttm, 1, 8) dt, tkt_id key, tkt_svc_id svc_id, tkt_cat_cd cat_cd, tkt_org_id org_id, tkt_dpt_id dpt_id,
 tkt_req_dttm sdt, tkt_clo_dttm edt, tkt_due_dttm ddt from ecc_raw_ticket where tkt_svc_id = ? and tkt_clo_dttm between ? and ?', 'sdt', 'edt', 'ddt', 'Day', 2);
insert into ekp_kpi (kpi_id, kpi_name, kpi_cfg_sql)
values ('KPI002', 'Ticket points', 'select substr(tkt_clo_dttm, 1, 8) dt, tkt_id key, tkt_svc_id svc_id, tkt_cat_cd cat_cd, tkt_org_id org_id, tkt_dpt_id dpt_id, tkt_point point
 from ecc_raw_ticket where substr(tkt_clo_dttm, 1, 8) between ? and ?');
insert into ekp_kpi (kpi_id, kpi_name, kpi_calc_sdt, kpi_calc_edt) values ('KPI003', 'Closed within hours', 'sdt', 'edt');
insert into ekp_kpi (kpi_id, kpi_name, kpi_calc_sdt, kpi_calc_edt) values ('KPI004', 'Closed within days', 'sdt', 'edt');
insert into ekp_kpi_bizsvc (kps_id, kps_kpi_id, kps_svc_id, kps_used) values ('BKPS1', 'KPI001', 'BSVC1', '1');
insert into ekp_kpi_bizsvc (kps_id, kps_kpi_id, kps_svc_id, kps_used, kps_sta_cd, kps_calc_type, kps_calc_time, kps_cfg_sql)
values ('BKPS3', 'KPI003', 'BSVC1', '1', 'S9', 'Time', 8, 'select substr(tkt_clo_dttm, 1, 8) dt, tkt_id key, tkt_svc_id svc_id, tkt_cat_cd cat_cd, tkt_org_id org_id, tkt_dpt_id dpt_id,
 tkt_req_dttm sdt, tkt_clo_dttm edt from ecc_raw_ticket where tkt_sta_cd = ? and tkt_svc_id = ? and tkt_clo_dttm between ? and ?');
insert into ekp_kpi_bizsvc (kps_id, kps_kpi_id, kps_svc_id, kps_used, kps_calc_type, kps_calc_time, kps_cfg_sql)
values ('BKPS4', 'KPI004', 'BSVC1', '1', 'Day', 4, 'select substr(tkt_clo_dttm, 1, 8) dt, tkt_id key, tkt_svc_id svc_id, tkt_cat_cd cat_cd, tkt_org_id org_id, tkt_dpt_id dpt_id,
 tkt_req_dttm sdt, tkt_clo_dttm edt from ecc_raw_ticket where tkt_svc_id = ? and tkt_clo_dttm between ? and ?');

-- Entities 010 (Datasource, cached) and B91 (HR organisations, master + custom table).
insert into efc_entity (ent_id, ent_name, ent_label, ent_order, ent_used, ent_tab_master, ent_cached, ent_type, ent_prefix, ent_pkg)
values ('010', 'Datasource', 'Datasource', 10, '1', 'ecc_datasource', '1', 'Relation', 'dsr', 'ecc');
insert into efc_entity (ent_id, ent_name, ent_label, ent_order, ent_used, ent_tab_master, ent_tab_custom, ent_tbc_used, ent_cached, ent_type, ent_prefix, ent_pkg)
values ('B91', 'HrOrg', 'HR organisation', 91, '1', 'ecc_raw_hr', 'ecc_raw_hr_c', '1', '0', 'Relation', 'rdm', 'ecc');
insert into efc_table (tab_id, tab_name, tab_prefix, tab_cached, tab_ent_id, tab_type) values ('ecc_datasource', 'Datasource', 'dsr', '1', '010', '1');
insert into efc_table (tab_id, tab_name, tab_prefix, tab_cached, tab_ent_id, tab_type) values ('ecc_raw_hr', 'HR organisation', 'rdm', '0', 'B91', '1');
insert into efc_table (tab_id, tab_name, tab_prefix, tab_cached, tab_ent_id, tab_type) values ('ecc_raw_hr_c', 'HR organisation (custom)', 'rdc', '0', 'B91', '2');
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_cached, fld_used, fld_order) values ('ECC_DATASOURCE/DSR_ID', 'dsr_id', 'Id', 'String', '010', 'ecc_datasource', 50, '1', '0', '1', '1', 1);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_cached, fld_used, fld_order) values ('ECC_DATASOURCE/DSR_NAME', 'dsr_name', 'Name', 'String', '010', 'ecc_datasource', 200, '0', '1', '1', '1', 2);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_cached, fld_used, fld_order) values ('ECC_DATASOURCE/DSR_CONFIG', 'dsr_config', 'Config', 'String', '010', 'ecc_datasource', 4000, '0', '0', '1', '1', 3);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_cached, fld_used, fld_order) values ('ECC_RAW_HR/RDM_ID', 'rdm_id', 'Id', 'String', 'B91', 'ecc_raw_hr', 50, '1', '0', '0', '1', 1);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_cached, fld_used, fld_order) values ('ECC_RAW_HR/RDM_NAME', 'rdm_name', 'Name', 'String', 'B91', 'ecc_raw_hr', 200, '0', '1', '0', '1', 2);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_cached, fld_used, fld_order) values ('ECC_RAW_HR_C/RDC_TYPE', 'rdc_type', 'Type', 'String', 'B91', 'ecc_raw_hr_c', 50, '0', '0', '0', '1', 3);

-- Datasources: BDS1 the main source by name, BDS2 the same file database by URL, BDS3 the e-HR
-- stand-in. Pipes (daily at 03:00): BDIP1 e-HR organisations into ecf_org, BDIP2 the local copy
-- into entity B91, BDIP3 calls the web application.
insert into ecc_datasource (dsr_id, dsr_name, dsr_config) values ('BDS1', 'egene (by name)', '{"db_name":"egene"}');
insert into ecc_datasource (dsr_id, dsr_name, dsr_config) values ('BDS2', 'egene (by URL)',
'{"driver":"ora2h2.Driver","url":"jdbc:orastub:file:./target/db/egene;init=src/main/webapp/WEB-INF/sql","user":"egene","passwd":"egene"}');
insert into ecc_datasource (dsr_id, dsr_name, dsr_config) values ('BDS3', 'e-HR',
'{"driver":"ora2h2.Driver","url":"jdbc:orastub:file:./target/db/ehr;init=src/main/webapp/WEB-INF/sql-ehr","user":"ehr","passwd":"ehr"}');
insert into ecc_dip (dip_id, dip_name, dip_type, dip_schedule, dip_used, dip_order, dip_config) values ('BDIP1', 'e-HR organisations', 'Db2Db', '0 3 * * *', '1', 1,
'{"src":{"dsr_id":"BDS3","table":"om_organization","sql_info":{"sql":["select org_id, org_nm, org_short_nm from om_organization","where end_ymd >= ? order by org_id"],"vars":[{"type":"Date.Define","args":["20240101"]}]}},
 "dest":{"dsr_id":"BDS1","table":"ecf_org","mapping":[
  {"from":"org_id","to":"org_id","is_key":true,"is_update":true},
  {"from":"org_nm","to":"org_name","is_update":true},
  {"from":"org_short_nm","to":"org_label","is_update":true,"rule":{"type":"String.lpad","args":"6,_"}}]},
 "post_sql":"update ecf_org set org_used = ''1'' where org_used is null"}');
insert into ecc_dip (dip_id, dip_name, dip_type, dip_schedule, dip_used, dip_order, dip_config) values ('BDIP2', 'HR organisations', 'Db2Entity', '0 3 * * *', '1', 2,
'{"src":{"dsr_id":"BDS2","table":"dehr_om_organization","sql_info":{"sql":["select org_id, org_nm, org_type from dehr_om_organization order by org_id"]}},
 "dest":{"dsr_id":"BDS2","table":"B91","mapping":[
  {"from":"org_id","to":"rdm_id","is_key":true},
  {"from":"org_nm","to":"rdm_name","is_update":true},
  {"from":"org_type","to":"rdc_type","is_update":true}]}}');
insert into ecc_dip (dip_id, dip_name, dip_type, dip_schedule, dip_used, dip_order, dip_callfile) values ('BDIP3', 'Start page', 'CallFile', '0 3 * * *', '1', 3, 'http://localhost:8080/');
