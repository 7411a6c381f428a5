<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.esl.*,java.util.List" %><%@ include file="fac.jspf" %><%!
	/** The scorecard tree with weight, converted score and grade of each item. */
	static String tree(List l) {
		StringBuffer b = new StringBuffer("<ul>\n");
		for( int i = 0; i < l.size(); i++ ) {
			Propagator4.Item it = (Propagator4.Item)l.get(i);
			b.append("<li>").append(h(it.getID())).append(" ").append(h(it.getName())).append(" weight=").append(it.getWeight())
				.append(" score=").append(it.value.v(it.getValue())).append(" grade=").append(h(it.getGrade()));
			b.append(tree(it.children)).append("</li>\n");
		}
		return b.append("</ul>\n").toString();
	}
%><%
	// The yearly SLA or OPM contract scorecards (esl.SLA / esl.OPM -> Propagator4) with the
	// values of the month (type M) or day (type D) of sdt.
	Box box = HttpUtility.getBox(request);
	String kind = v(box, "kind", "SLA"), type = v(box, "type", "M"), sdt = v(box, "sdt", "20240515");
	Propagator4 p = kind.equals("OPM") ? new OPM().getSummary(type, sdt) : new SLA().getSummary(type, sdt);
%>
<html><body>
<h2><%= h(kind) %> scorecards</h2>
<form method="get"><select name="kind"><option>SLA</option><option>OPM</option></select> <%= in(box, "type", type) %><%= in(box, "sdt", sdt) %><input type="submit" value="Show"></form>
<p>total: <%= p.getValue() %></p>
<%= tree(p.children) %>
</body></html>
