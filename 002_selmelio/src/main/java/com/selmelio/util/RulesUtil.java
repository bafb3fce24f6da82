/*
 * Builds Drools rule bases from DRL source and hands out working memories. packageRuleBase()
 * compiles a list of in-memory DRL streams, which RulesAdmin.loadRules() supplies.
 * getWorkingMemory() creates a new session from the rule base held by the "rulesAdmin" bean.
 * getNonCachedWorkingMemory() fetches and compiles a fixed set of DRLs from Subversion on each
 * call without touching that bean.
 */
package com.selmelio.util;

import com.selmelio.ui.RulesAdmin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.faces.context.FacesContext;

import org.apache.log4j.Logger;
import org.drools.RuleBase;
import org.drools.RuleBaseFactory;
import org.drools.WorkingMemory;
import org.drools.compiler.PackageBuilder;

/**
 * This is a helper Utility that handles rules as non-static
 * instances.
 * 
 */
public class RulesUtil {
    private static Logger logger = Logger.getLogger(RulesUtil.class);

    public RulesUtil() {
    }

    public RuleBase packageRuleBase(List ruleOutputStreamList)
        throws Exception {
        RuleBase ruleBase = RuleBaseFactory.newRuleBase();
        ByteArrayOutputStream baos = null;
        // An empty list yields an empty rule base.
        Iterator i = ruleOutputStreamList.iterator();

        // One builder serves every stream, so after each DRL the builder's current package is
        // taken and added to the rule base.
        PackageBuilder packageBuilder = new PackageBuilder();

        while (i.hasNext()) {
            baos = (ByteArrayOutputStream) i.next();

            // The bytes are decoded with the platform default charset, since no charset is given.
            InputStreamReader reader =
                new InputStreamReader(new ByteArrayInputStream(baos
                                                               .toByteArray()));
            packageBuilder.addPackageFromDrl(reader);

            org.drools.rule.Package pkg = packageBuilder.getPackage();
            ruleBase.addPackage(pkg);
            logger.debug("Added DRL to RuleBase: " + pkg.getName());
        }

        logger.debug("Rule Base packaging complete");

        return ruleBase;
    }

    public WorkingMemory getWorkingMemory() throws Exception {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        RulesAdmin rulesAdmin =
            (RulesAdmin) facesContext.getApplication()
            .getVariableResolver()
            .resolveVariable(facesContext, "rulesAdmin");        
        RuleBase ruleBase=rulesAdmin.getRuleBase();
        // Each call returns a new working memory. If the bean has no rule base yet, this throws a
        // NullPointerException.
        return ruleBase.newWorkingMemory();
    }


   public WorkingMemory getNonCachedWorkingMemory(String rulesProperties)
       throws RuntimeException {
       WorkingMemory workingMemory = null;
	      try{
		      // Unlike getWorkingMemory(), this builds its own rule base on each call from the
		      // settings in the local variables below, so it does not depend on the bean.
		      RuleBase ruleBase = RuleBaseFactory.newRuleBase();
		      PackageBuilder packageBuilder = new PackageBuilder();

			  //Rules Config Values
		      String url = "http://localhost/svn/insurance/tags";
		      String version = "production-1.1";
		      String csvRules = "Quote-Adjustments.drl,Good-Motorcycle-Driver.drl,Bad-Motorcycle-Driver.drl,Good-Car-Driver.drl,Bad-Car-Driver.drl";
		      String username = "anonymous";
		      String password = "";

		      if (csvRules != null && url != null && version != null) {
		          StringTokenizer drlTokens = new StringTokenizer(csvRules, ",");

		          String drlToken = null;

		          while (drlTokens.hasMoreTokens()) {
		              drlToken = drlTokens.nextToken();
		              ByteArrayOutputStream baos =SvnUtil.getRuleBaseFromSvn(
															url,
															username,
		                                                   password,
		                                                   version, drlToken);

		              InputStreamReader reader =
		                  new InputStreamReader(new ByteArrayInputStream(baos
		                                                                 .toByteArray()));

		              packageBuilder.addPackageFromDrl(reader);

		              org.drools.rule.Package pkg = packageBuilder.getPackage();
		              ruleBase.addPackage(pkg);
		              // A new working memory is made after each DRL, so the one returned belongs
		              // to the rule base after the last DRL was added.
		              workingMemory = ruleBase.newWorkingMemory();
		          } // End while
		          logger.debug("New working memory instance created");
		          return workingMemory;
		      } // End if
		      return workingMemory;
		}catch(Exception e){
		    // Any failure, including a fetch or compile error, surfaces as an unchecked
		    // RuntimeException.
		    throw new RuntimeException(e);
		}
	}

}
