/*
 * Holds a persistent group record and implements the DataNucleus Persistable contract, so that a
 * StateManager can load, track and write its fields. The record covers title, name, owner, flags
 * and precedence, plus links to URIs, subgroups and members. The public getters and setters of the
 * persistent fields go through static per-field accessors. Each accessor reads or writes the Java
 * field directly when no StateManager is attached; otherwise it hands the access to the
 * StateManager by a fixed field number, so loading and change tracking happen there. Field numbers
 * 0 to 21 follow the alphabetical order of dnFieldNames and must agree with the switch cases in
 * dnReplaceField, dnProvideField and dnCopyField and with the number inside each accessor.
 * Collection getters return copies, while the add and remove methods change the managed
 * collections in place.
 */
package com.obvavik.db.model;

import com.obvavik.common.properties.Settings;
import com.obvavik.db.CreateFailedException;
import com.obvavik.db.Database;
import com.obvavik.db.DatabaseQuery;
import com.obvavik.db.InsertFailedException;
import com.obvavik.db.PSQuery;
import com.obvavik.db.QueryFailedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import javax.jdo.JDOFatalInternalException;

import org.datanucleus.enhancement.ExecutionContextReference;
import org.datanucleus.enhancement.Persistable;
import org.datanucleus.enhancement.Persistable.ObjectIdFieldConsumer;
import org.datanucleus.enhancement.Persistable.ObjectIdFieldSupplier;
import org.datanucleus.enhancement.StateManager;
import org.datanucleus.enhancer.EnhancementHelper;
import org.datanucleus.identity.LongId;

/**
 * Reports no persistable superclass and an inherited field count of 0, so only the 22 fields
 * declared here are managed even though it extends DBObject. Identity is a single Long key wrapped
 * in a LongId.
 */
public final class Group extends DBObject implements Persistable {

  /**
   * Reads id through dnGetid, which never consults the StateManager. The value stays null until an
   * object id or the StateManager supplies one, for example on a group that has only been
   * constructed.
   */
  @Override
  public Long getId() {
    return dnGetid(this);
  }

  /**
   * Managed field number 10. The constructor fills it from Settings.CURRENT_INDEX_VERSION.
   */
  private Integer indexVersion;

  public Integer getIndexVersion() {
    // A stored null reads as 3300; any other value is returned as is. The accessor is called
    // twice, once for the null test and once for the value, so an attached and unloaded field goes
    // to the StateManager on the first call.
    return dnGetindexVersion(this) == null? 3300 : dnGetindexVersion(this).intValue();
  }

  /**
   * Managed field number 19.
   */
  private String title;

  public String getTitle() { return dnGettitle(this); }

  /**
   * Deprecated, but still managed as field number 2, so it is still loaded and written with the
   * record. The same holds for urisModified (20) and xrefsModified (21).
   */
  @Deprecated
  private java.util.Date commentsModified;

  @Deprecated
  public java.util.Date getCommentsModified() { return dnGetcommentsModified(this); }

  @Deprecated
  private java.util.Date urisModified;

  @Deprecated
  public java.util.Date getUrisModified() { return dnGeturisModified(this); }

  @Deprecated
  private java.util.Date xrefsModified;

  @Deprecated
  public java.util.Date getXRefsModified() { return dnGetxrefsModified(this); }

  /**
   * Managed field number 14; toString also prints it.
   */
  private String name;


  public String getName() {
    // When a StateManager is attached, dnFlags is above zero and the field is not yet loaded, the
    // value comes from the StateManager rather than the Java field.
    return dnGetname(this);
  }

  public String getDescription() {
    return dnGetdescription(this);
  }

  private String description;

  public String getControlGroupName() {
    return dnGetcontrolGroupName(this);
  }

  private String controlGroupName;

  public String getDetailsForm() {
    return dnGetdetailsForm(this);
  }

  private String detailsForm;

  public String getOwner() {
    return dnGetowner(this);
  }

  private String owner;

  public String getMessage() {
    return dnGetmessage(this);
  }

  private String message;

  public String getAbbreviation() {
    return dnGetabbreviation(this);
  }

  private String abbreviation;

  public String getFlags() {
    return dnGetflags(this);
  }

  private String flags;

  public String getSiteFormat() {
    return dnGetsiteFormat(this);
  }

  private String siteFormat;

  public Integer getPrecedence() {
    return dnGetprecedence(this);
  }

  /**
   * Managed field number 17; unlike the string fields, it has no empty-value rule.
   */
  private Integer precedence;

  public String getOwnerDirectory() {
    return dnGetownerDirectory(this);
  }

  private String ownerDirectory;

  public String getHomeURL() {
    return dnGethomeURL(this);
  }

  private String homeURL;

  /**
   * Managed field number 4, a reference to another persistent object. Its accessors test only for
   * an attached StateManager, not dnFlags.
   */
  private Locator defaultLocator;

  /**
   * Managed field number 9, the key carried by this object's LongId identity.
   */
  private Long id;

  /**
   * Null while the object is not managed; every accessor falls back to plain field access then. It
   * is transient, so Java serialization does not carry it.
   */
  protected transient StateManager dnStateManager;
  /**
   * Set to 1 when a StateManager is first attached or a new managed instance is built, and to 0 in
   * dnSuperClone; otherwise it comes from replacingFlags. Field getters consult the StateManager
   * only when it is above zero, and setters only when it is non-zero.
   */
  protected transient byte dnFlags;
  /**
   * The metadata arrays are parallel: entry i of the names, types and flags arrays all describe
   * field number i.
   */
  private static final byte[] dnFieldFlags;
  private static final java.lang.Class dnPersistableSuperclass;
  private static final java.lang.Class[] dnFieldTypes;
  /**
   * Initialised at its declaration, which comes earlier in the class than the static block, so it
   * is already set when that block passes it to registerClass.
   */
  private static final java.lang.String[] dnFieldNames = __dnFieldNamesInit();
  private static final int dnInheritedFieldCount;

  public void setPrecedence(Integer newPrecedence) {
    // Null is accepted and stored as is; with an attached StateManager the change is recorded
    // through field number 17.
    dnSetprecedence(this, newPrecedence);
  }

  public void setIndexVersion(Integer version) {
    // No check on the value, so storing null makes getIndexVersion report 3300 afterwards.
    dnSetindexVersion(this, version);
  }

  // Empty strings are stored as null
  public void setTitle(String newTitle) {
    // Calling equals on the literal keeps a null argument from throwing; null is then stored as
    // null.
    if ("".equals(newTitle)) {
      dnSettitle(this, null);
    } else {
      dnSettitle(this, newTitle);
    }
  }

  @Deprecated
  public void setCommentsModified(Date modified) {
    // Still writes through field number 2 with change tracking, despite the deprecation.
    dnSetcommentsModified(this, modified);
  }

  @Deprecated
  public void setUrisModified(Date modified) {
    dnSeturisModified(this, modified);
  }

  @Deprecated
  public void setXRefsModified(Date modified) {
    dnSetxrefsModified(this, modified);
  }

  public void setName(String newName) {
    // Only the exact empty string becomes null: setName("") makes getName return null, while
    // setName(" ") keeps the single space.
    if ("".equals(newName)) {
      dnSetname(this, null);
    } else {
      dnSetname(this, newName);
    }
  }

  public void setDescription(String newDescription) {
    // The same empty-to-null rule as the other string setters; whitespace is not trimmed.
    if ("".equals(newDescription)) {
      dnSetdescription(this, null);
    } else {
      dnSetdescription(this, newDescription);
    }
  }

  public void setControlGroupName(String newControlGroupName) {
    if ("".equals(newControlGroupName)) {
      dnSetcontrolGroupName(this, null);
    } else {
      dnSetcontrolGroupName(this, newControlGroupName);
    }
  }

  public void setDetailsForm(String newDetailsForm) {
    if ("".equals(newDetailsForm)) {
      dnSetdetailsForm(this, null);
    } else {
      dnSetdetailsForm(this, newDetailsForm);
    }
  }

  public void setOwner(String newOwner) {
    if ("".equals(newOwner)) {
      dnSetowner(this, null);
    } else {
      dnSetowner(this, newOwner);
    }
  }

  public void setMessage(String newMessage) {
    if ("".equals(newMessage)) {
      dnSetmessage(this, null);
    } else {
      dnSetmessage(this, newMessage);
    }
  }

  public void setAbbreviation(String newAbbreviation) {
    if ("".equals(newAbbreviation)) {
      dnSetabbreviation(this, null);
    } else {
      dnSetabbreviation(this, newAbbreviation);
    }
  }

  public void setFlags(String newFlags) {
    // The string is stored as given and is not parsed or checked here.
    if ("".equals(newFlags)) {
      dnSetflags(this, null);
    } else {
      dnSetflags(this, newFlags);
    }
  }

  public void setSiteFormat(String newSiteFormat) {
    if ("".equals(newSiteFormat)) {
      dnSetsiteFormat(this, null);
    } else {
      dnSetsiteFormat(this, newSiteFormat);
    }
  }

  public void setOwnerDirectory(String newOwnerDirectory) {
    if ("".equals(newOwnerDirectory)) {
      dnSetownerDirectory(this, null);
    } else {
      dnSetownerDirectory(this, newOwnerDirectory);
    }
  }

  public void setHomeURL(String newHomeURL) {
    // An empty URL is stored as null, so getHomeURL never returns an empty string set through this
    // method.
    if ("".equals(newHomeURL)) {
      dnSethomeURL(this, null);
    } else {
      dnSethomeURL(this, newHomeURL);
    }
  }

  public Locator getDefaultLocator() {
    return dnGetdefaultLocator(this);
  }

  public void setDefaultLocator(Locator newDefaultLocator) {
    // Null is accepted; when attached, the StateManager gets both the old and the new reference
    // for field number 4.
    dnSetdefaultLocator(this, newDefaultLocator);
  }

  public void dnCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fc, java.lang.Object oid) {
    // A null consumer is rejected with IllegalArgumentException before the id is checked.
    if (fc == null) {
      throw new java.lang.IllegalArgumentException("ObjectIdFieldConsumer is null");
    }
    // A null oid also fails this instanceof test, so it ends in ClassCastException.
    if (!(oid instanceof LongId)) {
      throw new java.lang.ClassCastException("oid is not instanceof org.datanucleus.identity.LongId");
    }
    LongId o = (LongId)oid;
    // The LongId key is handed to the consumer as field number 9, the id field.
    fc.storeObjectField(9, o.getKey());
  }

  protected void dnCopyKeyFieldsFromObjectId(java.lang.Object oid) {
    if (!(oid instanceof LongId)) {
      throw new java.lang.ClassCastException("key class is not org.datanucleus.identity.LongId or null");
    }
    LongId o = (LongId)oid;
    // Writes the key straight into id without the StateManager; dnNewInstance(sm, obj) uses this
    // to seed the key of a new instance.
    this.id = o.getKey();
  }

  public void dnCopyKeyFieldsToObjectId(java.lang.Object oid) {
    // Identity here is a single Long field, so keys only flow from a LongId into the object, never
    // the other way; both overloads refuse.
    throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  public void dnCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fs, java.lang.Object oid) {
    throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  public final java.lang.Object dnGetObjectId() {
    // Without a StateManager the object has no identity to report, so null is returned;
    // dnGetVersion follows the same rule.
    if (this.dnStateManager != null) {
      return this.dnStateManager.getObjectId(this);
    }
    return null;
  }

  public final java.lang.Object dnGetVersion() {
    if (this.dnStateManager != null) {
      return this.dnStateManager.getVersion(this);
    }
    return null;
  }

  protected final void dnPreSerialize() {
    // Nothing happens when no StateManager is attached.
    if (this.dnStateManager != null) {
      this.dnStateManager.preSerialize(this);
    }
  }

  public final ExecutionContextReference dnGetExecutionContext() {
    return (this.dnStateManager != null) ? this.dnStateManager.getExecutionContext(this) : null;
  }

  public final java.lang.Object dnGetTransactionalObjectId() {
    return (this.dnStateManager != null) ? this.dnStateManager.getTransactionalObjectId(this) : null;
  }

  public final boolean dnIsDeleted() {
    // The status queries from here to dnIsTransactional answer false whenever no StateManager is
    // attached.
    return (this.dnStateManager != null) ? this.dnStateManager.isDeleted(this) : false;
  }

  public final boolean dnIsDirty() {
    if (this.dnStateManager != null) {
      return this.dnStateManager.isDirty(this);
    }
    return false;
  }

  public final boolean dnIsNew() {
    return (this.dnStateManager != null) ? this.dnStateManager.isNew(this) : false;
  }

  public final boolean dnIsPersistent() {
    return (this.dnStateManager != null) ? this.dnStateManager.isPersistent(this) : false;
  }

  public final boolean dnIsTransactional() {
    return (this.dnStateManager != null) ? this.dnStateManager.isTransactional(this) : false;
  }

  public void dnMakeDirty(java.lang.String fieldName) {
    // Without a StateManager the call does nothing, so a change made on an unmanaged object is not
    // marked.
    if (this.dnStateManager != null) {
      this.dnStateManager.makeDirty(this, fieldName);
    }
  }

  public java.lang.Object dnNewObjectIdInstance() {
    // Builds the LongId from the current id and the runtime class.
    return new org.datanucleus.identity.LongId(getClass(), this.id);
  }

  public java.lang.Object dnNewObjectIdInstance(java.lang.Object key) {
    // A null key is rejected first.
    if (key == null) {
      throw new IllegalArgumentException("key is null");
    }
    // A String key goes to LongId's String constructor. Any other key is cast to Long, so a key of
    // a third type fails with ClassCastException.
    if (!(key instanceof java.lang.String)) {
      return new org.datanucleus.identity.LongId(getClass(), (java.lang.Long)key); 
    }
    return new org.datanucleus.identity.LongId(getClass(), (java.lang.String)key); 
  }

  public final void dnProvideFields(int[] fieldNumbers) {
    if (fieldNumbers == null) {
      throw new java.lang.IllegalArgumentException("argment is null");
    }
    // Walks the array from last to first: {3, 14} provides field 14, then field 3. An empty array
    // does nothing.
    int i = fieldNumbers.length - 1;
    if (i >= 0) {
      do {
        dnProvideField(fieldNumbers[i]);
      } while (--i >= 0);
    }
  }

  public final void dnReplaceFields(int[] fieldNumbers) {
    if (fieldNumbers == null) {
      throw new java.lang.IllegalArgumentException("argument is null");
    }
    // Walks the array from first to last, the reverse of dnProvideFields: {3, 14} replaces field
    // 3, then field 14.
    int i = fieldNumbers.length;
    if (i > 0) {
      int j = 0;
      do {
        dnReplaceField(fieldNumbers[j]);
      } while (++j < i);
    }
  }

  public final void dnReplaceFlags() {
    // Without a StateManager the flags are left as they are.
    if (this.dnStateManager != null) {
      this.dnFlags = this.dnStateManager.replacingFlags(this);
    }
  }

  /**
   * Synchronized so that two threads cannot attach managers at the same time.
   */
  public final synchronized void dnReplaceStateManager(StateManager sm) {
    if (this.dnStateManager != null) {
      // When a manager is already attached, that manager decides what replaces it.
      this.dnStateManager = this.dnStateManager.replacingStateManager(this, sm);
    } else {
      // On first attachment the new manager is checked through EnhancementHelper before it is
      // stored and dnFlags is set to 1.
      EnhancementHelper.checkAuthorizedStateManager(sm);
      this.dnStateManager = sm;
      this.dnFlags = 1;
    }
  }

  public boolean dnIsDetached() {
    // Always false, so instances never report a detached state.
    return false;
  }

  public Persistable dnNewInstance(StateManager sm) {
    // Goes through the constructor, so the new object gets the current index version and empty
    // collections before the manager is attached and dnFlags set to 1.
    Group result = new Group();
    result.dnFlags = 1;
    result.dnStateManager = sm;
    return result;
  }

  public Persistable dnNewInstance(StateManager sm, java.lang.Object obj) {
    Group result = new Group();
    result.dnFlags = 1;
    result.dnStateManager = sm;
    // obj must be a LongId, or the key copy throws ClassCastException.
    result.dnCopyKeyFieldsFromObjectId(obj);
    return result;
  }

  public void dnReplaceField(int index) {
    // Needs an attached StateManager because every value comes from it.
    if (this.dnStateManager == null) {
      throw new java.lang.IllegalStateException("state manager is null");
    }
    // String fields use replacingStringField, and all others use replacingObjectField with a cast
    // to the field's type; any index outside 0 to 21 throws.
    switch (index) {
      case 0: this.GroupURIs = (java.util.Collection)this.dnStateManager.replacingObjectField(this, index); break;
      case 1: this.abbreviation = this.dnStateManager.replacingStringField(this, index); break;
      case 2: this.commentsModified = (java.util.Date)this.dnStateManager.replacingObjectField(this, index); break;
      case 3: this.controlGroupName = this.dnStateManager.replacingStringField(this, index); break;
      case 4: this.defaultLocator = (com.obvavik.db.model.Locator)this.dnStateManager.replacingObjectField(this, index); break;
      case 5: this.description = this.dnStateManager.replacingStringField(this, index); break;
      case 6: this.detailsForm = this.dnStateManager.replacingStringField(this, index); break;
      case 7: this.flags = this.dnStateManager.replacingStringField(this, index); break;
      case 8: this.homeURL = this.dnStateManager.replacingStringField(this, index); break;
      case 9: this.id = (java.lang.Long)this.dnStateManager.replacingObjectField(this, index); break;
      case 10: this.indexVersion = (java.lang.Integer)this.dnStateManager.replacingObjectField(this, index); break;
      case 11: this.memberGroups = (java.util.Collection)this.dnStateManager.replacingObjectField(this, index); break;
      case 12: this.membersForGroup = (java.util.Collection)this.dnStateManager.replacingObjectField(this, index); break;
      case 13: this.message = this.dnStateManager.replacingStringField(this, index); break;
      case 14: this.name = this.dnStateManager.replacingStringField(this, index); break;
      case 15: this.owner = this.dnStateManager.replacingStringField(this, index); break;
      case 16: this.ownerDirectory = this.dnStateManager.replacingStringField(this, index); break;
      case 17: this.precedence = (java.lang.Integer)this.dnStateManager.replacingObjectField(this, index); break;
      case 18: this.siteFormat = this.dnStateManager.replacingStringField(this, index); break;
      case 19: this.title = this.dnStateManager.replacingStringField(this, index); break;
      case 20: this.urisModified = (java.util.Date)this.dnStateManager.replacingObjectField(this, index); break;
      case 21: this.xrefsModified = (java.util.Date)this.dnStateManager.replacingObjectField(this, index); break;
      default: throw new java.lang.IllegalArgumentException(new StringBuffer("out of field index :").append(index).toString());
    }
  }

  public void dnProvideField(int index) {
    if (this.dnStateManager == null) {
      throw new java.lang.IllegalStateException("state manager is null");
    }
    // The mirror of dnReplaceField: it hands each field's current value to the StateManager under
    // the same numbering.
    switch (index) {
      case 0: this.dnStateManager.providedObjectField(this, index, this.GroupURIs); break;
      case 1: this.dnStateManager.providedStringField(this, index, this.abbreviation); break;
      case 2: this.dnStateManager.providedObjectField(this, index, this.commentsModified); break;
      case 3: this.dnStateManager.providedStringField(this, index, this.controlGroupName); break;
      case 4: this.dnStateManager.providedObjectField(this, index, this.defaultLocator); break;
      case 5: this.dnStateManager.providedStringField(this, index, this.description); break;
      case 6: this.dnStateManager.providedStringField(this, index, this.detailsForm); break;
      case 7: this.dnStateManager.providedStringField(this, index, this.flags); break;
      case 8: this.dnStateManager.providedStringField(this, index, this.homeURL); break;
      case 9: this.dnStateManager.providedObjectField(this, index, this.id); break;
      case 10: this.dnStateManager.providedObjectField(this, index, this.indexVersion); break;
      case 11: this.dnStateManager.providedObjectField(this, index, this.memberGroups); break;
      case 12: this.dnStateManager.providedObjectField(this, index, this.membersForGroup); break;
      case 13: this.dnStateManager.providedStringField(this, index, this.message); break;
      case 14: this.dnStateManager.providedStringField(this, index, this.name); break;
      case 15: this.dnStateManager.providedStringField(this, index, this.owner); break;
      case 16: this.dnStateManager.providedStringField(this, index, this.ownerDirectory); break;
      case 17: this.dnStateManager.providedObjectField(this, index, this.precedence); break;
      case 18: this.dnStateManager.providedStringField(this, index, this.siteFormat); break;
      case 19: this.dnStateManager.providedStringField(this, index, this.title); break;
      case 20: this.dnStateManager.providedObjectField(this, index, this.urisModified); break;
      case 21: this.dnStateManager.providedObjectField(this, index, this.xrefsModified); break;
      default: throw new java.lang.IllegalArgumentException(new StringBuffer("out of field index :").append(index).toString());
    }
  }

  protected final void dnCopyField (Group obj, int index) {
    // Copies raw references from obj with no StateManager calls. Collections and the Locator are
    // shared between the two objects, not duplicated.
    switch (index) {
      case 0: this.GroupURIs = obj.GroupURIs; break;
      case 1: this.abbreviation = obj.abbreviation; break;
      case 2: this.commentsModified = obj.commentsModified; break;
      case 3: this.controlGroupName = obj.controlGroupName; break;
      case 4: this.defaultLocator = obj.defaultLocator; break;
      case 5: this.description = obj.description; break;
      case 6: this.detailsForm = obj.detailsForm; break;
      case 7: this.flags = obj.flags; break;
      case 8: this.homeURL = obj.homeURL; break;
      case 9: this.id = obj.id; break;
      case 10: this.indexVersion = obj.indexVersion; break;
      case 11: this.memberGroups = obj.memberGroups; break;
      case 12: this.membersForGroup = obj.membersForGroup; break;
      case 13: this.message = obj.message; break;
      case 14: this.name = obj.name; break;
      case 15: this.owner = obj.owner; break;
      case 16: this.ownerDirectory = obj.ownerDirectory; break;
      case 17: this.precedence = obj.precedence; break;
      case 18: this.siteFormat = obj.siteFormat; break;
      case 19: this.title = obj.title; break;
      case 20: this.urisModified = obj.urisModified; break;
      case 21: this.xrefsModified = obj.xrefsModified; break;
      default: throw new java.lang.IllegalArgumentException(new StringBuffer("out of field index :").append(index).toString()); 
    }
  }

  public void dnCopyFields(java.lang.Object obj, int[] fieldNumbers) {
    // Both objects must share one non-null StateManager, and the field list must not be null,
    // before any field is copied.
    if (this.dnStateManager == null) {
      throw new java.lang.IllegalStateException("state manager is null");
    }
    if (fieldNumbers == null) {
      throw new java.lang.IllegalStateException("fieldNumbers is null");
    }
    if (!(obj instanceof com.obvavik.db.model.Group)) {
      throw new java.lang.IllegalArgumentException("object is not an object of type com.obvavik.db.model.Group");
    }
    Group fieldDS = (Group)obj;
    if (this.dnStateManager != fieldDS.dnStateManager) {
      throw new java.lang.IllegalArgumentException("state managers do not match");
    }
    // Copies in reverse array order, like dnProvideFields.
    int i = fieldNumbers.length - 1;
    if (i >= 0) {
      do {
        dnCopyField(fieldDS, fieldNumbers[i]); 
      } while (--i >= 0); 
    }
  }

  private static final java.lang.String[] __dnFieldNamesInit() {
    // Alphabetical by field name; the position of each name is its field number, for example id at
    // 9 and title at 19.
    return new java.lang.String[] { "GroupURIs", "abbreviation", "commentsModified", "controlGroupName", "defaultLocator", "description", "detailsForm", "flags", "homeURL", "id", "indexVersion", "memberGroups", "membersForGroup", "message", "name", "owner", "ownerDirectory", "precedence", "siteFormat", "title", "urisModified", "xrefsModified" };
  }

  private static final java.lang.Class[] __dnFieldTypesInit() {
    // Same order as the names, so the type at index 9 is Long for id and at 4 is Locator for
    // defaultLocator.
    return new java.lang.Class[] { ___dn$loadClass("java.util.Collection"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.util.Date"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("com.obvavik.db.model.Locator"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.Long"), ___dn$loadClass("java.lang.Integer"), ___dn$loadClass("java.util.Collection"), ___dn$loadClass("java.util.Collection"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.Integer"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.util.Date"), ___dn$loadClass("java.util.Date") };
  }

  private static final byte[] __dnFieldFlagsInit() {
    // One flag byte per field in the same order; the values are passed unchanged to registerClass.
    return new byte[] { 10, 21, 21, 21, 10, 21, 21, 21, 21, 24, 21, 10, 10, 21, 21, 21, 21, 21, 21, 21, 21, 21 };
  }

  protected static int __dnGetInheritedFieldCount() {
    // Zero inherited fields, so numbering starts at 0 with this class's own fields.
    return 0;
  }

  protected static int dnGetManagedFieldCount() {
    // 22 matches the length of each metadata array and the highest switch case, 21, plus one.
    return 22;
  }

  private static java.lang.Class __dnPersistableSuperclassInit() {
    return null;
  }

  public static Class ___dn$loadClass(String className) {
    // Turns ClassNotFoundException into NoClassDefFoundError, so a missing class fails class
    // initialisation as an Error.
    try {
      return java.lang.Class.forName(className); }
      catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }

  private java.lang.Object dnSuperClone() throws java.lang.CloneNotSupportedException {
    // The clone gets dnFlags 0 and no StateManager, so its accessors read and write its own fields
    // directly.
    Group result = (Group)super.clone();
    result.dnFlags = 0;
    result.dnStateManager = null;
    return result;
  }

  private static java.util.Collection dnGetGroupURIs (com.obvavik.db.model.Group objPC) {
    // Collection getters skip the dnFlags test. When attached and not loaded, the StateManager
    // returns the collection, given the current field value.
    if ( (objPC.dnStateManager != null) && (!(objPC.dnStateManager.isLoaded(objPC, 0))) ) {
      return ((java.util.Collection)objPC.dnStateManager.getObjectField(objPC, 0, objPC.GroupURIs));
    }
    return objPC.GroupURIs;
  }

  private static void dnSetGroupURIs(com.obvavik.db.model.Group objPC, java.util.Collection val) {
    // Without a StateManager the field is written directly; with one, both the old and the new
    // collection go to setObjectField for field number 0.
    if (objPC.dnStateManager == null) {
      objPC.GroupURIs = val;
    } else {
      objPC.dnStateManager.setObjectField(objPC, 0, objPC.GroupURIs, val);
    }
  }

  private static java.lang.String dnGetabbreviation (com.obvavik.db.model.Group objPC) {
    // Goes to the StateManager only when all three hold: dnFlags above zero, a manager attached
    // and field 1 not loaded. Any other case returns the Java field.
    if ( (objPC.dnFlags > 0) && (objPC.dnStateManager != null) && (!(objPC.dnStateManager.isLoaded(objPC, 1))) ) {
      return objPC.dnStateManager.getStringField(objPC, 1, objPC.abbreviation);
    }
    return objPC.abbreviation;
  }

  private static void dnSetabbreviation (com.obvavik.db.model.Group objPC, java.lang.String val) {
    // With a manager attached and dnFlags non-zero, the write goes through setStringField with the
    // old value. Otherwise, as on a clone or a new object, the field is assigned directly.
    if ( (objPC.dnFlags != 0) && (objPC.dnStateManager != null) ) {
      objPC.dnStateManager.setStringField(objPC, 1, objPC.abbreviation, val);
    } else {
      objPC.abbreviation = val;  
    }
  }

  private static java.util.Date dnGetcommentsModified (com.obvavik.db.model.Group objPC) {
    if ( (objPC.dnFlags > 0) && (objPC.dnStateManager != null) && (!(objPC.dnStateManager.isLoaded(objPC, 2))) ) {
      return ((java.util.Date)objPC.dnStateManager.getObjectField(objPC, 2, objPC.commentsModified));
    }
    return objPC.commentsModified;
  }

  private static void dnSetcommentsModified (com.obvavik.db.model.Group objPC, java.util.Date val) {
    if ( (objPC.dnFlags != 0) && (objPC.dnStateManager != null) ) {
      objPC.dnStateManager.setObjectField(objPC, 2, objPC.commentsModified, val);
    } else {
      objPC.commentsModified = val;
    }
  }

  private static java.lang.String dnGetcontrolGroupName( com.obvavik.db.model.Group objPC) {
    if ( (objPC.dnFlags > 0) && (objPC.dnStateManager != null) && (!(objPC.dnStateManager.isLoaded(objPC, 3))) ) {
      return objPC.dnStateManager.getStringField(objPC, 3, objPC.controlGroupName);
    }
    return objPC.controlGroupName;
  }

  private static void dnSetcontrolGroupName(com.obvavik.db.model.Group objPC, java.lang.String val) {
    if ( (objPC.dnFlags != 0) && (objPC.dnStateManager != null) ) {
      objPC.dnStateManager.setStringField(objPC, 3, objPC.controlGroupName, val);
    } else {
      objPC.controlGroupName = val;
    }
  }

  private static com.obvavik.db.model.Locator dnGetdefaultLocator(com.obvavik.db.model.Group objPC) {
    // Like the collection getters, this reference getter skips the dnFlags test.
    if ( (objPC.dnStateManager != null) && (!(objPC.dnStateManager.isLoaded(objPC, 4))) ) {
      return ((com.obvavik.db.model.Locator)objPC.dnStateManager.getObjectField(objPC, 4, objPC.defaultLocator));
    }
    return objPC.defaultLocator;
  }

  private static void dnSetdefaultLocator(com.obvavik.db.model.Group objPC, com.obvavik.db.model.Locator val) {
    if (objPC.dnStateManager == null) {
      objPC.defaultLocator = val;
    } else {
      objPC.dnStateManager.setObjectField(objPC, 4, objPC.defaultLocator, val);
    }
  }

  private static java.lang.String dnGetdescription(com.obvavik.db.model.Group objPC) {
    if ( (objPC.dnFlags > 0) && (objPC.dnStateManager != null) && (!(objPC.dnStateManager.isLoaded(objPC, 5))) ) {
      return objPC.dnStateManager.getStringField(objPC, 5, objPC.description);
    }
    return objPC.description;
  }

  private static void dnSetdescription(com.obvavik.db.model.Group objPC, java.lang.String val) {
    if ( (objPC.dnFlags != 0) && (objPC.dnStateManager != null) ) {
      objPC.dnStateManager.setStringField(objPC, 5, objPC.description, val);
    } else {
      objPC.description = val;
    }
  }

  private static java.lang.String dnGetdetailsForm(com.obvavik.db.model.Group objPC) {
    if ( (objPC.dnFlags > 0) && (objPC.dnStateManager != null) && (!(objPC.dnStateManager.isLoaded(objPC, 6))) ) {
      return objPC.dnStateManager.getStringField(objPC, 6, objPC.detailsForm);
    }
    return objPC.detailsForm;
  }

  private static void dnSetdetailsForm(com.obvavik.db.model.Group objPC, java.lang.String val) {
    if ( (objPC.dnFlags != 0) && (objPC.dnStateManager != null) ) {
      objPC.dnStateManager.setStringField(objPC, 6, objPC.detailsForm, val);
    } else {
      objPC.detailsForm = val;
    }
  }

  private static java.lang.String dnGetflags(com.obvavik.db.model.Group objPC) {
    if ( (objPC.dnFlags > 0) && (objPC.dnStateManager != null) && (!(objPC.dnStateManager.isLoaded(objPC, 7))) ) {
      return objPC.dnStateManager.getStringField(objPC, 7, objPC.flags);
    }
    return objPC.flags;
  }

  private static void dnSetflags(com.obvavik.db.model.Group objPC, java.lang.String val) {
    if ( (objPC.dnFlags != 0) && (objPC.dnStateManager != null) ) {
      objPC.dnStateManager.setStringField(objPC, 7, objPC.flags, val);
    } else {
      objPC.flags = val;
    }
  }

  private static java.lang.String dnGethomeURL(com.obvavik.db.model.Group objPC) {
    if ( (objPC.dnFlags > 0) && (objPC.dnStateManager != null) && (!(objPC.dnStateManager.isLoaded(objPC, 8))) ) {
      return objPC.dnStateManager.getStringField(objPC, 8, objPC.homeURL);
    }
    return objPC.homeURL;
  }

  private static void dnSethomeURL(com.obvavik.db.model.Group objPC, java.lang.String val) {
    if ( (objPC.dnFlags != 0) && (objPC.dnStateManager != null) ) {
      objPC.dnStateManager.setStringField(objPC, 8, objPC.homeURL, val);
    } else {
      objPC.homeURL = val;
    }
  }

  private static java.lang.Long dnGetid(com.obvavik.db.model.Group objPC) {
    // Never goes through the StateManager, so getId and toString always see the raw field.
    return objPC.id;
  }

  private static void dnSetid(com.obvavik.db.model.Group objPC, java.lang.Long val) {
    // With a manager attached, the change is routed through field number 9 rather than assigned.
    if (objPC.dnStateManager == null) {
      objPC.id = val;
    } else {
      objPC.dnStateManager.setObjectField(objPC, 9, objPC.id, val);
    }
  }

  private static java.lang.Integer dnGetindexVersion(com.obvavik.db.model.Group objPC) {
    // When attached and unloaded, the Integer comes from the StateManager; getIndexVersion turns a
    // null result into 3300.
    if ( (objPC.dnFlags > 0) && (objPC.dnStateManager != null) && (!(objPC.dnStateManager.isLoaded(objPC, 10))) ) {
      return ((java.lang.Integer)objPC.dnStateManager.getObjectField(objPC, 10, objPC.indexVersion));
    }
    return objPC.indexVersion;
  }

  private static void dnSetindexVersion(com.obvavik.db.model.Group objPC, java.lang.Integer val) {
    if ( (objPC.dnFlags != 0) && (objPC.dnStateManager != null) ) {
      objPC.dnStateManager.setObjectField(objPC, 10, objPC.indexVersion, val);
    } else {
      objPC.indexVersion = val;
    }
  }

  private static java.util.Collection dnGetmemberGroups(com.obvavik.db.model.Group objPC) {
    // Returns the managed subgroup link collection, loading it through the StateManager when
    // needed; addGroupForGroup and removeGroupForGroup change what this returns.
    if ( (objPC.dnStateManager != null) && (!(objPC.dnStateManager.isLoaded(objPC, 11))) ) {
      return ((java.util.Collection)objPC.dnStateManager.getObjectField(objPC, 11, objPC.memberGroups));
    }
    return objPC.memberGroups;
  }

  private static void dnSetmemberGroups(com.obvavik.db.model.Group objPC, java.util.Collection val) {
    if (objPC.dnStateManager == null) {
      objPC.memberGroups = val;
    } else {
      objPC.dnStateManager.setObjectField(objPC, 11, objPC.memberGroups, val);
    }
  }

  private static java.util.Collection dnGetmembersForGroup(com.obvavik.db.model.Group objPC) {
    // Source for the member copies made by getMembersForGroupCol.
    if ( (objPC.dnStateManager != null) && (!(objPC.dnStateManager.isLoaded(objPC, 12))) ) {
      return ((java.util.Collection)objPC.dnStateManager.getObjectField(objPC, 12, objPC.membersForGroup));
    }
    return objPC.membersForGroup;
  }

  private static void dnSetmembersForGroup(com.obvavik.db.model.Group objPC, java.util.Collection val) {
    if (objPC.dnStateManager == null) {
      objPC.membersForGroup = val;
    } else {
      objPC.dnStateManager.setObjectField(objPC, 12, objPC.membersForGroup, val);
    }
  }

  private static java.lang.String dnGetmessage(com.obvavik.db.model.Group objPC) {
    if ( (objPC.dnFlags > 0) && (objPC.dnStateManager != null) && (!(objPC.dnStateManager.isLoaded(objPC, 13))) ) {
      return objPC.dnStateManager.getStringField(objPC, 13, objPC.message);
    }
    return objPC.message;
  }

  private static void dnSetmessage(com.obvavik.db.model.Group objPC, java.lang.String val) {
    if ( (objPC.dnFlags != 0) && (objPC.dnStateManager != null) ) {
      objPC.dnStateManager.setStringField(objPC, 13, objPC.message, val);
    } else {
      objPC.message = val;
    }
  }

  private static java.lang.String dnGetname(com.obvavik.db.model.Group objPC) {
    if ( (objPC.dnFlags > 0) && (objPC.dnStateManager != null) && (!(objPC.dnStateManager.isLoaded(objPC, 14))) ) {
      return objPC.dnStateManager.getStringField(objPC, 14, objPC.name);
    }
    return objPC.name;
  }

  private static void dnSetname(com.obvavik.db.model.Group objPC, java.lang.String val) {
    if ( (objPC.dnFlags != 0) && (objPC.dnStateManager != null) ) {
      objPC.dnStateManager.setStringField(objPC, 14, objPC.name, val);
    } else {
      objPC.name = val;
    }
  }

  private static java.lang.String dnGetowner(com.obvavik.db.model.Group objPC) {
    if ( (objPC.dnFlags > 0) && (objPC.dnStateManager != null) && (!(objPC.dnStateManager.isLoaded(objPC, 15))) ) {
      return objPC.dnStateManager.getStringField(objPC, 15, objPC.owner);
    }
    return objPC.owner;
  }

  private static void dnSetowner(com.obvavik.db.model.Group objPC, java.lang.String val) {
    if ( (objPC.dnFlags != 0) && (objPC.dnStateManager != null) ) {
      objPC.dnStateManager.setStringField(objPC, 15, objPC.owner, val);
    } else {
      objPC.owner = val;
    }
  }

  private static java.lang.String dnGetownerDirectory(com.obvavik.db.model.Group objPC) {
    if ( (objPC.dnFlags > 0) && (objPC.dnStateManager != null) && (!(objPC.dnStateManager.isLoaded(objPC, 16))) ) {
      return objPC.dnStateManager.getStringField(objPC, 16, objPC.ownerDirectory);
    }
    return objPC.ownerDirectory;
  }

  private static void dnSetownerDirectory(com.obvavik.db.model.Group objPC, java.lang.String val) {
    if ( (objPC.dnFlags != 0) && (objPC.dnStateManager != null) ) {
      objPC.dnStateManager.setStringField(objPC, 16, objPC.ownerDirectory, val);
    } else {
      objPC.ownerDirectory = val;
    }
  }

  private static java.lang.Integer dnGetprecedence(com.obvavik.db.model.Group objPC) {
    if ( (objPC.dnFlags > 0) && (objPC.dnStateManager != null) && (!(objPC.dnStateManager.isLoaded(objPC, 17))) ) {
      return ((java.lang.Integer)objPC.dnStateManager.getObjectField(objPC, 17, objPC.precedence));
    }
    return objPC.precedence;
  }

  private static void dnSetprecedence(com.obvavik.db.model.Group objPC, java.lang.Integer val) {
    if ( (objPC.dnFlags != 0) && (objPC.dnStateManager != null) ) {
      objPC.dnStateManager.setObjectField(objPC, 17, objPC.precedence, val);
    } else {
      objPC.precedence = val;
    }
  }

  private static java.lang.String dnGetsiteFormat(com.obvavik.db.model.Group objPC) {
    if ( (objPC.dnFlags > 0) && (objPC.dnStateManager != null) && (!(objPC.dnStateManager.isLoaded(objPC, 18))) ) {
      return objPC.dnStateManager.getStringField(objPC, 18, objPC.siteFormat);
    }
    return objPC.siteFormat;
  }

  private static void dnSetsiteFormat(com.obvavik.db.model.Group objPC, java.lang.String val) {
    if ( (objPC.dnFlags != 0) && (objPC.dnStateManager != null) ) {
      objPC.dnStateManager.setStringField(objPC, 18, objPC.siteFormat, val);
    } else {
      objPC.siteFormat = val;
    }
  }

  private static java.lang.String dnGettitle(com.obvavik.db.model.Group objPC) {
    // Backs getTitle; the value may be null because setTitle stores empty strings as null.
    if ( (objPC.dnFlags > 0) && (objPC.dnStateManager != null) && (!(objPC.dnStateManager.isLoaded(objPC, 19))) ) {
      return objPC.dnStateManager.getStringField(objPC, 19, objPC.title);
    }
    return objPC.title;
  }

  private static void dnSettitle(com.obvavik.db.model.Group objPC, java.lang.String val) {
    if ( (objPC.dnFlags != 0) && (objPC.dnStateManager != null) ) {
      objPC.dnStateManager.setStringField(objPC, 19, objPC.title, val);
    } else {
      objPC.title = val;  
    }
  }

  private static java.util.Date dnGeturisModified(com.obvavik.db.model.Group objPC) {
    if ( (objPC.dnFlags > 0) && (objPC.dnStateManager != null) && (!(objPC.dnStateManager.isLoaded(objPC, 20))) ) {
      return ((java.util.Date)objPC.dnStateManager.getObjectField(objPC, 20, objPC.urisModified));
    }
    return objPC.urisModified;
  }

  private static void dnSeturisModified(com.obvavik.db.model.Group objPC, java.util.Date val) {
    if ( (objPC.dnFlags != 0) && (objPC.dnStateManager != null) ) {
      objPC.dnStateManager.setObjectField(objPC, 20, objPC.urisModified, val);
    } else {
      objPC.urisModified = val;
    }
  }

  private static java.util.Date dnGetxrefsModified(com.obvavik.db.model.Group objPC) {
    if ( (objPC.dnFlags > 0) && (objPC.dnStateManager != null) && (!(objPC.dnStateManager.isLoaded(objPC, 21))) ) {
      return ((java.util.Date)objPC.dnStateManager.getObjectField(objPC, 21, objPC.xrefsModified));
    }
    return objPC.xrefsModified;
  }

  private static void dnSetxrefsModified(com.obvavik.db.model.Group objPC, java.util.Date val) {
    if ( (objPC.dnFlags != 0) && (objPC.dnStateManager != null) ) {
      objPC.dnStateManager.setObjectField(objPC, 21, objPC.xrefsModified, val);
    } else {
      objPC.xrefsModified = val;
    }
  }

  static {
    // Types, flags, inherited count and superclass must all be set before registerClass reads
    // them.
    dnFieldTypes = __dnFieldTypesInit();
    dnFieldFlags = __dnFieldFlagsInit();
    dnInheritedFieldCount = __dnGetInheritedFieldCount();
    dnPersistableSuperclass = __dnPersistableSuperclassInit();
      // Registers the metadata with a prototype new Group(). The prototype runs the constructor,
      // and so reads Settings.CURRENT_INDEX_VERSION, while this class is still initialising.
      org.datanucleus.enhancer.EnhancementHelper.registerClass(___dn$loadClass("com.obvavik.db.model.Group"), dnFieldNames, dnFieldTypes, dnFieldFlags, dnPersistableSuperclass, new Group());
  }

  public static Group create(Database db) throws CreateFailedException {
    // The db argument is not used; the result is an unmanaged group with no id until it is
    // inserted.
    return new Group();
  }
  @Override
  public Group insert(Database db) throws InsertFailedException {
    // Delegates to DBObject.insert and casts the result back, so callers keep the Group type.
    return (Group) super.insert(db);
  }

  /**
   * Default constructor
   */
  public Group() {
    // After super() the instance initialisers create the three empty HashSets; the next line then
    // writes indexVersion directly, since no manager is attached yet.
    super();
    this.indexVersion = Settings.CURRENT_INDEX_VERSION;
  }

  /**
   * Starts empty, so a new group never has a null link collection; dnReplaceField may later
   * replace it with the StateManager's own collection.
   */
  private Collection<GroupURIForGroup> GroupURIs = new HashSet();

  private Collection<GroupForGroup> memberGroups = new HashSet();

  private Collection<MemberForGroup> membersForGroup = new HashSet();

  public Iterator<MemberForGroup> getMembersForGroup() {
    // The iterator runs over a copy, so removing through it leaves the group unchanged.
    return getMembersForGroupCol().iterator();
  }

  public Collection<MemberForGroup> getMembersForGroupCol() {
    // Copies into a new ArrayList, so changes to the returned list never reach the persistent
    // collection.
    return new ArrayList(dnGetmembersForGroup(this));
  }

  public Collection<GroupForGroup> getMemberGroups() {
    // Returns a copy as well; use addGroupForGroup and removeGroupForGroup to change the
    // subgroups.
    return new ArrayList(dnGetmemberGroups(this));
  }

  public void addGroupForGroup(GroupForGroup subgroup) {
    // The contains test keeps a link from being added twice even if the managed collection allows
    // duplicates; equality is GroupForGroup.equals.
    if (!dnGetmemberGroups(this).contains(subgroup)) {
      dnGetmemberGroups(this).add(subgroup);
    }
  }

  public void removeGroupForGroup(GroupForGroup subgroup) {
    // Removing a link that is not present does nothing.
    dnGetmemberGroups(this).remove(subgroup);
  }

  public Collection<MemberForGroup> getMembersForGroupCol(Object predicate) {
    try {
      // Queries MemberForGroup rows whose group id equals the parameter gid, with the caller's
      // predicate passed through to PSQuery.
      PSQuery<MemberForGroup> pq = new PSQuery(MemberForGroup.class,
                                              "this.group.id == gid", predicate);
      // Binds gid to this group's id, so the group should already have an id when this runs.
      pq.addParameter("long gid", getId());
      return pq.execute();
    } catch (QueryFailedException ex) {
      // A failed query is logged and not rethrown, so callers get null, which differs from an
      // empty result.
      DatabaseQuery.logDatabaseException(ex);
    }
    return null;
  }

  public void addMembersForGroup(MemberForGroup newMembersForGroup) {
    // Membership is recorded only by setting the member's group; this group's membersForGroup
    // collection is not touched here.
    newMembersForGroup.setGroup(this);
}

    /**
     * Removes the specified member
     * @param oldMembersForGroup a member for the group.
     */
    @Deprecated
    public void removeMembersForGroup(MemberForGroup oldMembersForGroup) {
      // Only the member's side is cleared; the local collection is not changed here.
      oldMembersForGroup.setGroup(null);
    }

    /**
     * @return the uris for this group
     */
    public Iterator<GroupURI> getGroupURIs() {
        // Iterates a freshly built list of GroupURI objects, so changes through it do not reach
        // the group.
        return getGroupURIsCol().iterator();
    }

  public Iterator<GroupURIForGroup> getGroupURIForGroups() {
    return getGroupURIForGroupsCol().iterator();
  }

  public Collection<GroupURIForGroup> getGroupURIForGroupsCol() {
    // A copy of the link objects themselves, as opposed to getGroupURIsCol, which unwraps them.
    return new ArrayList(dnGetGroupURIs(this));
  }

  public Collection<GroupURI> getGroupURIsCol() {
    // Builds one entry per link in the collection's iteration order; two links to the same URI
    // give two entries.
    Collection<GroupURI> guris = new ArrayList();
    for (GroupURIForGroup gufg : (Collection<GroupURIForGroup>) dnGetGroupURIs(this))
      guris.add(gufg.getGroupURI());
    return guris;
  }

    /**
     * Adds a uri to this group
     * @param newGroupURI the uri to add
     */
  public void addGroupURIs(GroupURIForGroup newGroupURI) {
    // No contains test here, unlike addGroupForGroup; duplicates are kept out only if the managed
    // collection itself refuses them.
    dnGetGroupURIs(this).add(newGroupURI);
  }

    /**
     * Removes the specified uri from the group
     * @param oldGroupURI the uri to remove
     */
  public void removeGroupURIs(GroupURIForGroup oldGroupURI) {
    // Removes by the link's equals; a link that is not present leaves the collection unchanged.
    dnGetGroupURIs(this).remove(oldGroupURI);
  }

  public void removeGroupURIs(GroupURI oldGroupURI) {
    // A null URI returns at once without scanning.
    if (oldGroupURI == null) return;
    GroupURIForGroup theone = null;
    // Finds the first link whose GroupURI equals the argument. With two links to the same URI, one
    // call removes only one of them.
    for (GroupURIForGroup gfg : (Collection<GroupURIForGroup>) dnGetGroupURIs(this)) {
      if (gfg.getGroupURI().equals(oldGroupURI)) {
        theone = gfg;
        break;
      }
    }
    if (theone != null) {
      // Removal happens after the loop, so the collection is never changed while it is being
      // iterated.
      dnGetGroupURIs(this).remove(theone);
    }
  }

  @Override
  public String toString() {
    // For id 42 and name staff this yields "group:42 (staff)"; an unset name prints as null.
    // Reading the name may load it through the StateManager.
    return "group:"+dnGetid(this)+" ("+dnGetname(this)+")";
  }
}
