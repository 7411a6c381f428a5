<%@ page contentType="text/html; charset=UTF-8" import="org.lorberen.slim.*" %><%!
  String esc(Object o) {
    return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
%><%
  ResultHelper result = (ResultHelper)request.getAttribute("result");
  Throwable e = result == null ? null : result.getThrowable();
  String code = e instanceof BizException ? ((BizException)e).name : "";
  String target = e instanceof BizConfigException ? ((BizConfigException)e).target : "";
%>
<h1>Error</h1>
<p>code: <span id="code"><%= esc(code) %></span></p>
<p>target: <span id="target"><%= esc(target) %></span></p>
<p>message: <span id="message"><%= esc(result == null ? "" : result.getMessage()) %></span></p>
