/*
 * Reads rule files from a Subversion repository through SVNKit and turns them into text.
 * getVersionList lists the entries under a tags URL, getRuleList lists the entries in one version
 * directory whose names contain ".drl", getRuleBaseFromSvn fetches one such file's bytes, and
 * writeRule decodes those bytes as UTF-8. Each fetching method first calls setupLibrary, then
 * opens a repository at the given URL with username/password authentication and reads the latest
 * revision (-1). An SVNException is logged and rethrown wrapped in a RuntimeException.
 */
package com.selmelio.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

public class SvnUtil {
  private static Logger logger = Logger.getLogger(SvnUtil.class);
  
  /**
   * Loads the whole file into memory at the latest revision; pass the returned stream to writeRule
   * to get the rule text.
   */
  public static ByteArrayOutputStream getRuleBaseFromSvn(String svnUrl, String svnUsername, String svnPassword, String ruleVersion, String drlName)
  throws RuntimeException {
  
    // The path is relative to svnUrl, so ruleVersion "1.0" and drlName "a.drl" give "1.0/a.drl".
    String filePath = ruleVersion+"/"+drlName;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    SvnUtil.setupLibrary();
    try{
      SVNRepository repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(svnUrl));
      ISVNAuthenticationManager authManager = SVNWCUtil.createDefaultAuthenticationManager(svnUsername, svnPassword);
      repository.setAuthenticationManager(authManager);
      Map fileProperties = new HashMap();
      SVNNodeKind nodeKind = repository.checkPath( filePath, -1 );
      // A missing path or a directory is only logged here; getFile is still called afterwards.
      if (nodeKind == SVNNodeKind.NONE) {
        logger.error("There is no entry at '"+svnUrl+"'.");
      } else if (nodeKind == SVNNodeKind.DIR) {
        logger.error("The entry at '"+svnUrl+"' is a directory while a file was expected.");
      }
      // Retrieve the file
      repository.getFile(filePath, -1, fileProperties, baos);
      repository.closeSession();
    } catch ( SVNException e ) {
      logger.error("The SVN file cannot be found. "+filePath);
      throw new RuntimeException(e);
    }
    return baos;
  }

  public static List getRuleList( String svnUrl, String svnUsername, String svnPassword, String ruleVersion)
  throws RuntimeException {
    List ruleList = new ArrayList();
    logger.debug("URL is: "+svnUrl+", Version is: "+ruleVersion);

    SvnUtil.setupLibrary();
    try {
      SVNRepository repository = SVNRepositoryFactory.create( SVNURL.parseURIEncoded( svnUrl ));
      ISVNAuthenticationManager authManager = SVNWCUtil.createDefaultAuthenticationManager(svnUsername, svnPassword);
      repository.setAuthenticationManager(authManager);
      // Revision -1 asks for the latest revision, and the null arguments skip collecting directory
      // properties.
      Collection entries = repository.getDir(ruleVersion, -1, null, (Collection) null);
      Iterator i = entries.iterator();
      while(i.hasNext())
      {
        String svnDetail = i.next().toString();
        if(svnDetail.indexOf(".drl")!=-1)
        {
          // Keeps the text from index 5 up to and including the first ".drl", so anything after
          // the extension is dropped; if ".drl" starts at index 0, the end index 4 is below the
          // start index 5 and substring throws.
          String ruleName = svnDetail.substring(5, svnDetail.indexOf(".drl")+4 );
          ruleList.add(ruleName);
        }
      }
      // Rule names are ordered by plain String comparison.
      Collections.sort(ruleList);
      return ruleList;
    } catch (SVNException e) {
      logger.error( "Repository does not exist or is unavailable" );
      throw new RuntimeException(e);
    }
  }

  public static List getVersionList( String svnTagsUrl, String svnUsername, String svnPassword)
  throws RuntimeException {
    String path = "";
    List versionList = new ArrayList();

    SvnUtil.setupLibrary();
    try {
      SVNRepository repository = SVNRepositoryFactory.create( SVNURL.parseURIEncoded( svnTagsUrl ));
      ISVNAuthenticationManager authManager = SVNWCUtil.createDefaultAuthenticationManager(svnUsername, svnPassword);
      repository.setAuthenticationManager(authManager);
      // The empty path makes getDir list the directory that svnTagsUrl itself points at.
      Collection entries = repository.getDir(path, -1, null, (Collection) null);
      versionList.addAll(entries);
      Collections.sort(versionList);
      // Sorting and then reversing returns the entries in descending natural order.
      Collections.reverse(versionList);
      return versionList;
    } catch (SVNException e) {
      logger.error( "Cannot get a version list for this SVN URL" );
      throw new RuntimeException(e);
    }
  }

  /**
   * toString("UTF-8") throws UnsupportedEncodingException, which is an IOException; in that case
   * the error is logged and null is returned.
   */
  public static String writeRule( ByteArrayOutputStream baos ) {
    String ruleText = null;
    try {
      ruleText = baos.toString("UTF-8");
    } catch (IOException ioe) {
      logger.error(ioe);
    }
    return ruleText;
  }

  /**
   * Registers the http(s) and svn protocol factories so that SVNRepositoryFactory.create can open
   * URLs with those schemes.
   */
  public static void setupLibrary() {
          //The following call is for http(s)
          DAVRepositoryFactory.setup();
          //The following call is for svn:// and svn+ssh://
          SVNRepositoryFactoryImpl.setup();
      }
}
