<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head><title>Rules Administration: Error</title></head>
<body>
<h:form id="error">
	<h:outputText id="errorTrace" value="#{rulesAdmin.errorTrace}" escape="false"/>
	<h:commandButton id="revert" value="Back" action="#{rulesAdmin.revert}"/>
</h:form>
</body>
</html>
</f:view>
