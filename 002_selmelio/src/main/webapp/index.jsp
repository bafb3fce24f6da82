<% response.sendRedirect("rulesAdmin.jsf"); %>
