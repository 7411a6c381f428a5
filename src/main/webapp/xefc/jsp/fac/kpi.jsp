<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.kpi.*" %><%@ include file="fac.jspf" %><%
	// KPI dashboards (KpiHome): BSC and company KPIs by top service group, their details
	// by service (bsg_pid, das_id), and the other KPIs by service setting (svc_id).
	Box box = HttpUtility.getBox(request);
	String view = v(box, "view", "bsc");
	box.put("sdate", v(box, "sdate", "20240101"));
	box.put("edate", v(box, "edate", "20241231"));
	KpiHome home = new KpiHome();
	Result r = view.equals("bscDetail") ? home.getBscDetailKpi(box) : view.equals("company") ? home.getCompanyKpi(box)
		: view.equals("companyDetail") ? home.getCompanyDetailKpi(box) : view.equals("etc") ? home.getKpiEtc(box) : home.getBscKpi(box);
%>
<html><body>
<h2>KPI <%= h(view) %></h2>
<form method="get"><select name="view"><option>bsc</option><option>bscDetail</option><option>company</option><option>companyDetail</option><option>etc</option></select>
<%= in(box, "sdate", "") %><%= in(box, "edate", "") %><%= in(box, "bsg_pid", "G1") %><%= in(box, "das_id", "") %><%= in(box, "svc_id", "") %><input type="submit" value="Show"></form>
<%= table(r) %>
</body></html>
