-- The e-HR system's database as the batch programs read it (the "ehr" source of the batch conf):
-- request status (EhrSync), organisation and employee tables (InsaCollect) and permission tables
-- (XfrmCollect). A stand-in database created with these rows on first use.

create table dbsp_req_status (
  req_id varchar2(20) not null primary key,
  req_sys_cd varchar2(20),
  req_svc_name varchar2(200),
  apply_id varchar2(50),
  req_sta_name varchar2(100),
  req_req_person_id varchar2(50),
  req_reg_person_id varchar2(50),
  req_title varchar2(500),
  req_act_person_id varchar2(50),
  req_act_dttm varchar2(14)
);

create table om_organization (org_nm_id varchar2(20), org_id varchar2(20), org_type varchar2(50), end_ymd varchar2(8),
  org_nm varchar2(200), org_full_nm varchar2(500), org_short_nm varchar2(100));
create table om_org_relation (org_rela_id varchar2(20), org_id varchar2(20), com_org_id varchar2(20), end_ymd varchar2(8),
  up_org_id varchar2(20), org_seq number(10), org_rank number(10));
create table hrm_employee (person_id varchar2(20), emp_nm varchar2(100), org_id varchar2(20), gender_type varchar2(10),
  com_org_id varchar2(20), emp_id varchar2(20), pos_type varchar2(50), retire_ymd varchar2(8), mod_date date);
create table hrm_person (person_id varchar2(20), ad_user_id varchar2(50), cur_addr1 varchar2(500),
  tel_no1 varchar2(10), tel_no2 varchar2(10), tel_no3 varchar2(10), comtel_no1_1 varchar2(10), comtel_no1_2 varchar2(10), comtel_no1_3 varchar2(10),
  hp_no1 varchar2(10), hp_no2 varchar2(10), hp_no3 varchar2(10), email varchar2(200));
create table hrm_emp_v_dhchrap (person_id varchar2(20), emp_nm varchar2(100), com_org_id varchar2(20), org_id varchar2(20),
  work_com_org_id varchar2(20), work_org_id varchar2(20), emp_type varchar2(20), group_type varchar2(20), pos_type varchar2(50), duty_type varchar2(20));
create table xfrm02m (usergroup_id varchar2(20), com_org_id varchar2(20), usergroup_nm varchar2(200), group_type varchar2(20),
  bigo varchar2(500), mod_user_id varchar2(20), mod_date date, mod_loc_id varchar2(20), auth_group_type varchar2(20),
  grant_yn char(1), valid_tab_menu varchar2(200), nation varchar2(10));
create table xfrm03t (usergroup_id varchar2(20), user_id varchar2(20), mod_user_id varchar2(20), mod_date date, mod_loc_id varchar2(20));

-- Requests above the last one copied (R0001): A1 received then completed, a request of an unknown
-- service (출장신청), a status without a task (반려), and the deletion of A9.
insert into dbsp_req_status values ('R0001', 'EHR', '출장신청', 'A8', '접수', 'BE002', 'BE002', 'Trip 8', 'BE001', '20240430110000');
insert into dbsp_req_status values ('R0002', 'EHR', '휴가신청', 'A1', '접수', 'BE002', 'BE002', 'Leave 1', 'BE001', '20240502100000');
insert into dbsp_req_status values ('R0003', 'EHR', '휴가신청', 'A1', '완료', 'BE002', 'BE002', 'Leave 1', 'BE001', '20240503100000');
insert into dbsp_req_status values ('R0004', 'EHR', '출장신청', 'A2', '접수', 'BE002', 'BE002', 'Trip 2', 'BE001', '20240504100000');
insert into dbsp_req_status values ('R0005', 'EHR', '휴가신청', 'A3', '반려', 'BE002', 'BE002', 'Leave 3', 'BE001', '20240505100000');
insert into dbsp_req_status values ('R0006', 'EHR', '휴가신청', 'A9', '삭제', 'BE002', 'BE002', 'Leave 9', 'BE001', '20240506100000');

-- The company 67000000 with two teams; three employees (BP03 is new), BP02 works at BORG1.
insert into om_organization values ('N1', '67000000', '회사', '99991231', '본사', '본사 전체', '본사');
insert into om_organization values ('N2', 'BH10', '팀', '99991231', '운영팀', '운영팀', '운영');
insert into om_organization values ('N3', 'BH11', '팀', '99991231', '개발팀', '개발팀', '개발');
insert into om_org_relation values ('L2', 'BH10', '67000000', '99991231', '67000000', 1, 1);
insert into om_org_relation values ('L3', 'BH11', '67000000', '99991231', 'BH10', 2, 1);
insert into hrm_employee values ('BP01', 'Kim', 'BH10', '남', '67000000', '0101', 'P1', null, to_date('20240101000000', 'yyyymmddhh24miss'));
insert into hrm_employee values ('BP02', 'Lee', 'BH11', '여', '67000000', '0102', 'P2', null, to_date('20240101000000', 'yyyymmddhh24miss'));
insert into hrm_employee values ('BP03', 'Park', 'BH11', '남', '67000000', '0103', 'P3', null, to_date('20240502090000', 'yyyymmddhh24miss'));
insert into hrm_person values ('BP01', 'bu01', 'Seoul', '02', '111', '2222', '02', '111', '2222', '010', '1111', '2222', 'bp01@localhost');
insert into hrm_person values ('BP02', 'bu02', 'Busan', '051', '333', '4444', '051', '333', '4444', '010', '3333', '4444', 'bp02@localhost');
insert into hrm_person values ('BP03', 'bu03', 'Incheon', '032', '555', '6666', '032', '555', '6666', '010', '5555', '6666', 'bp03@localhost');
insert into hrm_emp_v_dhchrap values ('BP02', 'Lee', '67000000', 'BH11', 'BORG1', 'BD11', 'E', 'G', 'P2', 'D');

-- Permission groups and their members.
insert into xfrm02m values ('G01', '67000000', 'Operators', 'A', null, 'BP01', to_date('20240101120000', 'yyyymmddhh24miss'), 'L1', 'A', 'Y', 'ALL', 'KR');
insert into xfrm03t values ('G01', 'BP01', 'BP01', to_date('20240101120000', 'yyyymmddhh24miss'), 'L1');
insert into xfrm03t values ('G01', 'BP02', 'BP01', to_date('20240102120000', 'yyyymmddhh24miss'), 'L1');
