<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Login</title></head><body>
<% if (request.getParameter("error") != null) { %><p>Login failed.</p><% } %>
<form method="post" action="<%= request.getContextPath() %>/login">
  <p>ID <input type="text" name="username"></p>
  <p>Password <input type="password" name="password"></p>
  <p><input type="submit" value="Login"></p>
</form>
</body></html>
