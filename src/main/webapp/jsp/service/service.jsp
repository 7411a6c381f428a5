<%@ page contentType="text/html; charset=UTF-8" import="org.lorberen.slim.*" %><%
  ResultHelper result = (ResultHelper)request.getAttribute("result");
%>
<p>command: <%= result.getCommand() %></p>
<p>action: <%= result.getAction() %></p>
