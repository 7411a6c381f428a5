-- Stand-in for the EMS (Remedy) database that rmt.ems.EmsManager reads: the two tables of schema
-- aradmin it queries, with the columns it uses, and a few open changes. The tables live outside
-- schema PUBLIC, so the stand-in runs these scripts again on each JVM's first connection: every
-- statement leaves an existing schema, table or row as it is.

create schema if not exists aradmin;

-- change_request_status 10 and 11 are closed and cancelled changes.
create table if not exists aradmin.chg_infrastructure_change (
  infrastructure_change_id varchar2(15) not null primary key,
  change_type number(10),
  change_request_status number(10),
  description varchar2(1000),
  cab_manager___change_co_ord__ varchar2(100),
  cab_manager_login varchar2(50),
  aschg varchar2(100),
  aslogid varchar2(50)
);

-- Task status 6000, 7000 and 8000 are closed, cancelled and bypassed tasks.
create table if not exists aradmin.tms_task (
  task_id varchar2(15) not null primary key,
  rootrequestid varchar2(15),
  status number(10),
  assignee varchar2(100),
  assigned_to varchar2(50)
);

insert into aradmin.chg_infrastructure_change select 'CRQ000000000101', 1, 1, 'Web server patch', 'Kim Minsu', 'rmtlead', 'Lee Jiwon', 'rmtuser' from dual
  where not exists (select 1 from aradmin.chg_infrastructure_change where infrastructure_change_id = 'CRQ000000000101');
insert into aradmin.chg_infrastructure_change select 'CRQ000000000102', 2, 11, 'Cancelled storage move', 'Kim Minsu', 'rmtlead', 'Lee Jiwon', 'rmtuser' from dual
  where not exists (select 1 from aradmin.chg_infrastructure_change where infrastructure_change_id = 'CRQ000000000102');
insert into aradmin.chg_infrastructure_change select 'CRQ000000000103', 1, 2, 'Database upgrade', 'Park Sora', 'emsother', 'Choi Yuna', 'emsother2' from dual
  where not exists (select 1 from aradmin.chg_infrastructure_change where infrastructure_change_id = 'CRQ000000000103');
insert into aradmin.tms_task select 'TAS000000000201', 'CRQ000000000101', 2000, 'Lee Jiwon', 'rmtuser' from dual
  where not exists (select 1 from aradmin.tms_task where task_id = 'TAS000000000201');
insert into aradmin.tms_task select 'TAS000000000202', 'CRQ000000000102', 2000, 'Lee Jiwon', 'rmtuser' from dual
  where not exists (select 1 from aradmin.tms_task where task_id = 'TAS000000000202');
insert into aradmin.tms_task select 'TAS000000000203', 'CRQ000000000103', 2000, 'Lee Jiwon', 'rmtuser' from dual
  where not exists (select 1 from aradmin.tms_task where task_id = 'TAS000000000203');
insert into aradmin.tms_task select 'TAS000000000204', 'CRQ000000000103', 7000, 'Kim Minsu', 'rmtlead' from dual
  where not exists (select 1 from aradmin.tms_task where task_id = 'TAS000000000204');
