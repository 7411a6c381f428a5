/*
 * Builds Oracle SQL text for the bbs post table and its board, category, comment and file tables:
 * paged and top-N lists, row counts, one-post detail, insert, update, view and download counters,
 * thread renumbering and soft delete. Each static method fills a new StringBuffer and returns its
 * text. Nothing runs and no state is shared between calls. Callers bind the "?" placeholders in
 * the order they appear in the returned text. Where a subQuery fragment is spliced in after the
 * fixed WHERE conditions, a non-empty fragment has to continue that clause (for example begin with
 * "and") for the SQL to parse.
 */
package com.welsarel.bbs.query;

public class BbsQuery {
	public BbsQuery() {
		
	}
	
	/**
	 * Returns one page of live posts from boards 1 to 4, joined to bbs_info for the board name and
	 * ordered newest first. The only bind is use_yn. start and end are row positions. With
	 * start=10 and end=20, the middle layer keeps rownum 1..20 and the outer layer keeps rnum >
	 * 10, which gives rows 11 to 20.
	 */
	public static String getSelectFullSearchQuery(int start, int end, String subQuery) {
		 StringBuffer query = new StringBuffer();
		 query.append("\n select  ");
		 query.append("\n     bbs_seq      ");
		 query.append("\n    ,threadid     ");
		 query.append("\n    ,depth        ");
		 query.append("\n    ,info_seq     ");
		 query.append("\n    ,writer       ");
		 query.append("\n    ,title        ");
		 query.append("\n    ,content      ");
		 // Only the outer layer formats the date as text. The inner layer keeps the raw
		 // create_date, so the ORDER BY sorts by date and not by the formatted string.
		 query.append("\n    ,to_char(create_date,'yyyy/mm/dd') create_date  ");
		 query.append("\n    ,bbs_name  ");
		 query.append("\n from( select a.*, rownum rnum from (    ");
		 query.append("\n     select  ");
		 query.append("\n           bbs_seq      ");
		 query.append("\n          ,threadid     ");
		 query.append("\n          ,depth        ");
		 query.append("\n          ,t1.info_seq     ");
		 query.append("\n          ,writer       ");
		 query.append("\n          ,title        ");
		 query.append("\n          ,content      ");
		 query.append("\n          ,t1.create_date  ");
		 query.append("\n          ,t2.bbs_name  ");
		 query.append("\n     from bbs t1          ");
		 query.append("\n         ,bbs_info t2          ");
		 query.append("\n     where t1.info_seq = t2.info_seq ");
		 // This fixed board list matches getFullSearchCountQuery, so the count lines up with the
		 // pages produced here.
		 query.append("\n       and t1.info_seq in(1,2,3,4) ");
		 query.append("\n       and t1.use_yn   = ? ");
		 // The fragment goes before the ORDER BY, so it can add conditions but cannot change the
		 // ordering.
		 query.append(subQuery);
		 query.append("\n     order by create_date desc ");
		 // Oracle numbers rownum as rows are returned, so "rownum > start" on its own would match
		 // nothing. The upper bound is applied to the sorted result, and the lower bound is
		 // applied to the saved rnum alias one layer out.
		 query.append("\n ) a where rownum <= ").append(end).append(" ) t1 where rnum > ").append(start);
		 
		 return query.toString();
	}
	
	/**
	 * Returns one page of a single board's posts in descending threadid order. Each row carries
	 * its category path, second category name, comment count, new flag, mtn_name and org_name.
	 * Binds, in order: info_seq for the category tree, info_seq for the posts, use_yn. Paging
	 * works as in getSelectFullSearchQuery.
	 */
	public static String getSelectQuery(int start, int end, String subQuery) {
		 StringBuffer query = new StringBuffer();
		 query.append("\n select bbs_seq, threadid, depth, info_seq, sdate, edate, code_id, code_id2,                     ");
		 query.append("\n        code_name,                                                                               ");
		 query.append("\n        cd_path_name,                                                                            ");
		 query.append("\n        (select code_name                                                                        ");
		 query.append("\n            from code t2                                                                         ");
		 query.append("\n           where t1.code_id2 = t2.code_id                                                        ");		 
		 query.append("\n             and t1.info_seq = t2.info_seq) code_name2, writer, title,                           ");
		 query.append("\n        hit_cnt, cmt_cnt, file_cnt,  create_user,                                                            ");
		 query.append("\n        to_char(create_date, 'yyyy/mm/dd') create_date,                                          ");		 
		 // sysdate minus create_date is a fraction of days, and trunc drops the fraction. 0.7 days
		 // becomes 0, which gives 'Y'. 1.2 days becomes 1, which gives 'N'. So only posts less
		 // than 24 hours old are flagged new.
		 query.append("\n        decode(trunc((sysdate - create_date), 0), 0, 'Y', 'N') is_new,                           "); 
		 // Posts with no comments get no row from the outer-joined count, so nvl turns the null
		 // into 0.
		 query.append("\n        nvl(comm_cnt, 0) comm_cnt,                                                                ");
		 query.append("\n        (select mtn_name from ecf_mtn m where m.mtn_id = t1.mtn_id) mtn_name                    ");
		 query.append("\n        ,mtn_id                                                                                  ");
		 // An org_id of '*' gets the fixed label instead of an ecf_org lookup. Any other id takes
		 // its org_name, or null if none matches.
		 query.append("\n        ,decode(org_id,'*','그룹공통',(select org_name from ecf_org o where o.org_id = t1.org_id)) org_name  ");
		 query.append("\n        ,org_id                                                                                  ");
		 query.append("\n   from (select a.*, rownum rnum                                                                 ");
		 query.append("\n            from (select                                                                         ");
		 query.append("\n                   /*+ index(bbs idx_bbs_thread) */                                              ");
		 query.append("\n                    b.bbs_seq, threadid, depth, info_seq, sdate, edate, b.code_id,               ");
		 query.append("\n                    cd.code_name, cd.cd_path, cd.cd_path_name, code_id2, writer,                 ");
		 query.append("\n                    title, hit_cnt, cmt_cnt, file_cnt, create_user, create_date, comm_cnt, b.mtn_id, b.org_id ");
		 query.append("\n                     from bbs b,                                                                 ");
		 // Counts comments per bbs_seq once, so the outer join adds a single number to each post
		 // row.
		 query.append("\n                          (select bbs_seq, count(bbs_seq) comm_cnt                               ");
		 query.append("\n                              from bbs_comment                                                   ");
		 query.append("\n                             group by bbs_seq) c,                                                ");
		 query.append("\n                          (select code_id, code_name,                                            ");
		 // sys_connect_by_path builds the path from the root to each node. substr removes the
		 // leading separator: '>' is one character, so the path starts at position 2, and ' > ' is
		 // three, so it starts at 4. For example, root A with child B gives '>A>B', which becomes
		 // 'A>B'.
		 query.append("\n                                   substr(sys_connect_by_path(code_id, '>'), 2) cd_path,         ");
		 query.append("\n                                   substr(sys_connect_by_path(code_name, ' > '), 4) cd_path_name ");
		 query.append("\n                              from (select code_id, code_name, parent_id                         ");
		 query.append("\n                                       from code                                                 ");
		 query.append("\n                                      where info_seq = ?                                         ");
		 // Only active codes of the board enter the tree. A code whose parent is filtered out here
		 // is never reached from a root, so it does not appear.
		 query.append("\n                                        and use_yn = 'Y') a                                      ");
		 // Roots are codes with a null parent_id.
		 query.append("\n                             start with parent_id is null                                        ");
		 query.append("\n                            connect by prior code_id = parent_id) cd                             ");
		 query.append("\n                    where info_seq = ?                                                           ");
		 query.append("\n                      and use_yn = ?                                                             ");
		 // (+) is Oracle's outer join. It keeps posts that have no comments.
		 query.append("\n                      and b.bbs_seq = c.bbs_seq(+)                                               ");
		 // Keeps posts whose code_id has no match in the active tree. Their code_name and path
		 // come back null.
		 query.append("\n                      and b.code_id = cd.code_id(+)                                              ");
		 // The fragment sits before the ORDER BY, so it can filter, including on cd.cd_path, but
		 // cannot reorder.
		 query.append("\n                    ").append(subQuery);
		 query.append("\n                    order by threadid desc) a                                                    ");
		 // end and start are concatenated as int literals, so each call with different bounds
		 // produces different SQL text.
		 query.append("\n           where rownum <= "+end+") t1                                                           ");
		 query.append("\n  where rnum > "+start);
		 return query.toString();
	}
	
	/**
	 * Returns at most articleCount posts of one board. Binds, in order: info_seq, use_yn. The
	 * fixed text has no ORDER BY, so which rows come first depends on any ordering the fragment
	 * supplies inside the inner select.
	 */
	public static String getSelectTopQuery(int articleCount, String subQuery) {
		 StringBuffer query = new StringBuffer();
		 query.append("\n select  ");
		 query.append("\n     bbs_seq      ");
		 query.append("\n    ,threadid     ");
		 query.append("\n    ,depth        ");
		 query.append("\n    ,info_seq     ");
		 query.append("\n    ,sdate        ");
		 query.append("\n    ,edate        ");
		 query.append("\n    ,code_id      ");
		 query.append("\n    ,code_id2     ");
		 query.append("\n    ,writer       ");
		 query.append("\n    ,title        ");
		 query.append("\n    ,hit_cnt      ");
		 query.append("\n    ,file_cnt     ");
		 query.append("\n    ,down_cnt     ");
		 // Two-digit year here ('yy/mm/dd'), unlike the four-digit format in the other list
		 // queries.
		 query.append("\n    ,to_char(create_date,'yy/mm/dd') create_date   ");
		 query.append("\n from( select a.*, rownum rnum from (    ");
		 query.append("\n     select  ");
		 query.append("\n \t\t/*+ index(bbs idx_bbs_thread) */ ");
		 query.append("\n           bbs_seq      ");
		 query.append("\n          ,threadid     ");
		 query.append("\n          ,depth        ");
		 query.append("\n          ,info_seq     ");
		 query.append("\n          ,sdate        ");
		 query.append("\n          ,edate        ");
		 query.append("\n          ,code_id      ");
		 query.append("\n          ,code_id2     ");
		 query.append("\n          ,writer       ");
		 query.append("\n          ,title        ");
		 query.append("\n          ,hit_cnt      ");
		 query.append("\n          ,file_cnt     ");
		 query.append("\n          ,down_cnt     ");
		 query.append("\n          ,create_date  ");		 
		 query.append("\n     from bbs           ");
		 query.append("\n     where info_seq = ? ");
		 query.append("\n       and use_yn   = ? ");
		 query.append(subQuery);
		 // rnum >= 0 keeps every row the middle layer allows, so the result is the first
		 // articleCount rows. A count of 0 or less returns nothing.
		 query.append("\n ) a where rownum <= ").append(articleCount).append(" ) t1 where rnum >= 0 ");
		 
		 return query.toString();
	}
	
	/**
	 * Same as the two-argument form, but the ordering is a separate argument appended after the
	 * conditions. It stays inside the rownum-limited select, so the cut to articleCount rows
	 * happens after sorting.
	 */
	public static String getSelectTopQuery(int articleCount, String subQuery, String orderby) {
		 StringBuffer query = new StringBuffer();
		 query.append("\n select  ");
		 query.append("\n     bbs_seq      ");
		 query.append("\n    ,threadid     ");
		 query.append("\n    ,depth        ");
		 query.append("\n    ,info_seq     ");
		 query.append("\n    ,sdate        ");
		 query.append("\n    ,edate        ");
		 query.append("\n    ,code_id      ");
		 query.append("\n    ,code_id2     ");
		 query.append("\n    ,writer       ");
		 query.append("\n    ,title        ");
		 query.append("\n    ,hit_cnt      ");
		 query.append("\n    ,file_cnt     ");
		 query.append("\n    ,down_cnt     ");
		 query.append("\n    ,to_char(create_date,'yy/mm/dd') create_date   ");
		 query.append("\n from( select a.*, rownum rnum from (    ");
		 query.append("\n     select  ");
		 query.append("\n \t\t/*+ index(bbs idx_bbs_thread) */ ");
		 query.append("\n           bbs_seq      ");
		 query.append("\n          ,threadid     ");
		 query.append("\n          ,depth        ");
		 query.append("\n          ,info_seq     ");
		 query.append("\n          ,sdate        ");
		 query.append("\n          ,edate        ");
		 query.append("\n          ,code_id      ");
		 query.append("\n          ,code_id2     ");
		 query.append("\n          ,writer       ");
		 query.append("\n          ,title        ");
		 query.append("\n          ,hit_cnt      ");
		 query.append("\n          ,file_cnt     ");
		 query.append("\n          ,down_cnt     ");
		 query.append("\n          ,create_date  ");		 
		 query.append("\n     from bbs           ");
		 query.append("\n     where info_seq = ? ");
		 query.append("\n       and use_yn   = ? ");
		 query.append(subQuery);
		 query.append(orderby);
		 query.append("\n ) a where rownum <= ").append(articleCount).append(" ) t1 where rnum >= 0 ");
		 
		 return query.toString();
	}	
	
	/**
	 * Returns the posts currently shown as popups: board of the bound bbs_type, board active, post
	 * marked for popup and active. Binds, in order: bbs_type, bbs_info use_yn, use_popup, bbs
	 * use_yn. Newest bbs_seq comes first.
	 */
	public static String getSelectNoticePopQuery(String subQuery) {
		 StringBuffer query = new StringBuffer();
		 query.append("\n select   ");
		 query.append("\n \t t2.bbs_seq      ");
		 query.append("\n    ,t2.threadid     ");
		 query.append("\n    ,t2.depth        ");
		 query.append("\n    ,t2.info_seq     ");
		 query.append("\n    ,t2.sdate        ");
		 query.append("\n    ,t2.edate        ");
		 query.append("\n    ,t2.writer       ");
		 query.append("\n    ,t2.title        "); 
		 query.append("\n from bbs_info t1, bbs t2");
		 query.append("\n where t1.info_seq = t2.info_seq ");
		 query.append("\n   and t1.bbs_type = ? ");
		 query.append("\n   and t1.use_yn   = ? ");
		 query.append("\n   and t2.use_popup   = ? ");
		 query.append("\n   and t2.use_yn   = ? ");
		 // sdate and edate are compared as yyyymmdd text. For fixed eight-digit strings, text
		 // order equals date order. Both ends are inclusive, so a popup shows on its start and end
		 // days.
		 query.append("\n   and to_char(sysdate,'yyyymmdd') >= t2.sdate ");
		 query.append("\n   and to_char(sysdate,'yyyymmdd') <= t2.edate ");
		 query.append(subQuery);
		 query.append("\n order by bbs_seq desc");
		 
		 return query.toString();
	}
	
	/**
	 * Counts the rows behind getSelectFullSearchQuery, with the same board list and use_yn bind.
	 * Passing the same fragment keeps the total consistent with the pages.
	 */
	public static String getFullSearchCountQuery(String subQuery) {
		 StringBuffer query = new StringBuffer();
		 query.append("\n select ");
		 query.append("\n      count(*) cnt  ");
		 query.append("\n from bbs ");
		 query.append("\n where info_seq in(1,2,3,4) ");
		 query.append("\n and use_yn   = ? ");
		 query.append(subQuery);
		 
		 return query.toString();
	}
	
	/**
	 * Counts the rows behind getSelectQuery. Binds, in order: info_seq for the tree, info_seq,
	 * use_yn, which is the same order as the list query, so one parameter list serves both.
	 */
	public static String getCountQuery(String subQuery) {
		 StringBuffer query = new StringBuffer();
		 query.append("\n select count(*) cnt                                                  ");
		 query.append("\n   from bbs b,                                                        ");
		 query.append("\n        (select code_id,                                              ");
		 query.append("\n                 substr(sys_connect_by_path(code_id, '>'), 2) cd_path ");
		 query.append("\n            from (select code_id, code_name, parent_id                ");
		 query.append("\n                     from code                                        ");
		 query.append("\n                    where info_seq = ?                                ");
		 query.append("\n                      and use_yn = 'Y') a                             ");
		 query.append("\n           start with parent_id is null                               ");
		 query.append("\n          connect by prior code_id = parent_id) cd                    ");
		 // The outer join to the category tree gives a fragment written against cd.cd_path the
		 // same column it sees in getSelectQuery, without dropping uncategorised posts.
		 query.append("\n  where b.code_id = cd.code_id(+)                                     ");
		 query.append("\n    and b.info_seq = ?                                                ");
		 query.append("\n    and b.use_yn = ?                                                  ");
		 query.append("\n  ").append(subQuery);
		 
		 return query.toString();
	}
	
	/**
	 * currval returns the value this session's last bbs_seq.nextval produced, such as the one in
	 * getInsertQuery. It must run on the same connection after the insert. Oracle raises an error
	 * if nextval has not yet been called in the session.
	 */
	public static String getIdentityQuery() {
		 StringBuffer query = new StringBuffer();
		 query.append("\n select bbs_seq.currval bbs_seq from dual ");
		 
		 return query.toString();
	}
	
	/**
	 * Returns one post by id with its category path, second category name, mtn_name and org_name.
	 * Binds, in order: info_seq for the category tree, bbs_seq.
	 */
	public static String getDetailQuery() {
		 StringBuffer query = new StringBuffer();
		 query.append("\n  select bbs_seq                                                                        ");
		 query.append("\n        ,threadid                                                                       ");
		 query.append("\n        ,depth                                                                          ");
		 query.append("\n        ,info_seq                                                                       ");
		 // sdate and edate are stored as yyyymmdd text and converted to yyyy/mm/dd for display.
		 // to_date fails on text in any other shape.
		 query.append("\n        ,to_char(to_date(sdate, 'yyyymmdd'), 'yyyy/mm/dd') sdate                        ");
		 query.append("\n        ,to_char(to_date(edate, 'yyyymmdd'), 'yyyy/mm/dd') edate                        ");
		 query.append("\n        ,t1.code_id                                                                     ");
		 query.append("\n        ,code_id2                                                                       ");
		 query.append("\n        ,c.cd_path_name code_name                                                       ");
		 query.append("\n        ,(select code_name                                                              ");
		 query.append("\n            from code t2                                                                ");
		 query.append("\n           where t1.code_id2 = t2.code_id                                               ");		 
		 query.append("\n             and t1.info_seq = t2.info_seq) code_name2                                  ");
		 query.append("\n        ,writer                                                                         ");
		 query.append("\n        ,title                                                                          ");
		 query.append("\n        ,content                                                                        ");
		 query.append("\n        ,hit_cnt                                                                        ");
		 query.append("\n        ,cmt_cnt                                                                        ");
		 query.append("\n        ,file_cnt                                                                       ");
		 // A null use_popup is reported as 'N'.
		 query.append("\n        ,nvl(use_popup, 'N') use_popup                                                  ");
		 query.append("\n        ,create_user                                                                    ");
		 query.append("\n        ,to_char(create_date, 'yyyy/mm/dd hh24:mi:ss') create_date                      ");		 
		 query.append("\n        ,mtn_id                                                                         ");
		 query.append("\n        ,(select mtn_name from ecf_mtn m where m.mtn_id = t1.mtn_id) mtn_name           ");
		 query.append("\n        ,org_id                                                                         ");
		 query.append("\n        ,decode(org_id,'*','그룹공통',(select org_name from ecf_org o where o.org_id = t1.org_id)) org_name ");
		 query.append("\n    from bbs t1                                                                         ");
		 query.append("\n        ,(select code_id, substr(sys_connect_by_path(code_name, ' > '), 4) cd_path_name ");
		 query.append("\n            from (select code_id                                                        ");
		 query.append("\n                        ,code_name                                                      ");
		 query.append("\n                        ,parent_id                                                      ");
		 query.append("\n                    from code                                                           ");
		 query.append("\n                   where info_seq = ?                                                   ");
		 query.append("\n                     and use_yn = 'Y') a                                                ");
		 query.append("\n           start with parent_id is null                                                 ");
		 query.append("\n          connect by prior code_id = parent_id) c                                       ");
		 query.append("\n   where t1.code_id = c.code_id(+)                                                      ");
		 query.append("\n     and bbs_seq = ?                                                                    ");		 
		 
		 return query.toString();
	}
	
	/**
	 * Returns the highest threadid in a board. max over no rows is null, so an empty board gives 0
	 * instead. Binds info_seq.
	 */
	public static String getThreadIdQuery() {
		 StringBuffer query = new StringBuffer();
		 query.append("\n select ");
		 query.append("\n      nvl(max(threadid), 0) threadid ");
		 query.append("\n from bbs ");
		 query.append("\n where info_seq = ?");
		 
		 return query.toString();
	}
	
	/**
	 * Inserts a post. bbs_seq comes from the bbs_seq sequence and create_date from sysdate. The 16
	 * placeholders bind threadid through create_user in column order, then mtn_id and org_id.
	 * getIdentityQuery can read the new id afterwards.
	 */
	public static String getInsertQuery() {
		 StringBuffer query = new StringBuffer();
		 query.append("\n insert into bbs( ");
		 query.append("\n      bbs_seq\t  ");
		 query.append("\n     ,threadid    ");
		 query.append("\n     ,depth       ");
		 query.append("\n     ,info_seq    ");
		 query.append("\n     ,sdate       ");
		 query.append("\n     ,edate       ");
		 query.append("\n     ,code_id     ");
		 query.append("\n     ,code_id2     ");
		 query.append("\n     ,writer      ");
		 query.append("\n     ,title       ");
		 query.append("\n     ,content     ");
		 query.append("\n     ,file_cnt    ");
		 query.append("\n     ,use_popup   ");
		 query.append("\n     ,ip          ");
		 query.append("\n     ,create_user ");
		 query.append("\n     ,create_date ");
		 query.append("\n     ,mtn_id ");
		 query.append("\n     ,org_id ");
		 query.append("\n )values( ");
		 query.append("\n      bbs_seq.nextval ");
		 query.append("\n     ,? ");
		 query.append("\n     ,? ");
		 query.append("\n     ,? ");
		 query.append("\n     ,? ");
		 query.append("\n     ,? ");
		 query.append("\n     ,? ");
		 query.append("\n     ,? ");
		 query.append("\n     ,? ");
		 query.append("\n     ,? ");
		 query.append("\n     ,? ");
		 query.append("\n     ,? ");
		 query.append("\n     ,? ");
		 query.append("\n     ,? ");
		 query.append("\n     ,? ");
		 query.append("\n     ,sysdate ");
		 query.append("\n     ,? ");
		 query.append("\n     ,? ");
		 query.append("\n ) ");
		 
		 return query.toString();
	}
	
	/**
	 * Updates a post by bbs_seq. There are 13 placeholders, with bbs_seq bound last. update_date
	 * is set from sysdate.
	 */
	public static String getUpdateQuery() {
		 StringBuffer query = new StringBuffer();
		 query.append("\n update bbs set  ");
		 query.append("\n      sdate          = ? ");
		 query.append("\n     ,edate          = ? ");
		 query.append("\n     ,code_id        = ? ");
		 query.append("\n     ,code_id2       = ? ");
		 query.append("\n     ,title          = ? ");
		 query.append("\n     ,content        = ? ");
		 // file_cnt is adjusted by the bound amount, not replaced. With 3 stored, binding 2 gives
		 // 5 and binding -1 gives 2.
		 query.append("\n     ,file_cnt       = file_cnt + ? ");
		 query.append("\n     ,use_popup      = ? ");
		 query.append("\n     ,ip             = ? ");
		 query.append("\n     ,update_user    = ? ");
		 query.append("\n     ,update_date    = sysdate ");
		 query.append("\n     ,mtn_id    = ? ");
		 query.append("\n     ,org_id    = ? ");
		 query.append("\n where bbs_seq = ? ");
		 
		 return query.toString();
	}

	/**
	 * Adds one view unless the second bind equals the post's create_user. If create_user is null,
	 * the <> test is unknown and no row changes.
	 */
	public static String getUpdateHitCountQuery() {
		 StringBuffer query = new StringBuffer();
		 query.append("\n update bbs set  ");
		 query.append("\n      hit_cnt   = hit_cnt + 1 ");
		 query.append("\n where bbs_seq  = ? ");
		 query.append("\n   and create_user <> ? ");
		 
		 return query.toString();
	}
	
	/**
	 * Adds one download to a single file, with the same author exclusion as the view count.
	 */
	public static String getUpdateDownCountQuery() {
		 StringBuffer query = new StringBuffer();
		 query.append("\n update bbs_file set  ");
		 query.append("\n      download_cnt   = download_cnt + 1 ");
		 query.append("\n where file_seq  = ? ");
		 query.append("\n   and create_user <> ? ");
		 
		 return query.toString();
	}
	
	/**
	 * Adds one to the post-level down_cnt, with the same author exclusion. It is separate from the
	 * per-file count in getUpdateDownCountQuery.
	 */
	public static String getUpdateDownTotalCountQuery() {
		 StringBuffer query = new StringBuffer();
		 query.append("\n update bbs set  ");
		 query.append("\n      down_cnt   = down_cnt + 1 ");
		 query.append("\n where bbs_seq  = ? ");
		 query.append("\n   and create_user <> ? ");
		 
		 return query.toString();
	}
	
	/**
	 * Shifts threadid down by one for a board's rows in the range from just above the start of the
	 * bound value's block of 1000 up to a second bound value. Binds, in order: info_seq, the value
	 * that sets the block, the upper bound.
	 */
	public static String getUpdateThreadIdQuery() {
		 StringBuffer query = new StringBuffer();
		 query.append("\n update bbs set      ");
		 query.append("\n      threadid  = threadid -1 ");
		 query.append("\n where info_seq = ? ");
		 // trunc((x - 1)/1000)*1000 is the start of x's block. For 2537 it is
		 // trunc(2536/1000)*1000 = 2000, so rows 2001..2537 move. For 3000 it is still 2000, so
		 // rows 2001..3000 move.
		 query.append("\n   and threadid > trunc((? - 1)/1000) * 1000 ");
		 query.append("\n   and threadid <= ? ");
		 
		 return query.toString();
	}
	
	/**
	 * Removes a post softly: the row stays and use_yn takes the bound value. The list and count
	 * queries filter on use_yn. Binds, in order: update_user, use_yn, bbs_seq.
	 */
	public static String getDeleteQuery() {
		 StringBuffer query = new StringBuffer();
		 query.append("\n update bbs set  ");
		 query.append("\n      update_user    = ? ");
		 query.append("\n     ,update_date    = sysdate ");
		 query.append("\n     ,use_yn         = ? ");
		 query.append("\n where bbs_seq       = ? ");
		 
		 return query.toString();
	}
}
