/*
 * Holds one comment thread, keyed by the ID of its root comment, and fills in its parts lazily
 * from the database: the root comment, last reply, reply count, visible replies, draft, locator,
 * URI and title. Each load method first checks its own field or flag, so repeated calls do not
 * query again, and a failed query is only logged and leaves the field as it was. loadAllComments
 * and loadArchiveComments switch between two reply lists, and both end by calling loadRootComment
 * and loadLastComment, so the last-comment fields match the list just loaded.
 */
package com.obvavik.db.model;

import com.obvavik.db.Database;
import com.obvavik.db.DatabaseQuery;
import com.obvavik.db.QueryFailedException;
import com.obvavik.db.util.XLinks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A cache discussion thread.
 *
 */
public final class Discussion {

  /**
   * Logger
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(Discussion.class);

  /**
   * ID of the root comment for this discussion.
   */
  private final Long threadID;

  /**
   * The number of replies in this thread.
   */
  private Integer replyCount = null;

  /**
   * ID of the last comment in this discussion.
   */
  private Long lastCommentID = null;

  /**
   * Date of the last comment in this discussion.
   */
  private Date lastCommentDate = null;

  /**
   * Groups the member belongs to.
   */
  private final Collection<String> groupNames;

  /**
   * The root comment in this discussion.
   */
  private XLink rootXLink = null;

  /**
   * The last published reply in this thread.
   */
  private XLink lastReply = null;

  /**
   * The draft reply for this thread if it exists.
   */
  private XLink draftReply = null;

  /**
   * List of the visible replies in this thread.
   */
  private List<XLink> replies = null;

  /**
   * The title of the document this discussion is attached to.
   */
  private String title = null;

  /**
   * The uri (for workflow documents only).
   */
  private URI uri = null;

  /**
   * The locator for this thread's resource.
   */
  private Locator locator = null;

  /**
   * Set to true once both archived and active replies have been loaded.
   */
  private boolean archiveLoaded = false;

  /**
   * Set to true once the active replies have been loaded - other fields may not have.
   */
  private boolean allLoaded = false;

  /**
   * Set to true once this thread's root comment has been loaded.
   */
  private boolean rootLoaded = false;

  /**
   * Creates a discussion object.
   */
  public Discussion(XLink root, Collection<String> groupnames) {
    if (root == null)
      throw new NullPointerException("root XLink can not be null");
    if (root.getId() == null)
      throw new NullPointerException("root XLink must have an ID");

    // The root XLink is kept as given but not marked loaded, so getRootComment returns null until
    // loadRootComment has checked that the root is accepted and visible.
    this.rootXLink = root;
    this.threadID = root.getId();
    this.groupNames = groupnames;
  }

  /**
   * Creates a discussion object.
   *
   * @param threadid      Do NOT pass null.
   * @param lastcommentid Do NOT pass null.
   */
  public Discussion(Long threadid, Integer replycount, Long lastcommentid, Date lastcommentdate, Collection<String> groupnames) {
    // Builds a thread from summary values only, and the root XLink is fetched later by ID;
    // lastcommentdate is also rejected when null.
    if (threadid == null)
      throw new NullPointerException("threadid can not be null");
    if (lastcommentid == null)
      throw new NullPointerException("lastcommentid can not be null");
    if (lastcommentdate == null)
      throw new NullPointerException("lastcommentdate can not be null");

    this.threadID = threadid;
    this.replyCount = replycount;
    this.lastCommentID = lastcommentid;
    this.lastCommentDate = lastcommentdate;
    this.groupNames = groupnames;
  }

  /**
   * @return The ID of the root comment for this discussion.
   */
  public Long getThreadID() {
    return this.threadID;
  }

  public Integer getReplyCount() {
    return this.replyCount;
  }

  public Long getLastCommentID() {
    return this.lastCommentID;
  }

  public Date getLastCommentDate() {
    return this.lastCommentDate;
  }

  public String getTitle() {
    return this.title;
  }

  public XLink getRootComment() {
    // Returns null until loadRootComment or loadDraftComment has accepted the root, even when an
    // XLink was passed to the constructor.
    return this.rootLoaded ? this.rootXLink : null;
  }

  public XLink getLastReply() {
    return this.lastReply;
  }

  public XLink getDraftReply() {
    return this.draftReply;
  }

  public List<XLink> getReplies() {
    // Returns null until loadAllComments or loadArchiveComments has run; the list returned belongs
    // to whichever of the two ran last.
    return !this.allLoaded && !this.archiveLoaded ? null : this.replies;
  }

  public URI getUri() {
    return this.uri;
  }

  public Locator getLocator() {
    return this.locator;
  }

  public void loadRootComment(Database db) {
    if (this.rootLoaded)
      return;

    if (this.rootXLink == null) {
      try {
        this.rootXLink = DatabaseQuery.getXLinkById(db, this.threadID);
      } catch (QueryFailedException ex) {
        LOGGER.error("Failed to load root xlink ({}): ", this.threadID, ex);
      }
    }

    // The root counts as loaded only if it is accepted and is a comment, and an archived root only
    // while the archive view is loaded; otherwise rootLoaded stays false and a later call checks
    // again, for example after loadArchiveComments has set archiveLoaded.
    if (this.rootXLink != null && this.rootXLink.getAccepted() && XLinks.isComment(this.rootXLink) && (this.archiveLoaded || !XLinks.isArchived(this.rootXLink)))
      this.rootLoaded = true;

    // Only the first successful load takes the title from the root; later titles come from replies
    // or from the URI.
    if (this.title == null && this.rootLoaded)
      setTitle(this.rootXLink);
  }

  /**
   * Loads the last comment in this discussion.
   *
   * @param db
   * @param countreplies If true, will also load the reply count.
   */
  public void loadLastComment(Database db, boolean countreplies) {
    // A non-null lastReply means this has already run. When the last comment is the root,
    // lastReply stays null, so a later call repeats the root check and the reply count step.
    if (this.lastReply != null)
      return;

    if (this.lastCommentID != null) {
      // The last comment is the root itself, so loadRootComment is used and lastReply stays null.
      if (this.threadID.equals(this.lastCommentID)) {
        loadRootComment(db);

      } else {
        try {
          this.lastReply = DatabaseQuery.getXLinkById(db, this.lastCommentID);
        } catch (QueryFailedException ex) {
          LOGGER.error("Failed to load last reply ({}): {}", this.lastCommentID, ex.getMessage());
        }
      }

    } else {
      XLink reply = null;
      try {
        reply = DatabaseQuery.getLastReplyByGroupsArchivedAccepted(db, this.rootXLink, this.groupNames, false, true);
      } catch (QueryFailedException ex) {
        LOGGER.error("Failed to load last reply", ex);
      }

      // With no reply found, the root's ID and date stand in as the last comment.
      if (reply == null) {
        loadRootComment(db);
        this.lastCommentID = this.rootXLink.getId();
        this.lastCommentDate = this.rootXLink.getDate();
      } else {
        this.lastReply = reply;
        this.lastCommentID = reply.getId();
        this.lastCommentDate = reply.getDate();
      }
    }

    // The count is fetched once per object; a failed query leaves it null, so the next call with
    // countreplies tries again.
    if (countreplies && this.replyCount == null) {
      try {
        this.replyCount = DatabaseQuery.getReplyCount(db, this.threadID, this.groupNames);
      } catch (QueryFailedException ex) {
        LOGGER.error("Failed to load reply count ({}): {}", this.threadID, ex.getMessage());
      }
    }

    // Overwrites any title taken from the root with the last reply's title, and does nothing when
    // the root is the last comment.
    setTitle(this.lastReply);
  }

  public void loadAllComments(Database db, int size) {
    if (this.allLoaded)
      return;

    // Replies from the archive view are dropped so that the active list is fetched fresh. Both
    // flags are set before loading, so getReplies already reports this view even if the query
    // fails.
    if (this.archiveLoaded)
      this.replies = null;

    this.allLoaded = true;
    this.archiveLoaded = false;

    loadRootComment(db);

    if (this.replies == null) {
      this.replies = new ArrayList<>();
      try {
        this.replies.addAll(DatabaseQuery.getRepliesByGroupsArchivedAccepted(db, this.rootXLink, this.groupNames, false, true, 1, size - 1));
      } catch (QueryFailedException ex) {
        LOGGER.error("Failed to load replies", ex);
      }
    }

    // With fewer than size - 1 replies, for example 4 when size is 10, the last-comment ID and
    // date are taken from the list, and loadLastComment then fetches that reply by ID.
    if (this.replies.size() < size - 1)
      setLastCommentFields();

    loadLastComment(db, true);
  }

  /**
   * Follows the same steps as loadAllComments, but passes true for the archived flag and always
   * replaces the list. Setting archiveLoaded before loadRootComment lets an archived root count as
   * loaded.
   */
  public void loadArchiveComments(Database db, int size) {
    if (this.archiveLoaded)
      return;

    this.allLoaded = false;
    this.archiveLoaded = true;

    loadRootComment(db);

    this.replies = new ArrayList<>();
    try {
      this.replies.addAll(DatabaseQuery.getRepliesByGroupsArchivedAccepted(db, this.rootXLink, this.groupNames, true, true, 1, size - 1));
    } catch (QueryFailedException ex) {
      LOGGER.error("Failed to load replies", ex);
    }

    if (this.replies.size() < size - 1)
      setLastCommentFields();

    loadLastComment(db, true);
  }

  /**
   * Walks back from the end of the list to the newest reply that is not archived. If the list is
   * empty or every entry is archived, the root's ID and date are used; for example, [A,
   * B(archived)] picks A.
   */
  private void setLastCommentFields() {
    ListIterator<XLink> repi = this.replies.listIterator(this.replies.size());
    XLink reply = null;
    while (repi.hasPrevious()) {
      reply = repi.previous();
      if (!XLinks.isArchived(reply))
        break;
    }

    if (reply == null || XLinks.isArchived(reply)) {
      this.lastCommentID = this.rootXLink.getId();
      this.lastCommentDate = this.rootXLink.getDate();
    } else {
      this.lastCommentID = reply.getId();
      this.lastCommentDate = reply.getDate();
      setTitle(reply);
    }
  }

  /**
   * Loads the replies draft.
   */
  public void loadDraftComment(Database db, Member member) {
    if (member == null)
      return;

    if (this.rootXLink == null) {
      try {
        this.rootXLink = DatabaseQuery.getXLinkById(db, this.threadID);
      } catch (QueryFailedException ex) {
        LOGGER.error("Failed to load root xlink ({}): ", this.threadID, ex);
      }
    }

    // A root that is author-only and owned by this member is marked loaded without the accepted
    // and comment checks of loadRootComment, and no draft is looked up. Otherwise the first draft
    // this member wrote in reply to the thread is kept.
    if (this.rootXLink != null && this.rootXLink.getAuthorOnly() && member.equals(this.rootXLink.getMember()))
      this.rootLoaded = true;

    else {
      try {
        List<XLink> drafts = DatabaseQuery.getCommentDraftsByMemberReplyTo(db, member.getId(), this.threadID);
        if (!drafts.isEmpty())
          this.draftReply = drafts.get(0);
      } catch (QueryFailedException ex) {
        LOGGER.error("Failed to load draft xlink ({}): ", this.threadID, ex);
      }
    }
  }

  public void loadLocator(Database db) {
    if (this.locator != null)
      return;

    try {
      if (this.rootXLink == null)
        this.rootXLink = DatabaseQuery.getXLinkById(db, this.threadID);
      if (this.rootXLink == null)
        return;

      Collection<LocatorForXLink> lfxs = this.rootXLink.getLocatorsForXLinkCol();
      // Takes a locator with no role. The loop does not stop at the first one, so with several
      // role-less entries the last one wins, and with none the locator stays null.
      for (LocatorForXLink lfx : lfxs) {
        if (lfx.getRole() != null)
          continue;
        this.locator = lfx.getLocator();
      }

    } catch (QueryFailedException ex) {
      LOGGER.error("Failed to load locator for thread ({}): {}", this.threadID, ex.getMessage());
    }
  }

  public void loadUri(Database db) {
    if (this.uri != null)
      return;

    try {
      if (this.rootXLink == null)
        this.rootXLink = DatabaseQuery.getXLinkById(db, this.threadID);

      // The URI is set before the titles are recomputed so that setTitle can use its display title
      // for workflow XLinks. The last reply's title is applied second and wins when a last reply
      // has been loaded.
      if (this.locator == null)
        loadLocator(db);
      if (this.locator != null)
        this.uri = this.locator.getURI();

      setTitle(this.rootXLink);
      setTitle(this.lastReply);

    } catch (QueryFailedException ex) {
      LOGGER.error("Failed to load uri for thread ({}): {}", this.threadID, ex.getMessage());
    }
  }

  /**
   * Sets the title for this cached discussion.
   */
  private void setTitle(XLink xlink) {
    if (xlink == null)
      return;

    // Before loadUri has run, a workflow XLink falls back to its content title.
    if (XLinks.isWorkflow(xlink) && this.uri != null)
      this.title = this.uri.getDisplayTitle();
    else
      this.title = xlink.getContentTitle();
  }

  @Override
  public String toString() {
    return "Discussion " + this.threadID;
  }

  @Override
  public boolean equals(Object obj) {
    // Equality and the hash use only the thread ID; truncating it with intValue still gives equal
    // IDs equal hashes.
    return obj instanceof Discussion && this.threadID.equals(((Discussion) obj).threadID);
  }

  @Override
  public int hashCode() {
    return this.threadID.intValue();
  }
}
