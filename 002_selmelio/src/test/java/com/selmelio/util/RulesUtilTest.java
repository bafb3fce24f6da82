/*
 * Compiles the shipped production-1.1 rule files from the source tree into one rule base through
 * RulesUtil.packageRuleBase and checks the factors the rules set on the risk profile. A second
 * test checks that a rule whose consequence does not compile is rejected with an exception naming
 * that rule. drl reads a file into the byte stream form that packageRuleBase takes in its list.
 * fire asserts a driver, a motorcycle and a new risk profile into a fresh working memory, fires
 * all rules and returns the profile.
 */
package com.selmelio.util;

import com.lantaza.model.DriverDetailBean;
import com.lantaza.model.MotorcycleDetailBean;
import com.lantaza.model.RiskProfileBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.drools.RuleBase;
import org.drools.WorkingMemory;

public class RulesUtilTest extends TestCase {
	/**
	 * Relative to the working directory; every entry of this folder is loaded as a rule file.
	 */
	private static final String TAG = "src/main/svn/insurance/tags/production-1.1/";

	private static ByteArrayOutputStream drl(File file) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(file);
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			baos.write(buf, 0, len);
		}
		in.close();
		return baos;
	}

	private static RiskProfileBean fire(RuleBase ruleBase, String age, String gender,
			int motorcycles, boolean modified) throws Exception {
		DriverDetailBean driver = new DriverDetailBean();
		driver.setAgeString(age);
		driver.setGender(gender);
		MotorcycleDetailBean motorcycle = new MotorcycleDetailBean();
		motorcycle.setMotorcycleCount(motorcycles);
		motorcycle.setVehicleModification(Boolean.valueOf(modified));
		RiskProfileBean profile = new RiskProfileBean();
		// A fresh working memory per call keeps the facts of one case from matching rules in
		// another.
		WorkingMemory wm = ruleBase.newWorkingMemory();
		wm.assertObject(driver);
		wm.assertObject(motorcycle);
		wm.assertObject(profile);
		wm.fireAllRules();
		return profile;
	}

	public void testShippedRulesChangeTheBeans() throws Exception {
		List drls = new ArrayList();
		// File.list gives the entries in no set order, so the rule base must not depend on file
		// order.
		String[] names = new File(TAG).list();
		for (int i = 0; i < names.length; i++) {
			drls.add(drl(new File(TAG, names[i])));
		}
		RuleBase ruleBase = new RulesUtil().packageRuleBase(drls);

		// A 22-year-old male with 3 modified motorcycles must get an age factor of 1.6, a gender
		// factor of 1.3 and a DMV factor of 1.25. A 40-year-old female with one unmodified
		// motorcycle must get 0.8, 0.9 and 1.0. Each float is compared within 0.001.
		RiskProfileBean young = fire(ruleBase, "22", "M", 3, true);
		assertEquals(1.6f, young.getAgeFactor(), 0.001f);
		assertEquals(1.3f, young.getGenderFactor(), 0.001f);
		assertEquals(1.25f, young.getDmvFactor(), 0.001f);

		RiskProfileBean experienced = fire(ruleBase, "40", "F", 1, false);
		assertEquals(0.8f, experienced.getAgeFactor(), 0.001f);
		assertEquals(0.9f, experienced.getGenderFactor(), 0.001f);
		assertEquals(1.0f, experienced.getDmvFactor(), 0.001f);
	}

	public void testConsequenceThatDoesNotCompileFails() throws Exception {
		ByteArrayOutputStream broken = new ByteArrayOutputStream();
		// The rule has an empty condition and calls a method that does not exist. The exception
		// text must name the rule "Broken".
		broken.write(("package com.lantaza.rules\n\nrule \"Broken\"\n\twhen\n\tthen\n"
				+ "\t\tnoSuchMethod( );\nend\n").getBytes());
		List drls = new ArrayList();
		drls.add(broken);
		try {
			new RulesUtil().packageRuleBase(drls);
			fail("a rule that does not compile was packaged");
		} catch (Exception expected) {
			assertTrue(expected.toString(), expected.toString().indexOf("Broken") != -1);
		}
	}
}
