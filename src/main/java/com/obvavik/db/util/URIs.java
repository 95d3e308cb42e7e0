package com.obvavik.db.util;

import com.obvavik.common.properties.Settings;
import com.obvavik.common.properties.TemplateConstants;
import com.obvavik.common.util.Rules;
import com.obvavik.db.model.Host;
import com.obvavik.db.model.URI;

/**
 * Collection of utilities to handle <code>URI</code> objects.
 */
public final class URIs {

  /**
   * Not intended to be instantiated.
   */
  private URIs() {
  }

  /**
   * Whether the specified URI is to an external host.
   *
   * @return <code>true</code> if the URI is to an external host;
   *         <code>false</code> otherwise.
   */
  public static boolean isExternal(URI uri) {
    if (uri == null) return false;

    // BASIC SECURITY CHECK - Remember that there is an issue with this kind of check:
    //   for example with the filters you could link to an external ObvaVik site
    //   and trick it into thinking it is local...

    Host h = uri.getHost();
    // An external host settles it before the port and scheme are checked.
    if (h != null && h.isExternal()) return true;

    // PSML URIs are "local"
    int webPort = Settings.getDocumentPort();
    String webScheme = Settings.getDocumentScheme();
    // Local only when port and scheme match the document server and the path starts with the site
    // prefix. A null port always counts as external.
    if (uri.getPort() != null && webPort == uri.getPort().intValue() && webScheme.equals(uri.getScheme()) && uri.getPath().startsWith(TemplateConstants.get("sitePrefix")))
      return false;

    return true;
  }

  public static String getURIString(URI uri) {
    Host host = uri.getHost();

    StringBuilder url = new StringBuilder();
    url.append(uri.getScheme()).append(':');
    // mailto takes no "//" marker, so it is written as "mailto:" followed directly by the path.
    if (!"mailto".equals(uri.getScheme()))
      url.append("//");
    if (host != null) {
      url.append(host.getName());
    }
    // The port is appended only when it differs from the scheme's default.
    if (uri.getPort() != null && Rules.getDefaultPort(uri.getScheme()) != uri.getPort().intValue()) {
      url.append(':').append(uri.getPort());
    }
    if (uri.getPath() != null) {
      url.append(uri.getPath());
    }

    return url.toString();
  }


}
