package com.obvavik.db.util;

import com.obvavik.db.model.XLink;

import java.util.Iterator;

/**
 * Utilities to handle XLinks.
 */
public final class XLinks {

  private XLinks() {
  }

  /**
   * @param xlink The xlink to check
   *
   * @return <code>true</code> if the xlink is a comment.
   */
  public static boolean isComment(XLink xlink) {
    if (xlink == null) return false;

    String role = xlink.getContentRole();
    // Release roles, live or archived, count as comments only once they have a status. The other
    // listed roles always count.
    return (
         "Comment".equals(role)
      || "File Attachment".equals(role)
      || "Workflow".equals(role)
      || "Documentation-Note".equals(role)
      || "archive-Comment".equals(role)
      || "archive-File Attachment".equals(role)
      || "archive-Workflow".equals(role)
      || "archive-Documentation-Note".equals(role)
      || (
               ("Documentation-Release".equals(role)
           || "archive-Documentation-Release".equals(role))
           && xlink.getStatus() != null)
    );
  }

  /**
   * Returns <code>true</code> for archived XLink.
   * @return <code>true</code> for archived XLink
   */
  public static boolean isArchived(XLink xlink) {
    String role = xlink == null? null : xlink.getContentRole();
    // A null XLink or null role is never archived.
    return role != null && (role.startsWith("archive-") || "Archive".equals(role));
  }

  /**
   * Returns <code>true</code> for draft XLink.
   * @return <code>true</code> for draft XLink
   */
  public static boolean isDraft(XLink xlink) {
    // A draft needs both: not accepted and authorOnly set. A null XLink is never a draft.
    return xlink != null && !xlink.getAccepted() && xlink.getAuthorOnly();
  }

  /**
   * @param xlink the XLink to get the thread root for
   *
   * @return the first xlink in the thread
   */
  public static XLink getThreadRoot(XLink xlink) {
    XLink root = xlink;
    // The XLink must not be null. The first reply-to returned is the root; with none, the XLink is
    // its own root.
    Iterator<XLink> thread = xlink.getReplyTos();
    if (thread.hasNext()) {
      root = thread.next();
    }
    return root;
  }

  /**
   * @param xlink the xlink to check
   *
   * @return <code>true</code> if the XLink is for a version
   */
  public static boolean isVersion(XLink xlink) {
    if (xlink == null) return false;
    String role = xlink.getContentRole();
    // Archived release and version roles are not counted here.
    return (
      "Documentation-Release".equals(role)
      || "Documentation-Version".equals(role)
     );
  }

  /**
   * @param xlink the xlink to check
   *
   * @return <code>true</code> if the xlink is a workflow comment
   */
  public static boolean isWorkflow(XLink xlink) {
    if (xlink == null) return false;

    String role = xlink.getContentRole();
    // Unlike in isComment, Workflow roles also need a status here.
    return (
      (
           "Workflow".equals(role)
        || "Documentation-Release".equals(role)
        || "archive-Workflow".equals(role)
        || "archive-Documentation-Release".equals(role))
        && xlink.getStatus() != null
    );
  }
}
