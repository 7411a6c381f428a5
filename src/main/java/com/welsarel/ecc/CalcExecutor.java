/*
 * Runs one indicator's calculation over a date range as a single transaction. It deletes the
 * range's old results, reads source rows, turns each row into an item through a Computer picked by
 * calculation type, saves the usable items, commits, and then runs a SummaryExecutor. begin() must
 * run before any DAO use, and end() runs in the finally block to close the connection. Log lines
 * gather in a StringBuffer that calculate returns.
 */
package com.welsarel.ecc;

import com.welsarel.ecc.calc.AvgComputer;
import com.welsarel.ecc.calc.Computer;
import com.welsarel.ecc.calc.RatioComputer;
import com.welsarel.ecc.calc.SumComputer;
import com.welsarel.efc.Indicator;

import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.util.StopWatch;

public class CalcExecutor extends Executor {
	public String  formula;
	Indicator ind;
	CalcDAO dao;
	
	public CalcExecutor(String id) {
		super(id);
	}
	public CalcExecutor(String id, String name) {
		super(id, name);
	}
	
	public CalcExecutor(Indicator ind) {
		this(ind.id, ind.name);
		setIndicator(ind);
	}
	
	/**
	 * Indicator를 구성한다.
	 * @param ind
	 */
	public void setIndicator(Indicator ind) {
		this.ind = ind;
	}
	
	/**
	 * 계산을 수행한다.
	 * @param  sdate    시작일
	 * @param  edate    종료일
	 * @return 로그
	 */ 
	@Override
	protected String calculate(String sdate, String edate) {
		log = new StringBuffer();
        info("---------------------------------------------------------");
        info("Indicator["+id+"] calculating... ["+sdate+" - "+edate+"]");  
        info("---------------------------------------------------------");
        StopWatch sw = new StopWatch();
        RecordSet rs = null;
        
        boolean success = false;
        int save_cnt = 0;
        int src_cnt = 0;
        boolean err = false;
        
        try { // --- Progressing
            begin();  
            // The Computer is chosen after begin() because in batch mode begin() reloads ind from
            // the database.
            Computer calc = getComputer(ind.calc_type);
            if (calc.invalid()) {
            	throw new CalcException("Indicator["+id+"] Formula invalid.");
            }
            
            /************************* delete ********************************/
        	info("Indicator["+id+"] deleting..............................");
        	int cnt = dao.delete(sdate, edate);
	        info("Indicator["+id+"] "+cnt+" deleted.");
	        
	        /************************* calculate *****************************/
	        info("Indicator["+id+"] calculating..........................."+ind.calc_avl_cd);
	        Result r = null;
	        // Any code other than "AVL" reads the general sources; a null code throws and is
	        // handled as a failure.
	        if(ind.calc_avl_cd.equals("AVL")) r = dao.getAvailSources(sdate, edate);
	        else r= dao.getSources(sdate, edate);
	        if ( r.isError ) {
	        	throw r.getException();
	        }
	        rs = r.getRecordSet();
	        
	        ComputedItem item;
            int i = 0;
	        while ( rs.next() ) {
	        	
	        	src_cnt++;
	    		item = calc.compute(rs);
	        	// Items flagged as exceptions are only logged and never saved, so save_cnt can be
	        	// lower than src_cnt.
	        	if (item.isExcept) {
	        		debug(identy()+"["+i+"] : "+ item.getExceptMessage());
	        	} else {
	        		dao.save(item);
	        		save_cnt++;
	        	}
	        	i++;
	        }

            commit();
            success = true;
        } catch (Exception e) {
        	e.printStackTrace();
            rollback();
            err(getClass()+" collect error.", e);
            err = true;
        } finally {
            // The record set is closed before end() closes its connection.
            try { if (rs   != null ) rs.close(); } catch (Exception ignored) { }
        	end();
            long sec = sw.getElapsed() / 1000;
            info("Indicator["+id+"] "+(err ? "failed" : "completed")
            							+". Source:["+src_cnt+"], Save:["+save_cnt+"] [Elapsed="+sec+"sec.]");
        }
        
        // The summary runs only after a successful commit.
        if ( success ) {
        	SummaryExecutor se = new SummaryExecutor(id);
        	if ( batch ) log.append(se.calculate(sdate, edate, this.prop));
        	else log.append(se.calculate(sdate, edate));
			
        }
        
        String s = log.toString();
        log = null;
        return s;
	}

	protected Computer getComputer(String type) {
		// "I04002" selects averaging and "I04003" selects summing; any other code falls through to
		// the ratio computer, and a null type throws.
		if (type.equals("I04002"))
			return new AvgComputer(ind);
		if (type.equals("I04003"))
			return new SumComputer(ind);
			
		return new RatioComputer(ind);
	}

	protected void begin() throws CalcException {
        openConnection();
        if ( batch ) {
        	dao = new CalcDAO(con);
        	// In batch mode the indicator is reloaded by id instead of using the one passed in.
        	ind = dao.openIndicator(id);       	 
        	dao.setIndicator(ind);
        	
        } else {
        	dao = new CalcDAO(con, ind);	
        }
		
        dao.beginLogging();

        try { // --- Progressing
			// Turning off auto-commit makes the delete and every save one unit, which calculate
			// later commits or rolls back.
			con.setAutoCommit(false);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CalcException("Connection.setAutoCommit(false) : "+e);
		}	    					
	}	
	
	protected void end() {
        try { // --- Ended
        	dao.endLogging();
       } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            closeConnection();
        }
	}

}
