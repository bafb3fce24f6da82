package com.selmelio.ui;

import com.selmelio.util.RulesUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.apache.log4j.Logger;
import org.drools.RuleBase;
import org.drools.WorkingMemory;

/**
 * This is a strategy implementor that determines how rules and working memory 
 * are constructed and packaged.
 * 
 */
public class WorkingMemoryGrinder {
	private static Logger logger = Logger.getLogger(WorkingMemoryGrinder.class);

	/**
	 * Obtains working memory from the rule base held by the rulesAdmin bean.
	 * 
	 * @param aRuleBase (not used)
	 * @param ruleOutputStreamList (not used)
	 * @return String status outcome
	 */
	public String getWorkingMemoryPooled(RuleBase aRuleBase,List ruleOutputStreamList) {
		String returnStr = "success";

		try {
			RulesUtil util = new RulesUtil();
			util.getWorkingMemory();
		} catch (Exception e) {
			setErrorTrace(e);
			returnStr = "rule-admin-error";
		}
		return returnStr;
	}

	/**
	 * Obtains working memory from the cached rule base and fires all rules.
	 *
	 * @return String status outcome
	 */
	public String getWorkingMemoryCached() {
		String returnStr = "success";

		try {
			RulesUtil util = new RulesUtil();
			WorkingMemory wm = util.getWorkingMemory();
			wm.fireAllRules();
		} catch (Exception e) {
			setErrorTrace(e);
			returnStr = "rule-admin-error";
		}
		return returnStr;
	}

	/**
	 * Obtains working memory using no pooling or caching.  
	 * This approach requires creating the RuleBase and all
	 * packages in memory at runtime.
	 *
	 * @return String status outcome
	 */
	public String getWorkingMemoryNonCached() {
		String returnStr = "success";

		try {
			RulesUtil util = new RulesUtil();
			util.getNonCachedWorkingMemory("C:/Program Files/Apache Group/Apache2/htdocs/rules-config/rules.config.properties");
		}catch(RuntimeException e){
			setErrorTrace(e);
			returnStr = "rule-admin-error";
		}
		return returnStr;
	}

	/**
	 * Only logs. Unlike RulesAdmin.setErrorTrace, nothing is kept for display.
	 */
	public void setErrorTrace(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
        logger.error(sw.toString());
	}

}
