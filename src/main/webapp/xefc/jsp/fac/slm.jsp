<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.slm.calc.*,java.util.List" %><%@ include file="fac.jspf" %><%!
	/** The tree as nested lists: value and grade of a summary, or the monthly values of a trend. */
	static String tree(List l) {
		StringBuffer b = new StringBuffer("<ul>\n");
		for( int i = 0; i < l.size(); i++ ) {
			Propagator2.Item it = (Propagator2.Item)l.get(i);
			b.append("<li>").append(h(it.getID())).append(" ").append(h(it.getName()));
			if( it instanceof Propagator3.Item ) {
				double[] v = ((Propagator3.Item)it).getValues();
				for( int m = 0; m < v.length; m++ ) {
					b.append(" ").append(m + 1).append(":").append(v[m] < 0 ? "-" : String.valueOf(v[m]));
				}
			} else {
				b.append(" value=").append(it.getValue()).append(" grade=").append(h(it.getGrade()));
			}
			b.append(tree(it.children)).append("</li>\n");
		}
		return b.append("</ul>\n").toString();
	}
%><%
	// SLA, OLA, UC, service, department and domain summaries (Propagator2) and trends
	// (Propagator3, twelve months) of a metric type over sdt..edt.
	Box box = HttpUtility.getBox(request);
	String bean = v(box, "bean", "SLA"), type = v(box, "type", "Performance");
	String sdt = v(box, "sdt", "20240101"), edt = v(box, "edt", "20241231");
	CalcBean cb = bean.equals("OLA") ? (CalcBean)new Olas() : bean.equals("UC") ? (CalcBean)new Ucs() : bean.equals("Service") ? (CalcBean)new Services()
		: bean.equals("Dept") ? (CalcBean)new Depts() : bean.equals("Domain") ? (CalcBean)new Domains() : (CalcBean)new Slas(bean);
	Propagator2 p = box.get("view").equals("trend") ? cb.getTrend(type, sdt, edt) : cb.getSummary(type, sdt, edt);
%>
<html><body>
<h2><%= h(bean) %> <%= p instanceof Propagator3 ? "trend" : "summary" %></h2>
<form method="get"><select name="bean"><option>SLA</option><option>OLA</option><option>UC</option><option>Service</option><option>Dept</option><option>Domain</option></select>
<select name="view"><option>summary</option><option>trend</option></select> <%= in(box, "type", type) %><%= in(box, "sdt", sdt) %><%= in(box, "edt", edt) %><input type="submit" value="Show"></form>
<p>total: <%= p instanceof Propagator3 ? java.util.Arrays.toString(((Propagator3)p).getValues()) : p.getValue() + " grade=" + h(p.getGrade()) %></p>
<%= tree(p.children) %>
</body></html>
