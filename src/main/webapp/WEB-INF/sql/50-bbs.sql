-- Boards (com.welsarel.bbs): board settings, category codes, posts, attachments, comments.
-- The board insert never sets use_yn, and the cache loads only use_yn = 'Y'; the counters are
-- raised by x + 1, so they start at 0.

create table bbs_info (
  info_seq number(10) not null primary key,
  bbs_name varchar2(200),
  bbs_type varchar2(20),
  article_cnt number(5),
  page_cnt number(5),
  use_comment char(1),
  use_file char(1),
  file_path varchar2(500),
  max_file_size number(10),
  max_file_cnt number(5),
  use_top char(1),
  top_cnt number(5),
  use_yn char(1) default 'Y',
  create_user varchar2(50), create_date date, update_user varchar2(50), update_date date
);

-- Board ids the code names: the full-text search covers boards 1 to 4 and the survey mailings take
-- their card-news images from the posts of board 26. New boards are numbered after them.
-- Board 26 keeps its files in the web application's data/pvoc/download, the path of the mailed
-- image address (<rd_server_http>/data/pvoc/download/<file>).
insert into bbs_info (info_seq, bbs_name, bbs_type, article_cnt, page_cnt, use_comment, use_file, file_path, max_file_size, max_file_cnt, use_top, top_cnt, use_yn, create_user, create_date)
  values (1, '공지사항', 'notice', 10, 10, 'N', 'Y', 'target/upload/bbs/1', 10, 5, 'N', 0, 'Y', 'admin', sysdate);
insert into bbs_info (info_seq, bbs_name, bbs_type, article_cnt, page_cnt, use_comment, use_file, file_path, max_file_size, max_file_cnt, use_top, top_cnt, use_yn, create_user, create_date)
  values (26, '카드뉴스', 'cardnews', 10, 10, 'N', 'Y', 'src/main/webapp/data/pvoc/download', 10, 1, 'N', 0, 'Y', 'admin', sysdate);

create sequence bbsinfo_seq start with 27;

create table code (
  info_seq number(10) not null,
  code_id varchar2(50) not null,
  parent_id varchar2(50),
  code_name varchar2(200),
  use_yn char(1) default 'Y',
  create_user varchar2(50), create_date date, update_user varchar2(50), update_date date,
  primary key (info_seq, code_id)
);

create table bbs (
  bbs_seq number(10) not null primary key,
  threadid number(15),
  depth number(5) default 0,
  info_seq number(10),
  sdate varchar2(8),
  edate varchar2(8),
  code_id varchar2(50),
  code_id2 varchar2(50),
  writer varchar2(100),
  title varchar2(500),
  content clob,
  hit_cnt number(10) default 0,
  cmt_cnt number(10) default 0,
  file_cnt number(5) default 0,
  down_cnt number(10) default 0,
  use_popup char(1),
  ip varchar2(50),
  use_yn char(1) default 'Y',
  mtn_id varchar2(50),
  org_id varchar2(50),
  create_user varchar2(50), create_date date, update_user varchar2(50), update_date date
);

-- The latest-posts query has no order by: it reads the board's posts through this index (its hint
-- names it), newest thread first.
create index idx_bbs_thread on bbs (info_seq, threadid desc);

create sequence bbs_seq start with 1;

create table bbs_file (
  file_seq number(10) not null primary key,
  bbs_seq number(10),
  logical_name varchar2(500),
  physical_name varchar2(500),
  file_size varchar2(20),
  file_dir varchar2(500),
  download_cnt number(10) default 0,
  use_yn char(1) default 'Y',
  create_user varchar2(50), create_date date, update_user varchar2(50), update_date date
);

create sequence bbsfile_seq start with 1;

-- Counted by the list; no code of the program writes comments.
create table bbs_comment (
  cmt_seq number(10) not null primary key,
  bbs_seq number(10),
  writer varchar2(100),
  content varchar2(4000),
  use_yn char(1) default 'Y',
  create_user varchar2(50), create_date date
);

-- Attachment extensions the upload refuses (GlobalConfig file.ext.disable), unless already set.
insert into efc_config (cfg_id, cfg_name, cfg_value)
  select 'file.ext.disable', 'Blocked upload extensions', 'jsp,exe,sh,bat,php,asp' from dual
  where not exists (select 1 from efc_config where cfg_id = 'file.ext.disable');
