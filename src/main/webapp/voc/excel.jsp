<%@ page contentType="application/vnd.ms-excel; charset=UTF-8" import="com.welsarel.pvoc.service.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// The Excel exports of the survey screens: svc names the screen, the rest are its search
	// values (pid, id, sdate, edate as on the screen).
	Box box = HttpUtility.getBox(request);
	String svc = box.get("svc");
	RecordSet rs = null;
	if( svc.equals("group") ) rs = new PvocService().getExcel(box);
	else if( svc.equals("outUser") ) rs = new PvocOutService().getExcel(box);
	else if( svc.equals("level1") ) rs = new PvocLevel1Service().getExcel(box);
	else if( svc.equals("cate") ) rs = new PvocCateService().getExcel(box);
	else if( svc.equals("cateDe") ) rs = new PvocCateDeService().getExcel(box);
	else if( svc.equals("ans") ) rs = new PvocAnsService().getExcel(box);
	else if( svc.equals("ansDe") ) rs = new PvocAnsDeService().getExcel(box);
	else if( svc.equals("code") ) rs = new PvocCodeService().getExcel(box);
	else if( svc.equals("codeDe") ) rs = new PvocCodeDeService().getExcel(box);
	else if( svc.equals("mail") ) rs = new PvocMailService().getExcel(box);
	else if( svc.equals("mail2") ) rs = new PvocMailService().getExcel2(box);
	else if( svc.equals("res") ) rs = new PvocResService().getExcel(box);
	else if( svc.equals("res2") ) rs = new PvocResService().getExcel2(box);
	else if( svc.equals("search") ) rs = new PvocSearchService().getExcel(box);
	else if( svc.equals("test") ) rs = new PvocTestService().getExcel(box);
	response.setHeader("Content-Disposition", "attachment; filename=" + svc + ".xls");
%><html><head><meta charset="UTF-8"></head><body>
<%= table(rs) %>
</body></html>
