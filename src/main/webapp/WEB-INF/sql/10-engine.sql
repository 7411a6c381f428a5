-- Engine (com.welsarel.efc): the tables its loaders read at start and the seed rows they load.
-- Sample entities: 020 code types, 021 codes (both needed by Codes) and 024 departments, each with
-- its efc_table/efc_field rows and an efc_sequence row. One user: admin / admin (SHA-256).

-- Texts (EFC.Text.All): keyed by the text the code passes; _en/_jp/_cn by usr_charset.
create table ecr_text (
  txt_id varchar2(200) not null primary key,
  txt_text varchar2(2000),
  txt_text_en varchar2(2000),
  txt_text_jp varchar2(2000),
  txt_text_cn varchar2(2000),
  txt_tag varchar2(200)
);

-- Contents (select * from ecr_content): <id>, <id>/title and <id>/msg.
create table ecr_content (
  ctt_id varchar2(100) not null primary key,
  ctt_name varchar2(200),
  ctt_type varchar2(20),
  ctt_content clob, ctt_content_en clob, ctt_content_jp clob, ctt_content_cn clob,
  ctt_title varchar2(500), ctt_title_en varchar2(500), ctt_title_jp varchar2(500), ctt_title_cn varchar2(500),
  ctt_msg varchar2(2000), ctt_msg_en varchar2(2000), ctt_msg_jp varchar2(2000), ctt_msg_cn varchar2(2000)
);

-- Helps (select * from ecr_help).
create table ecr_help (
  hlp_id varchar2(100) not null primary key,
  hlp_name varchar2(200),
  hlp_tag varchar2(200),
  hlp_content clob, hlp_content_en clob, hlp_content_jp clob, hlp_content_cn clob
);

-- Mappings (mpp_used = '1'); mpp_config is JSON.
create table ecr_mapping (
  mpp_id varchar2(100) not null primary key,
  mpp_name varchar2(200),
  mpp_config varchar2(4000),
  mpp_sql varchar2(4000),
  mpp_sql_args varchar2(4000),
  mpp_used char(1) default '1',
  mpp_order number(10) default 0
);

-- Templates (tpl_used = '1'), grouped by tpl_type; tpl_config is JSON.
create table efc_template (
  tpl_id varchar2(100) not null primary key,
  tpl_name varchar2(200),
  tpl_type varchar2(50),
  tpl_config varchar2(4000),
  tpl_used char(1) default '1',
  tpl_order number(10) default 0
);

-- Maintenance scopes per organisation (Mtns).
create table ecf_mtn (
  mtn_id varchar2(50) not null primary key,
  mtn_name varchar2(200),
  mtn_used char(1) default '1',
  mtn_order number(10) default 0
);

create table ecf_mto (
  mto_id varchar2(50) not null primary key,
  mto_org_id varchar2(50),
  mto_mtn_id varchar2(50),
  mto_used char(1) default '1',
  mto_order number(10) default 0
);

-- Data integration pipes (Dips, dip_used = '1'); the batch module adds the rows.
create table ecc_dip (
  dip_id varchar2(50) not null primary key,
  dip_name varchar2(200),
  dip_type varchar2(20),
  dip_config clob,
  dip_callfile varchar2(1000),
  dip_schedule varchar2(100),
  dip_used char(1) default '1',
  dip_order number(10) default 0
);

-- Holidays (EFC.Holidays.Init), hod_dt = yyyymmdd.
create table ecf_holiday (
  hod_dt varchar2(8) not null primary key,
  hod_name varchar2(200)
);

-- UI lists, stats and explorers (EFC.UIList.All, EFC.UIStat.All, EFC.UIExplorer.All) share
-- this table; lst_kind (List, Stat, Explorer) says which loader takes the row.
create table ecr_list (
  lst_id varchar2(100) not null primary key,
  lst_kind varchar2(20),
  lst_name varchar2(200),
  lst_label varchar2(200),
  lst_descr varchar2(1000),
  lst_order number(10) default 0,
  lst_used char(1) default '1',
  lst_type varchar2(20),
  lst_sql clob,
  lst_sql_id varchar2(200),
  lst_ent_id varchar2(20),
  lst_uri varchar2(500),
  lst_uri_params varchar2(1000),
  lst_db_name varchar2(50),
  lst_script clob,
  lst_sql_args varchar2(4000),
  lst_config clob
);

-- Relations between two explorers (EFC.UIRelation.All).
create table ecr_relation (
  rlt_id varchar2(100) not null primary key,
  rlt_name varchar2(200),
  rlt_label varchar2(200),
  rlt_descr varchar2(1000),
  rlt_order number(10) default 0,
  rlt_used char(1) default '1',
  rlt_type varchar2(20),
  rlt_rel_expl_id varchar2(100),
  rlt_src_expl_id varchar2(100),
  rlt_config clob,
  rlt_dml_pre_sql clob, rlt_dml_pre_sql_args varchar2(4000),
  rlt_dml_unlink clob, rlt_dml_unlink_args varchar2(4000),
  rlt_dml_link clob, rlt_dml_link_args varchar2(4000),
  rlt_dml_apply clob, rlt_dml_apply_args varchar2(4000)
);

-- Editable grids (EFC.UIGrid.All).
create table ecr_grid (
  grd_id varchar2(100) not null primary key,
  grd_name varchar2(200),
  grd_label varchar2(200),
  grd_descr varchar2(1000),
  grd_order number(10) default 0,
  grd_used char(1) default '1',
  grd_type varchar2(20),
  grd_ent_id varchar2(20),
  grd_sql clob,
  grd_sql_id varchar2(200),
  grd_sql_config varchar2(4000),
  grd_fields clob,
  grd_fields_save varchar2(4000),
  grd_conds clob,
  grd_controls clob,
  grd_page varchar2(1000),
  grd_event clob,
  grd_onload clob,
  grd_script clob,
  grd_uri_params varchar2(1000),
  grd_dml_insert clob,
  grd_dml_update clob,
  grd_dml_delete clob,
  grd_dml_etc clob
);

-- Forms (frm_*), read by UIForm2 through the designers' MGR.WOF.* statements; the form parts
-- (ecr_frm_*), the buttons and those statements come with the designers (60-survey.sql).
create table ecr_form (
  frm_id varchar2(100) not null primary key,
  frm_name varchar2(200),
  frm_label varchar2(200),
  frm_descr varchar2(1000),
  frm_order number(10) default 0,
  frm_used char(1) default '1',
  frm_ent_id varchar2(20),
  frm_tas_id varchar2(50),
  frm_type varchar2(20),
  frm_uri varchar2(500),
  frm_uri_params varchar2(1000),
  frm_props varchar2(4000),
  frm_config varchar2(4000)
);

-- Settings (GlobalConfig). file.path is relative to the working directory; http is the base of
-- callback URLs; mail is the SMTP server on this machine; scheduler.disabled=true stops the DIP
-- scheduler (slim.cfg may override it).
insert into efc_config (cfg_id, cfg_name, cfg_value) values ('file.path', 'Attachment folder', 'target/files');
insert into efc_config (cfg_id, cfg_name, cfg_value) values ('file.maxsize', 'Attachment limit (MB)', '10');
insert into efc_config (cfg_id, cfg_name, cfg_value) values ('file.ext.disable', 'Refused extensions', 'exe,jsp,sh,bat');
insert into efc_config (cfg_id, cfg_name, cfg_value) values ('web.title', 'Title', 'e-Gene');
insert into efc_config (cfg_id, cfg_name, cfg_value) values ('http', 'Base URL', 'http://localhost:8080');
insert into efc_config (cfg_id, cfg_name, cfg_value) values ('seq.delim', 'Key delimiter', '-');
insert into efc_config (cfg_id, cfg_name, cfg_value) values ('doc_seq.delim', 'Document number delimiter', '-');
insert into efc_config (cfg_id, cfg_name, cfg_value) values ('hdelim', 'Code path delimiter', '.');
insert into efc_config (cfg_id, cfg_name, cfg_value) values ('scheduler.disabled', 'DIP scheduler off', 'false');
insert into efc_config (cfg_id, cfg_name, cfg_value) values ('mail', 'Mail',
'{"smtp":{"server":"localhost","port":25,"user":"","passwd":"","ssl":false,"debug":false},"from":"egene@localhost","test_mode":false,"test_to":""}');

-- Field types: keyed by fit_id; fit_cached = '1' lets a cached field into the entity cache.
insert into efc_fieldtype (fit_id, fit_name, fit_type, fit_def_uiitem, fit_cached, fit_uiitem, fit_order) values ('String', 'Text', 'String', 'String.Text', '1', 'String.Text', 1);
insert into efc_fieldtype (fit_id, fit_name, fit_type, fit_def_uiitem, fit_cached, fit_uiitem, fit_order) values ('Number', 'Number', 'Number', 'Number.Text', '1', 'Number.Text', 2);
insert into efc_fieldtype (fit_id, fit_name, fit_type, fit_def_uiitem, fit_cached, fit_uiitem, fit_order) values ('Memo', 'Long text', 'String', 'String.TextArea', '0', 'String.TextArea', 3);

-- Entities 020 (code types), 021 (codes) and 024 (departments), cached at start.
insert into efc_entity (ent_id, ent_name, ent_label, ent_order, ent_used, ent_tab_master, ent_cached, ent_code, ent_type, ent_prefix, ent_pkg)
values ('020', 'CodeType', 'Code type', 20, '1', 'ecf_code_type', '1', '1', 'Relation', 'cty', 'efc');
insert into efc_entity (ent_id, ent_name, ent_label, ent_order, ent_used, ent_tab_master, ent_cached, ent_code, ent_type, ent_prefix, ent_pkg)
values ('021', 'Code', 'Code', 21, '1', 'ecf_code', '1', '1', 'Relation', 'cod', 'efc');
insert into efc_entity (ent_id, ent_name, ent_label, ent_order, ent_used, ent_tab_master, ent_cached, ent_type, ent_prefix, ent_pkg)
values ('024', 'Department', 'Department', 24, '1', 'ecf_dept', '1', 'Relation', 'dpt', 'efc');

-- tab_type 1 = master table; tab_id is the table name.
insert into efc_table (tab_id, tab_name, tab_prefix, tab_cached, tab_ent_id, tab_type) values ('ecf_code_type', 'Code type', 'cty', '1', '020', '1');
insert into efc_table (tab_id, tab_name, tab_prefix, tab_cached, tab_ent_id, tab_type) values ('ecf_code', 'Code', 'cod', '1', '021', '1');
insert into efc_table (tab_id, tab_name, tab_prefix, tab_cached, tab_ent_id, tab_type) values ('ecf_dept', 'Department', 'dpt', '1', '024', '1');

-- fld_id = UPPER(<tab_id>/<fld_name>); fld_pk marks the key, fld_nk the name; fld_cty_id makes a
-- code field; fld_ref_ent_id a reference to another entity.
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_cached, fld_used, fld_order) values ('ECF_CODE_TYPE/CTY_ID', 'cty_id', 'Id', 'String', '020', 'ecf_code_type', 50, '1', '0', '1', '1', 1);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_cached, fld_used, fld_order) values ('ECF_CODE_TYPE/CTY_NAME', 'cty_name', 'Name', 'String', '020', 'ecf_code_type', 200, '0', '1', '1', '1', 2);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_cached, fld_used, fld_order) values ('ECF_CODE_TYPE/CTY_ORDER', 'cty_order', 'Order', 'Number', '020', 'ecf_code_type', 10, '0', '0', '1', '1', 3);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_cached, fld_used, fld_order) values ('ECF_CODE/COD_ID', 'cod_id', 'Id', 'String', '021', 'ecf_code', 50, '1', '0', '1', '1', 1);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_cached, fld_used, fld_order) values ('ECF_CODE/COD_NAME', 'cod_name', 'Name', 'String', '021', 'ecf_code', 200, '0', '1', '1', '1', 2);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_ref_ent_id, fld_tab_id, fld_maxLength, fld_fk, fld_cached, fld_used, fld_order) values ('ECF_CODE/COD_CTY_ID', 'cod_cty_id', 'Code type', 'String', '021', '020', 'ecf_code', 50, '1', '1', '1', 3);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_cached, fld_used, fld_order) values ('ECF_CODE/COD_ORDER', 'cod_order', 'Order', 'Number', '021', 'ecf_code', 10, '1', '1', 4);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_cached, fld_used, fld_order) values ('ECF_DEPT/DPT_ID', 'dpt_id', 'Id', 'String', '024', 'ecf_dept', 50, '1', '0', '1', '1', 1);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_cached, fld_used, fld_order) values ('ECF_DEPT/DPT_NAME', 'dpt_name', 'Name', 'String', '024', 'ecf_dept', 200, '0', '1', '1', '1', 2);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_cty_id, fld_cached, fld_used, fld_order) values ('ECF_DEPT/DPT_TYP_CD', 'dpt_typ_cd', 'Type', 'String', '024', 'ecf_dept', 20, 'DPT_TYPE', '1', '1', 3);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_cached, fld_used, fld_order) values ('ECF_DEPT/DPT_DESCR', 'dpt_descr', 'Description', 'Memo', '024', 'ecf_dept', 1000, '1', '1', 4);

-- Record keys: prefix + zero-filled counter of seq_length (seq_middle 0 = no date part), so the
-- next department key is D0003 once SeqCheckerListener has raised seq_no to the stored D0002.
-- Document numbers of 024: DOC + yyyymmdd (seq_middle 3) + doc_seq.delim + 4 digits.
insert into efc_sequence (seq_id, seq_prefix, seq_no, seq_length, seq_middle) values ('020', 'CTY', 0, 5, 0);
insert into efc_sequence (seq_id, seq_prefix, seq_no, seq_length, seq_middle) values ('021', 'COD', 0, 5, 0);
insert into efc_sequence (seq_id, seq_prefix, seq_no, seq_length, seq_middle) values ('024', 'D', 0, 4, 0);
insert into efc_doc_sequence (seq_id, seq_prefix, seq_no, seq_length, seq_middle, seq_midno) values ('024', 'DOC', 0, 4, 3, 0);

-- Organisation, departments, employee and the user admin (password admin, SHA-256 hex).
insert into ecf_org (org_id, org_name, org_label, org_order) values ('ORG1', 'Head office', 'Head office', 1);
insert into ecf_dept (dpt_id, dpt_name, dpt_label, dpt_org_id, dpt_level, dpt_typ_cd, dpt_order) values ('D0001', 'Management', 'Management', 'ORG1', 1, 'HQ', 1);
insert into ecf_dept (dpt_id, dpt_name, dpt_label, dpt_pid, dpt_org_id, dpt_level, dpt_typ_cd, dpt_order) values ('D0002', 'Service desk', 'Service desk', 'D0001', 'ORG1', 2, 'OPS', 2);
insert into ecf_employee (emp_id, emp_name, emp_userid, emp_no, emp_title_cd, emp_dpt_id, emp_org_id, emp_email, emp_phone, emp_order)
values ('E0001', 'Administrator', 'admin', '0001', 'T01', 'D0001', 'ORG1', 'admin@localhost', '000-0000', 1);
insert into ecf_user (usr_id, usr_label, usr_passwd, usr_order, usr_used, usr_mgr, usr_type, usr_charset, usr_emp_id)
values ('admin', 'Administrator', '8c6976e5b5410415bde908bd4dee15dfb167a9c873fc4bb8a81f6f2ab448a918', 1, '1', '1', 'A', 'en', 'E0001');

-- Codes: type DPT_TYPE with HQ and OPS (OPS has the child OPS1), type TITLE with T01.
insert into ecf_code_type (cty_id, cty_name, cty_label, cty_order, cty_hierarchy) values ('DPT_TYPE', 'Department type', 'Department type', 1, '1');
insert into ecf_code_type (cty_id, cty_name, cty_label, cty_order, cty_hierarchy) values ('TITLE', 'Title', 'Title', 2, '0');
insert into ecf_code (cod_id, cod_name, cod_label, cod_level, cod_order, cod_cty_id) values ('HQ', 'Headquarters', 'Headquarters', 1, 1, 'DPT_TYPE');
insert into ecf_code (cod_id, cod_name, cod_label, cod_level, cod_order, cod_cty_id) values ('OPS', 'Operations', 'Operations', 1, 2, 'DPT_TYPE');
insert into ecf_code (cod_id, cod_name, cod_label, cod_level, cod_order, cod_pid, cod_cty_id) values ('OPS1', 'Service desk', 'Service desk', 2, 1, 'OPS', 'DPT_TYPE');
insert into ecf_code (cod_id, cod_name, cod_label, cod_level, cod_order, cod_cty_id) values ('T01', 'Manager', 'Manager', 1, 1, 'TITLE');

-- Texts the code looks up (EntityController messages).
insert into ecr_text (txt_id, txt_text, txt_text_en) values ('저장되었습니다.', '저장되었습니다.', 'Saved.');
insert into ecr_text (txt_id, txt_text, txt_text_en) values ('삭제되었습니다..', '삭제되었습니다.', 'Deleted.');
insert into ecr_text (txt_id, txt_text, txt_text_en) values ('업로드가 제한된 확장자 입니다.', '업로드가 제한된 확장자 입니다.', 'Uploads of this file type are refused.');
insert into ecr_text (txt_id, txt_text, txt_text_en) values ('파일사이즈의 제한이 있습니다.', '파일사이즈의 제한이 있습니다.', 'The file is too large.');
insert into ecr_text (txt_id, txt_text, txt_text_en) values ('이하', '이하', 'or less');

-- One sample row for each of the other start-time loaders.
insert into ecr_content (ctt_id, ctt_name, ctt_type, ctt_content, ctt_title, ctt_msg) values ('Sample', 'Sample content', 'text', 'Content of #{name}', 'Sample title', 'Sample message');
insert into ecr_help (hlp_id, hlp_name, hlp_content, hlp_content_en) values ('Dept.List', 'Departments', '부서 목록', 'List of departments');
insert into ecr_mapping (mpp_id, mpp_name, mpp_config, mpp_used, mpp_order) values ('Sample', 'Sample mapping', '{"a":"b"}', '1', 1);
insert into efc_template (tpl_id, tpl_name, tpl_type, tpl_config, tpl_used, tpl_order) values ('Sample', 'Sample template', 'Report', '{}', '1', 1);

-- A department list and explorer (no config: columns as the SQL gives them).
insert into ecr_list (lst_id, lst_kind, lst_name, lst_label, lst_order, lst_ent_id, lst_sql) values ('List.Dept', 'List', 'Departments', 'Departments', 1, '024', 'select dpt_id, dpt_name from ecf_dept order by dpt_order');
insert into ecr_list (lst_id, lst_kind, lst_name, lst_label, lst_order, lst_ent_id, lst_sql) values ('Expl.Dept', 'Explorer', 'Departments', 'Departments', 1, '024', 'select dpt_id, dpt_name from ecf_dept order by dpt_order');

-- Stored SQL the engine loads. Positional binds (?) take the caller's arguments in order;
-- execute/executeArray bind the data keys named in sql_config "cols" ("vars": key=ukey makes a
-- new unique key).
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('EFC.CodeType.Init', 'Code types',
'select cty_id, cty_name, cty_label, cty_slabel, cty_order, cty_hierarchy from ecf_code_type where cty_used = ''1'' order by cty_order, cty_id');
-- Parents before children: by level, then order.
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('EFC.Code.Init', 'Codes',
'select cod_id, cod_name, cod_label, cod_shlbl, cod_order, cod_level lev, cod_used, cod_cty_id, cod_pid, cod_sid,
 cod_val, cod_val1, cod_val2, cod_val3, cod_tag, cod_mtn_id
 from ecf_code where cod_used = ''1'' order by cod_cty_id, cod_level, cod_order, cod_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('EFC.Text.All', 'Texts',
'select txt_id, txt_text, txt_text_en, txt_text_jp, txt_text_cn, txt_tag from ecr_text');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('EFC.Holidays.Init', 'Holidays',
'select hod_dt, hod_name from ecf_holiday');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('EFC.UIList.All', 'UI lists',
'select * from ecr_list where lst_kind = ''List'' and lst_used = ''1'' order by lst_order, lst_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('EFC.UIStat.All', 'UI stats',
'select * from ecr_list where lst_kind = ''Stat'' and lst_used = ''1'' order by lst_order, lst_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('EFC.UIExplorer.All', 'UI explorers',
'select * from ecr_list where lst_kind = ''Explorer'' and lst_used = ''1'' order by lst_order, lst_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('EFC.UIRelation.All', 'UI relations',
'select * from ecr_relation where rlt_used = ''1'' order by rlt_order, rlt_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('EFC.UIGrid.All', 'UI grids',
'select * from ecr_grid where grd_used = ''1'' order by grd_order, grd_id');
-- The user with employee, manager, department and organisation (bind: usr_id; the variants bind
-- emp_id, emp_no or emp_email). Every non-empty column lands in the efc.User map.
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('User.User', 'User by id',
'select u.usr_id, u.usr_label, u.usr_passwd, u.usr_descr, u.usr_order, u.usr_used, u.usr_mgr, u.usr_type, u.usr_style, u.usr_charset,
 e.emp_id, e.emp_name, e.emp_userid, e.emp_mgr_emp_id, m.emp_name mgr_emp_name, e.emp_title_cd, e.emp_dpt_id, d.dpt_id, d.dpt_name,
 o.org_id, e.emp_org_id, o.org_name, e.emp_email, e.emp_phone, e.emp_hphone, e.emp_team_id
 from ecf_user u join ecf_employee e on e.emp_id = u.usr_emp_id
 left join ecf_employee m on m.emp_id = e.emp_mgr_emp_id
 left join ecf_dept d on d.dpt_id = e.emp_dpt_id
 left join ecf_org o on o.org_id = e.emp_org_id
 where u.usr_id = ? and u.usr_used = ''1''');
insert into ecr_sql (sql_id, sql_name, sql_sql) select 'User.User.EN', 'User by id (English)', sql_sql from ecr_sql where sql_id = 'User.User';
insert into ecr_sql (sql_id, sql_name, sql_sql) select 'User.Employee.ID', 'User by employee id', replace(sql_sql, 'u.usr_id = ?', 'e.emp_id = ?') from ecr_sql where sql_id = 'User.User';
insert into ecr_sql (sql_id, sql_name, sql_sql) select 'User.Employee.No', 'User by employee number', replace(sql_sql, 'u.usr_id = ?', 'e.emp_no = ?') from ecr_sql where sql_id = 'User.User';
insert into ecr_sql (sql_id, sql_name, sql_sql) select 'User.EmployeeEmail', 'User by e-mail', replace(sql_sql, 'u.usr_id = ?', 'e.emp_email = ?') from ecr_sql where sql_id = 'User.User';
-- Login record (executeArray: sql_config is an array, one {cols,vars} per statement) and logout
-- of the session's open record (execute).
insert into ecr_sql (sql_id, sql_name, sql_sql, sql_config) values ('Login.Insert', 'Login record',
'insert into elg_login (log_id, log_session, log_usr_id, log_emp_id, log_ip, log_u_sta_cd, log_c_sta_cd, log_sta_cd, log_login_dttm)
 values (?, ?, ?, ?, ?, ?, ?, ''1'', ?)',
'[{"cols":"log_id,session,usr_id,emp_id,ip,u_sta_cd,c_sta_cd,cur_dttm","vars":"log_id=ukey"}]');
insert into ecr_sql (sql_id, sql_name, sql_sql, sql_config) values ('Login.Logout', 'Logout',
'update elg_login set log_sta_cd = ''9'', log_logout_dttm = ?, log_note = ''Logout'' where log_session = ? and log_emp_id = ? and log_sta_cd = ''1''',
'{"cols":"cur_dttm,session,emp_id"}');
