<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.efc.*,com.welsarel.slm.calc.*,java.util.List" %><%@ include file="fac.jspf" %><%!
	/** The dataset members with their value and, for a trend, the monthly values. */
	static String tree(List l) {
		StringBuffer b = new StringBuffer("<ul>\n");
		for( int i = 0; i < l.size(); i++ ) {
			Calculator2.Item it = (Calculator2.Item)l.get(i);
			b.append("<li>").append(h(it.getID())).append(" ").append(h(it.getName()));
			if( it instanceof Calculator3.Item ) {
				for( int m = 0; m < 12; m++ ) {
					double v = ((Calculator3.Item)it).getValue(m);
					b.append(" ").append(m + 1).append(":").append(v < 0 ? "-" : String.valueOf(v));
				}
			} else {
				b.append(" value=").append(it.getValue()).append(" s01=").append(it.s01()).append(" s03=").append(it.s03());
			}
			b.append(tree(it.children)).append("</li>\n");
		}
		return b.append("</ul>\n").toString();
	}
%><%
	// One indicator of a contract (IndicatorBean): the total and quarter values, the values
	// of the members of a dataset, their monthly trend and the source rows (list lst_id gives the
	// raw rows; atr the flag they must have set).
	Box box = HttpUtility.getBox(request);
	String sdt = v(box, "sdt", "20240101"), edt = v(box, "edt", "20241231"), das = v(box, "das_id", "BDAS1");
	IndicatorBean ib = new IndicatorBean(v(box, "ctr_id", "BCTR1"), v(box, "ind_id", "BIND1"), v(box, "pm_type", "SLA"));
	ib.summarize(sdt, edt);
	Calculator2 sum = ib.getSummary(das, sdt, edt);
	Calculator3 trend = ib.getTrend(ib.ind, das, sdt, edt);
	Result list = ib.getListDAS(ICE.getInstance().lists().getUIList(v(box, "lst_id", "FAC.List.Ticket")), das, box.get("dsi_id"), v(box, "atr", "s01"), sdt, edt, box.valid("curpage") ? box.getInt("curpage") : 1, 20);
%>
<html><body>
<h2><%= h(ib.ind.name) %> (<%= h(ib.ctr_id) %>, consumer <%= h(ib.dsi_id) %>)</h2>
<form method="get"><%= in(box, "ctr_id", "BCTR1") %><%= in(box, "ind_id", "BIND1") %><%= in(box, "pm_type", "SLA") %><%= in(box, "das_id", das) %><%= in(box, "dsi_id", "") %><%= in(box, "atr", "s01") %><%= in(box, "sdt", sdt) %><%= in(box, "edt", edt) %><input type="submit" value="Show"></form>
<p>total: <%= ib.total.calcValue() %> quarters: <% for( int i = 0; i < 4; i++ ) { %><%= i + 1 %>:<%= ib.quarters[i].calcValue() %> <% } %></p>
<p>by member: <%= sum.getValue() %></p><%= tree(sum.children) %>
<p>trend: <%= java.util.Arrays.toString(trend.getValues()) %></p><%= tree(trend.children) %>
<p>source rows:</p><%= table(list) %>
</body></html>
