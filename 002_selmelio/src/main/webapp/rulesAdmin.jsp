<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head><title>Rules Administration</title></head>
<body>
<h:form id="admin">
	<h:panelGrid columns="2">
		<h:outputText value="Subversion tags URL"/>
		<h:inputText id="svnTagsUrl" value="#{rulesAdmin.svnTagsUrl}" size="60"/>
		<h:outputText value="Rule version"/>
		<h:selectOneMenu id="ruleVersion" value="#{rulesAdmin.ruleVersion}"
				valueChangeListener="#{rulesAdmin.setRuleListFromSvn}" onchange="submit()">
			<f:selectItems value="#{rulesAdmin.versionList}"/>
		</h:selectOneMenu>
		<h:outputText value="Rules"/>
		<h:selectManyListbox id="selectedRules" value="#{rulesAdmin.selectedRules}" size="6"
				valueChangeListener="#{rulesAdmin.setRuleContents}" onchange="submit()">
			<f:selectItems value="#{rulesAdmin.allAvailableRules}"/>
		</h:selectManyListbox>
	</h:panelGrid>
	<h:commandButton id="reload" value="Reload" action="#{rulesAdmin.reloadRules}"/>
	<h:commandButton id="revert" value="Revert" action="#{rulesAdmin.revert}"/>
	<h:commandButton id="test" value="Test" action="#{rulesAdmin.testRules}"/>
	<h:commandButton id="cached" value="Cached working memory"
			action="#{workingMemoryGrinder.getWorkingMemoryCached}"/>
	<h:commandButton id="nonCached" value="Non-cached working memory"
			action="#{workingMemoryGrinder.getWorkingMemoryNonCached}"/>
	<p><h:outputText id="message" value="#{rulesAdmin.ruleReloadMsg}"/></p>
	<h:outputText id="ruleContent" value="#{rulesAdmin.ruleContent}" escape="false"/>
</h:form>
</body>
</html>
</f:view>
