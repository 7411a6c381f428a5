-- Page facades of the engine (FAC pages under /xefc/jsp/fac/): the definitions and stored SQL
-- they read. Ids of seed rows start with F. Rows for tables of modules whose scripts run later
-- (form parts of 60-survey, columns KpiHome reads) are in 95-fac.sql. Indicators, contracts and
-- their value tables (ecf_indicator, ecf_contract, ecf_ctr_*, esl_*, edm_*, ekp_*) are the batch
-- module's (40-batch.sql): these statements only read them.

-- Notes per department: the sample table of the grid, the statistics, the relation and the
-- spreadsheet export.
create table ecf_note (
  not_id varchar2(50) not null primary key,
  not_dpt_id varchar2(50),
  not_title varchar2(200),
  not_order number(10) default 0
);

-- Indicator domains, their perspectives and the indicators of each perspective (SLM views).
create table ecf_domain (
  dom_id varchar2(50) not null primary key,
  dom_name varchar2(200),
  dom_label varchar2(200),
  dom_descr varchar2(1000),
  dom_point varchar2(1000),
  dom_order number(10) default 0,
  dom_used char(1) default '1'
);

create table ecf_perspective (
  psp_id varchar2(50) not null primary key,
  psp_dom_id varchar2(50),
  psp_name varchar2(200),
  psp_label varchar2(200),
  psp_descr varchar2(1000),
  psp_point varchar2(1000),
  psp_order number(10) default 0,
  psp_used char(1) default '1'
);

create table ecf_psp_ind (
  ppi_psp_id varchar2(50) not null,
  ppi_ind_id varchar2(50) not null,
  ppi_point varchar2(1000),
  ppi_order number(10) default 0
);

-- Service groups and services of the yearly SLA scorecards (esl_sla_ind holds their indicators
-- by ssi_svc_id), and programs and processes of the OPM scorecards (esl_opm_ind: process "*").
create table esl_sla_svg (
  ssg_ctr_id varchar2(50) not null,
  ssg_id varchar2(50) not null,
  ssg_name varchar2(200),
  ssg_point varchar2(1000),
  ssg_point_weight number
);

create table esl_sla_svc (
  ssc_ctr_id varchar2(50) not null,
  ssc_ssg_id varchar2(50),
  ssc_id varchar2(50) not null,
  ssc_name varchar2(200),
  ssc_point varchar2(1000),
  ssc_point_weight number
);

create table esl_opm_prg (
  opg_opm_id varchar2(50) not null,
  opg_id varchar2(50) not null,
  opg_name varchar2(200),
  opg_point varchar2(1000),
  opg_point_weight number
);

create table esl_opm_prc (
  opc_opm_id varchar2(50) not null,
  opc_opg_id varchar2(50),
  opc_id varchar2(50) not null,
  opc_name varchar2(200),
  opc_point varchar2(1000),
  opc_point_weight number
);

-- Dashboard layouts: the portlets (uri, position, size) of each board; the CIO board is "CIO".
create table ecf_layout (
  lay_id varchar2(50) not null primary key,
  lay_dsh_id varchar2(50),
  lay_name varchar2(200),
  lay_uri varchar2(500),
  lay_x number(5),
  lay_y number(5),
  lay_w number(5),
  lay_h number(5),
  lay_order number(10) default 0
);

-- ---------------------------------------------------------------------------------------------
-- Seed rows.
insert into ecf_note (not_id, not_dpt_id, not_title, not_order) values ('FN01', 'D0001', 'Budget review', 1);
insert into ecf_note (not_id, not_dpt_id, not_title, not_order) values ('FN02', 'D0001', 'Hiring plan', 2);
insert into ecf_note (not_id, not_dpt_id, not_title, not_order) values ('FN03', 'D0002', 'Desk rota', 1);

-- Domain FDOM1 with two perspectives over the batch module's indicators.
insert into ecf_domain (dom_id, dom_name, dom_label, dom_descr, dom_point, dom_order) values ('FDOM1', 'IT service', 'IT service', 'Service desk domain', '{"weight":100}', 1);
insert into ecf_perspective (psp_id, psp_dom_id, psp_name, psp_label, psp_descr, psp_point, psp_order) values ('FPSP1', 'FDOM1', 'Customer', 'Customer', 'Customer view', '{"weight":60}', 1);
insert into ecf_perspective (psp_id, psp_dom_id, psp_name, psp_label, psp_descr, psp_point, psp_order) values ('FPSP2', 'FDOM1', 'Process', 'Process', 'Process view', '{"weight":40}', 2);
insert into ecf_psp_ind (ppi_psp_id, ppi_ind_id, ppi_point, ppi_order) values ('FPSP1', 'BIND1', '{"weight":100,"goal":95,"min":90}', 1);
insert into ecf_psp_ind (ppi_psp_id, ppi_ind_id, ppi_point, ppi_order) values ('FPSP2', 'BIND2', '{"weight":100,"goal":0,"min":2,"direct":1}', 2);

-- The SLA scorecard BSLA1 (indicators of every service: "*") and the OPM scorecard BOPM1.
insert into esl_sla_svg (ssg_ctr_id, ssg_id, ssg_name, ssg_point, ssg_point_weight) values ('BSLA1', 'FG1', 'Desk services', '{"goal":95,"min":90}', 100);
insert into esl_sla_svc (ssc_ctr_id, ssc_ssg_id, ssc_id, ssc_name, ssc_point, ssc_point_weight) values ('BSLA1', 'FG1', '*', 'All services', '{"goal":95,"min":90}', 100);
insert into esl_opm_prg (opg_opm_id, opg_id, opg_name, opg_point, opg_point_weight) values ('BOPM1', 'FP1', 'Operations', '{"goal":95,"min":90}', 100);
insert into esl_opm_prc (opc_opm_id, opc_opg_id, opc_id, opc_name, opc_point, opc_point_weight) values ('BOPM1', 'FP1', '*', 'All processes', '{"goal":95,"min":90}', 100);

insert into ecf_layout (lay_id, lay_dsh_id, lay_name, lay_uri, lay_x, lay_y, lay_w, lay_h, lay_order) values ('FL1', 'CIO', 'SLA summary', '/xefc/jsp/fac/slm.jsp?bean=SLA', 1, 1, 2, 1, 1);
insert into ecf_layout (lay_id, lay_dsh_id, lay_name, lay_uri, lay_x, lay_y, lay_w, lay_h, lay_order) values ('FL2', 'CIO', 'KPI', '/xefc/jsp/fac/kpi.jsp', 1, 2, 1, 1, 2);
insert into ecf_layout (lay_id, lay_dsh_id, lay_name, lay_uri, lay_x, lay_y, lay_w, lay_h, lay_order) values ('FL3', 'FB1', 'Indicator', '/xefc/jsp/fac/indicator.jsp', 1, 1, 1, 1, 1);

-- Codes: REQ_CAT limited by maintenance scope (ORG1 sees scope FM1), X10 the BSC perspectives.
insert into ecf_code_type (cty_id, cty_name, cty_label, cty_order) values ('REQ_CAT', 'Request category', 'Request category', 10);
insert into ecf_code_type (cty_id, cty_name, cty_label, cty_order) values ('X10', 'BSC perspective', 'BSC perspective', 11);
insert into ecf_code (cod_id, cod_name, cod_label, cod_level, cod_order, cod_cty_id, cod_val, cod_mtn_id) values ('RC1', 'Hardware', 'Hardware', 1, 1, 'REQ_CAT', 'H', 'FM1');
insert into ecf_code (cod_id, cod_name, cod_label, cod_level, cod_order, cod_cty_id, cod_val, cod_mtn_id) values ('RC2', 'Software', 'Software', 1, 2, 'REQ_CAT', 'S', 'FM2');
insert into ecf_code (cod_id, cod_name, cod_label, cod_level, cod_order, cod_cty_id, cod_val, cod_pid) values ('RC21', 'Licence', 'Licence', 2, 1, 'REQ_CAT', 'SL', 'RC2');
insert into ecf_code (cod_id, cod_name, cod_label, cod_level, cod_order, cod_cty_id) values ('X1001', 'Customer', 'Customer', 1, 1, 'X10');
insert into ecf_code (cod_id, cod_name, cod_label, cod_level, cod_order, cod_cty_id) values ('X1002', 'Process', 'Process', 1, 2, 'X10');
insert into ecf_mtn (mtn_id, mtn_name, mtn_order) values ('FM1', 'Head office desk', 1);
insert into ecf_mtn (mtn_id, mtn_name, mtn_order) values ('FM2', 'Branch desk', 2);
insert into ecf_mto (mto_id, mto_org_id, mto_mtn_id, mto_order) values ('FMO1', 'ORG1', 'FM1', 1);

-- Field types as entity 015 (FieldTypeHome): fit_uiitem lists one input widget a line.
insert into efc_fieldtype (fit_id, fit_name, fit_type, fit_def_uiitem, fit_cached, fit_uiitem, fit_order) values ('Date', 'Date', 'String', 'Date.Picker', '1', 'Date.Picker' || chr(10) || 'Date.Text', 4);
insert into efc_entity (ent_id, ent_name, ent_label, ent_order, ent_used, ent_tab_master, ent_cached, ent_type, ent_prefix, ent_pkg)
values ('015', 'FieldType', 'Field type', 15, '1', 'efc_fieldtype', '1', 'Relation', 'fit', 'efc');
insert into efc_table (tab_id, tab_name, tab_prefix, tab_cached, tab_ent_id, tab_type) values ('efc_fieldtype', 'Field type', 'fit', '1', '015', '1');
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_cached, fld_used, fld_order) values ('EFC_FIELDTYPE/FIT_ID', 'fit_id', 'Id', 'String', '015', 'efc_fieldtype', 50, '1', '0', '1', '1', 1);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_pk, fld_nk, fld_cached, fld_used, fld_order) values ('EFC_FIELDTYPE/FIT_NAME', 'fit_name', 'Name', 'String', '015', 'efc_fieldtype', 200, '0', '1', '1', '1', 2);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_cached, fld_used, fld_order) values ('EFC_FIELDTYPE/FIT_TYPE', 'fit_type', 'Type', 'String', '015', 'efc_fieldtype', 50, '1', '1', 3);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_cached, fld_used, fld_order) values ('EFC_FIELDTYPE/FIT_DEF_UIITEM', 'fit_def_uiitem', 'Default widget', 'String', '015', 'efc_fieldtype', 100, '1', '1', 4);
insert into efc_field (fld_id, fld_name, fld_label, fld_typ_id, fld_ent_id, fld_tab_id, fld_maxLength, fld_cached, fld_used, fld_order) values ('EFC_FIELDTYPE/FIT_UIITEM', 'fit_uiitem', 'Widgets', 'String', '015', 'efc_fieldtype', 4000, '1', '1', 5);

-- Holidays (yyyymmdd) of Holidays; the yearly free days (mmdd) of CalUtil are ecf_freeday's.
insert into ecf_holiday (hod_dt, hod_name) values ('20240101', 'New year');
insert into ecf_holiday (hod_dt, hod_name) values ('20240506', 'Substitute holiday');

-- A help text and a label in two languages.
insert into ecr_help (hlp_id, hlp_name, hlp_content, hlp_content_en) values ('FAC.Grid', 'Grid', '행을 고치고 저장하십시오.', 'Edit the rows and save.');
insert into ecr_text (txt_id, txt_text, txt_text_en) values ('메모', '메모', 'Note');

-- The editable grid of notes (bind: dpt_id), its statistics by department, the list the
-- spreadsheet export reads and the source-row list of the indicator page (its SQL is the raw
-- table of Indicator.List.*).
insert into ecr_grid (grd_id, grd_name, grd_label, grd_order, grd_ent_id, grd_sql, grd_sql_config, grd_fields, grd_dml_insert, grd_dml_update, grd_dml_delete)
values ('FAC.Note', 'Notes', 'Notes', 1, '024',
'select not_id, not_title, not_order from ecf_note #{c1} order by not_order, not_id',
'[{"id":"c1","items":[{"sql":"not_dpt_id = ?","args":"dpt_id"}]}]',
'{"key":"not_id","fields":[{"id":"not_title","alias":"Title","w":200,"order":1},{"id":"not_order","alias":"Order","w":50,"order":2}]}',
'{"sql":"insert into ecf_note (not_id, not_dpt_id, not_title, not_order) values (?, ?, ?, ?)","vnames":"not_id,dpt_id,not_title,not_order","key_col":"not_id"}',
'{"sql":"update ecf_note set not_title = ?, not_order = ? where not_id = ?","vnames":"not_title,not_order"}',
'{"sql":"delete from ecf_note where not_id = ?"}');
insert into ecr_list (lst_id, lst_kind, lst_name, lst_label, lst_order, lst_sql, lst_sql_args, lst_config) values ('FAC.Stat.Note', 'Stat', 'Notes by department', 'Notes by department', 1,
'select d.dpt_name, count(n.not_id) cnt from ecf_dept d, ecf_note n where n.not_dpt_id = d.dpt_id #{c1} group by d.dpt_name order by d.dpt_name',
'[{"id":"c1","where":true,"items":[{"sql":"d.dpt_org_id = ?","args":"org_id"}]}]',
'{"fields":[{"col":"dpt_name","alias":"Department"},{"col":"cnt","alias":"Notes","summary":"sum"}],"summaries":{"total":true,"alias":"Total"}}');
insert into ecr_list (lst_id, lst_kind, lst_name, lst_label, lst_order, lst_sql, lst_sql_args, lst_config) values ('FAC.List.Note', 'List', 'Notes', 'Notes', 1,
'select not_id, not_dpt_id, not_title, not_order from ecf_note #{c1} order by not_order, not_id',
'[{"id":"c1","items":[{"sql":"not_dpt_id = ?","args":"dpt_id"}]}]', '{"conditions":{},"grid":{"fields":[]}}');
insert into ecr_list (lst_id, lst_kind, lst_name, lst_label, lst_order, lst_sql, lst_config) values ('FAC.List.Ticket', 'List', 'Tickets', 'Tickets', 2,
'select tkt_id, tkt_title, tkt_req_dttm, tkt_clo_dttm from ecc_raw_ticket', '{"conditions":{},"grid":{"fields":[]}}');

-- The notes of a department (#dpt_id): link adds a note (new key), apply renames, unlink deletes,
-- pre_sql resets the order of the department's notes.
insert into ecr_relation (rlt_id, rlt_name, rlt_label, rlt_order, rlt_rel_expl_id, rlt_src_expl_id, rlt_config,
 rlt_dml_pre_sql, rlt_dml_pre_sql_args, rlt_dml_unlink, rlt_dml_unlink_args, rlt_dml_link, rlt_dml_link_args, rlt_dml_apply, rlt_dml_apply_args)
values ('FAC.DeptNote', 'Notes of a department', 'Notes of a department', 1, 'Expl.Dept', 'Expl.Dept', '{"args":"dpt_id"}',
'update ecf_note set not_order = 0 where not_dpt_id = ?', '{"cols":"#dpt_id"}',
'delete from ecf_note where not_id = ?', '{"cols":"not_id","require":"not_id"}',
'insert into ecf_note (not_id, not_dpt_id, not_title, not_order) values (?, ?, ?, 0)', '{"cols":"not_id,#dpt_id,not_title","require":"not_title","vars":"not_id=ukey"}',
'update ecf_note set not_title = ? where not_id = ?', '{"cols":"not_title,not_id","require":"not_id"}');

-- ---------------------------------------------------------------------------------------------
-- Stored SQL. SLM trees (Propagator2/3): every row gives id, name, pid, point (JSON), met_id and
-- met_type (Performance); value rows give id, calc_type and the sums s00..s05 (trends also mon,
-- yyyymm). The argument "type" is the metric type: only Performance has rows. Values come from
-- the batch module's dashboard sums: edm_dash_SLA (by indicator and consumer) and
-- edm_dash_SLA_sub (by indicator and department).
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('SLA.Contract.ByType', 'Contracts of a type',
'select ctr_id id, ctr_name name, '''' pid, ctr_point point, '''' met_id, ''Performance'' met_type from ecf_contract where ctr_typ_cd = ? order by ctr_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('SLA.Contract.UC', 'UC contracts',
'select ctr_id id, ctr_name name, '''' pid, ctr_point point, '''' met_id, ''Performance'' met_type from ecf_contract where ctr_typ_cd = ''C02003'' order by ctr_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('SLA.Contract.All', 'Contracts',
'select ctr_id id, ctr_name name, '''' pid, ctr_point point, '''' met_id, ''Performance'' met_type from ecf_contract order by ctr_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('SLA.Trend.Type', 'Contract indicator values by month',
'select t.cid_ctr_id || ''.'' || t.cid_ind_id id, i.ind_calc_type_cd calc_type, d.mon,
 sum(d.s00) s00, sum(d.s01) s01, sum(d.s02) s02, sum(d.s03) s03, sum(d.s04) s04, sum(d.s05) s05
 from ecf_ctr_ind t, ecf_indicator i, ecf_contract c, edm_dash_SLA d
 where ''Performance'' = ? and i.ind_id = t.cid_ind_id and c.ctr_id = t.cid_ctr_id and d.ind_id = t.cid_ind_id and d.das_id = c.ctr_consumer and d.dt between ? and ?
 group by t.cid_ctr_id, t.cid_ind_id, i.ind_calc_type_cd, d.mon');

-- Services: the service groups and services of the contracts (names from the business service
-- tables when they hold the id) and their indicators, valued over every consumer.
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Service.SvcGroup.All', 'Service groups',
'select distinct g.csg_svg_id id, nvl(b.bsg_name, g.csg_svg_id) name, '''' pid, '''' point, '''' met_id, ''Performance'' met_type
 from ecf_ctr_svg g left join ecf_bizsvcgroup b on b.bsg_id = g.csg_svg_id order by 1');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Service.Service.All', 'Services',
'select distinct s.csc_svc_id id, nvl(b.bsc_name, s.csc_svc_id) name, s.csc_svg_id pid, '''' point, '''' met_id, ''Performance'' met_type
 from ecf_ctr_svc s left join ecf_bizservice b on b.bsc_id = s.csc_svc_id order by 1');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Service.Indicator.Type', 'Indicators of the services',
'select distinct t.cid_svc_id || ''.'' || t.cid_ind_id id, i.ind_name name, t.cid_svc_id pid, i.ind_point point, '''' met_id, ''Performance'' met_type
 from ecf_ctr_ind t, ecf_indicator i where i.ind_id = t.cid_ind_id and ''Performance'' = ? order by 1');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Service.Summary.Type', 'Service indicator values',
'select t.cid_svc_id || ''.'' || t.cid_ind_id id, i.ind_calc_type_cd calc_type,
 sum(d.s00) s00, sum(d.s01) s01, sum(d.s02) s02, sum(d.s03) s03, sum(d.s04) s04, sum(d.s05) s05
 from (select distinct cid_svc_id, cid_ind_id from ecf_ctr_ind) t, ecf_indicator i, edm_dash_SLA d
 where ''Performance'' = ? and i.ind_id = t.cid_ind_id and d.ind_id = t.cid_ind_id and d.dt between ? and ?
 group by t.cid_svc_id, t.cid_ind_id, i.ind_calc_type_cd');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Service.Trend.Type', 'Service indicator values by month',
'select t.cid_svc_id || ''.'' || t.cid_ind_id id, i.ind_calc_type_cd calc_type, d.mon,
 sum(d.s00) s00, sum(d.s01) s01, sum(d.s02) s02, sum(d.s03) s03, sum(d.s04) s04, sum(d.s05) s05
 from (select distinct cid_svc_id, cid_ind_id from ecf_ctr_ind) t, ecf_indicator i, edm_dash_SLA d
 where ''Performance'' = ? and i.ind_id = t.cid_ind_id and d.ind_id = t.cid_ind_id and d.dt between ? and ?
 group by t.cid_svc_id, t.cid_ind_id, i.ind_calc_type_cd, d.mon');

-- Departments: the department tree; under each consumer's sub organisation (eso_cm_org) the
-- indicators of the consumer's contracts, valued from edm_dash_SLA_sub (months of sdt..edt).
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Dept.Dept.All', 'Departments',
'select dpt_id id, dpt_name name, dpt_pid pid, '''' point, '''' met_id, ''Performance'' met_type from ecf_dept where dpt_used = ''1'' order by dpt_level, dpt_order, dpt_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Dept.Indicator.Type', 'Indicators of the departments',
'select distinct o.cmo_org_id || ''.'' || t.cid_ind_id id, i.ind_name name, o.cmo_org_id pid, i.ind_point point, '''' met_id, ''Performance'' met_type
 from eso_cm_org o, ecf_contract c, ecf_ctr_ind t, ecf_indicator i
 where c.ctr_consumer = o.cmo_cm_id and t.cid_ctr_id = c.ctr_id and i.ind_id = t.cid_ind_id and ''Performance'' = ? order by 1');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Dept.Summary.Type', 'Department indicator values',
'select d.sub_id || ''.'' || d.ind_id id, i.ind_calc_type_cd calc_type,
 sum(d.s00) s00, sum(d.s01) s01, sum(d.s02) s02, sum(d.s03) s03, sum(d.s04) s04, sum(d.s05) s05
 from edm_dash_SLA_sub d, ecf_indicator i
 where ''Performance'' = ? and i.ind_id = d.ind_id and d.mon between substr(?, 1, 6) and substr(?, 1, 6)
 group by d.sub_id, d.ind_id, i.ind_calc_type_cd');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Dept.Trend.Type', 'Department indicator values by month',
'select d.sub_id || ''.'' || d.ind_id id, i.ind_calc_type_cd calc_type, d.mon,
 sum(d.s00) s00, sum(d.s01) s01, sum(d.s02) s02, sum(d.s03) s03, sum(d.s04) s04, sum(d.s05) s05
 from edm_dash_SLA_sub d, ecf_indicator i
 where ''Performance'' = ? and i.ind_id = d.ind_id and d.mon between substr(?, 1, 6) and substr(?, 1, 6)
 group by d.sub_id, d.ind_id, i.ind_calc_type_cd, d.mon');

-- Domains: domain, perspectives, their indicators (valued over every consumer); the map of one
-- domain (DomainMaps: id, pid, name, label, descr, order_num).
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Domain.Domain.All', 'Domains',
'select dom_id id, dom_name name, '''' pid, dom_point point, '''' met_id, ''Performance'' met_type from ecf_domain where dom_used = ''1'' order by dom_order, dom_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Domain.Perspective.All', 'Perspectives',
'select psp_id id, psp_name name, psp_dom_id pid, psp_point point, '''' met_id, ''Performance'' met_type from ecf_perspective where psp_used = ''1'' order by psp_order, psp_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Domain.Indicator.Type', 'Indicators of the perspectives',
'select p.ppi_psp_id || ''.'' || p.ppi_ind_id id, i.ind_name name, p.ppi_psp_id pid, p.ppi_point point, '''' met_id, ''Performance'' met_type
 from ecf_psp_ind p, ecf_indicator i where i.ind_id = p.ppi_ind_id and ''Performance'' = ? order by p.ppi_order');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Domain.Summary.Type', 'Perspective indicator values',
'select p.ppi_psp_id || ''.'' || p.ppi_ind_id id, i.ind_calc_type_cd calc_type,
 sum(d.s00) s00, sum(d.s01) s01, sum(d.s02) s02, sum(d.s03) s03, sum(d.s04) s04, sum(d.s05) s05
 from ecf_psp_ind p, ecf_indicator i, edm_dash_SLA d
 where ''Performance'' = ? and i.ind_id = p.ppi_ind_id and d.ind_id = p.ppi_ind_id and d.dt between ? and ?
 group by p.ppi_psp_id, p.ppi_ind_id, i.ind_calc_type_cd');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Domain.Trend.Type', 'Perspective indicator values by month',
'select p.ppi_psp_id || ''.'' || p.ppi_ind_id id, i.ind_calc_type_cd calc_type, d.mon,
 sum(d.s00) s00, sum(d.s01) s01, sum(d.s02) s02, sum(d.s03) s03, sum(d.s04) s04, sum(d.s05) s05
 from ecf_psp_ind p, ecf_indicator i, edm_dash_SLA d
 where ''Performance'' = ? and i.ind_id = p.ppi_ind_id and d.ind_id = p.ppi_ind_id and d.dt between ? and ?
 group by p.ppi_psp_id, p.ppi_ind_id, i.ind_calc_type_cd, d.mon');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Domain.Domain.Domain', 'Domain',
'select dom_name, dom_label, dom_descr from ecf_domain where dom_id = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Domain.Perspective.Domain', 'Perspectives of a domain',
'select psp_id id, psp_dom_id pid, psp_name name, psp_label label, psp_descr descr, psp_order order_num from ecf_perspective where psp_dom_id = ? order by psp_order');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Domain.Indicator.Domain', 'Indicators of a domain',
'select p.ppi_psp_id || ''.'' || p.ppi_ind_id id, p.ppi_psp_id pid, i.ind_name name, i.ind_label label, i.ind_descr descr, p.ppi_order order_num
 from ecf_psp_ind p, ecf_perspective s, ecf_indicator i where s.psp_id = p.ppi_psp_id and i.ind_id = p.ppi_ind_id and s.psp_dom_id = ? order by p.ppi_order');

-- The service catalogue of one contract (Catalogs): id, pid, name, label, descr, point.
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Contract.SvcGroup.ByContract', 'Service groups of a contract',
'select g.csg_ctr_id || ''.'' || g.csg_svg_id id, g.csg_ctr_id pid, nvl(b.bsg_name, g.csg_svg_id) name, '''' label, '''' descr, g.csg_point point
 from ecf_ctr_svg g left join ecf_bizsvcgroup b on b.bsg_id = g.csg_svg_id where g.csg_ctr_id = ? order by 1');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Contract.Service.ByContract', 'Services of a contract',
'select s.csc_ctr_id || ''.'' || s.csc_svc_id id, s.csc_ctr_id || ''.'' || s.csc_svg_id pid, nvl(b.bsc_name, s.csc_svc_id) name, '''' label, '''' descr, s.csc_point point
 from ecf_ctr_svc s left join ecf_bizservice b on b.bsc_id = s.csc_svc_id where s.csc_ctr_id = ? order by 1');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Contract.Indicator.ByContract', 'Indicators of a contract',
'select t.cid_ctr_id || ''.'' || t.cid_svc_id || ''.'' || t.cid_ind_id id, t.cid_ctr_id || ''.'' || t.cid_svc_id pid, i.ind_name name, i.ind_label label, i.ind_descr descr, t.cid_point point
 from ecf_ctr_ind t, ecf_indicator i where i.ind_id = t.cid_ind_id and t.cid_ctr_id = ? order by 1');

-- Indicators (Indicators: ind_* with the raw table rad_*; the datasets das_* with ids_das_col)
-- and one indicator of a contract (IndicatorBean). #{ind}/#{src}/#{tname}: the indicator id,
-- whose sums are edm_trend_<id> and source flags edm_src_<id>; #{das_col}: the consumer column
-- of the contract type, #{dsi_col} the dataset's column; #{das}: the dataset table (the
-- organisations, ecf_org); #{raw_table}: the SQL of the source-row list, #{raw_pk} its key,
-- #{atr}: the flag column (s01..s05) the source rows must have set.
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Indicator.Indicator.All', 'Indicators',
'select i.*, r.rad_id, r.rad_name, r.rad_table, r.rad_pkcol from ecf_indicator i left join ecc_rawdata r on r.rad_id = i.ind_rad_id
 where i.ind_used = ''1'' order by i.ind_order, i.ind_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Indicator.Das.All', 'Datasets of the indicators',
'select d.*, x.ids_ind_id, x.ids_ind_id || ''.'' || x.ids_das_id ids_id, x.ids_das_col from ecf_ind_das x, ecc_dataset d
 where d.das_id = x.ids_das_id and x.ids_used = ''1'' order by x.ids_ind_id, d.das_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Indicator.Indicator', 'Indicator',
'select ind_id id, ind_name name, ind_label label, ind_calc_type_cd type, ind_point point from ecf_indicator where ind_id = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Indicator.Contract.Point', 'Point of an indicator in a contract',
'select t.cid_point, '''' cid_point_weight, '''' cid_point_goal, '''' cid_point_base, '''' cid_point_min, c.ctr_consumer
 from ecf_ctr_ind t, ecf_contract c where c.ctr_id = t.cid_ctr_id and t.cid_ctr_id = ? and t.cid_ind_id = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Indicator.Summary.Total', 'Indicator sums of a consumer',
'select sum(s00) s00, sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(s04) s04, sum(s05) s05 from edm_trend_#{ind} where dt between ? and ? and #{das_col} = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Indicator.Summary.Quarter', 'Indicator sums of a consumer by quarter',
'select trunc((to_number(substr(dt, 5, 2)) + 2) / 3) qt, sum(s00) s00, sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(s04) s04, sum(s05) s05
 from edm_trend_#{ind} where dt between ? and ? and #{das_col} = ? group by trunc((to_number(substr(dt, 5, 2)) + 2) / 3)');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Indicator.Dataset', 'Members of a dataset',
'select org_id id, org_name name, '''' pid, 1 lev, '''' point from #{das} where org_id = ? order by org_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Indicator.Summary.Detail', 'Indicator sums by dataset member',
'select #{dsi_col} id, sum(s00) s00, sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(s04) s04, sum(s05) s05
 from edm_trend_#{ind} where dt between ? and ? and #{das_col} = ? group by #{dsi_col}');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Indicator.Trend.All', 'Indicator sums by dataset member and month',
'select das1 id, mon, sum(s00) s00, sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(s04) s04, sum(s05) s05
 from edm_trend_#{tname} where dt between ? and ? and exists (select 1 from ecf_ind_das where ids_ind_id = ''#{tname}'' and ids_das_id = ?) group by das1, mon');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Indicator.List.All', 'Source rows',
'select s.dt, r.* from edm_src_#{src} s, (#{raw_table}) r where r.#{raw_pk} = s.src_id and s.dt between ? and ? and s.#{atr} = ''1'' order by s.dt, s.src_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Indicator.List.DasAll', 'Source rows of a consumer',
'select s.dt, r.* from edm_src_#{src} s, (#{raw_table}) r where r.#{raw_pk} = s.src_id and s.dt between ? and ? and s.#{das_col} = ? and s.#{atr} = ''1'' order by s.dt, s.src_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Indicator.List.DasOther', 'Source rows of a consumer outside every dataset member',
'select s.dt, r.* from edm_src_#{src} s, (#{raw_table}) r where r.#{raw_pk} = s.src_id and s.dt between ? and ? and s.#{das_col} = ? and s.#{dsi_col} is null and s.#{atr} = ''1'' order by s.dt, s.src_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Indicator.List.Das', 'Source rows of a dataset member',
'select s.dt, r.* from edm_src_#{src} s, (#{raw_table}) r
 where r.#{raw_pk} = s.src_id and s.#{das_col} = ? and s.#{dsi_col} = ? and s.dt between ? and ? and s.#{das_col} = ? and s.#{atr} = ''1'' order by s.dt, s.src_id');

-- Yearly scorecards (Propagator4): id, name, pid, item_type (1-4 SLA contract, group, service,
-- indicator; 11-14 OPM contract, program, process, indicator) and <prefix>_point(_weight);
-- values of the month (or day, .Day) of sdt from the batch module's edm_sum(day)_SLA/OPM rows of
-- the contract's consumer as a whole (das2 "*").
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('ESL.SLA.All', 'SLA scorecards of a year',
'select ctr_id id, ctr_name name, '''' pid, 1 item_type, ctr_point from esl_sla where ctr_year = ? order by ctr_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('ESL.SLA.SVG.All', 'Scorecard service groups',
'select g.ssg_ctr_id || ''.'' || g.ssg_id id, g.ssg_name name, g.ssg_ctr_id pid, 2 item_type, g.ssg_point, g.ssg_point_weight
 from esl_sla_svg g, esl_sla c where c.ctr_id = g.ssg_ctr_id and c.ctr_year = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('ESL.SLA.SVC.All', 'Scorecard services',
'select s.ssc_ctr_id || ''.'' || s.ssc_id id, s.ssc_name name, s.ssc_ctr_id || ''.'' || s.ssc_ssg_id pid, 3 item_type, s.ssc_point, s.ssc_point_weight
 from esl_sla_svc s, esl_sla c where c.ctr_id = s.ssc_ctr_id and c.ctr_year = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('ESL.SLA.IND.All', 'Scorecard indicators',
'select x.ssi_ctr_id || ''.'' || x.ssi_svc_id || ''.'' || x.ssi_ind_id id, i.ind_name name, x.ssi_ctr_id || ''.'' || x.ssi_svc_id pid, 4 item_type, x.ssi_point, x.ssi_point_weight
 from esl_sla_ind x, esl_sla c, ecf_indicator i where c.ctr_id = x.ssi_ctr_id and i.ind_id = x.ssi_ind_id and c.ctr_year = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('ESL.SLA.Summary.Detail', 'Scorecard indicator values of a month',
'select x.ssi_ctr_id || ''.'' || x.ssi_svc_id || ''.'' || x.ssi_ind_id id, m.score, m.score_cvrt, m.grade, m.s00, m.s01, m.s02, m.s03, m.s04, m.s05, m.cnt
 from esl_sla_ind x, esl_sla c, edm_sum_SLA m
 where c.ctr_id = x.ssi_ctr_id and c.ctr_year = ? and m.ind_id = x.ssi_ind_id and m.das1 = c.ctr_consumer and m.das2 = ''*'' and m.mon = substr(?, 1, 6)');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('ESL.SLA.Summary.Detail.Day', 'Scorecard indicator values of a day',
'select x.ssi_ctr_id || ''.'' || x.ssi_svc_id || ''.'' || x.ssi_ind_id id, m.score, m.score_cvrt, m.grade, m.s00, m.s01, m.s02, m.s03, m.s04, m.s05, m.cnt
 from esl_sla_ind x, esl_sla c, edm_sumday_SLA m
 where c.ctr_id = x.ssi_ctr_id and c.ctr_year = ? and m.ind_id = x.ssi_ind_id and m.das1 = c.ctr_consumer and m.das2 = ''*'' and m.dt = substr(?, 1, 8)');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('ESL.OPM.All', 'OPM scorecards of a year',
'select opm_id id, opm_name name, '''' pid, 11 item_type, opm_point from esl_opm where opm_year = ? order by opm_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('ESL.OPM.PRG.All', 'Scorecard programs',
'select g.opg_opm_id || ''.'' || g.opg_id id, g.opg_name name, g.opg_opm_id pid, 12 item_type, g.opg_point, g.opg_point_weight
 from esl_opm_prg g, esl_opm c where c.opm_id = g.opg_opm_id and c.opm_year = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('ESL.OPM.PRC.All', 'Scorecard processes',
'select s.opc_opm_id || ''.'' || s.opc_id id, s.opc_name name, s.opc_opm_id || ''.'' || s.opc_opg_id pid, 13 item_type, s.opc_point, s.opc_point_weight
 from esl_opm_prc s, esl_opm c where c.opm_id = s.opc_opm_id and c.opm_year = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('ESL.OPM.IND.All', 'Scorecard indicators (OPM)',
'select x.opi_opm_id || ''.*.'' || x.opi_ind_id id, i.ind_name name, x.opi_opm_id || ''.*'' pid, 14 item_type, x.opi_point, x.opi_point_weight
 from esl_opm_ind x, esl_opm c, ecf_indicator i where c.opm_id = x.opi_opm_id and i.ind_id = x.opi_ind_id and c.opm_year = ?');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('ESL.OPM.Summary.Detail', 'Scorecard indicator values of a month (OPM)',
'select x.opi_opm_id || ''.*.'' || x.opi_ind_id id, m.score, m.score_cvrt, m.grade, m.s00, m.s01, m.s02, m.s03, m.s04, m.s05, m.cnt
 from esl_opm_ind x, esl_opm c, edm_sum_OPM m
 where c.opm_id = x.opi_opm_id and c.opm_year = ? and m.ind_id = x.opi_ind_id and m.das1 = c.opm_consumer and m.das2 = ''*'' and m.mon = substr(?, 1, 6)');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('ESL.OPM.Summary.Detail.Day', 'Scorecard indicator values of a day (OPM)',
'select x.opi_opm_id || ''.*.'' || x.opi_ind_id id, m.score, m.score_cvrt, m.grade, m.s00, m.s01, m.s02, m.s03, m.s04, m.s05, m.cnt
 from esl_opm_ind x, esl_opm c, edm_sumday_OPM m
 where c.opm_id = x.opi_opm_id and c.opm_year = ? and m.ind_id = x.opi_ind_id and m.das1 = c.opm_consumer and m.das2 = ''*'' and m.dt = substr(?, 1, 8)');

-- Dashboard layouts: the CIO board, or the board given.
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Layout.DashCIO', 'CIO dashboard',
'select * from ecf_layout where lay_dsh_id = ''CIO'' order by lay_order, lay_id');
insert into ecr_sql (sql_id, sql_name, sql_sql) values ('Layout.DashBoards', 'Dashboard',
'select * from ecf_layout where lay_dsh_id = ? order by lay_order, lay_id');
