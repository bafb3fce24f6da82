/*
 * Reads the rules settings from a properties resource named by the "rules.properties.url" init
 * parameter, and writes changes to the file named by "rules.properties.file". Each lookup reloads
 * the whole resource, so no values are cached. persistRulesProperties() copies the file to a
 * ".BAK" sibling before writing the bean's version, URL and rule selection, and restores that copy
 * on failure. createRuleBaseIfNull() uses the same settings to fetch the listed DRLs and give the
 * "rulesAdmin" bean its first rule base.
 */
package com.selmelio.util;

import com.selmelio.ui.RulesAdmin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * Encapsulates configuration settings from rules.properties.url
 * 
 */
public class RulesAdminContext {
	private static Logger logger = Logger.getLogger(RulesAdminContext.class);

	private URL rulesProperties;
	private File rulesPropertiesFile;

	/**
	 * Must run inside a JSF request. A missing init parameter makes the URL or File constructor
	 * throw, and that is rethrown as a RuntimeException.
	 */
	public RulesAdminContext() throws RuntimeException {
		FacesContext facesContext = FacesContext.getCurrentInstance();
		ServletContext context = (ServletContext) facesContext
				.getExternalContext().getContext();

		try {
			rulesProperties = new URL(context.getInitParameter("rules.properties.url"));
			rulesPropertiesFile = new File(context.getInitParameter("rules.properties.file"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String getPropertyValue(String propertyKey) throws RuntimeException {
		try {
			logger.debug("Attempting to get: " + propertyKey);
			logger.debug("From file: "+ rulesProperties);
			Properties props = new Properties();
			InputStream in = rulesProperties.openStream();
			props.load(in);
			in.close();
			// A key missing from the resource gives null.
			return props.getProperty(propertyKey);
		} catch (IOException io) {
			throw new RuntimeException(io);
		}
	}

	public void persistRulesProperties() throws RuntimeException {
		try {
			FacesContext facesContext = FacesContext.getCurrentInstance();

			RulesAdmin rulesAdmin = (RulesAdmin) facesContext.getApplication()
					.getVariableResolver().resolveVariable(facesContext,
							"rulesAdmin");

			// Backup rules.properties
			File rulesBAK = new File(rulesPropertiesFile.getPath()+ ".BAK");
			// The backup is written before anything else changes, so backoutRulesPropertyPersist()
			// has the previous contents to restore if a later step fails.
			copy(rulesPropertiesFile, rulesBAK);

			Properties props = new Properties();
			// Must load before the FileOutputStream below opens, as opening it truncates the file.
			InputStream in = rulesProperties.openStream();
			props.load(in);
			in.close();
			FileOutputStream fout = new FileOutputStream(rulesPropertiesFile);

			StringBuffer buf = new StringBuffer();
			String[] ruleNameList = rulesAdmin.getRuleNameList();


			// Properties rejects null values, so a null URL or version throws here and triggers
			// the restore from backup.
			props.setProperty("svn.url", rulesAdmin
					.getSvnTagsUrl());
			props.setProperty("rules.version", rulesAdmin.getRuleVersion());

			if (ruleNameList.length > 0) {
				for (int i = 0; i < ruleNameList.length; i++) {
					String ruleName = ruleNameList[i];
					buf.append(ruleName).append(",");
				}

				if (buf.length() > 0) {
					// Names are joined with commas and the trailing comma is cut; for example,
					// ["A.drl","B.drl"] gives "A.drl,B.drl". With an empty selection, the
					// previously loaded "rule.list" is written back unchanged.
					props.setProperty("rule.list", buf.toString().substring(0,buf.toString().length() - 1));
				}
			}
			props.save(fout,"Latest SVN Rules Settings");
			fout.close();
		} catch (Exception e) {
			backoutRulesPropertyPersist(rulesPropertiesFile, e);
			throw new RuntimeException(e);
		}
	}

	private void backoutRulesPropertyPersist(File propsFile, Exception e)
			throws RuntimeException {
		try {
			// Never returns normally. After a successful restore it throws the original error
			// wrapped; if the restore itself fails, it throws that IOException wrapped.
			File backup = new File(propsFile + ".BAK");
			copy(backup, propsFile);
                       logger.debug("File Restored From Backup, Error Occurred");
			throw new RuntimeException(e);
		} catch (IOException io) {
			throw new RuntimeException(io);
		}
	}

	private void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		// The destination is overwritten, with bytes moved in 1024-byte chunks until read()
		// reports end of file.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	public void createRuleBaseIfNull() throws RuntimeException {
		FacesContext facesContext = FacesContext.getCurrentInstance();

		ByteArrayOutputStream baos = null;
		RulesAdmin rulesAdmin = (RulesAdmin) facesContext.getApplication()
				.getVariableResolver()
				.resolveVariable(facesContext, "rulesAdmin");

			try {
			// Only an absent rule base triggers a build. Once one exists, calls from the phase
			// listener do nothing beyond resolving the bean.
			if (rulesAdmin.getRuleBase() == null) {
			Properties props = new Properties();
			ArrayList ruleByteOutputStreamList = new ArrayList();
			InputStream in = rulesProperties.openStream();
			props.load(in);
			in.close();

			String url = props.getProperty("svn.url");
			String version = props.getProperty("rules.version");
			String csvRules = props.getProperty("rule.list");

			// If any of the three settings is missing, no rule base is built, so the check repeats
			// on the next call.
			if (csvRules != null && url != null && version != null) {
			StringTokenizer drlTokens = new StringTokenizer(csvRules, ",");

			String drlToken = null;
			ArrayList selectItemsList = new ArrayList();
			while (drlTokens.hasMoreTokens()) {
				drlToken = drlTokens.nextToken();                                
				// Credentials come from the bean's username and password fields, filled by its
				// revert(), not from the properties loaded here.
				baos = SvnUtil.getRuleBaseFromSvn(
													url,
													rulesAdmin.getUsername(),
													rulesAdmin.getPassword(),
													version, drlToken);

				ruleByteOutputStreamList.add(baos);
                                selectItemsList.add(new SelectItem(drlToken,drlToken));
			}

			rulesAdmin.setRuleOutputStreamList(ruleByteOutputStreamList);
			rulesAdmin.setRuleVersion(version);
			// The available-rule list is set to just the rules named in "rule.list", in their
			// listed order.
			rulesAdmin.setAllAvailableRules(selectItemsList);
			rulesAdmin.loadRules();
			logger.debug("NEW WORKING MEMORY POOL ADDED");

			}// End if
			}//End if
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
	}
}
