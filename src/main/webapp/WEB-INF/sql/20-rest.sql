-- REST API (com.welsarel.lit) and attachment downloads (com.welsarel.servlet): the entities the
-- controllers name (023 organisations, 028 list definitions, 044 entity definitions, 070
-- settings), a sample entity 090 (notices) with a file table and one stored file, a work-group
-- relation for /relation, the dashboard tables of /ssd/board and the statements the code runs.

-- Sample data entity: notices with attachments (file table: att_*, matched on att_src_id).
create table est_notice (
  ntc_id varchar2(50) not null primary key,
  ntc_name varchar2(200),
  ntc_descr varchar2(2000),
  ntc_reg_emp_id varchar2(50), ntc_reg_dpt_id varchar2(50), ntc_reg_dttm varchar2(14),
  ntc_mod_emp_id varchar2(50), ntc_mod_dttm varchar2(14)
);

create table est_notice_file (
  att_id varchar2(50) not null primary key,
  att_tas_id varchar2(50),
  att_cat_cd varchar2(50),
  att_src_id varchar2(50),
  att_emp_id varchar2(50),
  att_reg_dttm varchar2(14),
  att_orgname varchar2(500),
  att_filename varchar2(500),
  att_path varchar2(1000),
  att_type varchar2(200),
  att_size number(12),
  att_file_title varchar2(500),
  att_order number(10) default 0
);

-- Work groups and their members (POST /relation diffs the members of the work group relKey).
create table ecf_workgroup (
  wog_id varchar2(50) not null primary key,
  wog_name varchar2(200)
);

create table ecf_wog_member (
  mem_id varchar2(50) not null primary key,
  mem_wog_id varchar2(50) not null,
  mem_emp_id varchar2(50) not null,
  mem_reg_emp_id varchar2(50),
  mem_reg_dttm varchar2(14)
);

-- Dashboards saved by POST /ssd/board: the board, its widgets and their data maps.
create table ssd_board (
  smb_id varchar2(50) not null primary key,
  smb_name varchar2(200),
  smb_layout varchar2(4000),
  smb_reg_emp_id varchar2(50), smb_reg_dttm varchar2(14),
  smb_mod_emp_id varchar2(50), smb_mod_dttm varchar2(14)
);

create table ssd_component (
  smc_id varchar2(50) not null primary key,
  smc_smb_id varchar2(50) not null,
  smc_type varchar2(50),
  smc_title varchar2(200),
  smc_config varchar2(4000),
  smc_order number(10) default 0
);

create table ssd_datamap (
  smd_id varchar2(50) not null primary key,
  smd_smb_id varchar2(50) not null,
  smd_smc_id varchar2(50),
  smd_sql_id varchar2(200)
);

-- Entities. 023 is read live through ent_sql (not cached); 028, 044 and 070 are opened by key.
insert into efc_entity (ent_id, ent_name, ent_label, ent_order, ent_used, ent_tab_master, ent_cached, ent_type, ent_sql, ent_prefix, ent_pkg)
values ('023', 'Organization', 'Organisation', 23, '1', 'ecf_org', '0', 'Relation', 'select org_id, org_name, org_label, org_order from ecf_org order by org_order, org_id', 'org', 'efc');
insert into efc_entity (ent_id, ent_name, ent_label, ent_order, ent_used, ent_tab_master, ent_type, ent_prefix, ent_pkg)
values ('028', 'List', 'List definition', 28, '1', 'ecr_list', 'System', 'lst', 'efc');
insert into efc_entity (ent_id, ent_name, ent_label, ent_order, ent_used, ent_tab_master, ent_type, ent_prefix, ent_pkg)
values ('044', 'Entity', 'Entity definition', 44, '1', 'efc_entity', 'System', 'ent', 'efc');
insert into efc_entity (ent_id, ent_name, ent_label, ent_order, ent_used, ent_tab_master, ent_type, ent_prefix, ent_pkg)
values ('070', 'Config', 'Setting', 70, '1', 'efc_config', 'System', 'cfg', 'efc');
insert into efc_entity (ent_id, ent_name, ent_label, ent_order, ent_used, ent_tab_master, ent_tab_file, ent_tbf_used, ent_type, ent_sql, ent_prefix, ent_pkg)
values ('090', 'Notice', 'Notice', 90, '1', 'est_notice', 'est_notice_file', '1', 'General', 'select ntc_id, ntc_name from est_notice order by ntc_id', 'ntc', 'efc');

insert into efc_table (tab_id, tab_name, tab_prefix, tab_ent_id, tab_type) values ('ecf_org', 'Organisation', 'org', '023', '1');
insert into efc_table (tab_id, tab_name, tab_prefix, tab_ent_id, tab_type) values ('ecr_list', 'List', 'lst', '028', '1');
insert into efc_table (tab_id, tab_name, tab_prefix, tab_ent_id, tab_type) values ('efc_entity', 'Entity', 'ent', '044', '1');
insert into efc_table (tab_id, tab_name, tab_prefix, tab_ent_id, tab_type) values ('efc_config', 'Setting', 'cfg', '070', '1');
insert into efc_table (tab_id, tab_name, tab_prefix, tab_ent_id, tab_type) values ('est_notice', 'Notice', 'ntc', '090', '1');
insert into efc_table (tab_id, tab_name, tab_prefix, tab_ent_id, tab_type) values ('est_notice_file', 'Notice file', 'att', '090', '3');

insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_cached, fld_order) values ('ECF_ORG/ORG_ID', 'org_id', 'Id', 'String', '023', 'ecf_org', 50, '1', '0', '1', 1);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_cached, fld_order) values ('ECF_ORG/ORG_NAME', 'org_name', 'Name', 'String', '023', 'ecf_org', 200, '0', '1', '1', 2);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_cached, fld_order) values ('ECF_ORG/ORG_LABEL', 'org_label', 'Label', 'String', '023', 'ecf_org', 200, '1', 3);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_cached, fld_order) values ('ECF_ORG/ORG_ORDER', 'org_order', 'Order', 'Number', '023', 'ecf_org', 10, '1', 4);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_order) values ('ECR_LIST/LST_ID', 'lst_id', 'Id', 'String', '028', 'ecr_list', 100, '1', '0', 1);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_order) values ('ECR_LIST/LST_NAME', 'lst_name', 'Name', 'String', '028', 'ecr_list', 200, '0', '1', 2);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_order) values ('ECR_LIST/LST_KIND', 'lst_kind', 'Kind', 'String', '028', 'ecr_list', 20, 3);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_order) values ('ECR_LIST/LST_ENT_ID', 'lst_ent_id', 'Entity', 'String', '028', 'ecr_list', 20, 4);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_order) values ('ECR_LIST/LST_CONFIG', 'lst_config', 'Config', 'Memo', '028', 'ecr_list', 0, 5);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_order) values ('EFC_ENTITY/ENT_ID', 'ent_id', 'Id', 'String', '044', 'efc_entity', 20, '1', '0', 1);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_order) values ('EFC_ENTITY/ENT_NAME', 'ent_name', 'Name', 'String', '044', 'efc_entity', 200, '0', '1', 2);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_order) values ('EFC_ENTITY/ENT_TAB_MASTER', 'ent_tab_master', 'Master table', 'String', '044', 'efc_entity', 100, 3);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_order) values ('EFC_ENTITY/ENT_PREFIX', 'ent_prefix', 'Prefix', 'String', '044', 'efc_entity', 20, 4);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_order) values ('EFC_CONFIG/CFG_ID', 'cfg_id', 'Id', 'String', '070', 'efc_config', 100, '1', '0', 1);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_order) values ('EFC_CONFIG/CFG_NAME', 'cfg_name', 'Name', 'String', '070', 'efc_config', 200, '0', '1', 2);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_order) values ('EFC_CONFIG/CFG_VALUE', 'cfg_value', 'Value', 'Memo', '070', 'efc_config', 4000, 3);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_cached, fld_order) values ('EST_NOTICE/NTC_ID', 'ntc_id', 'Id', 'String', '090', 'est_notice', 50, '1', '0', '1', 1);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_cached, fld_order) values ('EST_NOTICE/NTC_NAME', 'ntc_name', 'Title', 'String', '090', 'est_notice', 200, '0', '1', '1', 2);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_order) values ('EST_NOTICE/NTC_DESCR', 'ntc_descr', 'Text', 'Memo', '090', 'est_notice', 2000, 3);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_order) values ('EST_NOTICE/NTC_REG_EMP_ID', 'ntc_reg_emp_id', 'Registered by', 'String', '090', 'est_notice', 50, 4);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_order) values ('EST_NOTICE/NTC_REG_DPT_ID', 'ntc_reg_dpt_id', 'Department', 'String', '090', 'est_notice', 50, 5);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_order) values ('EST_NOTICE/NTC_REG_DTTM', 'ntc_reg_dttm', 'Registered', 'String', '090', 'est_notice', 14, 6);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_order) values ('EST_NOTICE/NTC_MOD_EMP_ID', 'ntc_mod_emp_id', 'Modified by', 'String', '090', 'est_notice', 50, 7);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_order) values ('EST_NOTICE/NTC_MOD_DTTM', 'ntc_mod_dttm', 'Modified', 'String', '090', 'est_notice', 14, 8);

-- Notice keys: N + 4 digits; the seeded N0001 is taken.
insert into efc_sequence (seq_id, seq_prefix, seq_no, seq_length, seq_middle) values ('090', 'N', 1, 4, 0);

-- Sample rows: a second organisation, two employees, work group WG1 (members: the admin and
-- RSE1), a setting holding JSON, one notice and its attachment. The attachment is shipped in
-- src/main/webapp/WEB-INF/files; att_path is relative to the working directory (the project
-- folder under mvn jetty:run and the tests).
insert into ecf_org (org_id, org_name, org_label, org_order) values ('ORG2', 'Branch office', 'Branch office', 2);
insert into ecf_employee (emp_id, emp_name, emp_dpt_id, emp_org_id, emp_order) values ('RSE1', 'Desk agent', 'D0002', 'ORG1', 91);
insert into ecf_employee (emp_id, emp_name, emp_dpt_id, emp_org_id, emp_order) values ('RSE2', 'Field agent', 'D0002', 'ORG1', 92);
insert into ecf_workgroup (wog_id, wog_name) values ('WG1', 'Service desk team');
insert into ecf_wog_member (mem_id, mem_wog_id, mem_emp_id) values ('M1', 'WG1', 'E0001');
insert into ecf_wog_member (mem_id, mem_wog_id, mem_emp_id) values ('M2', 'WG1', 'RSE1');
insert into efc_config (cfg_id, cfg_name, cfg_value) values ('dashboard', 'Dashboard defaults', '{"refresh":60,"theme":"light"}');
insert into est_notice (ntc_id, ntc_name, ntc_descr, ntc_reg_emp_id, ntc_reg_dttm) values ('N0001', 'Welcome', 'First notice', 'E0001', '20240102030405');
insert into est_notice_file (att_id, att_src_id, att_emp_id, att_reg_dttm, att_orgname, att_filename, att_path, att_type, att_size, att_order)
values ('F0001', 'N0001', 'E0001', '20240102030405', 'read me.txt', 'sample.txt', 'src/main/webapp/WEB-INF/files', 'text/plain', 24, 1);

-- Lists for /list/data: organisations filtered by name; view=dept switches ("dynamic") to the
-- departments of the organisation org_id.
insert into ecr_list (lst_id, lst_kind, lst_name, lst_label, lst_order, lst_ent_id, lst_sql, lst_config) values ('List.Org', 'List', 'Organisations', 'Organisations', 91, '023',
'select org_id, org_name from ecf_org #{c1} order by org_order, org_id',
'{"conditions":{"fields":[{"id":"org_name","col":"org_name","oper":"like","target":"c1"}]},"grid":{"fields":[]},"dynamic":{"target":["dept:List.Org.Dept"],"vars":"view"}}');
insert into ecr_list (lst_id, lst_kind, lst_name, lst_label, lst_order, lst_ent_id, lst_sql, lst_config) values ('List.Org.Dept', 'List', 'Departments of an organisation', 'Departments', 92, '024',
'select dpt_id, dpt_name from ecf_dept #{c1} order by dpt_order, dpt_id',
'{"conditions":{"fields":[{"id":"org_id","col":"dpt_org_id","oper":"=","target":"c1"}]},"grid":{"fields":[]}}');

-- Explorers: the members of a work group (the relation's source; POST /relation compares their
-- "key" with the posted rows) and the employees to pick from.
insert into ecr_list (lst_id, lst_kind, lst_name, lst_label, lst_order, lst_ent_id, lst_sql, lst_sql_args, lst_config) values ('Expl.Wog.Member', 'Explorer', 'Work group members', 'Members', 91, '090',
'select m.mem_emp_id key, e.emp_name from ecf_wog_member m left join ecf_employee e on e.emp_id = m.mem_emp_id #{c1} order by m.mem_emp_id',
'{"id":"c1","items":[{"sql":"m.mem_wog_id = ?","args":"mem_wog_id"}]}', '{"grid":{"fields":[]}}');
insert into ecr_list (lst_id, lst_kind, lst_name, lst_label, lst_order, lst_sql, lst_sql_args, lst_config) values ('Expl.Employee', 'Explorer', 'Employees', 'Employees', 92,
'select emp_id key, emp_name from ecf_employee #{c1} order by emp_id',
'{"id":"c1","items":[{"sql":"emp_dpt_id = ?","args":"dpt_id"}]}', '{"grid":{"fields":[]}}');

-- The relation: link inserts a member row (#key: a new unique key, #rel_key: the work group,
-- key: the posted employee id), unlink deletes it.
insert into ecr_relation (rlt_id, rlt_name, rlt_label, rlt_order, rlt_type, rlt_rel_expl_id, rlt_src_expl_id, rlt_config, rlt_dml_link, rlt_dml_link_args, rlt_dml_unlink, rlt_dml_unlink_args)
values ('Rel.Wog.Member', 'Work group members', 'Members', 91, 'Member', 'Expl.Employee', 'Expl.Wog.Member', '{"layout":{"iframe_w":700,"iframe_h":200,"win_w":800,"win_h":500}}',
'insert into ecf_wog_member (mem_id, mem_wog_id, mem_emp_id, mem_reg_emp_id, mem_reg_dttm) values (?, ?, ?, ?, ?)',
'{"cols":"#key,#rel_key,key,#cur_emp,#cur_dttm","require":"key"}',
'delete from ecf_wog_member where mem_wog_id = ? and mem_emp_id = ?',
'{"cols":"#rel_key,key","require":"key"}');

-- Statements the controllers and servlets run. #{...} is replaced by the caller's value (the
-- file table, the contract id), ? takes the caller's arguments in order.
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Attach.Detail', 'Attachment by id',
'select att_id, att_src_id, att_orgname, att_filename, att_path, att_type, att_size from #{tab_name} where att_id = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Entity.File', 'Attachment of a record',
'select att_id, att_src_id, att_orgname, att_filename, att_path, att_type, att_size from #{tname} where att_src_id = ? and att_id = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Entity.Files', 'Attachments of a record',
'select att_id, att_src_id, att_orgname, att_filename, att_path, att_type, att_size, att_file_title, att_reg_dttm from #{tname} where att_src_id = ? order by att_order, att_reg_dttm, att_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('SLM.Pm.Ctr.Detail.List', 'Indicators of a contract',
'select cid_ctr_id, cid_svg_id, cid_svc_id, cid_ind_id, cid_point from ecf_ctr_ind where cid_ctr_id = ''#{ctr_id}''');
-- Departments, optionally of one type (request parameter typ): a sample for /sql/{id}.
insert into ecr_sql (sql_id, sql_name, sql_sql, sql_config) values ('Dept.List', 'Departments',
'select dpt_id, dpt_name, dpt_typ_cd from ecf_dept #{c1} order by dpt_order, dpt_id',
'{"id":"c1","items":[{"sql":"dpt_typ_cd = ?","args":"typ"}]}');
-- Dashboard (execute: sql_config "cols" names the bound keys of the posted objects).
insert into ecr_sql (sql_id, sql_name, sql_sql, sql_config) values ('SSD5.SMBoards.Insert', 'New dashboard',
'insert into ssd_board (smb_id, smb_name, smb_layout, smb_reg_emp_id, smb_reg_dttm) values (?, ?, ?, ?, ?)',
'{"cols":"smb_id,smb_name,smb_layout,reg_emp_id,cur_dttm"}');
insert into ecr_sql (sql_id, sql_name, sql_sql, sql_config) values ('SSD5.SMBoards.Update', 'Change dashboard',
'update ssd_board set smb_name = ?, smb_layout = ?, smb_mod_emp_id = ?, smb_mod_dttm = ? where smb_id = ?',
'{"cols":"smb_name,smb_layout,mod_emp_id,cur_dttm,smb_id"}');
insert into ecr_sql (sql_id, sql_name, sql_sql, sql_config) values ('SSD5.Component.Insert', 'New widget',
'insert into ssd_component (smc_id, smc_smb_id, smc_type, smc_title, smc_config, smc_order) values (?, ?, ?, ?, ?, ?)',
'{"cols":"smc_id,smb_id,smc_type,smc_title,smc_config,smc_order"}');
insert into ecr_sql (sql_id, sql_name, sql_sql, sql_config) values ('SSD5.Component.Update', 'Change widget',
'update ssd_component set smc_type = ?, smc_title = ?, smc_config = ?, smc_order = ? where smc_id = ?',
'{"cols":"smc_type,smc_title,smc_config,smc_order,smc_id"}');
insert into ecr_sql (sql_id, sql_name, sql_sql, sql_config) values ('SSD5.Component.Delete', 'Remove widget',
'delete from ssd_component where smc_id = ?', '{"cols":"smc_id"}');
insert into ecr_sql (sql_id, sql_name, sql_sql, sql_config) values ('SSD5.SMB.DataMap.Insert', 'New data map',
'insert into ssd_datamap (smd_id, smd_smb_id, smd_smc_id, smd_sql_id) values (?, ?, ?, ?)',
'{"cols":"smd_id,smb_id,smc_id,sql_id","vars":"smd_id=ukey"}');
insert into ecr_sql (sql_id, sql_name, sql_sql, sql_config) values ('SSD5.SMB.DataMap.Update', 'Change data map',
'update ssd_datamap set smd_smc_id = ?, smd_sql_id = ? where smd_id = ?', '{"cols":"smc_id,sql_id,smd_id"}');
insert into ecr_sql (sql_id, sql_name, sql_sql, sql_config) values ('SSD5.SMB.DataMap.Delete', 'Remove data map',
'delete from ssd_datamap where smd_id = ?', '{"cols":"smd_id"}');
