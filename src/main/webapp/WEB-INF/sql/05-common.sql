-- People, organisation, codes and free days, read by the engine and by several modules.
-- The <prefix>_reg/_mod columns are the stamps that entity saves write.

create table ecf_org (
  org_id varchar2(50) not null primary key,
  org_name varchar2(200),
  org_label varchar2(200),
  org_pid varchar2(50),
  org_type varchar2(20),
  org_order number(10) default 0,
  org_used char(1) default '1',
  org_reg_emp_id varchar2(50), org_reg_dttm varchar2(14), org_mod_emp_id varchar2(50), org_mod_dttm varchar2(14)
);

create table ecf_dept (
  dpt_id varchar2(50) not null primary key,
  dpt_name varchar2(200),
  dpt_label varchar2(200),
  dpt_descr varchar2(1000),
  dpt_pid varchar2(50),
  dpt_org_id varchar2(50),
  dpt_level number(5),
  dpt_typ_cd varchar2(20),
  dpt_order number(10) default 0,
  dpt_used char(1) default '1',
  dpt_reg_emp_id varchar2(50), dpt_reg_dttm varchar2(14), dpt_mod_emp_id varchar2(50), dpt_mod_dttm varchar2(14)
);

create table ecf_team (
  tm_id varchar2(50) not null primary key,
  tm_name varchar2(200),
  tm_dept_id varchar2(50),
  tm_used char(1) default '1'
);

create table ecf_employee (
  emp_id varchar2(50) not null primary key,
  emp_name varchar2(200),
  emp_label varchar2(200),
  emp_userid varchar2(50),
  emp_no varchar2(50),
  emp_cd varchar2(50),
  emp_type varchar2(20),
  emp_mgr_emp_id varchar2(50),
  emp_title_cd varchar2(20),
  emp_title varchar2(100),
  emp_dpt_id varchar2(50),
  emp_org_id varchar2(50),
  emp_team_id varchar2(50),
  emp_email varchar2(200),
  emp_phone varchar2(50),
  emp_phone2 varchar2(50),
  emp_hphone varchar2(50),
  emp_gender varchar2(10),
  emp_addr varchar2(500),
  emp_ad_user_id varchar2(50),
  emp_shorttext1 varchar2(50),
  emp_order number(10) default 0,
  emp_used char(1) default '1',
  emp_reg_emp_id varchar2(50), emp_reg_dttm varchar2(14), emp_mod_emp_id varchar2(50), emp_mod_dttm varchar2(14)
);

create table ecf_user (
  usr_id varchar2(50) not null primary key,
  usr_label varchar2(200),
  usr_passwd varchar2(200),
  usr_descr varchar2(1000),
  usr_order number(10) default 0,
  usr_used char(1) default '1',
  usr_mgr char(1) default '0',
  usr_type varchar2(20),
  usr_style varchar2(50),
  usr_charset varchar2(10) default 'kr',
  usr_emp_id varchar2(50),
  usr_reg_emp_id varchar2(50), usr_reg_dttm varchar2(14), usr_mod_emp_id varchar2(50), usr_mod_dttm varchar2(14)
);

create table ecf_role (
  rol_id varchar2(50) not null primary key,
  rol_name varchar2(200),
  rol_prior number(5),
  rol_type varchar2(20),
  rol_init_men_id varchar2(50),
  rol_used char(1) default '1'
);

create table ecf_user_role (
  uro_id varchar2(50),
  uro_usr_id varchar2(50) not null,
  uro_rol_id varchar2(50) not null
);

create table ecf_code_type (
  cty_id varchar2(50) not null primary key,
  cty_name varchar2(200),
  cty_label varchar2(200),
  cty_slabel varchar2(200),
  cty_order number(10) default 0,
  cty_hierarchy char(1) default '0',
  cty_used char(1) default '1'
);

create table ecf_code (
  cod_id varchar2(50) not null primary key,
  cod_name varchar2(200),
  cod_label varchar2(200),
  cod_shlbl varchar2(100),
  cod_level number(5) default 1,
  cod_order number(10) default 0,
  cod_pid varchar2(50),
  cod_sid varchar2(50),
  cod_used char(1) default '1',
  cod_cty_id varchar2(50),
  cod_val varchar2(200),
  cod_val1 varchar2(200),
  cod_val2 varchar2(200),
  cod_val3 varchar2(200),
  cod_tag varchar2(200),
  cod_ref varchar2(200),
  cod_mtn_id varchar2(50)
);

create table ecf_freeday (
  frd_dt varchar2(8) not null primary key,
  frd_name varchar2(200),
  frd_lunar char(1) default '0'
);
