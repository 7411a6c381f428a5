-- VOC e-mail surveys (com.welsarel.pvoc): recipient groups and members, outside respondents,
-- level-1 systems, question categories, answer scales, questionnaires, mailings, results.
-- Ids come from the sequences; the ids that rows point at are kept as text, as the pages send
-- them (an empty one is NULL).

create table vc_group_docs (
  id number(10) not null primary key,
  g_name varchar2(200),
  g_type varchar2(50),
  g_desc varchar2(1000),
  temp1 varchar2(200),
  del char(1),
  g_regid varchar2(50),
  g_cdate date
);

create sequence voc_pvogrp_seq start with 1;

create table vc_group_user (
  id number(10) not null primary key,
  gu_group_id varchar2(20),
  gu_name varchar2(200),
  gu_userid varchar2(50),
  gu_company varchar2(200),
  gu_dept varchar2(200),
  gu_email1 varchar2(200),
  gu_cdate date,
  del char(1)
);

create sequence vc_group_user_seq start with 1;

create table vc_outuser_docs (
  id number(10) not null primary key,
  user_nm varchar2(200),
  company varchar2(200),
  dpt varchar2(200),
  position varchar2(100),
  reg_id varchar2(50),
  email varchar2(200),
  tel varchar2(50),
  cdate date
);

create sequence vc_outuser_seq start with 1;

create table vc_level1_docs (
  id number(10) not null primary key,
  sys_nm varchar2(200),
  company varchar2(50),
  reg_id varchar2(50),
  cdate date
);

create sequence vc_level1_seq start with 1;

create table vc_cate_docs (
  id number(10) not null primary key,
  c_name varchar2(200),
  c_desc varchar2(1000),
  del char(1),
  c_regid varchar2(50),
  c_cdate date
);

create sequence vc_cate_seq start with 1;

create table vc_cate_detail (
  id number(10) not null primary key,
  c_name varchar2(200),
  del char(1),
  cate_id varchar2(20),
  c_regid varchar2(50),
  c_cdate date
);

create sequence vc_catede_seq start with 1;

create table vc_ans_docs (
  id number(10) not null primary key,
  a_name varchar2(200),
  del char(1),
  a_regid varchar2(50),
  a_cdate date
);

create table vc_ans_detail (
  id number(10) not null primary key,
  d_name varchar2(200),
  del char(1),
  ans_id varchar2(20),
  d_regid varchar2(50),
  scale varchar2(20),
  d_cdate date
);

-- Answer set 61 with its one option 181 is the free-text answer (PvocQueDao: an answer to a
-- question of set 61 is kept as comments under option 181); the sequences start after them.
insert into vc_ans_docs (id, a_name, del, a_regid, a_cdate) values (61, '주관식', 'N', 'vocadmin', sysdate);
insert into vc_ans_detail (id, d_name, del, ans_id, d_regid, scale, d_cdate) values (181, '주관식', 'N', '61', 'vocadmin', '0', sysdate);

create sequence vc_ans_seq start with 62;
create sequence vc_ansde_seq start with 182;

create table vc_code_docs (
  id number(10) not null primary key,
  c_name varchar2(200),
  c_desc varchar2(1000),
  cate_id varchar2(20),
  del char(1),
  c_regid varchar2(50),
  c_cdate date
);

create sequence vc_code_seq start with 1;

create table vc_code_detail (
  id number(10) not null primary key,
  cate_deid varchar2(20),
  c_name varchar2(500),
  ans_id varchar2(20),
  del char(1),
  code_id varchar2(20),
  c_regid varchar2(50),
  second char(1),
  multi char(1),
  c_cdate date
);

create sequence vc_codede_seq start with 1;

create table vc_master_docs (
  id number(10) not null primary key,
  email_nm varchar2(500),
  m_desc varchar2(1000),
  code_id varchar2(20),
  group_id varchar2(20),
  del char(1),
  reg_id varchar2(50),
  m_date date,
  img_id varchar2(20),
  title varchar2(500),
  status varchar2(10),
  m_cdate date
);

create sequence vc_master_seq start with 1;

create table vc_result_docs (
  id number(10) not null primary key,
  m_id varchar2(20),
  user_id varchar2(50),
  r_cdate date,
  status varchar2(10)
);

create sequence vc_result_seq start with 1;

create table vc_result_detail (
  id number(10) not null primary key,
  user_id varchar2(50),
  code_id varchar2(20),
  code_deid varchar2(20),
  ans_id varchar2(20),
  ans_deid varchar2(20),
  m_id varchar2(20),
  comments varchar2(4000),
  r_cdate date
);

create sequence vc_res_seq start with 1;

-- Settings, unless already set: the local SMTP server ("mail"), the base address of the mailed
-- survey link ("http", the respondent page /voc/qList.jsp) and of the mailed card-news image
-- ("rd_server_http"); both point at this machine.
insert into efc_config (cfg_id, cfg_name, cfg_value)
  select 'mail', 'SMTP settings', '{"smtp":{"server":"localhost","port":25,"user":"","passwd":"","ssl":false,"debug":false},"from":"egene@localhost","test_mode":false,"test_to":""}' from dual
  where not exists (select 1 from efc_config where cfg_id = 'mail');
insert into efc_config (cfg_id, cfg_name, cfg_value)
  select 'http', 'Base address of mailed links', 'http://localhost:8080' from dual
  where not exists (select 1 from efc_config where cfg_id = 'http');
insert into efc_config (cfg_id, cfg_name, cfg_value)
  select 'rd_server_http', 'Base address of mailed images', 'http://localhost:8080' from dual
  where not exists (select 1 from efc_config where cfg_id = 'rd_server_http');

-- A company, a department and employees with mail addresses to put into recipient groups.
insert into ecf_org (org_id, org_name, org_used) values ('VOC', 'VOC 회사', '1');
insert into ecf_dept (dpt_id, dpt_name, dpt_org_id, dpt_used) values ('VOC01', 'VOC 부서', 'VOC', '1');
insert into ecf_employee (emp_id, emp_name, emp_org_id, emp_dpt_id, emp_email, emp_used) values ('vocadmin', 'VOC 관리자', 'VOC', 'VOC01', 'vocadmin@localhost', '1');
insert into ecf_employee (emp_id, emp_name, emp_org_id, emp_dpt_id, emp_email, emp_used) values ('voc01', 'VOC 응답자1', 'VOC', 'VOC01', 'voc01@localhost', '1');
insert into ecf_employee (emp_id, emp_name, emp_org_id, emp_dpt_id, emp_email, emp_used) values ('voc02', 'VOC 응답자2', 'VOC', 'VOC01', 'voc02@localhost', '1');
