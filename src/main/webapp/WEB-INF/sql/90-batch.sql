-- Batch programs: the tables of other modules that EhrSync, EhrSyncRetry, InsaSync and DelayAlarm
-- read or write (service requests and their children, service settings, tasks), with the columns
-- these jobs use. This file runs after the other modules' scripts: a table or column they created
-- already is kept (H2's IF NOT EXISTS, which the stand-in passes on), so the owners' definitions
-- win. Seed rows for the batch module follow.

create table if not exists eso_srm (srm_id varchar2(50) not null primary key);
alter table eso_srm add column if not exists srm_svc_id varchar2(50);
alter table eso_srm add column if not exists srm_req_org_id varchar2(50);
alter table eso_srm add column if not exists srm_req_dpt_id varchar2(50);
alter table eso_srm add column if not exists srm_req_emp_id varchar2(50);
alter table eso_srm add column if not exists srm_reg_org_id varchar2(50);
alter table eso_srm add column if not exists srm_reg_dpt_id varchar2(50);
alter table eso_srm add column if not exists srm_reg_emp_id varchar2(50);
alter table eso_srm add column if not exists srm_agc_emp_id varchar2(50);
alter table eso_srm add column if not exists srm_ass_org_id varchar2(50);
alter table eso_srm add column if not exists srm_ass_dpt_id varchar2(50);
alter table eso_srm add column if not exists srm_ass_emp_id varchar2(50);
alter table eso_srm add column if not exists srm_reg_dttm varchar2(14);
alter table eso_srm add column if not exists srm_req_dttm varchar2(14);
alter table eso_srm add column if not exists srm_recv_dttm varchar2(14);
alter table eso_srm add column if not exists srm_act_dttm varchar2(14);
alter table eso_srm add column if not exists srm_clo_dttm varchar2(14);
alter table eso_srm add column if not exists srm_cat_cd varchar2(20);
alter table eso_srm add column if not exists srm_med_cd varchar2(20);
alter table eso_srm add column if not exists srm_req_title varchar2(500);
alter table eso_srm add column if not exists srm_tas_id varchar2(50);
alter table eso_srm add column if not exists srm_sta_cd varchar2(20);
alter table eso_srm add column if not exists srm_clo_cd varchar2(20);
alter table eso_srm add column if not exists srm_ehr_id varchar2(50);
alter table eso_srm add column if not exists srm_ehr_svc_name varchar2(200);
alter table eso_srm add column if not exists srm_ehr_sys_cd varchar2(20);
alter table eso_srm add column if not exists srm_req_content clob;
alter table eso_srm add column if not exists srm_act_content clob;

create table if not exists eso_srm_message (msg_id varchar2(50) not null primary key, msg_src_id varchar2(50), msg_content varchar2(4000));
create table if not exists eso_srm_notice (ntc_id varchar2(50) not null primary key, ntc_src_id varchar2(50), ntc_content varchar2(4000));
create table if not exists eso_srm_history (his_id varchar2(50) not null primary key, his_src_id varchar2(50), his_content varchar2(4000));
create table if not exists eso_srm_custom (src_srm_id varchar2(50) not null primary key);

-- Service settings: the e-HR request name of a service, the task of each e-HR status, and the
-- employees holding a role on a service (org / org1 '*' = any).
create table if not exists ecf_bizsvc_ehr (bse_id varchar2(30) not null primary key);
alter table ecf_bizsvc_ehr add column if not exists bse_svc_id varchar2(50);
alter table ecf_bizsvc_ehr add column if not exists bse_svc_name varchar2(200);
alter table ecf_bizsvc_ehr add column if not exists bse_target varchar2(50);
alter table ecf_bizsvc_ehr add column if not exists bse_ehr_req_name varchar2(200);
alter table ecf_bizsvc_ehr add column if not exists bse_used char(1) default '1';

create table if not exists ecf_bizsvc_task_ehr (bst_id varchar2(30) not null primary key);
alter table ecf_bizsvc_task_ehr add column if not exists bst_svc_id varchar2(50);
alter table ecf_bizsvc_task_ehr add column if not exists bst_ehr_sta varchar2(100);
alter table ecf_bizsvc_task_ehr add column if not exists bst_act_id varchar2(50);
alter table ecf_bizsvc_task_ehr add column if not exists bst_tas_id varchar2(50);
alter table ecf_bizsvc_task_ehr add column if not exists bst_clo_cd varchar2(20);
alter table ecf_bizsvc_task_ehr add column if not exists bst_sta_cd varchar2(20);
alter table ecf_bizsvc_task_ehr add column if not exists bst_used char(1) default '1';

create table if not exists ecf_bizsvc_role (bsr_id varchar2(30) not null primary key);
alter table ecf_bizsvc_role add column if not exists bsr_svc_id varchar2(50);
alter table ecf_bizsvc_role add column if not exists bsr_org_id varchar2(50);
alter table ecf_bizsvc_role add column if not exists bsr_org1_id varchar2(50);
alter table ecf_bizsvc_role add column if not exists bsr_emp_id varchar2(50);
alter table ecf_bizsvc_role add column if not exists bsr_type_cd varchar2(20);
alter table ecf_bizsvc_role add column if not exists bsr_used char(1) default '1';

-- Workflow tasks: tas_type 9 closes the request.
create table if not exists ewf_task (tas_id varchar2(50) not null primary key);
alter table ewf_task add column if not exists tas_name varchar2(200);
alter table ewf_task add column if not exists tas_type varchar2(10);

-- e-HR service BSVC1 (leave requests): status 접수 = task BTAS1, 완료 = task BTAS9 (closed).
insert into ecf_bizsvc_ehr (bse_id, bse_svc_id, bse_svc_name, bse_target, bse_ehr_req_name, bse_used) values ('BSE1', 'BSVC1', 'Leave', 'BCAT1', '휴가신청', '1');
insert into ecf_bizsvc_task_ehr (bst_id, bst_svc_id, bst_ehr_sta, bst_act_id, bst_tas_id, bst_clo_cd, bst_sta_cd, bst_used) values ('BST1', 'BSVC1', '접수', 'BACT1', 'BTAS1', null, 'S1', '1');
insert into ecf_bizsvc_task_ehr (bst_id, bst_svc_id, bst_ehr_sta, bst_act_id, bst_tas_id, bst_clo_cd, bst_sta_cd, bst_used) values ('BST9', 'BSVC1', '완료', 'BACT9', 'BTAS9', 'C1', 'S9', '1');
insert into ewf_task (tas_id, tas_name, tas_type) values ('BTAS1', 'Received', '1');
insert into ewf_task (tas_id, tas_name, tas_type) values ('BTAS9', 'Closed', '9');
insert into ecf_bizsvc_role (bsr_id, bsr_svc_id, bsr_org_id, bsr_org1_id, bsr_emp_id, bsr_type_cd, bsr_used) values ('BSR1', 'BSVC1', 'BORG1', '*', 'BE001', 'Y09010', '1');
-- A request of e-HR application A9, which the e-HR deletes (EhrSync).
insert into eso_srm (srm_id, srm_svc_id, srm_ehr_id, srm_req_emp_id, srm_req_title, srm_tas_id) values ('BSRM0', 'BSVC1', 'A9', 'BE002', 'Leave 9', 'BTAS1');
-- Keys of new requests (entity 101): SRM + 6 digits.
insert into efc_sequence (seq_id, seq_prefix, seq_no, seq_length, seq_middle)
select '101', 'SRM', 0, 6, 0 from dual where not exists (select 1 from efc_sequence where seq_id = '101');
