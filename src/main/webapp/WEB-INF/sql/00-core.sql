-- Core tables that the start and the engine's loading read (Oracle syntax, run through the
-- database stand-in on a fresh database). Files of this folder run in name order; a statement
-- ends at a line that ends with ";".

create table efc_config (
  cfg_id varchar2(100) not null primary key,
  cfg_name varchar2(200),
  cfg_value varchar2(4000)
);

create table ecr_sql (
  sql_id varchar2(200) not null primary key,
  sql_name varchar2(200),
  sql_sql clob,
  sql_sql_db2 clob,
  sql_sql_mssql clob,
  sql_config varchar2(4000),
  sql_args varchar2(4000),
  sql_vars varchar2(4000),
  sql_orderby varchar2(1000),
  sql_db_name varchar2(50),
  sql_call_type varchar2(50)
);

create table efc_entity (
  ent_id varchar2(20) not null primary key,
  ent_name varchar2(200),
  ent_tag varchar2(200),
  ent_label varchar2(200),
  ent_descr varchar2(1000),
  ent_order number(10) default 0,
  ent_used char(1) default '1',
  ent_tab_master varchar2(100),
  ent_tab_custom varchar2(100),
  ent_tab_file varchar2(100),
  ent_tab_extend varchar2(100),
  ent_tab_history varchar2(100),
  ent_tab_appr varchar2(100),
  ent_tab_wf varchar2(100),
  ent_tbc_used char(1) default '0',
  ent_tbf_used char(1) default '0',
  ent_tbe_used char(1) default '0',
  ent_tbh_used char(1) default '0',
  ent_tba_used char(1) default '0',
  ent_tbw_used char(1) default '0',
  ent_hierarchy char(1) default '0',
  ent_cached char(1) default '0',
  ent_code char(1) default '0',
  ent_inited char(1) default '0',
  ent_type varchar2(20),
  ent_sql varchar2(4000),
  ent_lst_id varchar2(50),
  ent_frm_id varchar2(50),
  ent_prefix varchar2(20) not null,
  ent_pkg varchar2(200) not null,
  ent_col_mtn varchar2(100),
  ent_proc_v2 varchar2(200), ent_proc_v3 varchar2(200), ent_proc_op varchar2(200), ent_proc_itg varchar2(200), ent_proc_tmp varchar2(200)
);

create table efc_table (
  tab_id varchar2(100) not null primary key,
  tab_name varchar2(100),
  tab_prefix varchar2(20),
  tab_cached char(1) default '0',
  tab_active char(1) default '1',
  tab_ent_id varchar2(20),
  tab_type varchar2(2),
  tab_inited char(1) default '0'
);

create table efc_field (
  fld_id varchar2(200) not null primary key,
  fld_name varchar2(100),
  fld_label varchar2(200),
  fld_descr varchar2(1000),
  fld_colType varchar2(50),
  fld_typ_id varchar2(50),
  fld_ent_id varchar2(20),
  fld_ref_ent_id varchar2(20),
  fld_maxLength number(10),
  fld_pk char(1) default '0',
  fld_fk char(1) default '0',
  fld_cached char(1) default '0',
  fld_custom char(1) default '0',
  fld_used char(1) default '1',
  fld_code char(1) default '0',
  fld_audit char(1) default '0',
  fld_order number(10) default 0,
  fld_tab_id varchar2(100),
  fld_nk char(1) default '0',
  fld_cty_id varchar2(50),
  fld_var varchar2(200)
);

create table efc_fieldtype (
  fit_id varchar2(50) not null primary key,
  fit_name varchar2(200),
  fit_type varchar2(50),
  fit_def_uiitem varchar2(100),
  fit_cached char(1) default '0',
  fit_uiitem varchar2(4000),
  fit_order number(10) default 0,
  fit_coltype varchar2(50)
);

create table efc_sequence (
  seq_id varchar2(20) not null primary key,
  seq_prefix varchar2(20),
  seq_suffix varchar2(20),
  seq_no number(20) default 0,
  seq_length number(5) default 5,
  seq_middle number(5) default 0,
  seq_midno varchar2(20)
);

create table efc_doc_sequence (
  seq_id varchar2(20) not null primary key,
  seq_prefix varchar2(20),
  seq_suffix varchar2(20),
  seq_no number(20) default 0,
  seq_length number(5) default 5,
  seq_middle number(5) default 0,
  seq_midno varchar2(20)
);

create table elg_login (
  log_id varchar2(30),
  log_session varchar2(200),
  log_usr_id varchar2(50),
  log_emp_id varchar2(50),
  log_ip varchar2(50),
  log_u_sta_cd varchar2(10),
  log_c_sta_cd varchar2(10),
  log_sta_cd varchar2(1),
  log_login_dttm varchar2(14),
  log_logout_dttm varchar2(14),
  log_note varchar2(200)
);

create table elg_batchlog (
  id varchar2(30),
  type varchar2(20),
  src_id varchar2(50),
  src_name varchar2(200),
  src_info varchar2(4000),
  src_schedule varchar2(100),
  reg_dttm varchar2(14),
  reg_emp_id varchar2(50),
  stat varchar2(1),
  result clob
);
