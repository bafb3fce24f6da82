/*
 * JSF backing bean that lets a user pick a rule version and DRL files from Subversion, shows their
 * source, and builds a Drools rule base from them. revert() reads the settings from the rules
 * properties and fills the version list, the rule list and the selection. setRuleContents()
 * fetches each selected DRL into ruleOutputStreamList and builds the HTML preview. loadRules()
 * packages those streams into ruleBase, which RulesUtil and RulesAdminContext reach by resolving
 * the "rulesAdmin" variable. Failures become an escaped HTML trace in errorTrace and a
 * "rule-admin-error" outcome.
 */
package com.selmelio.ui;

import com.selmelio.util.RulesAdminContext;
import com.selmelio.util.RulesUtil;
import com.selmelio.util.SvnUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.faces.context.FacesContext;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.log4j.Logger;
import org.drools.RuleBase;
import org.drools.WorkingMemory;

/**
 * UI Bean Used as Mediator btw. UI components and back-end technology
 * 
 */
public class RulesAdmin {
	private static Logger logger = Logger.getLogger(RulesAdmin.class);

	/**
	 * Created with the bean, so constructing it needs a current FacesContext. Every property
	 * lookup through it rereads the properties from the configured URL.
	 */
	RulesAdminContext rulesCtx = new RulesAdminContext();

	// Rule Members for query and UI component Indexing
	private String ruleVersion;
	/**
	 * Kept in the same order as the streams in ruleOutputStreamList. getRuleNameList() and
	 * getSelectedRules() both expose this one array.
	 */
	private String[] selectedRules;
	private List allAvailableRules = new ArrayList();
	private List versionList = new ArrayList();

	private String ruleReloadMsg = "";
	private String errorTrace;
	private String ruleContent ="";
	/**
	 * ByteArrayOutputStreams holding the DRL source of each selected rule, in selection order;
	 * loadRules() packages these.
	 */
	private List ruleOutputStreamList = new ArrayList();

	private String username;
	private String password;
	private String svnTagsUrl;

	// Rule base provided to gain access for
	// WorkingMemory Pooling
	private RuleBase ruleBase;

	public RulesAdmin() {
		// Construction fetches from Subversion straight away. Failures there are caught inside
		// revert() and leave errorTrace set instead of failing construction.
		revert();
	}

	public String revert() {
		try {
			// Get authentication credentials
			username = rulesCtx.getPropertyValue("svn.username");
			password = rulesCtx.getPropertyValue("svn.password");
			svnTagsUrl = rulesCtx.getPropertyValue("svn.url");
			ruleVersion = rulesCtx.getPropertyValue("rules.version");

			logger.debug("Setting rule list to from this version: "
					+ ruleVersion);
			// Order matters: the rule list is read for the ruleVersion set just above, and
			// setRuleContents() then fetches DRLs using svnTagsUrl and ruleVersion.
			setVersionList(getVersionListFromSvn());
			setRuleListFromSvn(ruleVersion);
			setSelectedRuleListFromContext();
			setRuleContents(selectedRules);
			errorTrace = null;
			return "rule-admin-form";
		} catch (RuntimeException e) {
			setErrorTrace(e);
			return "rule-admin-error";
		}
	}

	private void setSelectedRuleListFromContext() {
		String drl = null;
		ArrayList activeRuleList = null;

		// StringTokenizer skips empty tokens, so "A.drl,,B.drl" gives two rules. An absent
		// "rule.list" gives an empty selection rather than null.
		String ruleList = rulesCtx.getPropertyValue("rule.list");
		if(ruleList!=null){
		StringTokenizer ruleTokens = new StringTokenizer(ruleList, ",");

		activeRuleList = new ArrayList();
		while (ruleTokens.hasMoreTokens()) {
			drl = ruleTokens.nextToken();
			activeRuleList.add(drl);
		}
		selectedRules = new String[activeRuleList.size()];
		activeRuleList.toArray(selectedRules);
		}else{
			selectedRules = new String[0];
		}
	}

	/**
	 * The selected rules are fetched again from the current version, so the rule base never keeps
	 * streams of a version changed since. The properties are persisted before loadRules().
	 * persistRulesProperties() reads this bean's fields through the "rulesAdmin" variable.
	 */
	public String reloadRules() {
		try{
			setRuleContents(selectedRules);
			rulesCtx.persistRulesProperties();
			loadRules();
			ruleReloadMsg = "Rule Base Successfully Reloaded";
			errorTrace = null;
			return "rule-admin-form";
		}catch(Exception e){
			setErrorTrace(e);
			return "rule-admin-error";
		}
	}

	/**
	 * ruleBase is replaced only when packaging succeeds. On failure the old rule base stays, and
	 * the exception is recorded and rethrown to the caller.
	 */
	public void loadRules() throws Exception{
		try{
		RulesUtil ruleUtil = new RulesUtil();
		ruleBase = ruleUtil.packageRuleBase(getRuleOutputStreamList());
	}catch(Exception e){
		setErrorTrace(e);
		throw e;
	}
	}

	private List getVersionListFromSvn() {
		ArrayList svnList = new ArrayList();
		try{
	    List ruleEntries = SvnUtil.getVersionList(rulesCtx
						.getPropertyValue("svn.url"),
						rulesCtx.getPropertyValue("svn.username"),
						rulesCtx.getPropertyValue("svn.password"));
		Iterator i = ruleEntries.iterator();
		String svnDetail = null;
		String versionName = null;
		versionList.clear();
		while (i.hasNext()) {
			svnDetail = i.next().toString();
			// The version name is the text from index 5 up to the first comma of each entry's
			// string form; for example, "xxxxxrel-2,dir" gives "rel-2". An entry with no comma
			// makes substring throw, and that ends up wrapped in a RuntimeException.
			versionName = svnDetail.substring(5, svnDetail.indexOf(","));
			svnList.add(new SelectItem(versionName,versionName));
		}
		return svnList;
		}catch(Exception e){
			setErrorTrace(e);
			throw new RuntimeException(e);
		}
	}

	public void setRuleListFromSvn(ValueChangeEvent event) {
		try {
			// Selection and preview are cleared first, so no rule chosen under the previous
			// version stays selected after the switch.
			setSelectedRules(new String[0]);
			setRuleContent(null);
			setRuleListFromSvn((String) event.getNewValue());
			// renderResponse() makes JSF skip the remaining phases and render the page with the
			// new rule list, so the request's other submitted values are not applied.
			FacesContext.getCurrentInstance().renderResponse();
			errorTrace = null;
		} catch (RuntimeException e) {
			setErrorTrace(e);
		}

	}

	public void setRuleListFromSvn(String ruleVersion) {
		this.ruleVersion = ruleVersion;
		this.ruleReloadMsg = null;

		try{
			// The tags URL comes from svnTagsUrl, set by revert(), while the credentials are
			// reread from the properties on each call.
			List ruleEntries = SvnUtil
						.getRuleList(
								svnTagsUrl,
								rulesCtx.getPropertyValue("svn.username"),
								rulesCtx.getPropertyValue("svn.password"),
								this.ruleVersion);

		Iterator i = ruleEntries.iterator();
		String ruleName = null;
		// The list is refilled in place, so any component bound to it sees the new rules.
		allAvailableRules.clear();
		while (i.hasNext()) {
			ruleName = i.next().toString();
			allAvailableRules.add(new SelectItem(ruleName,ruleName));
		}
		}catch(Exception e){
			setErrorTrace(e);
			throw new RuntimeException(e);
		}
	}

	public void setRuleContents(ValueChangeEvent event){
		setRuleContents((String[])event.getNewValue());
	}

	public void setRuleContents(String[] ruleList) {
		String drl = null;
		this.selectedRules = ruleList;
		// Streams from the previous selection are dropped first. If a fetch fails part way, the
		// list holds only the rules fetched before the failure, and ruleContent keeps its earlier
		// value.
		ruleOutputStreamList.clear();
		StringBuffer buf = new StringBuffer();

		this.ruleReloadMsg = null;
		// A null selection leaves the stream list empty and the preview untouched.
		if (ruleList != null) {
			try {
				for (int i = 0; i < selectedRules.length; i++) {
					drl = selectedRules[i];

					ByteArrayOutputStream baos = SvnUtil.getRuleBaseFromSvn(
							svnTagsUrl, rulesCtx.getPropertyValue("svn.username"),
							rulesCtx.getPropertyValue("svn.password"),
							ruleVersion, drl);
					ruleOutputStreamList.add(baos);
					// Both the rule name and its source are escaped, so DRL text such as "a < b"
					// shows as text. For example, a selection of "A.drl" yields a spanHeader span
					// with "A.drl" followed by a pre block of its source.
					buf.append("<span class='spanHeader'>").append(escapeHtml(drl)).append(
							"</span>");
					buf.append("<pre>").append(escapeHtml(baos.toString())).append("</pre>");
				}
				ruleContent = buf.toString();
				errorTrace = null;
			} catch (Exception e) {
				setErrorTrace(e);
				throw new RuntimeException(e);
			}
		}
	}

	public String getRuleVersion() {
		return ruleVersion;
	}

	public void setRuleVersion(String ruleVersion) {
		this.ruleVersion = ruleVersion;
	}

	public List getVersionList() {
		return versionList;
	}

	public void setVersionList(List versionList) {
		this.versionList = versionList;
	}

	public String getRuleContent() {
		return ruleContent;
	}

	public void setRuleContent(String ruleContent) {
		this.ruleContent = ruleContent;
	}

	public List getRuleOutputStreamList() {
		return ruleOutputStreamList;
	}

	public void setRuleOutputStreamList(List ruleOutputStreamList) {
		this.ruleOutputStreamList = ruleOutputStreamList;
	}

	public String getRuleReloadMsg() {
		return ruleReloadMsg;
	}

	public void setRuleReloadMsg(String ruleReloadMsg) {
		this.ruleReloadMsg = ruleReloadMsg;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSvnTagsUrl() {
		return svnTagsUrl;
	}

	public void setSvnTagsUrl(String svnTagsUrl) {
		this.svnTagsUrl = svnTagsUrl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String[] getRuleNameList() {
		return selectedRules;
	}

	public void setRuleNameList(String[] ruleNameList) {
		this.selectedRules = ruleNameList;
	}

	public List getAllAvailableRules() {
		return allAvailableRules;
	}

	public void setAllAvailableRules(List allAvailableRules) {
		this.allAvailableRules = allAvailableRules;
	}

	public String[] getSelectedRules() {
		return selectedRules;
	}

	public void setSelectedRules(String[] selectedRules) {
		this.selectedRules = selectedRules;
	}

	public String getErrorTrace() {
		return errorTrace;
	}

	public void setErrorTrace(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		logger.error(sw.toString());
		// The trace is logged raw but stored escaped inside a spanHeader span for display.
		this.errorTrace ="<span class='spanHeader'>Error Trace<pre>"+escapeHtml(sw.toString())+"</pre></span>";
	}

	/**
	 * Replaces the five characters HTML treats as markup with entities; for example, "a<b & 'c'"
	 * becomes "a&lt;b &amp; &#39;c&#39;". A null input gives an empty string.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	public String testRules() {
		String returnStr = "success";

		try {
			RulesUtil util = new RulesUtil();
			// Uses the bean's current ruleBase. When none has been loaded, this call fails and the
			// error outcome is returned.
			WorkingMemory wm = util.getWorkingMemory();
			wm.fireAllRules();
			ruleReloadMsg = "Rules tested successfully";
		} catch (Exception e) {
			setErrorTrace(e);
			returnStr = "rule-admin-error";
		}

		return returnStr;
	}

	public RuleBase getRuleBase() {
		return ruleBase;
	}

	public void setRuleBase(RuleBase ruleBase) {
		this.ruleBase = ruleBase;
	}
}
