<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.efc.*,org.lorberen.tool.*" %><%@ include file="fac.jspf" %><%
	// A list (UIList2) or grid (UIGrid) as a spreadsheet download (CSVFileDownload) of the
	// rows of the request's conditions, unpaged.
	Box box = HttpUtility.getBox(request);
	String id = box.get("id");
	if( !id.equals("") ) {
		Result r = box.get("kind").equals("grid") ? UIGrids.getInstance().getGrid(id).getResult(box, true)
			: ICE.getInstance().lists().getUIList(id).getResult(box, true);
		if( !r.isError ) {
			out.clear();
			new CSVFileDownload(new CSVFileContent(r.getRecordSet(), id, "xls"), request, response).send();
			return;
		}
		out.println("<p>error: " + h(r.getException()) + "</p>");
	}
%>
<html><body>
<h2>Download</h2>
<form method="get"><select name="kind"><option>list</option><option>grid</option></select> id <input name="id" value="FAC.List.Note"> <%= in(box, "dpt_id", "") %><input type="submit" value="Download"></form>
</body></html>
