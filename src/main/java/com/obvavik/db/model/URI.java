/*
 * Persistent record of one stored resource: its path, scheme, port and host, media type, status,
 * labels, titles and dates, plus links to group entries, locators and other records of the same
 * type. Public getters and setters normalise values: empty strings become null, paths are
 * converted between encoded and stored form, the parent path is derived, and the creation date is
 * cut to whole seconds. All reads and writes then pass through the private static dnGet/dnSet
 * helpers, which use the plain field when no StateManager is attached and otherwise hand the
 * field's index to the StateManager. Those indices, 0 to 24, follow the order of dnFieldNames and
 * are shared by the accessors, dnReplaceField, dnProvideField and dnCopyField, so any change to
 * fields must keep all of them aligned. Related records are returned either as copied collections
 * or as PSQuery results filtered by a Predicate.
 */
package com.obvavik.db.model;

import com.obvavik.common.net.URLCoder;
import com.obvavik.common.util.Rules;
import com.obvavik.db.CreateFailedException;
import com.obvavik.db.Database;
import com.obvavik.db.DatabaseQuery;
import com.obvavik.db.InsertFailedException;
import com.obvavik.db.PSQuery;
import com.obvavik.db.Predicate;
import com.obvavik.db.QueryFailedException;
import com.obvavik.db.util.Labels;
import com.obvavik.db.util.URIs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.jdo.JDOFatalInternalException;

import org.datanucleus.enhancement.ExecutionContextReference;
import org.datanucleus.enhancement.Persistable;
import org.datanucleus.enhancement.StateManager;
import org.datanucleus.enhancer.EnhancementHelper;
import org.datanucleus.identity.LongId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Raw types are suppressed because the metadata arrays and several accessors use raw Class and
 * Collection. The class implements DataNucleus's Persistable contract by hand through the
 * dn-prefixed members below.
 */
@SuppressWarnings("rawtypes")
public class URI extends DBObject implements Persistable {

  /**
   * The default media type for data.
   */
  private static final String BINARY_MEDIA_TYPE = "application/octet-stream";

  /**
   * The media type for PSML
   */
  private static final String PSML_MEDIA_TYPE = "application/vnd.obvavik.psml+xml";

  /**
   * Used only by setType, to log when a binary media type on a .psml path is swapped for the PSML
   * type.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(URI.class);

  private String docID;

  private String scheme;

  private String path;

  /**
   * Written by public code only inside setPath. It always holds the stored path up to its last
   * slash, so it goes stale if path is changed any other way.
   */
  private String parentPath;

  private Collection<GroupURI>groupURIs;

  private Collection<Locator> locators;

  /**
   * cloneURIs and originalURIs start as empty sets here, while groupURIs and locators are set in
   * the constructor. Either way, all four are non-null on a new instance, so the add and remove
   * methods work before the object is persisted.
   */
  private Collection<URI>cloneURIs = new HashSet<URI>();

  private Integer port;

  private Host host;

  /**
   * May end in a comma, which getLabels strips. When this is null, getLabels builds the list from
   * the XLink instead.
   */
  private String labels;

  private Long size;

  private Boolean archived;

  private Boolean folder;

  private String behavior;

  /**
   * When null, getLastModified reports dateCreated instead.
   */
  private Date lastModified;

  private String description;

  private Date dateCreated;

  private Date dateArchived;

  /**
   * The field shares its name with its type. getLabels reads it as a fallback, and setLabels(null)
   * clears labels on it.
   */
  private XLink XLink;

  private XLink DraftEdit;

  private String userTitle;

  private String type;

  private String status;

  private Collection <URI>originalURIs = new HashSet<URI>();

  /**
   * Single-field identity key, field index 12. dnGetid returns it directly and never asks the
   * StateManager to load it.
   */
  private Long id;

  /**
   * Null for a transient or cloned instance. Each accessor and dnIs* query branches on it, and it
   * is attached only through dnReplaceStateManager or dnNewInstance.
   */
  protected transient StateManager dnStateManager;

  /**
   * The getters for simple fields consult the StateManager only when this is positive, and the
   * setters write the field directly when it is zero. It is set to 1 on attach and to 0 on clone.
   */
  protected transient byte dnFlags;

  /**
   * The four metadata arrays below are parallel: entry i of each describes the field with index i
   * in dnFieldNames.
   */
  private static final byte[] dnFieldFlags;

  private static final Class dnPersistableSuperclass;

  private static final Class[] dnFieldTypes;

  /**
   * Initialised at its declaration, which comes before the static block, so the names exist when
   * registerClass runs.
   */
  private static final String[] dnFieldNames = __dnFieldNamesInit();

  private static final int dnInheritedFieldCount;

  static {
    // The types and flags arrays are built here, not at their declarations, so all metadata is
    // ready before the class is registered.
    dnFieldTypes = __dnFieldTypesInit();
    dnFieldFlags = __dnFieldFlagsInit();
    dnInheritedFieldCount = __dnGetInheritedFieldCount();
    dnPersistableSuperclass = __dnPersistableSuperclassInit();
    // Registers the metadata together with a fresh instance, which dnNewInstance later uses as a
    // factory. Building it runs the constructor during class initialisation.
    EnhancementHelper.registerClass(___dn$loadClass("com.obvavik.db.model.URI"), dnFieldNames, dnFieldTypes,
        dnFieldFlags, dnPersistableSuperclass, new URI());
  }

  /**
   * Reads the id field with no load, so it is null until the StateManager or
   * dnCopyKeyFieldsFromObjectId supplies a key.
   */
  @Override
  public final Long getId() {
    return dnGetid(this);
  }

  /**
   * Sets up empty sets so the relation add and remove methods work on a transient instance. A
   * StateManager may later replace these collections through dnReplaceField.
   */
  public URI() {
    this.groupURIs = new HashSet<GroupURI>();
    this.locators = new HashSet<Locator>();
  }

  /**
   * Create a new URI with automatically set creation date.
   */
  public static URI create(Database db) throws CreateFailedException {
    // Returns an unsaved instance whose creation time is truncated to the second by
    // setDateCreated. Call insert to store it.
    URI uri = new URI();
    uri.setDateCreated(new Date());
    return uri;
  }

  @Override
  public final URI insert(Database db) throws InsertFailedException {
    // Narrows DBObject.insert to this type. The cast relies on the superclass returning the
    // instance it was called on.
    return (URI) super.insert(db);
  }

  public final String getDocID () {
    return dnGetdocID(this);
  }

  public final Boolean getArchived () {
    return dnGetarchived(this);
  }

  public final boolean isArchived() {
    // A null flag counts as false. The same rule applies in isFolder.
    return dnGetarchived(this) == null ? false : dnGetarchived(this).booleanValue();
  }

  public final Boolean getFolder () {
    return dnGetfolder(this);
  }

  public final boolean isFolder() {
    return dnGetfolder(this) == null ? false : dnGetfolder(this).booleanValue();
  }

  public final Long getSize () {
    return dnGetsize(this);
  }

  public final String getScheme() {
    return dnGetscheme(this);
  }

  public final String getDecodedPath() {
    // Decodes the raw stored path with URLCoder, not the encoded form from getPath.
    // getDisplayTitle builds on this value.
    return URLCoder.decode(dnGetpath(this));
  }

  /**
   * Strips one trailing comma, so "draft,review," becomes "draft,review", but "a,," becomes "a,".
   * When the field is null, the list is assembled from the XLink's labels.
   */
  public final String getLabels () {
    // Backup plan: if the labels field is null, assemble the labels we know about
    if (dnGetlabels(this) != null)
      return dnGetlabels(this).endsWith(",") ? dnGetlabels(this).substring(0, dnGetlabels(this).length()-1) : dnGetlabels(this);
    else
      return Labels.labelsToCommaSeparated(Labels.getLabels(dnGetXLink(this)));
  }

  /**
   * Passing null also clears the XLink's labels, which getLabels would otherwise fall back to.
   */
  public final void setLabels(String newlabels) {
    dnSetlabels(this, newlabels);
    // Cleaning labels if new labels is null
    if (newlabels == null)
      Labels.setLabels(dnGetXLink(this),null);
  }

  /**
   * Converts the stored form back to encoded form with Rules. setPath does the reverse, so the two
   * round-trip through Rules.
   */
  public final String getPath () {
    return Rules.URIDBPathToEncodedPath(dnGetpath(this));
  }

  public final String getParentPath () {
    return Rules.URIDBPathToEncodedPath(dnGetparentPath(this));
  }

  public final Integer getPort () {
    return dnGetport(this);
  }

  public final String getBehavior () {
    return dnGetbehavior(this);
  }

  /**
   * Can still return null when neither date has been set.
   */
  public final Date getLastModified () {
    if (dnGetlastModified(this) == null)
      return dnGetdateCreated(this);
    else
      return dnGetlastModified(this);
  }

  public final String getDescription () {
    return dnGetdescription(this);
  }

  public final Date getDateCreated () {
    return dnGetdateCreated(this);
  }

  public final Date getDateArchived () {
    return dnGetdateArchived(this);
  }

  public final String getUserTitle() {
    return dnGetuserTitle(this);
  }

  /**
   * Returns the first of three choices. A non-blank user title wins; otherwise an external URI
   * shows its full URI string; otherwise the last segment of the decoded path is used. For
   * example, "/docs/a b.psml" gives "a b.psml", and "/" gives an empty string.
   */
  public final String getDisplayTitle() {
    if (dnGetuserTitle(this) != null && !dnGetuserTitle(this).trim().isEmpty())
      return dnGetuserTitle(this);

    // The decoded path is computed before the external check, even when the external branch
    // returns without using it.
    String apath = getDecodedPath();
    if (URIs.isExternal(this))
      return URIs.getURIString(this);
    if (apath.indexOf('/') == -1) {
      return apath;
    } else {
      return apath.substring(apath.lastIndexOf('/')+1);
    }
  }

  public final String getType () {
    return dnGettype(this);
  }

  public final String getStatus () {
    return dnGetstatus(this);
  }

  public final void setPort(Integer newPort) {
    dnSetport(this, newPort);
  }

  public final void setSize(Long newsize) {
    dnSetsize(this, newsize);
  }

  public final void setArchived(Boolean isarchived) {
    dnSetarchived(this, isarchived);
  }

  public final void setFolder(Boolean isFolder) {
    dnSetfolder(this, isFolder);
  }

  /**
   * Non-empty strings are stored unchanged here. The same empty-to-null rule applies to the other
   * text setters below.
   */
  public final void setDateCreated(Date newDateCreated) {
    // Made sure dateCreated has a resolution of seconds and not milliseconds
    dnSetdateCreated(this, new Date( Math.round((newDateCreated.getTime() - 500) / 1000.0) * 1000));
  }

  public final void setDateArchived(Date newDateArchived) {
    dnSetdateArchived(this, newDateArchived);
  }

  /**
   * An empty ID is stored as null, so "" and null both read back as null.
   */
  public final void setDocID(String newDocID) {
    if ("".equals(newDocID))
      dnSetdocID(this, null);
    else
      dnSetdocID(this, newDocID);
  }

  public final void setScheme(String newScheme) {
    if("".equals(newScheme))
      dnSetscheme(this, null);
    else
      dnSetscheme(this, newScheme);
  }

  /**
   * Stores the path and derives its parent. Both are written through the state-managed setters, so
   * a persistent instance marks both fields changed.
   */
  public final void setPath(String newPath) {
    // A null or empty path becomes the root "/". Any other path is converted from encoded form to
    // stored form first.
    if (newPath == null || "".equals(newPath))
      dnSetpath(this, "/");
    else
      dnSetpath(this, Rules.URIEncodedPathToDBPath(newPath));

    // Reads the stored value back to find the last slash. "/a/b" gives parent "/a"; "/a" and "/"
    // give ""; a path with no slash is its own parent.
    int i = dnGetpath(this).lastIndexOf('/');
    if (i != -1)
      dnSetparentPath(this, dnGetpath(this).substring(0, i));
    else
      dnSetparentPath(this, dnGetpath(this));
  }

  public final void setBehavior(String newBehavior) {
    if("".equals(newBehavior))
      dnSetbehavior(this, null);
    else
      dnSetbehavior(this, newBehavior);
  }

  public final void setLastModified(Date newLastModified) {
    dnSetlastModified(this, newLastModified);
  }

  public final void setDescription(String newDescription) {
    if("".equals(newDescription))
      dnSetdescription(this, null);
    else
      dnSetdescription(this, newDescription);
  }

  public final void setUserTitle(String newUserTitle) {
    if("".equals(newUserTitle))
      dnSetuserTitle(this, null);
    else
      dnSetuserTitle(this, newUserTitle);
  }

  /**
   * Whether the PSML override applies depends on the stored path, so setPath must run before
   * setType for it to take effect.
   */
  public final void setType(String newType) {
    // we set a default PSML type for URI
    if(BINARY_MEDIA_TYPE.equals(newType)
                    && dnGetpath(this) != null && dnGetpath(this).toLowerCase().endsWith(".psml")) {
      LOGGER.warn("Setting media type of URI {} to {} instead of {}", dnGetpath(this), PSML_MEDIA_TYPE, BINARY_MEDIA_TYPE);
      newType = PSML_MEDIA_TYPE;
    }
    // save type
    if("".equals(newType))
      dnSettype(this, null);
    else
      dnSettype(this, newType);
    // we set the folder flag
    if("folder".equals(newType))
      dnSetfolder(this, Boolean.TRUE);
  }

  public final void setStatus(String newStatus) {
    if("".equals(newStatus))
      dnSetstatus(this, null);
    else
      dnSetstatus(this, newStatus);
  }

  public final Host getHost () {
    return dnGethost(this);
  }

  public final XLink getXLink () {
    return dnGetXLink(this);
  }

  public final XLink getDraftEdit () {
    return dnGetDraftEdit(this);
  }

  public final void setHost(Host newhost) {
    dnSethost(this, newhost);
  }

  public final void setDraftEdit(XLink newDraftEdit) {
    dnSetDraftEdit(this, newDraftEdit);
  }

  public final void setXLink(XLink newXLink) {
    dnSetXLink(this, newXLink);
  }

  /**
   * Boxes the result of URIs.isExternal, so this never returns null.
   */
  public final Boolean getExternal() {
    return URIs.isExternal(this);
  }

  /**
   * Each no-argument iterator runs over an ArrayList copy, so iterator.remove does not change the
   * stored relation.
   */
  @SuppressWarnings("unchecked")
  public final Iterator<GroupURI> getGroupURIs() {
    return getGroupURIsCol().iterator();
  }

  @SuppressWarnings("unchecked")
  public final Iterator<Locator> getLocators() {
    return getLocatorsCol().iterator();
  }

  @SuppressWarnings("unchecked")
  public final Iterator<URI> getCloneURIs() {
    return getCloneURIsCol().iterator();
  }

  @SuppressWarnings("unchecked")
  public final Iterator<URI> getOriginalURIs() {
    return getOriginalURIsCol().iterator();
  }

  /**
   * The predicate overloads delegate to the matching Col method, so their null and live-collection
   * cases are the same.
   */
  final public Iterator<GroupURI> getGroupURIs(Object predicate) {
    return getGroupURIsCol(predicate).iterator();
  }

  final public Iterator<Locator> getLocators(Object predicate) {
    return getLocatorsCol(predicate).iterator();
  }

  @Deprecated
  final public Iterator<URI> getCloneURIs(Object predicate) {
    return getCloneURIsCol(predicate).iterator();
  }

  @Deprecated
  final public Iterator<URI> getOriginalURIs(Object predicate) {
    return getOriginalURIsCol(predicate).iterator();
  }

  /**
   * The copy means callers cannot change the relation through the result. They must use
   * addGroupURIs and removeGroupURIs instead.
   */
  @SuppressWarnings("unchecked")
  public final Collection<GroupURI> getGroupURIsCol() {

    return new ArrayList<GroupURI>(dnGetgroupURIs(this));
  }

  @SuppressWarnings("unchecked")
  public final Collection<Locator> getLocatorsCol() {
    return new ArrayList<Locator>(dnGetlocators(this));
  }

  @SuppressWarnings("unchecked")
  public final Collection<URI> getCloneURIsCol() {
    return new ArrayList<URI>(dnGetcloneURIs(this));
  }

  @SuppressWarnings("unchecked")
  public final Collection<URI> getOriginalURIsCol() {
    return new ArrayList<URI>(dnGetoriginalURIs(this));
  }

  /**
   * Anything other than a Predicate, or a Predicate with no clause, returns the live collection
   * itself rather than a copy. Changing that result therefore changes the relation.
   */
  @SuppressWarnings("unchecked")
  public final Collection<GroupURI> getGroupURIsCol(Object predicate) {
    if (!(predicate instanceof Predicate))
      return dnGetgroupURIs(this);
    Predicate pred = (Predicate)predicate;
    if (pred.getClause() == null)
      return dnGetgroupURIs(this);

    try {
      // Filters the GroupURI objects held in this URI's groupURIs with the caller's predicate.
      // This instance is bound as the query parameter u.
      PSQuery<GroupURI> pq = new PSQuery<GroupURI>(GroupURI.class, "u.groupURIs.contains(this)", predicate);
      pq.addParameter("com.obvavik.db.model.URI u", this);
      return pq.execute();
    } catch(QueryFailedException e) {
      DatabaseQuery.logDatabaseException(e);
    }
    return null;
  }

  /**
   * Unlike the group query, this one has no shortcut for a missing predicate: it always queries
   * Locators whose uri id equals this instance's id.
   */
  @SuppressWarnings("unchecked")
  public final List<Locator> getLocatorsList(Object predicate) {
    try {
      PSQuery<Locator> pq = new PSQuery<Locator>(Locator.class, "this.uri.id == uriid", predicate);
      pq.addParameter("long uriid", this.getId());
      return pq.execute();
    } catch(QueryFailedException e) {
      DatabaseQuery.logDatabaseException(e);
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public final Collection<Locator> getLocatorsCol(Object predicate) {
    // Returns the query list as-is: it is neither copied nor replaced with the live locators.
    return getLocatorsList(predicate);
  }

  @SuppressWarnings("unchecked")
  public final Collection<URI> getCloneURIsCol(Object predicate) {
    try {
      // Matches URIs held in this instance's cloneURIs. getOriginalURIsCol below does the same
      // with originalURIs.
      PSQuery<URI> pq = new PSQuery<URI>(URI.class, "u.cloneURIs.contains(this)", predicate);
      pq.addParameter("com.obvavik.db.model.URI u", this);
      return pq.execute();
    } catch(QueryFailedException e) {
      DatabaseQuery.logDatabaseException(e);
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public final Collection<URI> getOriginalURIsCol(Object predicate) {
    try {
      PSQuery<URI> pq = new PSQuery<URI>(URI.class, "u.originalURIs.contains(this)", predicate);
      pq.addParameter("com.obvavik.db.model.URI u", this);
      return pq.execute();
    } catch(QueryFailedException e) {
      DatabaseQuery.logDatabaseException(e);
    }
    return null;
  }

  /**
   * Each add and remove method works on the collection that the dnGet helper returns, which is
   * either the field itself or the one supplied by the StateManager. Duplicates follow that
   * collection's own rules.
   */
  @SuppressWarnings("unchecked")
  public final void addGroupURIs (GroupURI newGroupURIs) {
    dnGetgroupURIs(this).add(newGroupURIs);
  }

  @SuppressWarnings("unchecked")
  public final void addLocators(Locator newLocators) {
    dnGetlocators(this).add(newLocators);
  }

  @Deprecated
  @SuppressWarnings("unchecked")
  public final void addCloneURIs(URI newCloneURIs) {
    dnGetcloneURIs(this).add(newCloneURIs);
  }

  @Deprecated
  @SuppressWarnings("unchecked")
  public final void addOriginalURIs (URI newOriginalURIs) {
    dnGetoriginalURIs(this).add(newOriginalURIs);
  }

  public final void removeGroupURIs (GroupURI oldGroupURIs) {
    dnGetgroupURIs(this).remove(oldGroupURIs);
  }

  public final void removeLocators(Locator oldLocators) {
    dnGetlocators(this).remove(oldLocators);
  }

  @Deprecated
  public final void removeCloneURIs(URI oldCloneURIs) {
    dnGetcloneURIs(this).remove(oldCloneURIs);
  }

  @Deprecated
  public final void removeOriginalURIs (URI oldOriginalURIs) {
    dnGetoriginalURIs(this).remove(oldOriginalURIs);
  }

  /**
   * Uses the raw stored path, not getPath, and shows "null" for the id of an unsaved instance.
   */
  @Override
  public String toString() {
    return "uri:" + dnGetid(this)  + " (" + dnGetpath(this) + ")";
  }

  /**
   * Passes the key of a LongId to the consumer as field 12, the id. A null consumer or any other
   * id class throws.
   */
  public void dnCopyKeyFieldsFromObjectId(Persistable.ObjectIdFieldConsumer fc, Object objectId) {
    {
      if (fc == null)
        throw new IllegalArgumentException("ObjectIdFieldConsumer is null");
      if (!(objectId instanceof LongId))
        throw new ClassCastException("oid is not instanceof org.datanucleus.identity.LongId");
      LongId o = (LongId) objectId;
      fc.storeObjectField(12, o.getKey());
    }
  }

  /**
   * Called by dnNewInstance(sm, oid) to seed the id from the identity before any field is loaded.
   */
  protected void dnCopyKeyFieldsFromObjectId(Object objectId) {
    if (!(objectId instanceof LongId))
    {
      throw new ClassCastException("key class is not org.datanucleus.identity.LongId or null");
    }
    LongId o = (LongId)objectId;
    this.id = o.getKey();
  }

  /**
   * The identity is a single long field, so keys are only ever read from a LongId, never written
   * into one. Both overloads throw.
   */
  public void dnCopyKeyFieldsToObjectId(Object oid) {
    throw new JDOFatalInternalException(
    "It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  public void dnCopyKeyFieldsToObjectId(Persistable.ObjectIdFieldSupplier fs, Object objectId) {
    throw new JDOFatalInternalException(
    "It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  public final Object dnGetObjectId() {
    return this.dnStateManager != null ? this.dnStateManager.getObjectId(this) : null;
  }

  public final Object dnGetVersion()
  {
    return this.dnStateManager != null ? this.dnStateManager.getVersion(this) : null;
  }

  protected final void dnPreSerialize()
  {
    if (this.dnStateManager != null)
      this.dnStateManager.preSerialize(this);
  }

  public final ExecutionContextReference dnGetExecutionContext()
  {
    return this.dnStateManager != null ? this.dnStateManager.getExecutionContext(this) : null;
  }

  public final Object dnGetTransactionalObjectId() {
    return this.dnStateManager != null ? this.dnStateManager.getTransactionalObjectId(this) : null;
  }

  public final boolean dnIsDeleted() {
    return this.dnStateManager != null ? this.dnStateManager.isDeleted(this) : false;
  }

  public final boolean dnIsDirty()
  {
    return this.dnStateManager != null ? this.dnStateManager.isDirty(this) : false;
  }

  public final boolean dnIsNew()
  {
    return this.dnStateManager != null ? this.dnStateManager.isNew(this) : false;
  }

  public final boolean dnIsPersistent()
  {
    return this.dnStateManager != null ? this.dnStateManager.isPersistent(this) : false;
  }

  public final boolean dnIsTransactional()
  {
    return this.dnStateManager != null ? this.dnStateManager.isTransactional(this) : false;
  }

  /**
   * Ignored when no StateManager is attached, so changes to a transient instance are not tracked.
   */
  public void dnMakeDirty(String fieldName)
  {
    if (this.dnStateManager != null)
      this.dnStateManager.makeDirty(this, fieldName);
  }

  /**
   * Builds the identity from the current id, which may still be null.
   */
  public Object dnNewObjectIdInstance() {
    {
      return new LongId(getClass(), this.id);
    }
  }

  /**
   * A String key goes to LongId's String constructor. Any other non-null key is cast to Long, so
   * other types throw ClassCastException.
   */
  public Object dnNewObjectIdInstance(Object key) {
    {
      if (key == null)
      {
        throw new IllegalArgumentException("key is null"); }
      if (!(key instanceof java.lang.String))
        return new LongId(getClass(), (java.lang.Long)key);
      return new LongId(getClass(), (java.lang.String)key);
    }
  }

  /**
   * Hands fields to the StateManager from the last index in the array to the first. An empty array
   * does nothing.
   */
  public final void dnProvideFields(int[] fieldIndices)
  {
    if (fieldIndices == null) {
      throw new IllegalArgumentException("argment is null");
    }

    int i = fieldIndices.length - 1;

    if (i >= 0) {
      do
        dnProvideField(fieldIndices[i]);
      while (--i >= 0);
    }
  }
  /**
   * Unlike dnProvideFields, this walks the indices from first to last.
   */
  public final void dnReplaceFields(int[] fieldIndices) {
    if (fieldIndices == null) {
      throw new IllegalArgumentException("argument is null");
    }

    int numFields = fieldIndices.length;

    if (numFields > 0) {
      int i = 0;
      do
        dnReplaceField(fieldIndices[i]);
      while (++i < numFields);
    }
  }

  public final void dnReplaceFlags() {
    if (this.dnStateManager != null)
      this.dnFlags = this.dnStateManager.replacingFlags(this);
  }
  /**
   * When a manager is already attached, that manager chooses its replacement. Otherwise the new
   * one is checked through EnhancementHelper, attached, and the flags are set so that field reads
   * go through it.
   */
  public final synchronized void dnReplaceStateManager(StateManager sm) {
    if (this.dnStateManager != null)
      this.dnStateManager = this.dnStateManager.replacingStateManager(this, sm);
    else {
      EnhancementHelper.checkAuthorizedStateManager(sm);
      this.dnStateManager = sm;
      this.dnFlags = 1;
    }
  }

  /**
   * Detached copies are never reported; instances are either attached or transient.
   */
  public boolean dnIsDetached()
  {
    return false;
  }

  /**
   * Builds the instance with the public constructor, so it starts with empty relation sets until
   * the manager replaces them.
   */
  public Persistable dnNewInstance(StateManager sm)
  {
    URI result = new URI();
    result.dnFlags = 1;
    result.dnStateManager = sm;
    return result;
  }
  /**
   * The oid must be a LongId, or dnCopyKeyFieldsFromObjectId throws ClassCastException.
   */
  public Persistable dnNewInstance(StateManager sm, Object oid) { URI result = new URI();
    result.dnFlags = 1;
    result.dnStateManager = sm;
    result.dnCopyKeyFieldsFromObjectId(oid);
    return result; }

  /**
   * Replaces one field with the StateManager's value. The case numbers must match the positions in
   * dnFieldNames: for example, 12 is id and 18 is path. Indices outside 0 to 24 throw.
   */
  public void dnReplaceField(int index)
  {
    if (this.dnStateManager == null)
      throw new IllegalStateException("state manager is null");
    switch (index) {
    case 0:
      this.DraftEdit = ((XLink)this.dnStateManager.replacingObjectField(this, index));

      break;
    case 1:
      this.XLink = ((XLink)this.dnStateManager.replacingObjectField(this, index));

      break;
    case 2:
      this.archived = ((Boolean)this.dnStateManager.replacingObjectField(this, index));

      break;
    case 3:
      this.behavior = this.dnStateManager.replacingStringField(this, index);

      break;
    case 4:
      this.cloneURIs = ((Collection)this.dnStateManager.replacingObjectField(this, index));

      break;
    case 5:
      this.dateArchived = ((Date)this.dnStateManager.replacingObjectField(this, index));

      break;
    case 6:
      this.dateCreated = ((Date)this.dnStateManager.replacingObjectField(this, index));

      break;
    case 7:
      this.description = this.dnStateManager.replacingStringField(this, index);

      break;
    case 8:
      this.docID = this.dnStateManager.replacingStringField(this, index);

      break;
    case 9:
      this.folder = ((Boolean)this.dnStateManager.replacingObjectField(this, index));

      break;
    case 10:
      this.groupURIs = ((Collection)this.dnStateManager.replacingObjectField(this, index));

      break;
    case 11:
      this.host = ((Host)this.dnStateManager.replacingObjectField(this, index));

      break;
    case 12:
      this.id = ((Long)this.dnStateManager.replacingObjectField(this, index));

      break;
    case 13:
      this.labels = this.dnStateManager.replacingStringField(this, index);

      break;
    case 14:
      this.lastModified = ((Date)this.dnStateManager.replacingObjectField(this, index));

      break;
    case 15:
      this.locators = ((Collection)this.dnStateManager.replacingObjectField(this, index));

      break;
    case 16:
      this.originalURIs = ((Collection)this.dnStateManager.replacingObjectField(this, index));

      break;
    case 17:
      this.parentPath = this.dnStateManager.replacingStringField(this, index);

      break;
    case 18:
      this.path = this.dnStateManager.replacingStringField(this, index);

      break;
    case 19:
      this.port = ((Integer)this.dnStateManager.replacingObjectField(this, index));

      break;
    case 20:
      this.scheme = this.dnStateManager.replacingStringField(this, index);

      break;
    case 21:
      this.size = ((Long)this.dnStateManager.replacingObjectField(this, index));

      break;
    case 22:
      this.status = this.dnStateManager.replacingStringField(this, index);

      break;
    case 23:
      this.type = this.dnStateManager.replacingStringField(this, index);

      break;
    case 24:
      this.userTitle = this.dnStateManager.replacingStringField(this, index);

      break;
    default:
      throw new IllegalArgumentException("out of field index :" + index);
    }
  }

  /**
   * The mirror image of dnReplaceField: it hands the current value at each index to the
   * StateManager, with the same index table.
   */
  public void dnProvideField(int index)
  {
    if (this.dnStateManager == null)
      throw new IllegalStateException("state manager is null");
    switch (index) {
    case 0:
      this.dnStateManager.providedObjectField(this, index, this.DraftEdit);

      break;
    case 1:
      this.dnStateManager.providedObjectField(this, index, this.XLink);

      break;
    case 2:
      this.dnStateManager.providedObjectField(this, index, this.archived);

      break;
    case 3:
      this.dnStateManager.providedStringField(this, index, this.behavior);

      break;
    case 4:
      this.dnStateManager.providedObjectField(this, index, this.cloneURIs);

      break;
    case 5:
      this.dnStateManager.providedObjectField(this, index, this.dateArchived);

      break;
    case 6:
      this.dnStateManager.providedObjectField(this, index, this.dateCreated);

      break;
    case 7:
      this.dnStateManager.providedStringField(this, index, this.description);

      break;
    case 8:
      this.dnStateManager.providedStringField(this, index, this.docID);

      break;
    case 9:
      this.dnStateManager.providedObjectField(this, index, this.folder);

      break;
    case 10:
      this.dnStateManager.providedObjectField(this, index, this.groupURIs);

      break;
    case 11:
      this.dnStateManager.providedObjectField(this, index, this.host);

      break;
    case 12:
      this.dnStateManager.providedObjectField(this, index, this.id);

      break;
    case 13:
      this.dnStateManager.providedStringField(this, index, this.labels);

      break;
    case 14:
      this.dnStateManager.providedObjectField(this, index, this.lastModified);

      break;
    case 15:
      this.dnStateManager.providedObjectField(this, index, this.locators);

      break;
    case 16:
      this.dnStateManager.providedObjectField(this, index, this.originalURIs);

      break;
    case 17:
      this.dnStateManager.providedStringField(this, index, this.parentPath);

      break;
    case 18:
      this.dnStateManager.providedStringField(this, index, this.path);

      break;
    case 19:
      this.dnStateManager.providedObjectField(this, index, this.port);

      break;
    case 20:
      this.dnStateManager.providedStringField(this, index, this.scheme);

      break;
    case 21:
      this.dnStateManager.providedObjectField(this, index, this.size);

      break;
    case 22:
      this.dnStateManager.providedStringField(this, index, this.status);

      break;
    case 23:
      this.dnStateManager.providedStringField(this, index, this.type);

      break;
    case 24:
      this.dnStateManager.providedStringField(this, index, this.userTitle);

      break;
    default:
      throw new IllegalArgumentException("out of field index :" + index);
    }
  }

  /**
   * Copies references only, so after copying a collection index both instances share the same
   * collection object.
   */
  protected final void dnCopyField(URI obj, int index)
  {
    switch (index) {
    case 0:
      this.DraftEdit = obj.DraftEdit;

      break;
    case 1:
      this.XLink = obj.XLink;

      break;
    case 2:
      this.archived = obj.archived;

      break;
    case 3:
      this.behavior = obj.behavior;

      break;
    case 4:
      this.cloneURIs = obj.cloneURIs;

      break;
    case 5:
      this.dateArchived = obj.dateArchived;

      break;
    case 6:
      this.dateCreated = obj.dateCreated;

      break;
    case 7:
      this.description = obj.description;

      break;
    case 8:
      this.docID = obj.docID;

      break;
    case 9:
      this.folder = obj.folder;

      break;
    case 10:
      this.groupURIs = obj.groupURIs;

      break;
    case 11:
      this.host = obj.host;

      break;
    case 12:
      this.id = obj.id;

      break;
    case 13:
      this.labels = obj.labels;

      break;
    case 14:
      this.lastModified = obj.lastModified;

      break;
    case 15:
      this.locators = obj.locators;

      break;
    case 16:
      this.originalURIs = obj.originalURIs;

      break;
    case 17:
      this.parentPath = obj.parentPath;

      break;
    case 18:
      this.path = obj.path;

      break;
    case 19:
      this.port = obj.port;

      break;
    case 20:
      this.scheme = obj.scheme;

      break;
    case 21:
      this.size = obj.size;

      break;
    case 22:
      this.status = obj.status;

      break;
    case 23:
      this.type = obj.type;

      break;
    case 24:
      this.userTitle = obj.userTitle;

      break;
    default:
      throw new IllegalArgumentException("out of field index :" + index);
    }
  }

  /**
   * Both instances must be attached to the same StateManager. The listed fields are copied from
   * the last index to the first.
   */
  public void dnCopyFields(Object obj, int[] fieldNumbers) {
    if (this.dnStateManager == null) {
      throw new IllegalStateException("state manager is null");
    }
    if (fieldNumbers == null) {
      throw new IllegalStateException("fieldNumbers is null");
    }
    if (!(obj instanceof URI)) {
      throw new IllegalArgumentException("object is not an object of type com.obvavik.db.model.URI");
    }

    URI other = (URI)obj;
    if (this.dnStateManager != other.dnStateManager) {
      throw new IllegalArgumentException("state managers do not match");
    }
    int i = fieldNumbers.length - 1;
    if (i >= 0)
      do
        dnCopyField(other, fieldNumbers[i]);
      while (--i >= 0);
  }

  /**
   * The position of each name here defines the field index used by every switch and accessor in
   * the class.
   */
  private static final String[] __dnFieldNamesInit()
  {
    return new String[] { "DraftEdit", "XLink", "archived", "behavior", "cloneURIs", "dateArchived", "dateCreated", "description", "docID", "folder", "groupURIs", "host", "id", "labels", "lastModified", "locators", "originalURIs", "parentPath", "path", "port", "scheme", "size", "status", "type", "userTitle" };
  }

  /**
   * Parallel to dnFieldNames. A class missing at load time surfaces as NoClassDefFoundError
   * through ___dn$loadClass.
   */
  private static final Class[] __dnFieldTypesInit() {
    return new Class[] { com.obvavik.db.model.URI.___dn$loadClass("com.obvavik.db.model.XLink"), com.obvavik.db.model.URI.___dn$loadClass("com.obvavik.db.model.XLink"), com.obvavik.db.model.URI.___dn$loadClass("java.lang.Boolean"), com.obvavik.db.model.URI.___dn$loadClass("java.lang.String"), com.obvavik.db.model.URI.___dn$loadClass("java.util.Collection"), com.obvavik.db.model.URI.___dn$loadClass("java.util.Date"), com.obvavik.db.model.URI.___dn$loadClass("java.util.Date"), com.obvavik.db.model.URI.___dn$loadClass("java.lang.String"), com.obvavik.db.model.URI.___dn$loadClass("java.lang.String"), com.obvavik.db.model.URI.___dn$loadClass("java.lang.Boolean"), com.obvavik.db.model.URI.___dn$loadClass("java.util.Collection"), com.obvavik.db.model.URI.___dn$loadClass("com.obvavik.db.model.Host"), com.obvavik.db.model.URI.___dn$loadClass("java.lang.Long"), com.obvavik.db.model.URI.___dn$loadClass("java.lang.String"), com.obvavik.db.model.URI.___dn$loadClass("java.util.Date"), com.obvavik.db.model.URI.___dn$loadClass("java.util.Collection"), com.obvavik.db.model.URI.___dn$loadClass("java.util.Collection"), com.obvavik.db.model.URI.___dn$loadClass("java.lang.String"), com.obvavik.db.model.URI.___dn$loadClass("java.lang.String"), com.obvavik.db.model.URI.___dn$loadClass("java.lang.Integer"), com.obvavik.db.model.URI.___dn$loadClass("java.lang.String"), com.obvavik.db.model.URI.___dn$loadClass("java.lang.Long"), com.obvavik.db.model.URI.___dn$loadClass("java.lang.String"), com.obvavik.db.model.URI.___dn$loadClass("java.lang.String"), com.obvavik.db.model.URI.___dn$loadClass("java.lang.String") };
  }

  /**
   * One entry per field index, in the same order as dnFieldNames. Keep its length at 25.
   */
  private static final byte[] __dnFieldFlagsInit() {
    return new byte[] { 10, 10, 21, 21, 10, 21, 21, 21, 21, 21, 10, 10, 24, 21, 21, 10, 10, 21, 21, 21, 21, 21, 21, 21, 21 };
  }

  /**
   * With no inherited managed fields, this class's indices start at 0.
   */
  protected static int __dnGetInheritedFieldCount() {
    return 0; } 
  /**
   * Must equal the length of the three metadata arrays and one more than the highest switch case.
   */
  protected static int dnGetManagedFieldCount() { return 25;
  }

  private static Class __dnPersistableSuperclassInit() {
    return null;
  }

  /**
   * Turns a checked ClassNotFoundException into an Error, because it is called from static
   * initialisation, where checked exceptions cannot propagate.
   */
  public static Class ___dn$loadClass(String className) {
    try { return Class.forName(className); } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * The clone is detached from any manager and has zero flags, so its setters write fields
   * directly. The original's manager never sees it.
   */
  private Object dnSuperClone()
    throws CloneNotSupportedException
  {
    URI result = (URI)super.clone();
    result.dnFlags = 0;
    result.dnStateManager = null;
    return result;
  }

  /**
   * Object-valued fields (the XLinks, collections and host) are loaded through the manager
   * whenever one is attached and the field is not loaded, regardless of dnFlags.
   */
  private static final XLink dnGetDraftEdit(URI pc)
  {
    if ((pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 0)))
    {
      // The manager receives the current field value and returns the loaded one. This getter does
      // not store that value in the field itself.
      return (XLink)pc.dnStateManager.getObjectField(pc, 0, pc.DraftEdit);
    }
    return pc.DraftEdit;
  }

  /**
   * With a manager attached, the field is not assigned here: the manager gets the old and new
   * values and makes the change itself.
   */
  private static final void dnSetDraftEdit(URI pc, XLink value)
  {
    if (pc.dnStateManager == null)
      pc.DraftEdit = value;
    else
      pc.dnStateManager.setObjectField(pc, 0, pc.DraftEdit, value); 
  }

  private static final XLink dnGetXLink(URI pc) {
    if ((pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 1)))
    {
      return (XLink)pc.dnStateManager.getObjectField(pc, 1, pc.XLink);
    }
    return pc.XLink;
  }

  private static final void dnSetXLink(URI pc, XLink value) {
    if (pc.dnStateManager == null)
      pc.XLink = value;
    else
      pc.dnStateManager.setObjectField(pc, 1, pc.XLink, value); 
  }

  /**
   * Simple fields also require positive dnFlags before the manager is asked. With zero flags, the
   * field is read directly even while a manager is attached.
   */
  private static final Boolean dnGetarchived(URI pc) {
    if ((pc.dnFlags > 0) && (pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 2)))
    {
      return (Boolean)pc.dnStateManager.getObjectField(pc, 2, pc.archived);
    }
    return pc.archived;
  }

  /**
   * Zero flags or no manager means a direct write. Otherwise the manager gets field index 2 with
   * the old and new values.
   */
  private static final void dnSetarchived(URI pc, Boolean value) {
    if ((pc.dnFlags == 0) || (pc.dnStateManager == null))
      pc.archived = value;
    else
      pc.dnStateManager.setObjectField(pc, 2, pc.archived, value); 
  }

  private static final String dnGetbehavior(URI pc) {
    if ((pc.dnFlags > 0) && (pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 3)))
    {
      return pc.dnStateManager.getStringField(pc, 3, pc.behavior);
    }
    return pc.behavior;
  }

  private static final void dnSetbehavior(URI pc, String value) {
    if ((pc.dnFlags == 0) || (pc.dnStateManager == null))
      pc.behavior = value;
    else
      pc.dnStateManager.setStringField(pc, 3, pc.behavior, value); 
  }

  private static final Collection dnGetcloneURIs(URI pc) {
    if ((pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 4)))
    {
      return (Collection)pc.dnStateManager.getObjectField(pc, 4, pc.cloneURIs);
    }
    return pc.cloneURIs;
  }

  @SuppressWarnings("unchecked")
  private static final void dnSetcloneURIs(URI pc, Collection value) {
    if (pc.dnStateManager == null)
      pc.cloneURIs = value;
    else
      pc.dnStateManager.setObjectField(pc, 4, pc.cloneURIs, value); 
  }

  private static final Date dnGetdateArchived(URI pc) {
    if ((pc.dnFlags > 0) && (pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 5)))
    {
      return (Date)pc.dnStateManager.getObjectField(pc, 5, pc.dateArchived);
    }
    return pc.dateArchived;
  }

  private static final void dnSetdateArchived(URI pc, Date value) {
    if ((pc.dnFlags == 0) || (pc.dnStateManager == null))
      pc.dateArchived = value;
    else
      pc.dnStateManager.setObjectField(pc, 5, pc.dateArchived, value); 
  }

  /**
   * getLastModified falls back to this value, so it is read through the manager whenever
   * lastModified is null.
   */
  private static final Date dnGetdateCreated(URI pc) {
    if ((pc.dnFlags > 0) && (pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 6)))
    {
      return (Date)pc.dnStateManager.getObjectField(pc, 6, pc.dateCreated);
    }
    return pc.dateCreated;
  }

  private static final void dnSetdateCreated(URI pc, Date value) {
    if ((pc.dnFlags == 0) || (pc.dnStateManager == null))
      pc.dateCreated = value;
    else
      pc.dnStateManager.setObjectField(pc, 6, pc.dateCreated, value); 
  }

  private static final String dnGetdescription(URI pc) {
    if ((pc.dnFlags > 0) && (pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 7)))
    {
      return pc.dnStateManager.getStringField(pc, 7, pc.description);
    }
    return pc.description;
  }

  private static final void dnSetdescription(URI pc, String value) {
    if ((pc.dnFlags == 0) || (pc.dnStateManager == null))
      pc.description = value;
    else
      pc.dnStateManager.setStringField(pc, 7, pc.description, value); 
  }

  private static final String dnGetdocID(URI pc) {
    if ((pc.dnFlags > 0) && (pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 8)))
    {
      return pc.dnStateManager.getStringField(pc, 8, pc.docID);
    }
    return pc.docID;
  }

  private static final void dnSetdocID(URI pc, String value) {
    if ((pc.dnFlags == 0) || (pc.dnStateManager == null))
      pc.docID = value;
    else
      pc.dnStateManager.setStringField(pc, 8, pc.docID, value); 
  }

  private static final Boolean dnGetfolder(URI pc) {
    if ((pc.dnFlags > 0) && (pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 9)))
    {
      return (Boolean)pc.dnStateManager.getObjectField(pc, 9, pc.folder);
    }
    return pc.folder;
  }

  private static final void dnSetfolder(URI pc, Boolean value) {
    if ((pc.dnFlags == 0) || (pc.dnStateManager == null))
      pc.folder = value;
    else
      pc.dnStateManager.setObjectField(pc, 9, pc.folder, value); 
  }

  /**
   * Used by the add and remove methods too, so relation changes go to whichever collection the
   * manager supplies.
   */
  private static final Collection dnGetgroupURIs(URI pc) {
    if ((pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 10)))
    {
      return (Collection)pc.dnStateManager.getObjectField(pc, 10, pc.groupURIs);
    }
    return pc.groupURIs;
  }

  @SuppressWarnings("unchecked")
  private static final void dnSetgroupURIs(URI pc, Collection value) {
    if (pc.dnStateManager == null)
      pc.groupURIs = value;
    else
      pc.dnStateManager.setObjectField(pc, 10, pc.groupURIs, value); 
  }

  private static final Host dnGethost(URI pc) {
    if ((pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 11)))
    {
      return (Host)pc.dnStateManager.getObjectField(pc, 11, pc.host);
    }
    return pc.host;
  }

  private static final void dnSethost(URI pc, Host value) {
    if (pc.dnStateManager == null)
      pc.host = value;
    else
      pc.dnStateManager.setObjectField(pc, 11, pc.host, value); 
  }

  /**
   * Always returns the field directly. This matches getId, whose value comes only from replacement
   * or key copying.
   */
  private static final Long dnGetid(URI pc) {
    return pc.id;
  }

  /**
   * The id is written through the manager at index 12 whenever one is attached.
   */
  private static final void dnSetid(URI pc, Long value) {
    if (pc.dnStateManager == null)
      pc.id = value;
    else
      pc.dnStateManager.setObjectField(pc, 12, pc.id, value); 
  }

  /**
   * Read up to four times in getLabels, and each read may go to the manager while the field is not
   * loaded.
   */
  private static final String dnGetlabels(URI pc) {
    if ((pc.dnFlags > 0) && (pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 13)))
    {
      return pc.dnStateManager.getStringField(pc, 13, pc.labels);
    }
    return pc.labels;
  }

  private static final void dnSetlabels(URI pc, String value) {
    if ((pc.dnFlags == 0) || (pc.dnStateManager == null))
      pc.labels = value;
    else
      pc.dnStateManager.setStringField(pc, 13, pc.labels, value); 
  }

  private static final Date dnGetlastModified(URI pc) {
    if ((pc.dnFlags > 0) && (pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 14)))
    {
      return (Date)pc.dnStateManager.getObjectField(pc, 14, pc.lastModified);
    }
    return pc.lastModified;
  }

  private static final void dnSetlastModified(URI pc, Date value) {
    if ((pc.dnFlags == 0) || (pc.dnStateManager == null))
      pc.lastModified = value;
    else
      pc.dnStateManager.setObjectField(pc, 14, pc.lastModified, value); 
  }

  private static final Collection dnGetlocators(URI pc) {
    if ((pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 15)))
    {
      return (Collection)pc.dnStateManager.getObjectField(pc, 15, pc.locators);
    }
    return pc.locators;
  }

  @SuppressWarnings("unchecked")
  private static final void dnSetlocators(URI pc, Collection value) {
    if (pc.dnStateManager == null)
      pc.locators = value;
    else
      pc.dnStateManager.setObjectField(pc, 15, pc.locators, value); 
  }

  private static final Collection dnGetoriginalURIs(URI pc) {
    if ((pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 16)))
    {
      return (Collection)pc.dnStateManager.getObjectField(pc, 16, pc.originalURIs);
    }
    return pc.originalURIs;
  }

  @SuppressWarnings("unchecked")
  private static final void dnSetoriginalURIs(URI pc, Collection value) {
    if (pc.dnStateManager == null)
      pc.originalURIs = value;
    else
      pc.dnStateManager.setObjectField(pc, 16, pc.originalURIs, value); 
  }

  /**
   * Returns the parent that setPath derived and stored; getParentPath converts it to encoded form.
   */
  private static final String dnGetparentPath(URI pc) {
    if ((pc.dnFlags > 0) && (pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 17)))
    {
      return pc.dnStateManager.getStringField(pc, 17, pc.parentPath);
    }
    return pc.parentPath;
  }

  private static final void dnSetparentPath(URI pc, String value) {
    if ((pc.dnFlags == 0) || (pc.dnStateManager == null))
      pc.parentPath = value;
    else
      pc.dnStateManager.setStringField(pc, 17, pc.parentPath, value); 
  }

  /**
   * setPath, setType, getDecodedPath and toString all read the path through here, so they see the
   * manager's value once it is loaded.
   */
  private static final String dnGetpath(URI pc) {
    if ((pc.dnFlags > 0) && (pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 18)))
    {
      return pc.dnStateManager.getStringField(pc, 18, pc.path);
    }
    return pc.path;
  }

  private static final void dnSetpath(URI pc, String value) {
    if ((pc.dnFlags == 0) || (pc.dnStateManager == null))
      pc.path = value;
    else
      pc.dnStateManager.setStringField(pc, 18, pc.path, value); 
  }

  private static final Integer dnGetport(URI pc) {
    if ((pc.dnFlags > 0) && (pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 19)))
    {
      return (Integer)pc.dnStateManager.getObjectField(pc, 19, pc.port);
    }
    return pc.port;
  }

  private static final void dnSetport(URI pc, Integer value) {
    if ((pc.dnFlags == 0) || (pc.dnStateManager == null))
      pc.port = value;
    else
      pc.dnStateManager.setObjectField(pc, 19, pc.port, value); 
  }

  private static final String dnGetscheme(URI pc) {
    if ((pc.dnFlags > 0) && (pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 20)))
    {
      return pc.dnStateManager.getStringField(pc, 20, pc.scheme);
    }
    return pc.scheme;
  }

  private static final void dnSetscheme(URI pc, String value) {
    if ((pc.dnFlags == 0) || (pc.dnStateManager == null))
      pc.scheme = value;
    else
      pc.dnStateManager.setStringField(pc, 20, pc.scheme, value); 
  }

  private static final Long dnGetsize(URI pc) {
    if ((pc.dnFlags > 0) && (pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 21)))
    {
      return (Long)pc.dnStateManager.getObjectField(pc, 21, pc.size);
    }
    return pc.size;
  }

  private static final void dnSetsize(URI pc, Long value) {
    if ((pc.dnFlags == 0) || (pc.dnStateManager == null))
      pc.size = value;
    else
      pc.dnStateManager.setObjectField(pc, 21, pc.size, value); 
  }

  private static final String dnGetstatus(URI pc) {
    if ((pc.dnFlags > 0) && (pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 22)))
    {
      return pc.dnStateManager.getStringField(pc, 22, pc.status);
    }
    return pc.status;
  }

  private static final void dnSetstatus(URI pc, String value) {
    if ((pc.dnFlags == 0) || (pc.dnStateManager == null))
      pc.status = value;
    else
      pc.dnStateManager.setStringField(pc, 22, pc.status, value); 
  }

  /**
   * Returns what setType stored, which is already the PSML type when the override applied.
   */
  private static final String dnGettype(URI pc) {
    if ((pc.dnFlags > 0) && (pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 23)))
    {
      return pc.dnStateManager.getStringField(pc, 23, pc.type);
    }
    return pc.type;
  }

  private static final void dnSettype(URI pc, String value) {
    if ((pc.dnFlags == 0) || (pc.dnStateManager == null))
      pc.type = value;
    else
      pc.dnStateManager.setStringField(pc, 23, pc.type, value); 
  }

  private static final String dnGetuserTitle(URI pc) {
    if ((pc.dnFlags > 0) && (pc.dnStateManager != null) && (!pc.dnStateManager.isLoaded(pc, 24)))
    {
      return pc.dnStateManager.getStringField(pc, 24, pc.userTitle);
    }
    return pc.userTitle;
  }

  /**
   * Index 24 is the last managed field. Any field added after it must extend every switch and
   * metadata array.
   */
  private static final void dnSetuserTitle(URI pc, String value) {
    if ((pc.dnFlags == 0) || (pc.dnStateManager == null))
      pc.userTitle = value;
    else
      pc.dnStateManager.setStringField(pc, 24, pc.userTitle, value); 
  }
}
