/*
 * Drives the rules admin web page end to end through HtmlUnit, finding each element by ids such as
 * admin:ruleVersion or error:errorTrace. Every test runs between setUp and tearDown. Both
 * overwrite the live rules file with the shipped copy and delete its backup, so a test that
 * rewrites the file, or a reload that saves it, cannot leak into the next test. Tests that need
 * other settings write a changed copy of the shipped properties before their first open(). The
 * helpers open, choose and click each return the page the browser shows after the action, and the
 * next step works on that page.
 */
package com.selmelio.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import junit.framework.TestCase;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;
import com.gargoylesoftware.htmlunit.html.HtmlSubmitInput;

/**
 * Drives the running application (Jetty, started by the build) against the real Subversion server
 * that svn-server.sh starts. Each test starts a new session from the shipped rules.properties.
 */
public class RulesAdminIT extends TestCase {
	/**
	 * Relative path, so it resolves against the working directory the tests run in. Its contents
	 * are the baseline the live file is reset to.
	 */
	private static final File SHIPPED = new File("src/main/config/rules.properties");
	/**
	 * The file the application saves on reload, as testReloadSavesTheSelection reads back. Writing
	 * it here changes the settings the application works from.
	 */
	private static final File RULES = new File("/var/www/html/rules-config/rules.properties");
	/**
	 * Backup beside RULES. After a reload it must equal the shipped contents, so the previous file
	 * is expected to land here before the new one is saved.
	 */
	private static final File BAK = new File(RULES.getPath() + ".BAK");

	private WebClient client;

	/**
	 * Restoring before the test as well as after covers a live file left changed by a run that
	 * stopped before its tearDown.
	 */
	protected void setUp() throws Exception {
		restoreRules();
		client = new WebClient();
		// Script errors on the page are not turned into exceptions, so only the assertions decide
		// a test.
		client.getOptions().setThrowExceptionOnScriptError(false);
	}

	protected void tearDown() throws Exception {
		client.close();
		restoreRules();
	}

	/**
	 * The shipped file is copied through Properties, so the live file gets the same keys and
	 * values but not the shipped comments or key order.
	 */
	private static void restoreRules() throws Exception {
		writeRules(load(SHIPPED));
		BAK.delete();
	}

	private static Properties load(File file) throws Exception {
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(file);
		props.load(in);
		in.close();
		return props;
	}

	private static void writeRules(Properties props) throws Exception {
		FileOutputStream out = new FileOutputStream(RULES);
		// A null comment still writes the date line that Properties.store puts first.
		props.store(out, null);
		out.close();
	}

	private HtmlPage open() throws Exception {
		return (HtmlPage) client.getPage("http://localhost:8080/");
	}

	private HtmlPage choose(HtmlPage page, String id, String value) throws Exception {
		((HtmlSelect) page.getElementById(id)).setSelectedAttribute(value, true);
		// The page in the current window is returned rather than the argument, because a change on
		// the select may load a new page, and later steps must read that one.
		return (HtmlPage) client.getCurrentWindow().getEnclosedPage();
	}

	private static HtmlPage click(HtmlPage page, String id) throws Exception {
		return (HtmlPage) ((HtmlSubmitInput) page.getElementById(id)).click();
	}

	/**
	 * Tests search substrings of this list text, so a name also matches inside a longer one. For
	 * example, checking that "Motorcycle-Driver.drl" is absent rules out both Good- and
	 * Bad-Motorcycle-Driver.drl.
	 */
	private static String options(HtmlPage page, String id) {
		return ((HtmlSelect) page.getElementById(id)).getOptions().toString();
	}

	private static String selected(HtmlPage page, String id) {
		return ((HtmlSelect) page.getElementById(id)).getSelectedOptions().toString();
	}

	private static String text(HtmlPage page, String id) {
		return page.getElementById(id).asNormalizedText();
	}

	public void testPageOpensWithConfiguredRules() throws Exception {
		HtmlPage page = open();
		assertTrue(options(page, "admin:ruleVersion").indexOf("production-1.0") != -1);
		// The shipped settings select production-1.1, while the list also offers production-1.0.
		assertTrue(selected(page, "admin:ruleVersion").indexOf("production-1.1") != -1);
		String rules = selected(page, "admin:selectedRules");
		assertTrue(rules, rules.indexOf("Good-Motorcycle-Driver.drl") != -1);
		assertTrue(text(page, "admin:ruleContent").indexOf("rule \"Young Rider\"") != -1);
	}

	public void testChangingVersionListsItsRules() throws Exception {
		HtmlPage page = choose(open(), "admin:ruleVersion", "production-1.0");
		String rules = options(page, "admin:selectedRules");
		assertTrue(rules, rules.indexOf("Good-Car-Driver.drl") != -1);
		assertEquals(rules, -1, rules.indexOf("Motorcycle-Driver.drl"));
		// Right after a version change no rule is selected yet, so the content area must be empty.
		assertEquals("", text(page, "admin:ruleContent"));
	}

	public void testSelectingRulesShowsTheirText() throws Exception {
		HtmlPage page = choose(open(), "admin:ruleVersion", "production-1.0");
		page = choose(page, "admin:selectedRules", "Bad-Car-Driver.drl");
		String content = text(page, "admin:ruleContent");
		assertTrue(content, content.indexOf("gender == \"M\", age < 21") != -1);
	}

	public void testReloadSavesTheSelection() throws Exception {
		HtmlPage page = choose(open(), "admin:ruleVersion", "production-1.0");
		page = choose(page, "admin:selectedRules", "Good-Car-Driver.drl");
		page = click(page, "admin:reload");
		assertEquals("Rule Base Successfully Reloaded", text(page, "admin:message"));
		Properties saved = load(RULES);
		assertEquals("production-1.0", saved.getProperty("rules.version"));
		// Only Good-Car-Driver.drl was chosen, yet the saved list must also end with
		// Quote-Adjustments.drl, joined by a comma.
		assertEquals("Good-Car-Driver.drl,Quote-Adjustments.drl", saved.getProperty("rule.list"));
		assertEquals(load(SHIPPED), load(BAK));
	}

	public void testReloadAfterVersionChangeBuildsThatVersionsRules() throws Exception {
		Properties props = load(SHIPPED);
		// The list is cut to one file before the page opens, so the reload starts from settings
		// other than the shipped ones.
		props.setProperty("rule.list", "Quote-Adjustments.drl");
		writeRules(props);
		HtmlPage page = click(choose(open(), "admin:ruleVersion", "production-1.0"), "admin:reload");
		assertTrue(text(page, "admin:ruleContent").indexOf("motorcycleCount > 3") != -1);
	}

	public void testTestFiresTheRuleBase() throws Exception {
		HtmlPage page = click(open(), "admin:test");
		assertEquals("Rules tested successfully", text(page, "admin:message"));
	}

	public void testRevertBringsBackTheSavedSettings() throws Exception {
		HtmlPage page = choose(open(), "admin:ruleVersion", "production-1.0");
		page = click(page, "admin:revert");
		assertTrue(selected(page, "admin:ruleVersion").indexOf("production-1.1") != -1);
		String rules = options(page, "admin:selectedRules");
		assertTrue(rules, rules.indexOf("Good-Car-Driver.drl") != -1);
		// Revert must discard the unsaved switch to production-1.0 and show the saved version and
		// rule selection again.
		assertTrue(selected(page, "admin:selectedRules").indexOf("Bad-Motorcycle-Driver.drl") != -1);
	}

	public void testCachedWorkingMemory() throws Exception {
		// These two tests only check that the action comes back to the admin page.
		assertNotNull(click(open(), "admin:cached").getElementById("admin:ruleContent"));
	}

	public void testNonCachedWorkingMemory() throws Exception {
		assertNotNull(click(open(), "admin:nonCached").getElementById("admin:ruleContent"));
	}

	public void testFailuresShowTheirTraceOnTheErrorPage() throws Exception {
		Properties props = load(SHIPPED);
		// Without rule.list, the test action must fail and show a NullPointerException trace on
		// the error page, whose own revert button leads back to the admin page.
		props.remove("rule.list");
		writeRules(props);
		HtmlPage page = click(open(), "admin:test");
		assertTrue(text(page, "error:errorTrace").indexOf("NullPointerException") != -1);
		assertNotNull(click(page, "error:revert").getElementById("admin:ruleContent"));

		// props is reused, so rule.list is still missing here. With svn.url changed as well,
		// revert must fail with an SVNException trace.
		props.setProperty("svn.url", "http://localhost:9/svn/insurance/tags");
		writeRules(props);
		page = click(open(), "admin:revert");
		assertTrue(text(page, "error:errorTrace").indexOf("SVNException") != -1);
	}

	public void testRepositoryBehindALoginListsVersionsAndRules() throws Exception {
		Properties props = load(SHIPPED);
		// A repository path that needs a login. The username and password come from the settings
		// file, and both the version list and the rule list must still load.
		props.setProperty("svn.url", "http://localhost/svn-login/insurance/tags");
		props.setProperty("svn.username", "rules");
		props.setProperty("svn.password", "rules");
		writeRules(props);
		HtmlPage page = open();
		assertTrue(options(page, "admin:ruleVersion").indexOf("production-1.0") != -1);
		page = choose(page, "admin:ruleVersion", "production-1.0");
		assertTrue(options(page, "admin:selectedRules").indexOf("Good-Car-Driver.drl") != -1);
	}
}
