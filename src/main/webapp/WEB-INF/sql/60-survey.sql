-- Employee surveys (com.welsarel.survey), satisfaction surveys on service requests
-- (com.welsarel.satisfy), the designers (com.welsarel.mgr) and the workflow runtime
-- (com.welsarel.wfm): their tables, the ecr_sql rows the designers and the runtime run, and
-- seed rows to start from.

-- ---------------------------------------------------------------------------------------------
-- Surveys: question bank, surveys and their questions, recipients, answers.
-- Dates are yyyymmdd text; flags '1'/'0'. Keys come from UniqueKey.
create table etb_sur_quest (
  que_no varchar2(30) not null primary key,
  com_pcd varchar2(50),
  com_cd varchar2(50),
  que_title varchar2(1000),
  que_type varchar2(1),
  que_cols varchar2(10),
  met_use varchar2(10),
  use_yn varchar2(1) default '1'
);

create table etb_sur_quest_obj (
  qob_num varchar2(10) not null,
  que_no varchar2(30) not null,
  qob_title varchar2(1000)
);

create table etb_survey (
  sur_no varchar2(30) not null primary key,
  title varchar2(500),
  contents varchar2(4000),
  templ varchar2(50),
  sdate varchar2(8),
  edate varchar2(8),
  ser_sdate varchar2(8),
  ser_edate varchar2(8),
  send_cnt number(10) default 0,
  send_yn varchar2(1) default '0',
  send_dt varchar2(8),
  answer_cnt number(10) default 0,
  sel_yn varchar2(1) default '0',
  use_yn varchar2(1) default '1',
  dpt_cds varchar2(4000)
);

create table etb_sur_quest_mapping (
  sur_no varchar2(30) not null,
  que_no varchar2(30) not null,
  qum_num varchar2(10)
);

create table etb_sur_user (
  sur_id varchar2(30) not null primary key,
  sur_no varchar2(30) not null,
  user_id varchar2(50),
  email varchar2(200),
  send_dt varchar2(8),
  answer_dt varchar2(8)
);

create table etb_sur_answer_obj (
  sur_no varchar2(30) not null,
  que_no varchar2(30) not null,
  user_id varchar2(50),
  answer_num varchar2(10)
);

create table etb_sur_answer_sbj (
  sur_no varchar2(30) not null,
  que_no varchar2(30) not null,
  user_id varchar2(50),
  sbj_content varchar2(4000)
);

-- ---------------------------------------------------------------------------------------------
-- Satisfaction surveys: question bank (up to five choices), templates, the template of each
-- business service, surveys over the requesters of service requests, answers.
create table etb_sat_quest (
  que_no varchar2(30) not null primary key,
  com_pcd varchar2(50),
  com_cd varchar2(50),
  que_title varchar2(1000),
  que_type varchar2(1),
  que_cols varchar2(10),
  met_use varchar2(10),
  use_yn varchar2(1) default '1'
);

create table etb_sat_quest_obj (
  qob_num varchar2(10) not null,
  que_no varchar2(30) not null,
  qob_title varchar2(1000)
);

create table etb_sat_template (
  templ_no varchar2(30) not null primary key,
  templ_name varchar2(200)
);

create table etb_sat_quest_mapping (
  templ_no varchar2(30) not null,
  que_no varchar2(30) not null,
  qum_num varchar2(10)
);

create table etb_satisfy (
  sur_no varchar2(30) not null primary key,
  title varchar2(500),
  contents varchar2(4000),
  templ varchar2(50),
  sdate varchar2(8),
  edate varchar2(8),
  ser_sdate varchar2(8),
  ser_edate varchar2(8),
  send_cnt number(10) default 0,
  send_yn varchar2(1) default '0',
  send_dt varchar2(8),
  answer_cnt number(10) default 0,
  sel_yn varchar2(1) default '0',
  use_yn varchar2(1) default '1',
  svc_ids varchar2(4000),
  org_ids varchar2(4000)
);

create table etb_sat_user (
  sur_id varchar2(30) not null primary key,
  sur_no varchar2(30) not null,
  svc_id varchar2(50),
  user_id varchar2(50),
  email varchar2(200),
  srm_id varchar2(50),
  send_dt varchar2(8),
  answer_dt varchar2(8)
);

create table etb_sat_answer_obj (
  templ_no varchar2(30),
  que_no varchar2(30) not null,
  svc_id varchar2(50),
  user_id varchar2(50),
  answer_num varchar2(10),
  srm_id varchar2(50),
  sur_no varchar2(30),
  sur_id varchar2(30)
);

create table etb_sat_answer_sbj (
  templ_no varchar2(30),
  que_no varchar2(30) not null,
  svc_id varchar2(50),
  user_id varchar2(50),
  sbj_content varchar2(4000),
  srm_id varchar2(50),
  sur_no varchar2(30),
  sur_id varchar2(30)
);

-- Business service groups (bsg_level 1 at the top) and services, with the satisfaction template
-- of each service and the settings the service designer keeps (e-HR links, task e-HR states,
-- roles, request templates).
create table ecf_bizsvcgroup (
  bsg_id varchar2(50) not null primary key,
  bsg_name varchar2(200),
  bsg_pid varchar2(50),
  bsg_level varchar2(5),
  bsg_used char(1) default '1'
);

create table ecf_bizservice (
  bsc_id varchar2(50) not null primary key,
  bsc_name varchar2(200),
  bsc_bsg_id varchar2(50),
  bsc_cat_cd varchar2(50),
  bsc_used char(1) default '1'
);

create table ecf_bizsvc_sat (
  bss_svc_id varchar2(50) not null,
  bss_col_cd varchar2(50),
  bss_tmpl_cd varchar2(30),
  bss_reg_dttm varchar2(14),
  bss_reg_emp_id varchar2(50),
  bss_used char(1) default '1'
);

-- Service requests: the requester, the service and the request time read by the satisfaction
-- target selection; the workflow columns (srm_tas_id, requester org/department, registrant)
-- make it the sample workflow entity 101 below.
create table eso_srm (
  srm_id varchar2(50) not null primary key,
  srm_req_title varchar2(500),
  srm_svc_id varchar2(50),
  srm_req_emp_id varchar2(50),
  srm_req_dpt_id varchar2(50),
  srm_req_org_id varchar2(50),
  srm_req_dttm varchar2(14),
  srm_reg_emp_id varchar2(50),
  srm_reg_dttm varchar2(14),
  srm_ass_emp_id varchar2(50),
  srm_tas_id varchar2(50),
  srm_recv_dttm varchar2(14),
  srm_ass_wog_id varchar2(50), srm_asr_wog_id varchar2(50), srm_asr_emp_id varchar2(50),
  srm_mod_emp_id varchar2(50), srm_mod_dpt_id varchar2(50), srm_mod_org_id varchar2(50),
  srm_mod_dttm varchar2(14)
);

-- ---------------------------------------------------------------------------------------------
-- Seed rows: a company, two departments and employees with mail addresses; the category code of
-- the question banks; the mail texts; the settings of the mailed links.
insert into ecf_org (org_id, org_name, org_used) values ('SUR', '설문 회사', '1');
insert into ecf_dept (dpt_id, dpt_name, dpt_org_id, dpt_used) values ('SUR01', '설문 1팀', 'SUR', '1');
insert into ecf_dept (dpt_id, dpt_name, dpt_pid, dpt_org_id, dpt_used) values ('SUR02', '설문 2팀', 'SUR01', 'SUR', '1');
insert into ecf_employee (emp_id, emp_name, emp_org_id, emp_dpt_id, emp_email, emp_used) values ('sur01', '설문 응답자1', 'SUR', 'SUR01', 'sur01@localhost', '1');
insert into ecf_employee (emp_id, emp_name, emp_org_id, emp_dpt_id, emp_email, emp_used) values ('sur02', '설문 응답자2', 'SUR', 'SUR01', 'sur02@localhost', '1');
insert into ecf_employee (emp_id, emp_name, emp_org_id, emp_dpt_id, emp_email, emp_used) values ('sur03', '설문 응답자3', 'SUR', 'SUR02', 'sur03@localhost', '1');
-- sur01 can log in (password admin, as the engine's admin) to answer and to see work lists.
insert into ecf_user (usr_id, usr_label, usr_passwd, usr_used, usr_charset, usr_emp_id)
values ('sur01', '설문 응답자1', '8c6976e5b5410415bde908bd4dee15dfb167a9c873fc4bb8a81f6f2ab448a918', '1', 'kr', 'sur01');

insert into ecf_code_type (cty_id, cty_name, cty_used) values ('SUR', '설문 문항 분류', '1');
insert into ecf_code (cod_id, cod_name, cod_cty_id, cod_used) values ('SUR01', '일반', 'SUR', '1');
insert into ecf_code (cod_id, cod_name, cod_cty_id, cod_used) values ('SUR02', '서비스', 'SUR', '1');

insert into ecr_content (ctt_id, ctt_name, ctt_type, ctt_content) values ('Survey.Mail.Content', '설문 메일', 'html',
  '<p>#{content}</p><p><a href="#{http}#{url}">설문에 답하기</a> (#{emp_id})</p>');
insert into ecr_content (ctt_id, ctt_name, ctt_type, ctt_content) values ('Satisfy.Mail.Content', '만족도 메일', 'html',
  '<p>#{content}</p><p><a href="#{http}#{url}">만족도 조사에 답하기</a> (#{emp_id})</p>');

-- The mail of the service-request button CTL00001 (page /xefc/jsp/acts/sendMail.jsp): to the
-- requester, filled from the request's columns.
insert into ecr_content (ctt_id, ctt_name, ctt_type, ctt_title, ctt_content) values ('Srm.Mail', '요청 접수 메일', 'html',
  '요청 #{srm_id} 접수', '<p>요청 #{srm_id} (#{srm_req_title}) 이(가) 접수되었습니다.</p>');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Srm.Mail.To', 'Requester of a service request',
'select e.emp_email email from eso_srm s, ecf_employee e where e.emp_id = s.srm_req_emp_id and s.srm_id = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Srm.Mail.Content', 'A service request',
'select srm_id, srm_req_title from eso_srm where srm_id = ?');

insert into efc_config (cfg_id, cfg_name, cfg_value)
  select 'mail', 'SMTP settings', '{"smtp":{"server":"localhost","port":25,"user":"","passwd":"","ssl":false,"debug":false},"from":"egene@localhost","test_mode":false,"test_to":""}' from dual
  where not exists (select 1 from efc_config where cfg_id = 'mail');
insert into efc_config (cfg_id, cfg_name, cfg_value)
  select 'http', 'Base address of mailed links', 'http://localhost:8080' from dual
  where not exists (select 1 from efc_config where cfg_id = 'http');

-- A service group with services S1 and S2, and service requests of three requesters to survey.
insert into ecf_bizsvcgroup (bsg_id, bsg_name, bsg_level, bsg_used) values ('G1', '업무 서비스', '1', '1');
insert into ecf_bizsvcgroup (bsg_id, bsg_name, bsg_pid, bsg_level, bsg_used) values ('G11', '정보 시스템', 'G1', '2', '1');
insert into ecf_bizservice (bsc_id, bsc_name, bsc_bsg_id, bsc_cat_cd, bsc_used) values ('S1', '계정 신청', 'G11', 'EHR', '1');
insert into ecf_bizservice (bsc_id, bsc_name, bsc_bsg_id, bsc_cat_cd, bsc_used) values ('S2', 'PC 수리', 'G11', 'EHR', '1');
insert into eso_srm (srm_id, srm_req_title, srm_svc_id, srm_req_emp_id, srm_req_dpt_id, srm_req_org_id, srm_req_dttm, srm_reg_emp_id, srm_ass_emp_id, srm_tas_id)
values ('SRM00001', '계정 요청', 'S1', 'sur01', 'SUR01', 'SUR', '20240110093000', 'sur01', 'sur03', 'TAS00001');
insert into eso_srm (srm_id, srm_req_title, srm_svc_id, srm_req_emp_id, srm_req_dpt_id, srm_req_org_id, srm_req_dttm, srm_reg_emp_id, srm_ass_emp_id, srm_tas_id)
values ('SRM00002', 'PC 고장', 'S2', 'sur02', 'SUR01', 'SUR', '20240115140000', 'sur02', 'sur03', 'TAS00002');
insert into eso_srm (srm_id, srm_req_title, srm_svc_id, srm_req_emp_id, srm_req_dpt_id, srm_req_org_id, srm_req_dttm, srm_reg_emp_id, srm_ass_emp_id, srm_tas_id)
values ('SRM00003', '권한 추가', 'S1', 'sur01', 'SUR01', 'SUR', '20240120100000', 'sur01', 'sur03', 'TAS00003');
insert into eso_srm (srm_id, srm_req_title, srm_svc_id, srm_req_emp_id, srm_req_dpt_id, srm_req_org_id, srm_req_dttm, srm_reg_emp_id, srm_ass_emp_id, srm_tas_id)
values ('SRM00004', '메일 계정', 'S1', 'sur03', 'SUR02', 'SUR', '20240301100000', 'sur03', 'sur03', 'TAS00001');

-- ---------------------------------------------------------------------------------------------
-- Designers (com.welsarel.mgr) and the workflow runtime (com.welsarel.wfm).
-- The SQL type of each field type (efc_fieldtype.fit_coltype), which adding a field puts into its
-- ALTER TABLE.
update efc_fieldtype set fit_coltype = 'number(20)' where fit_type = 'Number' and fit_coltype is null;
update efc_fieldtype set fit_coltype = 'varchar2(4000)' where fit_coltype is null;

-- The engine's ecr_form gets frm_tag, which the screen designer writes, and frm_mobile, which the
-- runtime reads (IF NOT EXISTS, H2's, keeps a definition the owner may add).
alter table ecr_form add column if not exists frm_tag varchar2(200);
alter table ecr_form add column if not exists frm_mobile char(1) default '0';

-- The screen designer's form parts (FormMgr) with the keys it writes by: the UI settings by form,
-- groups, sets and fields by their id within the form; a copy of a form copies them all.

create table ecr_frm_ui (
  fru_frm_id varchar2(100) not null primary key,
  fru_width varchar2(20), fru_height varchar2(20), fru_cols number(5) default 1,
  fru_cls varchar2(100), fru_style varchar2(500), fru_handler varchar2(4000), fru_scripts varchar2(4000),
  fru_form_id varchar2(100), fru_form_action varchar2(500), fru_form_method varchar2(20),
  fru_form_enctype varchar2(100), fru_form_args varchar2(1000),
  fru_file char(1) default '0', fru_file_uiitem varchar2(100),
  fru_seq_frg number(10) default 0, fru_seq_frs number(10) default 0, fru_seq_frf number(10) default 0,
  fru_intro varchar2(4000),
  fru_btn_close char(1) default '1', fru_btn_reset char(1) default '0', fru_btn_submit char(1) default '1',
  fru_btn_delete char(1) default '0', fru_btn_menu char(1) default '0', fru_btn_clone char(1) default '0',
  fru_key_load char(1) default '0', fru_config varchar2(4000), fru_act_config varchar2(4000),
  fru_top_history char(1) default '0', fru_top_flow char(1) default '0', fru_top_approval char(1) default '0',
  fru_top_assigner char(1) default '0', fru_top_all_map char(1) default '0', fru_top_print char(1) default '0'
);

create table ecr_frm_group (
  frg_id varchar2(100) not null,
  frg_frm_id varchar2(100) not null,
  frg_tag varchar2(200), frg_label varchar2(200), frg_width varchar2(20), frg_height varchar2(20),
  frg_cls varchar2(100), frg_x number(5), frg_y number(5), frg_rows number(5), frg_cols number(5),
  frg_lines number(5), frg_tab varchar2(100), frg_tab_active varchar2(100), frg_idx number(5),
  frg_uitype varchar2(20), frg_label_hidden char(1) default '0', frg_set_active varchar2(100),
  frg_control varchar2(4000),
  primary key (frg_id, frg_frm_id)
);

create table ecr_frm_set (
  frs_id varchar2(100) not null,
  frs_frm_id varchar2(100) not null,
  frs_frg_id varchar2(100), frs_tag varchar2(200), frs_label varchar2(200), frs_width varchar2(20),
  frs_height varchar2(20), frs_cls varchar2(100), frs_field_lw varchar2(20), frs_field_vw varchar2(20),
  frs_field_cols number(5), frs_order number(10) default 0, frs_idx number(5), frs_uri_type varchar2(20),
  frs_uri varchar2(500), frs_html clob, frs_label_hidden char(1) default '0', frs_tab_width varchar2(20),
  primary key (frs_id, frs_frm_id)
);

create table ecr_frm_field (
  frf_id varchar2(100) not null,
  frf_frm_id varchar2(100) not null,
  frf_frs_id varchar2(100), frf_fld_id varchar2(200), frf_tag varchar2(200), frf_label varchar2(200),
  frf_cls varchar2(100), frf_x number(5), frf_y number(5), frf_rows number(5), frf_cols number(5),
  frf_lines number(5), frf_uiitem varchar2(100), frf_require char(1) default '0',
  frf_hidden char(1) default '0', frf_readonly char(1) default '0', frf_handler varchar2(4000),
  frf_idx number(5), frf_val_def varchar2(1000), frf_val_restrict varchar2(1000),
  frf_val_force char(1) default '0', frf_comment varchar2(1000), frf_val_config varchar2(4000),
  frf_init_script varchar2(4000), frf_act_script varchar2(4000),
  primary key (frf_id, frf_frm_id)
);

-- Workflows of an entity, their activities, tasks and the buttons (controls) of a task with their
-- actions (data update, external call, mail, SMS, pre-form; JSON each).
create table ewf_workflow (
  wof_id varchar2(50) not null primary key,
  wof_name varchar2(200), wof_label varchar2(200), wof_descr varchar2(1000),
  wof_order number(10) default 0, wof_used char(1) default '1', wof_ent_id varchar2(20), wof_tag varchar2(200),
  wof_sql_select varchar2(4000), wof_sql_from varchar2(4000), wof_sql_where varchar2(4000),
  wof_sql_orderby varchar2(1000), wof_fields_org varchar2(4000),
  wof_sql_items_req varchar2(4000), wof_sql_items_reg varchar2(4000),
  wof_sql_items_ass varchar2(4000), wof_sql_items_own varchar2(4000),
  wof_sql_config varchar2(4000), wof_filter varchar2(4000), wof_fields clob, wof_config varchar2(4000)
);

create table ewf_activity (
  act_id varchar2(50) not null primary key,
  act_wof_id varchar2(50), act_name varchar2(200), act_label varchar2(200), act_descr varchar2(1000),
  act_order number(10) default 0, act_direct char(1) default '0', act_used char(1) default '1',
  act_tag varchar2(200), act_ent_id varchar2(20)
);

create table ewf_task (
  tas_id varchar2(50) not null primary key,
  tas_act_id varchar2(50), tas_name varchar2(200), tas_label varchar2(200), tas_descr varchar2(1000),
  tas_order number(10) default 0, tas_used char(1) default '1', tas_closed char(1) default '0',
  tas_tag varchar2(200), tas_ent_id varchar2(20), tas_type varchar2(20), tas_sta_cd varchar2(20),
  tas_flow varchar2(200), tas_nav varchar2(200)
);

create table ewf_control (
  ctl_id varchar2(50) not null primary key,
  ctl_tas_id varchar2(50), ctl_next_tas_id varchar2(50), ctl_name varchar2(200), ctl_label varchar2(200),
  ctl_descr varchar2(1000), ctl_used char(1) default '1', ctl_nosaved char(1) default '0',
  ctl_order number(10) default 0, ctl_tag varchar2(200), ctl_ent_id varchar2(20), ctl_type varchar2(20),
  ctl_config varchar2(4000), ctl_script varchar2(4000), ctl_continued char(1) default '0',
  ctl_confirm char(1) default '0', ctl_docno char(1) default '0', ctl_norequire char(1) default '0',
  ctl_act_dataupdate varchar2(4000), ctl_act_external varchar2(4000), ctl_act_mailsend varchar2(4000),
  ctl_act_smssend varchar2(4000), ctl_act_preform varchar2(4000),
  ctl_act_du_used char(1) default '0', ctl_act_ex_used char(1) default '0', ctl_act_ms_used char(1) default '0',
  ctl_act_ss_used char(1) default '0', ctl_act_pf_used char(1) default '0',
  ctl_act_du_cd varchar2(20), ctl_act_ex_cd varchar2(20), ctl_act_pf_cd varchar2(20)
);

-- Work-list maps: a map shows act-flows; an act-flow shows a workflow's activities and their
-- tasks, counted per work item (code type 102: item0..item4, the columns atf_item<n>...).
create table ewf_wfmap (
  wfm_id varchar2(50) not null primary key,
  wfm_name varchar2(200), wfm_label varchar2(200), wfm_descr varchar2(1000),
  wfm_order number(10) default 0, wfm_used char(1) default '1', wfm_tag varchar2(200),
  wfm_cls varchar2(100), wfm_width number(10)
);

create table ewf_wfm_atf (
  wma_wfm_id varchar2(50) not null,
  wma_atf_id varchar2(50) not null,
  wma_order number(10) default 0,
  wma_label varchar2(200)
);

create table ewf_actflow (
  atf_id varchar2(50) not null primary key,
  atf_ent_id varchar2(20), atf_wof_id varchar2(50), atf_name varchar2(200), atf_label varchar2(200),
  atf_descr varchar2(1000), atf_order number(10) default 0, atf_config varchar2(4000), atf_tag varchar2(200),
  atf_item0 char(1) default '0', atf_item1 char(1) default '0', atf_item2 char(1) default '0',
  atf_item3 char(1) default '0', atf_item4 char(1) default '0',
  atf_item0_filter varchar2(4000), atf_item1_filter varchar2(4000), atf_item2_filter varchar2(4000),
  atf_item3_filter varchar2(4000), atf_item4_filter varchar2(4000),
  atf_item0_frm_id varchar2(100), atf_item1_frm_id varchar2(100), atf_item2_frm_id varchar2(100),
  atf_item3_frm_id varchar2(100), atf_item4_frm_id varchar2(100),
  atf_cls varchar2(100), atf_emp_cd varchar2(20), atf_filter varchar2(4000), atf_sql_config varchar2(4000),
  atf_fields clob
);

create table ewf_atf_act (
  ata_ent_id varchar2(20) not null,
  ata_wof_id varchar2(50) not null,
  ata_atf_id varchar2(50) not null,
  ata_act_id varchar2(50) not null,
  ata_label varchar2(200), ata_config varchar2(4000), ata_width number(10),
  ata_item0_auth char(1) default '0', ata_item1_auth char(1) default '0', ata_item2_auth char(1) default '0',
  ata_item3_auth char(1) default '0', ata_item4_auth char(1) default '0',
  ata_item0_frm_id varchar2(100), ata_item1_frm_id varchar2(100), ata_item2_frm_id varchar2(100),
  ata_item3_frm_id varchar2(100), ata_item4_frm_id varchar2(100),
  ata_fields clob
);

create table ewf_atf_tas (
  ats_ent_id varchar2(20) not null,
  ats_wof_id varchar2(50) not null,
  ats_atf_id varchar2(50) not null,
  ats_act_id varchar2(50) not null,
  ats_tas_id varchar2(50) not null
);

-- Status-flow dashboards: a flow's count and list statements are assembled as
-- <stat_begin> from <from> where <where> [and <item filter>] <stat_end> (the last bind is the
-- flow id) and <list_begin> select <select> from ... <list_end> (the first bind is the status id).
create table ewf_statflow (
  stf_id varchar2(50) not null primary key,
  stf_stm_id varchar2(50), stf_ent_id varchar2(20), stf_name varchar2(200), stf_label varchar2(200),
  stf_descr varchar2(1000), stf_filter varchar2(4000), stf_filter_config varchar2(4000),
  stf_sql_stat_begin varchar2(4000), stf_sql_stat_end varchar2(4000),
  stf_sql_list_begin varchar2(4000), stf_sql_list_end varchar2(4000),
  stf_sql_select varchar2(4000), stf_sql_from varchar2(4000), stf_sql_where varchar2(4000),
  stf_sql_orderby varchar2(1000), stf_sql_args varchar2(4000),
  stf_item0_used char(1) default '0', stf_item1_used char(1) default '0', stf_item2_used char(1) default '0',
  stf_item3_used char(1) default '0', stf_item4_used char(1) default '0',
  stf_item0_filter varchar2(4000), stf_item1_filter varchar2(4000), stf_item2_filter varchar2(4000),
  stf_item3_filter varchar2(4000), stf_item4_filter varchar2(4000),
  stf_fields clob, stf_used char(1) default '1', stf_order number(10) default 0
);

create table ewf_stf_stat (
  sts_id varchar2(50) not null primary key,
  sts_stf_id varchar2(50), sts_name varchar2(200), sts_label varchar2(200), sts_descr varchar2(1000),
  sts_filter varchar2(4000), sts_filter_config varchar2(4000),
  sts_sql_stat_begin varchar2(4000), sts_sql_stat_end varchar2(4000),
  sts_sql_select varchar2(4000), sts_sql_from varchar2(4000), sts_sql_where varchar2(4000),
  sts_sql_orderby varchar2(1000), sts_sql_args varchar2(4000),
  sts_item0_used char(1) default '0', sts_item1_used char(1) default '0', sts_item2_used char(1) default '0',
  sts_item3_used char(1) default '0', sts_item4_used char(1) default '0',
  sts_item0_filter varchar2(4000), sts_item1_filter varchar2(4000), sts_item2_filter varchar2(4000),
  sts_item3_filter varchar2(4000), sts_item4_filter varchar2(4000),
  sts_fields clob, sts_used char(1) default '1', sts_order number(10) default 0, sts_width number(10)
);

create table ewf_stf_task (
  stt_id varchar2(50) not null primary key,
  stt_sts_id varchar2(50), stt_tas_id varchar2(50), stt_label varchar2(200), stt_frm_id varchar2(100),
  stt_item varchar2(20), stt_auth char(1) default '0', stt_used char(1) default '1'
);

-- Business service settings kept by the service designer.
create table ecf_bizsvc_ehr (
  bse_id varchar2(30) not null primary key,
  bse_svc_id varchar2(50), bse_ehr_req_name varchar2(200), bse_ehr_mng_name varchar2(200),
  bse_target varchar2(200), bse_ehr_req_oid varchar2(100), bse_ehr_mng_oid varchar2(100),
  bse_used char(1) default '1'
);

create table ecf_bizsvc_task_ehr (
  bst_id varchar2(30) not null primary key,
  bst_svc_id varchar2(50), bst_ehr_sta varchar2(50), bst_act_id varchar2(50), bst_tas_id varchar2(50),
  bst_clo_cd varchar2(50), bst_sta_cd varchar2(50), bst_used char(1) default '1'
);

create table ecf_bizsvc_role (
  bsr_id varchar2(30) not null primary key,
  bsr_svc_id varchar2(50), bsr_org_id varchar2(50), bsr_org1_id varchar2(50), bsr_emp_id varchar2(50),
  bsr_type_cd varchar2(50), bsr_used char(1) default '1'
);

create table ecf_bizsvc_config (
  bcc_id varchar2(30),
  bcc_svc_id varchar2(50),
  bcc_config varchar2(4000)
);

-- Menus (level 1 at the top) and the menus granted to a role.
create table ecf_menu (
  men_id varchar2(50) not null primary key,
  men_pid varchar2(50), men_name varchar2(200), men_level varchar2(5),
  men_used char(1) default '1', men_order number(10) default 0
);

create table ecf_role_menu (
  rom_id varchar2(30) not null primary key,
  rom_rol_id varchar2(50),
  rom_men_id varchar2(50)
);

-- ---------------------------------------------------------------------------------------------
-- Entities of the designers (new keys of activities 040, tasks 041, workflows 042, controls 050,
-- act-flows 051, maps 052 and forms 022 come from their sequences) and the sample workflow entity
-- 101, the service requests of eso_srm (prefix srm: srm_tas_id holds the current task).
insert into efc_entity (ent_id, ent_name, ent_label, ent_order, ent_used, ent_tab_master, ent_type, ent_prefix, ent_pkg) values ('022', 'Form', 'Form', 22, '1', 'ecr_form', 'Meta', 'frm', 'mgr');
insert into efc_entity (ent_id, ent_name, ent_label, ent_order, ent_used, ent_tab_master, ent_type, ent_prefix, ent_pkg) values ('040', 'Activity', 'Activity', 40, '1', 'ewf_activity', 'Meta', 'act', 'mgr');
insert into efc_entity (ent_id, ent_name, ent_label, ent_order, ent_used, ent_tab_master, ent_type, ent_prefix, ent_pkg) values ('041', 'Task', 'Task', 41, '1', 'ewf_task', 'Meta', 'tas', 'mgr');
insert into efc_entity (ent_id, ent_name, ent_label, ent_order, ent_used, ent_tab_master, ent_type, ent_prefix, ent_pkg) values ('042', 'Workflow', 'Workflow', 42, '1', 'ewf_workflow', 'Meta', 'wof', 'mgr');
insert into efc_entity (ent_id, ent_name, ent_label, ent_order, ent_used, ent_tab_master, ent_type, ent_prefix, ent_pkg) values ('050', 'Control', 'Control', 50, '1', 'ewf_control', 'Meta', 'ctl', 'mgr');
insert into efc_entity (ent_id, ent_name, ent_label, ent_order, ent_used, ent_tab_master, ent_type, ent_prefix, ent_pkg) values ('051', 'ActFlow', 'Act-flow', 51, '1', 'ewf_actflow', 'Meta', 'atf', 'mgr');
insert into efc_entity (ent_id, ent_name, ent_label, ent_order, ent_used, ent_tab_master, ent_type, ent_prefix, ent_pkg) values ('052', 'Wfmap', 'Work-list map', 52, '1', 'ewf_wfmap', 'Meta', 'wfm', 'mgr');
insert into efc_entity (ent_id, ent_name, ent_label, ent_order, ent_used, ent_tab_master, ent_type, ent_prefix, ent_pkg) values ('101', 'ServiceRequest', 'Service request', 101, '1', 'eso_srm', 'Workflow', 'srm', 'eso');
insert into efc_table (tab_id, tab_name, tab_prefix, tab_ent_id, tab_type) values ('eso_srm', 'Service request', 'srm', '101', '1');
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_used, fld_order) values ('ESO_SRM/SRM_ID', 'srm_id', 'Id', 'String', '101', 'eso_srm', 50, '1', '1', 1);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_nk, fld_used, fld_order) values ('ESO_SRM/SRM_REQ_TITLE', 'srm_req_title', 'Title', 'String', '101', 'eso_srm', 500, '1', '1', 2);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_used, fld_order) values ('ESO_SRM/SRM_TAS_ID', 'srm_tas_id', 'Task', 'String', '101', 'eso_srm', 50, '1', 3);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_used, fld_order) values ('ESO_SRM/SRM_ASS_EMP_ID', 'srm_ass_emp_id', 'Handler', 'String', '101', 'eso_srm', 50, '1', 4);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_used, fld_order) values ('ESO_SRM/SRM_RECV_DTTM', 'srm_recv_dttm', 'Received', 'String', '101', 'eso_srm', 14, '1', 5);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_used, fld_order) values ('ESO_SRM/SRM_MOD_DTTM', 'srm_mod_dttm', 'Modified', 'String', '101', 'eso_srm', 14, '1', 6);
insert into efc_sequence (seq_id, seq_prefix, seq_no, seq_length) values ('022', 'FRM', 0, 5);
insert into efc_sequence (seq_id, seq_prefix, seq_no, seq_length) values ('040', 'ACT', 10, 5);
insert into efc_sequence (seq_id, seq_prefix, seq_no, seq_length) values ('041', 'TAS', 10, 5);
insert into efc_sequence (seq_id, seq_prefix, seq_no, seq_length) values ('042', 'WOF', 10, 5);
insert into efc_sequence (seq_id, seq_prefix, seq_no, seq_length) values ('050', 'CTL', 10, 5);
insert into efc_sequence (seq_id, seq_prefix, seq_no, seq_length) values ('051', 'ATF', 10, 5);
insert into efc_sequence (seq_id, seq_prefix, seq_no, seq_length) values ('052', 'WFM', 10, 5);

-- Work items (code type 102, in this order; cod_val names the columns, cod_val1 the item) and
-- whose items an act-flow counts (code type 101: requester, registrant, assignee, owner).
insert into ecf_code_type (cty_id, cty_name, cty_order) values ('101', 'Work-list person', 101);
insert into ecf_code_type (cty_id, cty_name, cty_order) values ('102', 'Work item', 102);
insert into ecf_code (cod_id, cod_name, cod_cty_id, cod_order) values ('101001', 'Requester', '101', 1);
insert into ecf_code (cod_id, cod_name, cod_cty_id, cod_order) values ('101002', 'Registrant', '101', 2);
insert into ecf_code (cod_id, cod_name, cod_cty_id, cod_order) values ('101003', 'Assignee', '101', 3);
insert into ecf_code (cod_id, cod_name, cod_cty_id, cod_order) values ('101004', 'Owner', '101', 4);
insert into ecf_code (cod_id, cod_name, cod_cty_id, cod_order, cod_val, cod_val1) values ('102001', 'All', '102', 1, 'item0', 'ALL');
insert into ecf_code (cod_id, cod_name, cod_cty_id, cod_order, cod_val, cod_val1) values ('102002', 'My department', '102', 2, 'item1', 'DPT');
insert into ecf_code (cod_id, cod_name, cod_cty_id, cod_order, cod_val, cod_val1) values ('102003', 'My organisation', '102', 3, 'item2', 'ORG');
insert into ecf_code (cod_id, cod_name, cod_cty_id, cod_order, cod_val, cod_val1) values ('102004', 'Mine', '102', 4, 'item3', 'EMP');
insert into ecf_code (cod_id, cod_name, cod_cty_id, cod_order, cod_val, cod_val1) values ('102005', 'My work group', '102', 5, 'item4', 'WOG');

-- The service-request workflow: receipt (request, handling) and close; a button that moves a
-- request to handling, stamping the handler; a map with one act-flow counting all and my requests;
-- a status flow of open and closed requests.
insert into ewf_workflow (wof_id, wof_name, wof_label, wof_order, wof_ent_id, wof_sql_select, wof_sql_from, wof_sql_where, wof_sql_orderby, wof_fields_org,
  wof_sql_items_req, wof_sql_items_reg, wof_sql_items_ass, wof_sql_items_own)
values ('WOF00001', 'ServiceRequest', '서비스 요청', 1, '101', 'srm_req_title, srm_req_emp_id, srm_req_dttm', 'eso_srm', '', 'srm_req_dttm', 'SRM_REQ_TITLE,SRM_REQ_EMP_ID,SRM_REQ_DTTM',
  'srm_req_emp_id = ?__END__srm_req_dpt_id = ?__END__srm_req_org_id = ?__END__srm_ass_emp_id = ?',
  'srm_reg_emp_id = ?__END__srm_req_dpt_id = ?__END__srm_req_org_id = ?__END__srm_ass_emp_id = ?',
  'srm_ass_emp_id = ?__END__srm_req_dpt_id = ?__END__srm_req_org_id = ?__END__srm_reg_emp_id = ?',
  'srm_ass_emp_id = ?__END__srm_req_dpt_id = ?__END__srm_req_org_id = ?__END__srm_ass_emp_id = ?');
insert into ewf_activity (act_id, act_wof_id, act_name, act_label, act_order, act_ent_id) values ('ACT00001', 'WOF00001', 'Receipt', '접수', 1, '101');
insert into ewf_activity (act_id, act_wof_id, act_name, act_label, act_order, act_ent_id) values ('ACT00002', 'WOF00001', 'Close', '완료', 2, '101');
insert into ewf_task (tas_id, tas_act_id, tas_name, tas_label, tas_order, tas_ent_id, tas_type) values ('TAS00001', 'ACT00001', 'Request', '요청', 1, '101', '1');
insert into ewf_task (tas_id, tas_act_id, tas_name, tas_label, tas_order, tas_ent_id, tas_type) values ('TAS00002', 'ACT00001', 'Handle', '처리', 2, '101', '2');
insert into ewf_task (tas_id, tas_act_id, tas_name, tas_label, tas_order, tas_ent_id, tas_type, tas_closed) values ('TAS00003', 'ACT00002', 'Closed', '종료', 1, '101', '9', '1');
insert into ewf_control (ctl_id, ctl_tas_id, ctl_next_tas_id, ctl_name, ctl_label, ctl_order, ctl_ent_id, ctl_type,
  ctl_act_dataupdate, ctl_act_du_used, ctl_act_mailsend, ctl_act_ms_used)
values ('CTL00001', 'TAS00001', 'TAS00002', 'accept', '접수', 1, '101', 'submit',
  '{"cur_emp":"srm/SRM_ASS_EMP_ID","cur_date":"srm/SRM_RECV_DTTM","data":[{"field":"srm/SRM_TAS_ID","value":"TAS00002"}]}', '1',
  '{"title_id":"Srm.Mail","content_id":"Srm.Mail","sql_to":"Srm.Mail.To","sql_content":"Srm.Mail.Content"}', '1');
insert into ewf_wfmap (wfm_id, wfm_name, wfm_label, wfm_order, wfm_width) values ('WFM00001', 'ServiceDesk', '서비스 데스크', 1, 600);
insert into ewf_actflow (atf_id, atf_ent_id, atf_wof_id, atf_name, atf_label, atf_order, atf_item0, atf_item3, atf_emp_cd)
values ('ATF00001', '101', 'WOF00001', 'Requests', '요청 현황', 1, '1', '1', '101001');
insert into ewf_wfm_atf (wma_wfm_id, wma_atf_id, wma_order, wma_label) values ('WFM00001', 'ATF00001', 1, '요청 현황');
insert into ewf_atf_act (ata_ent_id, ata_wof_id, ata_atf_id, ata_act_id, ata_label, ata_width, ata_item0_auth, ata_item3_auth) values ('101', 'WOF00001', 'ATF00001', 'ACT00001', '접수', 100, '1', '1');
insert into ewf_atf_act (ata_ent_id, ata_wof_id, ata_atf_id, ata_act_id, ata_label, ata_width, ata_item0_auth, ata_item3_auth) values ('101', 'WOF00001', 'ATF00001', 'ACT00002', '완료', 100, '1', '1');
insert into ewf_atf_tas (ats_ent_id, ats_wof_id, ats_atf_id, ats_act_id, ats_tas_id) values ('101', 'WOF00001', 'ATF00001', 'ACT00001', 'TAS00001');
insert into ewf_atf_tas (ats_ent_id, ats_wof_id, ats_atf_id, ats_act_id, ats_tas_id) values ('101', 'WOF00001', 'ATF00001', 'ACT00001', 'TAS00002');
insert into ewf_atf_tas (ats_ent_id, ats_wof_id, ats_atf_id, ats_act_id, ats_tas_id) values ('101', 'WOF00001', 'ATF00001', 'ACT00002', 'TAS00003');
insert into ewf_statflow (stf_id, stf_ent_id, stf_name, stf_label, stf_order,
  stf_sql_stat_begin, stf_sql_from, stf_sql_where, stf_sql_stat_end, stf_sql_list_begin, stf_sql_select, stf_sql_list_end,
  stf_item0_used, stf_item3_used, stf_item3_filter)
values ('STF001', '101', 'Requests', '요청 상태', 1,
  'select stt.stt_sts_id sts_id, count(*) cnt from ewf_stf_task stt, (select srm_id, srm_tas_id', 'eso_srm', '1 = 1',
  ') x where stt.stt_tas_id = x.srm_tas_id and stt.stt_sts_id in (select sts_id from ewf_stf_stat where sts_stf_id = ?) group by stt.stt_sts_id',
  'select x.* from (select stt_tas_id from ewf_stf_task where stt_sts_id = ?) stt, (', 'srm_id, srm_req_title, srm_req_emp_id, srm_tas_id',
  ') x where stt.stt_tas_id = x.srm_tas_id order by x.srm_id',
  '1', '1', 'srm_req_emp_id = ?');
insert into ewf_stf_stat (sts_id, sts_stf_id, sts_name, sts_label, sts_order) values ('STS01', 'STF001', 'Open', '진행', 1);
insert into ewf_stf_stat (sts_id, sts_stf_id, sts_name, sts_label, sts_order) values ('STS02', 'STF001', 'Closed', '완료', 2);
insert into ewf_stf_task (stt_id, stt_sts_id, stt_tas_id, stt_label) values ('STT01', 'STS01', 'TAS00001', '요청');
insert into ewf_stf_task (stt_id, stt_sts_id, stt_tas_id, stt_label) values ('STT02', 'STS01', 'TAS00002', '처리');
insert into ewf_stf_task (stt_id, stt_sts_id, stt_tas_id, stt_label) values ('STT03', 'STS02', 'TAS00003', '종료');

-- Menus and a role to grant them to.
insert into ecf_role (rol_id, rol_name, rol_prior, rol_type, rol_used) values ('RMGR', '설계 관리자', 1, 'A', '1');
insert into ecf_menu (men_id, men_name, men_level, men_order) values ('M1', '설문', '1', 1);
insert into ecf_menu (men_id, men_pid, men_name, men_level, men_order) values ('M11', 'M1', '설문 관리', '2', 1);
insert into ecf_menu (men_id, men_pid, men_name, men_level, men_order) values ('M12', 'M1', '설문 결과', '2', 2);
insert into ecf_menu (men_id, men_name, men_level, men_order) values ('M2', '설계', '1', 2);
insert into ecf_menu (men_id, men_pid, men_name, men_level, men_order) values ('M21', 'M2', '엔티티', '2', 1);

-- ---------------------------------------------------------------------------------------------
-- Stored SQL of the designers and the runtime. #{cond} is the designer's Condition (with its own
-- "where" or "and"); ? binds the caller's arguments in order. DDL ids: #{tname} (upper-cased
-- table), #{tlabel}, #{prefix} (table prefix), #{eprefix} (entity prefix), #{colname},
-- #{coltype}, #{collabel}; statements are separated by __END__. Oracle's STORAGE clauses
-- (#{tdsize}, #{idxsize}) are left out, as the stand-in has none.
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entities', 'Entities',
'select * from efc_entity #{cond} order by ent_order, ent_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.Refer', 'Entities an entity refers to',
'select f.fld_id, f.fld_name, e.ent_id, e.ent_name, e.ent_label from efc_field f, efc_entity e where f.fld_ent_id = ? and f.fld_ref_ent_id = e.ent_id order by f.fld_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.ReferBy', 'Entities referring to an entity',
'select f.fld_id, f.fld_name, e.ent_id, e.ent_name, e.ent_label from efc_field f, efc_entity e where f.fld_ref_ent_id = ? and f.fld_ent_id = e.ent_id order by f.fld_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.FieldTypes', 'Field types',
'select * from efc_fieldtype order by fit_order, fit_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.Tables', 'Tables of an entity',
'select * from efc_table #{cond} order by tab_ent_id, tab_type, tab_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.Fields', 'Fields of an entity',
'select * from efc_field where 1 = 1 #{cond} order by fld_tab_id, fld_order, fld_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.CreateTable.Master.Workflow', 'Master table of a workflow entity',
'create table #{tname} (#{prefix}_id varchar2(50) not null primary key, #{prefix}_title varchar2(500), #{prefix}_tas_id varchar2(50),
 #{prefix}_req_emp_id varchar2(50), #{prefix}_req_dpt_id varchar2(50), #{prefix}_req_org_id varchar2(50), #{prefix}_ass_emp_id varchar2(50),
 #{prefix}_reg_emp_id varchar2(50), #{prefix}_reg_dttm varchar2(14), #{prefix}_mod_emp_id varchar2(50), #{prefix}_mod_dttm varchar2(14))
__END__comment on table #{tname} is ''#{tlabel}''');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.CreateTable.Master.Relation', 'Master table of a relation entity',
'create table #{tname} (#{prefix}_id varchar2(50) not null primary key, #{prefix}_name varchar2(200), #{prefix}_order number(10) default 0, #{prefix}_used char(1) default ''1'',
 #{prefix}_reg_emp_id varchar2(50), #{prefix}_reg_dttm varchar2(14), #{prefix}_mod_emp_id varchar2(50), #{prefix}_mod_dttm varchar2(14))
__END__comment on table #{tname} is ''#{tlabel}''');
insert into ecr_sql (sql_id, sql_name, sql_sql) select 'MGR.ENT.Entity.CreateTable.Master.LifeCycle', 'Master table of a life-cycle entity', sql_sql from ecr_sql where sql_id = 'MGR.ENT.Entity.CreateTable.Master.Relation';
insert into ecr_sql (sql_id, sql_name, sql_sql) select 'MGR.ENT.Entity.CreateTable.Master.ServiceRepository', 'Master table of a service repository entity', sql_sql from ecr_sql where sql_id = 'MGR.ENT.Entity.CreateTable.Master.Relation';
insert into ecr_sql (sql_id, sql_name, sql_sql) select 'MGR.ENT.Entity.CreateTable.Master.Dataset', 'Master table of a dataset entity', sql_sql from ecr_sql where sql_id = 'MGR.ENT.Entity.CreateTable.Master.Relation';
insert into ecr_sql (sql_id, sql_name, sql_sql) select 'MGR.ENT.Entity.CreateTable.Master.General', 'Master table of a general entity', sql_sql from ecr_sql where sql_id = 'MGR.ENT.Entity.CreateTable.Master.Relation';
insert into ecr_sql (sql_id, sql_name, sql_sql) select 'MGR.ENT.Entity.CreateTable.Master.System', 'Master table of a system entity', sql_sql from ecr_sql where sql_id = 'MGR.ENT.Entity.CreateTable.Master.Relation';
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.CreateTable.Custom', 'Custom table',
'create table #{tname} (#{prefix}_#{eprefix}_id varchar2(50) not null primary key)__END__comment on table #{tname} is ''#{tlabel}''');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.CreateTable.Extend', 'Extend table',
'create table #{tname} (#{prefix}_#{eprefix}_id varchar2(50) not null primary key)__END__comment on table #{tname} is ''#{tlabel}''');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.CreateTable.Detail', 'Detail table',
'create table #{tname} (#{prefix}_id varchar2(50) not null primary key, #{prefix}_#{eprefix}_id varchar2(50), #{prefix}_order number(10) default 0)__END__comment on table #{tname} is ''#{tlabel}''');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.CreateTable.File', 'File table',
'create table #{tname} (att_id varchar2(50) not null primary key, att_tas_id varchar2(50), att_cat_cd varchar2(50), att_src_id varchar2(50),
 att_emp_id varchar2(50), att_reg_dttm varchar2(14), att_orgname varchar2(500), att_filename varchar2(500), att_path varchar2(1000),
 att_type varchar2(100), att_size number(20), att_file_title varchar2(500), att_order number(10) default 0)
__END__comment on table #{tname} is ''#{tlabel}''');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.CreateTable.History', 'History table',
'create table #{tname} (his_id varchar2(50) not null primary key, his_src_id varchar2(50), his_usr_id varchar2(50), his_reg_dttm varchar2(14),
 his_info varchar2(4000), his_tas_id varchar2(50), his_dpt_id varchar2(50), his_emp_id varchar2(50), his_current varchar2(1),
 his_fld_id varchar2(200), his_fld_name varchar2(200), his_fld_oval varchar2(4000), his_fld_nval varchar2(4000), his_call_id varchar2(50))
__END__comment on table #{tname} is ''#{tlabel}''');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.CreateTable.Workflow', 'Workflow table',
'create table #{tname} (wff_id varchar2(50) not null primary key, wff_src_id varchar2(50), wff_reg_dttm varchar2(14), wff_tas_id varchar2(50),
 wff_next_tas_id varchar2(50), wff_org_id varchar2(50), wff_dpt_id varchar2(50), wff_emp_id varchar2(50), wff_current varchar2(1))
__END__comment on table #{tname} is ''#{tlabel}''');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.DeleteTable.Master', 'Drop a master table',
'drop table #{db_owner}#{tname}__END__delete from #{db_owner}efc_field where upper(fld_tab_id) = ''#{tname}''__END__delete from #{db_owner}efc_table where upper(tab_id) = ''#{tname}''');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.DeleteTable.Custom', 'Drop a custom, extend or detail table',
'drop table #{db_owner}#{tname}__END__delete from #{db_owner}efc_field where upper(fld_tab_id) = ''#{tname}''__END__delete from #{db_owner}efc_table where upper(tab_id) = ''#{tname}''');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.DeleteTable.File', 'Drop a file table',
'drop table #{db_owner}#{tname}__END__delete from #{db_owner}efc_table where upper(tab_id) = ''#{tname}''');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.DeleteTable.History', 'Drop a history table',
'drop table #{db_owner}#{tname}__END__delete from #{db_owner}efc_table where upper(tab_id) = ''#{tname}''');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.DeleteTable.Workflow', 'Drop a workflow table',
'drop table #{db_owner}#{tname}__END__delete from #{db_owner}efc_table where upper(tab_id) = ''#{tname}''');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.Modify.Table', 'Label of a table',
'comment on table #{tname} is ''#{tlabel}''');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.Modify.Field', 'Label of a column',
'comment on column #{tname}.#{colname} is ''#{collabel}''');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.AddField', 'Add a column',
'alter table #{tname} add #{colname} #{coltype}__END__comment on column #{tname}.#{colname} is ''#{collabel}''');
-- Work-item filters a new workflow gets from its entity prefix: EMP, DPT, ORG and WOG in order.
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.Sql.Items.Req', 'Work items of the requester',
'#{prefix}_req_emp_id = ?__END__#{prefix}_req_dpt_id = ?__END__#{prefix}_req_org_id = ?__END__#{prefix}_ass_emp_id = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.Sql.Items.Reg', 'Work items of the registrant',
'#{prefix}_reg_emp_id = ?__END__#{prefix}_req_dpt_id = ?__END__#{prefix}_req_org_id = ?__END__#{prefix}_ass_emp_id = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.Sql.Items.Ass', 'Work items of the assignee',
'#{prefix}_ass_emp_id = ?__END__#{prefix}_req_dpt_id = ?__END__#{prefix}_req_org_id = ?__END__#{prefix}_reg_emp_id = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.ENT.Entity.Sql.Items.Own', 'Work items of the owner',
'#{prefix}_ass_emp_id = ?__END__#{prefix}_req_dpt_id = ?__END__#{prefix}_req_org_id = ?__END__#{prefix}_ass_emp_id = ?');

insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.WorkflowEntities', 'Entities of a type',
'select * from efc_entity where ent_type = ? order by ent_order, ent_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Entity.Workflows', 'Workflows of an entity',
'select * from ewf_workflow where wof_ent_id = ? order by wof_order, wof_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Entity.WorkflowMaps', 'Maps showing an entity',
'select distinct m.* from ewf_wfmap m, ewf_wfm_atf a, ewf_actflow f where m.wfm_id = a.wma_wfm_id and a.wma_atf_id = f.atf_id and f.atf_ent_id = ? order by m.wfm_order, m.wfm_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Entity.Tasks', 'Tasks of an entity',
'select t.*, a.act_name, w.wof_name from ewf_task t, ewf_activity a, ewf_workflow w where t.tas_act_id = a.act_id and a.act_wof_id = w.wof_id and w.wof_ent_id = ? order by w.wof_order, a.act_order, t.tas_order');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Workflow.Activities', 'Activities of a workflow',
'select * from ewf_activity where act_wof_id = ? order by act_order, act_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Workflow.Tasks', 'Tasks of a workflow',
'select t.*, a.act_name from ewf_task t, ewf_activity a where t.tas_act_id = a.act_id and a.act_wof_id = ? order by a.act_order, t.tas_order');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Activity.Tasks', 'Tasks of an activity',
'select * from ewf_task where tas_act_id = ? order by tas_order, tas_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Workflow.Controls', 'Controls of a workflow',
'select c.*, t.tas_name from ewf_control c, ewf_task t, ewf_activity a where c.ctl_tas_id = t.tas_id and t.tas_act_id = a.act_id and a.act_wof_id = ? order by a.act_order, t.tas_order, c.ctl_order');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Activity.Controls', 'Controls of an activity',
'select c.*, t.tas_name from ewf_control c, ewf_task t where c.ctl_tas_id = t.tas_id and t.tas_act_id = ? order by t.tas_order, c.ctl_order');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Workflow', 'Workflow',
'select * from ewf_workflow where wof_id = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Activity', 'Activity',
'select * from ewf_activity where act_id = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Task', 'Task',
'select * from ewf_task where tas_id = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Control', 'Control',
'select * from ewf_control where ctl_id = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Task.Forms', 'Forms of a task',
'select * from ecr_form where frm_tas_id = ? order by frm_order, frm_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Entity.Forms', 'Forms of an entity',
'select * from ecr_form where frm_ent_id = ? order by frm_order, frm_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Entity.Forms.NoCurForm', 'Other forms of an entity',
'select * from ecr_form where frm_ent_id = ? and frm_id <> ? order by frm_order, frm_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Entity.Fields', 'Fields of an entity, marked when on a form',
'select f.*, (select count(*) from ecr_frm_field x where x.frf_frm_id = ? and x.frf_fld_id = f.fld_id) on_form from efc_field f where f.fld_ent_id = ? order by f.fld_tab_id, f.fld_order');
-- Forms and their parts, one form (bind: frm_id) or all of them in form order (the engine's UIForms
-- builds each form from one scan of these); a form's buttons are those of its task.
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Form', 'Form',
'select * from ecr_form where frm_id = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Form.All', 'Forms',
'select * from ecr_form order by frm_ent_id, frm_order, frm_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.FormUI', 'Form UI',
'select * from ecr_frm_ui where fru_frm_id = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.FormUI.All', 'Form UIs',
'select * from ecr_frm_ui order by fru_frm_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.FormGroup', 'Form groups',
'select * from ecr_frm_group where frg_frm_id = ? order by frg_y, frg_x, frg_idx');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.FormGroup.All', 'Groups of the forms',
'select * from ecr_frm_group order by frg_frm_id, frg_y, frg_x, frg_idx');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.FormSet', 'Form sets',
'select * from ecr_frm_set where frs_frm_id = ? order by frs_order, frs_idx');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.FormSet.All', 'Sets of the forms',
'select * from ecr_frm_set order by frs_frm_id, frs_order, frs_idx');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.FormField', 'Form fields',
'select * from ecr_frm_field where frf_frm_id = ? order by frf_y, frf_x, frf_idx');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.FormField.All', 'Fields of the forms',
'select * from ecr_frm_field order by frf_frm_id, frf_y, frf_x, frf_idx');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.FormFieldInfo', 'A form field with its entity field',
'select ff.*, f.* from ecr_frm_field ff left join efc_field f on upper(f.fld_id) = upper(ff.frf_fld_id) where ff.frf_frm_id = ? and ff.frf_id = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Task.Controls', 'Controls of a task',
'select * from ewf_control where ctl_tas_id = ? and ctl_used = ''1'' order by ctl_order, ctl_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Task.Controls.All', 'Controls of the tasks',
'select * from ewf_control where ctl_used = ''1'' order by ctl_tas_id, ctl_order, ctl_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Form.Controls', 'Controls of a form (its task)',
'select c.*, f.frm_id ctl_frm_id from ewf_control c, ecr_form f where f.frm_id = ? and c.ctl_tas_id = f.frm_tas_id and c.ctl_used = ''1'' order by c.ctl_order, c.ctl_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WOF.Form.Controls.All', 'Controls of the forms (their tasks)',
'select c.*, f.frm_id ctl_frm_id from ewf_control c, ecr_form f where c.ctl_tas_id = f.frm_tas_id and c.ctl_used = ''1'' order by f.frm_id, c.ctl_order, c.ctl_id');
-- Copy of a form's parts: the first statement clears the new form (bind: new id), the second
-- copies the source's rows (binds: new id, source id).
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR_WOF.Copy.FormUI', 'Copy form UI',
'delete from ecr_frm_ui where fru_frm_id = ?__END__insert into ecr_frm_ui (fru_frm_id, fru_width, fru_height, fru_cols, fru_cls, fru_style, fru_handler, fru_scripts, fru_form_id,
 fru_form_action, fru_form_method, fru_form_enctype, fru_form_args, fru_file, fru_file_uiitem, fru_seq_frg, fru_seq_frs, fru_seq_frf, fru_intro, fru_btn_close,
 fru_btn_reset, fru_btn_submit, fru_btn_delete, fru_btn_menu, fru_btn_clone, fru_key_load, fru_config, fru_act_config, fru_top_history, fru_top_flow,
 fru_top_approval, fru_top_assigner, fru_top_all_map, fru_top_print)
 select ?, fru_width, fru_height, fru_cols, fru_cls, fru_style, fru_handler, fru_scripts, fru_form_id,
 fru_form_action, fru_form_method, fru_form_enctype, fru_form_args, fru_file, fru_file_uiitem, fru_seq_frg, fru_seq_frs, fru_seq_frf, fru_intro, fru_btn_close,
 fru_btn_reset, fru_btn_submit, fru_btn_delete, fru_btn_menu, fru_btn_clone, fru_key_load, fru_config, fru_act_config, fru_top_history, fru_top_flow,
 fru_top_approval, fru_top_assigner, fru_top_all_map, fru_top_print from ecr_frm_ui where fru_frm_id = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR_WOF.Copy.FormGroup', 'Copy form groups',
'delete from ecr_frm_group where frg_frm_id = ?__END__insert into ecr_frm_group (frg_frm_id, frg_id, frg_tag, frg_label, frg_width, frg_height, frg_cls, frg_x, frg_y,
 frg_rows, frg_cols, frg_lines, frg_tab, frg_tab_active, frg_idx, frg_uitype, frg_label_hidden, frg_set_active, frg_control)
 select ?, frg_id, frg_tag, frg_label, frg_width, frg_height, frg_cls, frg_x, frg_y,
 frg_rows, frg_cols, frg_lines, frg_tab, frg_tab_active, frg_idx, frg_uitype, frg_label_hidden, frg_set_active, frg_control from ecr_frm_group where frg_frm_id = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR_WOF.Copy.FormSet', 'Copy form sets',
'delete from ecr_frm_set where frs_frm_id = ?__END__insert into ecr_frm_set (frs_frm_id, frs_id, frs_frg_id, frs_tag, frs_label, frs_width, frs_height, frs_cls,
 frs_field_lw, frs_field_vw, frs_field_cols, frs_order, frs_idx, frs_uri_type, frs_uri, frs_html, frs_label_hidden, frs_tab_width)
 select ?, frs_id, frs_frg_id, frs_tag, frs_label, frs_width, frs_height, frs_cls,
 frs_field_lw, frs_field_vw, frs_field_cols, frs_order, frs_idx, frs_uri_type, frs_uri, frs_html, frs_label_hidden, frs_tab_width from ecr_frm_set where frs_frm_id = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR_WOF.Copy.FormField', 'Copy form fields',
'delete from ecr_frm_field where frf_frm_id = ?__END__insert into ecr_frm_field (frf_frm_id, frf_id, frf_frs_id, frf_fld_id, frf_tag, frf_label, frf_cls, frf_x, frf_y,
 frf_rows, frf_cols, frf_lines, frf_uiitem, frf_require, frf_hidden, frf_readonly, frf_handler, frf_idx, frf_val_def, frf_val_restrict, frf_val_force,
 frf_comment, frf_val_config, frf_init_script, frf_act_script)
 select ?, frf_id, frf_frs_id, frf_fld_id, frf_tag, frf_label, frf_cls, frf_x, frf_y,
 frf_rows, frf_cols, frf_lines, frf_uiitem, frf_require, frf_hidden, frf_readonly, frf_handler, frf_idx, frf_val_def, frf_val_restrict, frf_val_force,
 frf_comment, frf_val_config, frf_init_script, frf_act_script from ecr_frm_field where frf_frm_id = ?');

insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WFM.Wfmaps', 'Work-list maps',
'select * from ewf_wfmap #{cond} order by wfm_order, wfm_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WFM.Wfmap.ActFlows', 'Act-flows of a map',
'select a.*, f.atf_name, f.atf_label, f.atf_ent_id, f.atf_wof_id from ewf_wfm_atf a, ewf_actflow f where a.wma_atf_id = f.atf_id and a.wma_wfm_id = ? order by a.wma_order');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WFM.Workflow.ActFlow', 'Act-flow',
'select * from ewf_actflow where atf_id = ? and atf_wof_id = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WFM.Workflow.ActFlows', 'Act-flows',
'select * from ewf_actflow #{cond} order by atf_order, atf_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WFM.ActFlow.Acts', 'Activities of a workflow with their act-flow settings',
'select a.act_id, a.act_name, a.act_label, a.act_order, t.* from ewf_activity a left join ewf_atf_act t on t.ata_act_id = a.act_id and t.ata_atf_id = ?
 where a.act_wof_id = ? order by a.act_order');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WFM.ActFlow.Act', 'Act-flow activity',
'select * from ewf_atf_act where ata_atf_id = ? and ata_act_id = ? and ata_wof_id = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WFM.ActFlow.Tasks', 'Tasks of an act-flow',
'select s.*, t.tas_name from ewf_atf_tas s, ewf_task t where s.ats_tas_id = t.tas_id and s.ats_atf_id = ? order by s.ats_act_id, t.tas_order');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('MGR.WFM.ActFlow.Act.Tasks', 'Tasks of an activity, marked when in the act-flow',
'select t.tas_id, t.tas_name, t.tas_order, (select count(*) from ewf_atf_tas s where s.ats_atf_id = ? and s.ats_act_id = ? and s.ats_tas_id = t.tas_id) is_sel
 from ewf_task t where t.tas_act_id = ? order by t.tas_order');

-- Role menus: the role's level-1 menus, or the menus under menu_pid.
insert into ecr_sql (sql_id, sql_name, sql_sql, sql_config) values ('Role.Menu.Del', 'Remove the level-1 menus of a role',
'delete from ecf_role_menu where rom_rol_id = ? and rom_men_id in (select men_id from ecf_menu where men_level = ''1'')',
'{"cols":"role_id"}');
insert into ecr_sql (sql_id, sql_name, sql_sql, sql_config) values ('Role.SubMenu.Del', 'Remove the menus under a menu from a role',
'delete from ecf_role_menu where rom_rol_id = ? and rom_men_id in (select men_id from ecf_menu where men_pid = ?)',
'{"cols":"role_id,menu_pid"}');

-- The runtime's model cache (Wfms, argument: the entity type "Workflow") and status flows (Stfs).
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('WFM.WFEntities', 'Workflow entities',
'select ent_id from efc_entity where ent_type = ? and ent_used = ''1'' order by ent_order, ent_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('WFM.Workflows', 'Workflows',
'select w.* from ewf_workflow w, efc_entity e where w.wof_ent_id = e.ent_id and e.ent_type = ? and w.wof_used = ''1'' order by w.wof_order, w.wof_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('WFM.Activities', 'Activities',
'select a.*, '''' wog_fields from ewf_activity a, ewf_workflow w, efc_entity e where a.act_wof_id = w.wof_id and w.wof_ent_id = e.ent_id and e.ent_type = ? and a.act_used = ''1'' order by a.act_order, a.act_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('WFM.Tasks', 'Tasks',
'select t.* from ewf_task t, ewf_activity a, ewf_workflow w, efc_entity e where t.tas_act_id = a.act_id and a.act_wof_id = w.wof_id and w.wof_ent_id = e.ent_id and e.ent_type = ?
 and t.tas_used = ''1'' order by t.tas_order, t.tas_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('WFM.Forms', 'Forms of tasks',
'select f.* from ecr_form f, ewf_task t, ewf_activity a, ewf_workflow w, efc_entity e where f.frm_tas_id = t.tas_id and t.tas_act_id = a.act_id and a.act_wof_id = w.wof_id
 and w.wof_ent_id = e.ent_id and e.ent_type = ? order by f.frm_order, f.frm_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('WFM.Controls', 'Controls of tasks',
'select c.* from ewf_control c, ewf_task t, ewf_activity a, ewf_workflow w, efc_entity e where c.ctl_tas_id = t.tas_id and t.tas_act_id = a.act_id and a.act_wof_id = w.wof_id
 and w.wof_ent_id = e.ent_id and e.ent_type = ? and c.ctl_used = ''1'' order by c.ctl_order, c.ctl_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('WFM.Wfmaps', 'Work-list maps',
'select * from ewf_wfmap where wfm_used = ''1'' order by wfm_order, wfm_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('WFM.ActFlows', 'Act-flows',
'select * from ewf_actflow order by atf_order, atf_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('WFM.Wfmap.ActFlows', 'Act-flows of the maps',
'select wma_wfm_id, wma_atf_id atf_id, wma_label from ewf_wfm_atf order by wma_wfm_id, wma_order');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('WFM.AFActs', 'Activities of the act-flows',
'select t.* from ewf_atf_act t, ewf_activity a where t.ata_act_id = a.act_id order by t.ata_atf_id, a.act_order');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('WFM.AFTasks', 'Tasks of the act-flows',
'select s.*, t.tas_label ats_label from ewf_atf_tas s, ewf_task t where s.ats_tas_id = t.tas_id order by s.ats_atf_id, t.tas_order');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('WFM.Stf.StatFlows', 'Status flows',
'select * from ewf_statflow where stf_used = ''1'' order by stf_order, stf_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('WFM.Stf.StfStats', 'Statuses of the status flows',
'select * from ewf_stf_stat where sts_used = ''1'' order by sts_stf_id, sts_order');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('WFM.Stf.StfTasks', 'Tasks of the statuses',
'select * from ewf_stf_task where stt_used = ''1'' order by stt_sts_id, stt_id');
