-- Page facades (30-fac.sql), the part that needs the tables of modules whose scripts run after
-- 30: the columns KpiHome orders and names by, and the form of the form page with its parts
-- (ecr_frm_*, ewf_control of 60-survey.sql, read through its MGR.WOF.* statements).

alter table ecf_bizsvcgroup add column if not exists bsg_order number(10) default 0;
alter table ecf_bizservice add column if not exists bsc_order number(10) default 0;
alter table ekp_kpi_bizsvc add column if not exists kps_name varchar2(200);

-- Form FAC.Dept on departments (entity 024): one group, one set, the name and type fields, and
-- the button of its task FACT1.
insert into ecr_form (frm_id, frm_name, frm_label, frm_order, frm_ent_id, frm_tas_id, frm_type, frm_props)
values ('FAC.Dept', 'Department', 'Department', 1, '024', 'FACT1', 'Form', '[{"name":"edition","vals":"basic,full"}]');
insert into ecr_frm_ui (fru_frm_id, fru_width, fru_cols, fru_form_action, fru_btn_submit, fru_btn_close, fru_config)
values ('FAC.Dept', '600', 1, '/api/entity/024', '1', '1', '{"relation":false,"vars":[{"id":"ent","val":"024"}]}');
insert into ecr_frm_group (frg_id, frg_frm_id, frg_label, frg_x, frg_y, frg_cols, frg_rows, frg_idx, frg_uitype)
values ('G1', 'FAC.Dept', 'Department', 1, 1, 1, 1, 1, 'Group');
insert into ecr_frm_set (frs_id, frs_frm_id, frs_frg_id, frs_label, frs_field_cols, frs_order, frs_idx, frs_uri_type)
values ('S1', 'FAC.Dept', 'G1', 'Basic', 2, 1, 1, '');
insert into ecr_frm_field (frf_id, frf_frm_id, frf_frs_id, frf_fld_id, frf_label, frf_x, frf_y, frf_idx, frf_require)
values ('F1', 'FAC.Dept', 'S1', 'ecf_dept/dpt_name', 'Name', 1, 1, 1, '1');
insert into ecr_frm_field (frf_id, frf_frm_id, frf_frs_id, frf_fld_id, frf_label, frf_x, frf_y, frf_idx, frf_uiitem)
values ('F2', 'FAC.Dept', 'S1', 'ecf_dept/dpt_typ_cd', 'Type', 2, 1, 2, 'Code.Select');
insert into ewf_control (ctl_id, ctl_tas_id, ctl_name, ctl_label, ctl_order, ctl_ent_id, ctl_type, ctl_config)
values ('FACC1', 'FACT1', 'Save', 'Save', 1, '024', 'Save', '{"confirm":"Save?"}');

