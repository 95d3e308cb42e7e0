/*
 * Holds one persistent link between a Group and a GroupURI, plus an optional editURIs flag, stored
 * under a single Long id. Public getters and setters go through private static accessors. With no
 * DataNucleus StateManager attached, these read or write the plain field; otherwise they defer to
 * the manager so it can load fields or track changes. The manager exchanges values with the object
 * by absolute field index (0 editURIs, 1 group, 2 groupURI, 3 id). The static tables registered at
 * class load use that same order, so the tables and every switch must stay aligned.
 */
package com.obvavik.db.model;

import com.obvavik.db.CreateFailedException;
import com.obvavik.db.Database;

import javax.jdo.JDOFatalInternalException;

import org.datanucleus.enhancement.ExecutionContextReference;
import org.datanucleus.enhancement.Persistable;
import org.datanucleus.enhancement.StateManager;
import org.datanucleus.enhancer.EnhancementHelper;
import org.datanucleus.identity.LongId;

/**
 * GroupURIForGroup
 * 
 * Maps a group to one of its group URIs, together with whether the
 * URIs can be edited.
 */
public final class GroupURIForGroup extends DBObject implements Persistable {

  /**
   * Get a locally created instance of the class.  This object does not exist
   * in the database.
   *
   * @param db
   *          not used
   * @return the new instance
   * @throws CreateFailedException
   *           if the instance cannot be created
   */
  public static GroupURIForGroup create(Database db)
      throws CreateFailedException {
    // The returned object has no state manager, so its setters write the fields directly until a
    // manager is attached.
    return new GroupURIForGroup();
  }

  /**
   * The id field is needed to create a JDO Id of this class.
   */
  private Long id;

  /**
   * Get the unique identifier for this mapping.
   *
   * @return the identifier for this mapping
   */
  @Override
  public Long getId() {
    // Reads id straight from the field without asking the state manager to load it, so an instance
    // that never had an id set returns null.
    return dnGetid(this);
  }

  /**
   * The group URI for this mapping.
   */
  private GroupURI groupURI;

  /**
   * Get the URI corresponding with this mapping.
   *
   * @return the URI
   */
  public GroupURI getGroupURI() {
    // When a manager is attached and groupURI (index 2) is not yet loaded, the accessor asks the
    // manager to fetch it.
    return dnGetgroupURI(this);
  }

  /**
   * The group for this mapping.
   */
  private Group group;

  /**
   * Get the group corresponding with this mapping.
   *
   * @return the group
   */
  public Group getGroup() {
    return dnGetgroup(this);
  }

  /**
   * Set the group corresponding to this mapping.
   *
   * @param newgroup
   *          the group
   */
  public void setGroup(Group newgroup) {
    dnSetgroup(this, newgroup);
  }

  /**
   * Set the GroupURI corresponding to this mapping.
   *
   * @param newGroupURI
   *          the GroupURI
   */
  public void setGroupURI(GroupURI newGroupURI) {
    dnSetgroupURI(this, newGroupURI);
  }

  /**
   * Whether the URIs can be edited; read as false when not set.
   */
  private Boolean editURIs;

  /**
   * Set whether or not the URIs can be edited.
   *
   * @param edit
   *          whether or not this mapping can be edited
   */
  public void setEditURIs(Boolean edit) {
    dnSeteditURIs(this, edit);
  }

  /**
   * Get whether or not the URIs can be edited.
   *
   * @return the editURIs boolean, false when not set
   */
  public Boolean getEditURIs() {
    // Maps an unset (null) flag to Boolean.FALSE. The accessor is called a second time for the
    // result, so with a manager attached a non-null value is read twice.
    return dnGeteditURIs(this) != null ? dnGeteditURIs(this) : Boolean.FALSE;
  }

  // ===========================================================================
  // DataNucleus enhancement members

  @SuppressWarnings("static-access")
  public void dnCopyKeyFieldsFromObjectId(final Persistable.ObjectIdFieldConsumer fc,
      final java.lang.Object oid) {
    if (fc == null)
      throw new IllegalArgumentException("ObjectIdFieldConsumer is null");
    if (!(oid instanceof LongId)) {
      throw new ClassCastException("oid is not instanceof org.datanucleus.identity.LongId");
    }
    final LongId o = (LongId) oid;
    // Hands the LongId key to the consumer as field 3, the id slot.
    fc.storeObjectField(3, o.getKey());
  }

  /**
   * Sets id directly from the identity. A null oid also fails here with ClassCastException, since
   * instanceof is false for null.
   */
  protected void dnCopyKeyFieldsFromObjectId(final java.lang.Object oid) {
    if (!(oid instanceof LongId)) {
      throw new ClassCastException("key class is not org.datanucleus.identity.LongId or null");
    }
    final LongId o = (LongId) oid;
    this.id = o.getKey();
  }

  public void dnCopyKeyFieldsToObjectId(final java.lang.Object oid) {
    // Identity is a single Long field, so copying keys into an existing id object is refused; id
    // objects are built by dnNewObjectIdInstance instead.
    throw new JDOFatalInternalException(
        "It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  public void dnCopyKeyFieldsToObjectId(final Persistable.ObjectIdFieldSupplier fs,
      final java.lang.Object oid) {
    throw new JDOFatalInternalException(
        "It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  public final java.lang.Object dnGetObjectId() {
    // Each of these state queries returns null or false for an instance with no state manager,
    // such as one made by create.
    return (dnStateManager != null) ? dnStateManager.getObjectId(this) : null;
  }

  public final java.lang.Object dnGetVersion() {
    return (dnStateManager != null) ? dnStateManager.getVersion(this) : null;
  }

  protected final void dnPreSerialize() {
    if (dnStateManager != null)
      dnStateManager.preSerialize(this);
  }

  public final ExecutionContextReference dnGetExecutionContext() {
    return (dnStateManager != null) ? dnStateManager.getExecutionContext(this) : null;
  }

  public final java.lang.Object dnGetTransactionalObjectId() {
    return (dnStateManager != null) ? dnStateManager.getTransactionalObjectId(this) : null;
  }

  public final boolean dnIsDeleted() {
    return (dnStateManager != null) ? dnStateManager.isDeleted(this) : false;
  }

  public final boolean dnIsDirty() {
    return (dnStateManager != null) ? dnStateManager.isDirty(this) : false;
  }

  public final boolean dnIsNew() {
    return (dnStateManager != null) ? dnStateManager.isNew(this) : false;
  }

  public final boolean dnIsPersistent() {
    return (dnStateManager != null) ? dnStateManager.isPersistent(this) : false;
  }

  public final boolean dnIsTransactional() {
    return (dnStateManager != null) ? dnStateManager.isTransactional(this) : false;
  }

  public void dnMakeDirty(final java.lang.String fieldName) {
    // Without a manager the call does nothing, so changes to an unattached instance are not
    // tracked.
    if (dnStateManager != null)
      dnStateManager.makeDirty(this, fieldName);
  }

  @SuppressWarnings("static-access")
  public java.lang.Object dnNewObjectIdInstance() {
    // Wraps the current id with this class; for an instance whose id was never set, the key is
    // null.
    return new LongId(this.getClass(), this.id);
  }

  @SuppressWarnings("static-access")
  public java.lang.Object dnNewObjectIdInstance(final java.lang.Object key) {
    if (key == null)
      throw new IllegalArgumentException("key is null");
    // A String key goes to the LongId String constructor. Any other non-null key is cast to Long,
    // so a key of another type throws ClassCastException.
    return (key instanceof java.lang.String) ? new LongId(this.getClass(),
        (java.lang.String) key) : new LongId(this.getClass(),
            (java.lang.Long) key);
  }

  public final void dnProvideFields(final int[] indices) {
    if (indices == null)
      throw new IllegalArgumentException("argment is null");
    // Fields are provided from the last index to the first, each through dnProvideField, which
    // needs an attached manager.
    for (int i = indices.length - 1; i >= 0; --i)
      dnProvideField(indices[i]);
  }

  public final void dnReplaceFields(final int[] indices) {
    if (indices == null)
      throw new IllegalArgumentException("argument is null");
    // Fields are replaced in the given order. An unknown index stops the loop with
    // IllegalArgumentException, leaving the earlier fields already replaced.
    for (int i = 0, c = indices.length; i < c; ++i)
      dnReplaceField(indices[i]);
  }

  public final void dnReplaceFlags() {
    if (dnStateManager != null)
      dnFlags = dnStateManager.replacingFlags(this);
  }

  @SuppressWarnings("static-access")
  public final synchronized void dnReplaceStateManager(
      final StateManager manager) {
    // Once attached, the current manager decides which manager to keep. Only a first attachment is
    // checked by EnhancementHelper, and only it sets flags to 1.
    if (dnStateManager != null)
      dnStateManager = dnStateManager.replacingStateManager(this, manager);
    else {
      EnhancementHelper.checkAuthorizedStateManager(manager);
      dnStateManager = manager;
      dnFlags = 1;
    }
  }

  public boolean dnIsDetached() {
    return false;
  }

  public Persistable dnNewInstance(
      final StateManager sm) {
    // Builds a blank instance already bound to sm with flags 1, skipping the authorization check
    // done in dnReplaceStateManager.
    final GroupURIForGroup result = new GroupURIForGroup();
    result.dnFlags = 1;
    result.dnStateManager = sm;
    return result;
  }

  public Persistable dnNewInstance(
      final StateManager sm, final java.lang.Object obj) {
    final GroupURIForGroup result = new GroupURIForGroup();
    result.dnFlags = 1;
    result.dnStateManager = sm;
    // Fills id from the LongId so the new object carries its identity.
    result.dnCopyKeyFieldsFromObjectId(obj);
    return result;
  }

  public void dnReplaceField(final int index) {
    if (dnStateManager == null)
      throw new IllegalStateException("state manager is null");
    // Index numbers follow dnFieldNames order. With no inherited fields, the absolute index equals
    // the local one; for example, index 2 is groupURI.
    switch (index) {
    case 0:
      this.editURIs = (java.lang.Boolean) dnStateManager.replacingObjectField(this, index);
      break;
    case 1:
      this.group = (com.obvavik.db.model.Group) dnStateManager.replacingObjectField(this,
          index);
      break;
    case 2:
      this.groupURI = (com.obvavik.db.model.GroupURI) dnStateManager.replacingObjectField(
          this, index);
      break;
    case 3:
      this.id = (java.lang.Long) dnStateManager.replacingObjectField(this, index);
      break;
    default:
      throw new IllegalArgumentException(new StringBuffer("out of field index :").append(
          index).toString());
    }
  }

  public void dnProvideField(final int index) {
    if (dnStateManager == null)
      throw new IllegalStateException("state manager is null");
    // Each case hands the raw field value to the manager without triggering a load.
    switch (index) {
    case 0:
      dnStateManager.providedObjectField(this, index, this.editURIs);
      break;
    case 1:
      dnStateManager.providedObjectField(this, index, this.group);
      break;
    case 2:
      dnStateManager.providedObjectField(this, index, this.groupURI);
      break;
    case 3:
      dnStateManager.providedObjectField(this, index, this.id);
      break;
    default:
      throw new IllegalArgumentException(new StringBuffer("out of field index :").append(
          index).toString());
    }
  }

  protected final void dnCopyField(
      final com.obvavik.db.model.GroupURIForGroup obj, final int index) {
    // Copies raw field values from obj without consulting any manager; dnCopyFields checks that
    // both objects share one.
    switch (index) {
    case 0:
      this.editURIs = obj.editURIs;
      break;
    case 1:
      this.group = obj.group;
      break;
    case 2:
      this.groupURI = obj.groupURI;
      break;
    case 3:
      this.id = obj.id;
      break;
    default:
      throw new IllegalArgumentException(new StringBuffer("out of field index :").append(
          index).toString());
    }
  }

  public void dnCopyFields(final java.lang.Object obj, final int[] indices) {
    if (dnStateManager == null)
      throw new IllegalStateException("state manager is null");
    if (indices == null)
      throw new IllegalStateException("fieldNumbers is null");
    if (!(obj instanceof GroupURIForGroup))
      throw new IllegalArgumentException(
          "object is not an object of type com.obvavik.db.model.GroupURIForGroup");
    final com.obvavik.db.model.GroupURIForGroup other = (GroupURIForGroup) obj;
    // Copying is allowed only between objects held by the same manager.
    if (dnStateManager != other.dnStateManager)
      throw new IllegalArgumentException("state managers do not match");
    // Copies fields from the last index to the first; an unknown index throws after the later
    // fields are already copied.
    for (int i = indices.length - 1; i >= 0; --i)
      dnCopyField(other, indices[i]);
  }

  private static final java.lang.String[] __dnFieldNamesInit() {
    // Names are listed in the index order used by every switch in this class.
    return new java.lang.String[] { "editURIs", "group", "groupURI", "id" };
  }

  private static final java.lang.Class[] __dnFieldTypesInit() {
    return new java.lang.Class[] {
        ___dn$loadClass("java.lang.Boolean"),
        ___dn$loadClass("com.obvavik.db.model.Group"),
        ___dn$loadClass("com.obvavik.db.model.GroupURI"),
        ___dn$loadClass("java.lang.Long") };
  }

  private static final byte[] __dnFieldFlagsInit() {
    return new byte[] {  
        21, 10, 10, 24 };
  }

  protected static int __dnGetInheritedFieldCount() {
    // No persistable superclass contributes fields, so indices start at 0.
    return 0;
  }

  protected static int dnGetManagedFieldCount() {
    // Four matches the switch cases 0 to 3 and the length of each metadata table.
    return 4;
  }

  /**
   * These static fields are declared above the static block so they are set before registration
   * reads them. Moving the block above them would register null tables.
   */
  private static final java.lang.String[] dnFieldNames = __dnFieldNamesInit();
  private static final java.lang.Class[] dnFieldTypes = __dnFieldTypesInit();
  private static final byte[] dnFieldFlags = __dnFieldFlagsInit();
  private static final int dnInheritedFieldCount = __dnGetInheritedFieldCount();
  private static final java.lang.Class dnPersistableSuperclass = __dnPersistableSuperclassInit();

  private static java.lang.Class __dnPersistableSuperclassInit() {
    return null;
  }

  @SuppressWarnings("static-access")
  public static java.lang.Class ___dn$loadClass(final java.lang.String className) {
    try {
      // A missing class becomes NoClassDefFoundError, so a bad name makes class initialization
      // fail.
      return java.lang.Class.forName(className);
    } catch (java.lang.ClassNotFoundException ex) {
      throw new java.lang.NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Transient keeps the manager and flags out of Java serialization. They stay null and zero until
   * a manager is attached.
   */
  protected transient StateManager dnStateManager;
  protected transient byte dnFlags;

  static {
    // Registers the class with its field names, types, flags, superclass and a blank prototype
    // instance.
    EnhancementHelper
        .registerClass(
            ___dn$loadClass("com.obvavik.db.model.GroupURIForGroup"),
            dnFieldNames,
            dnFieldTypes,
            dnFieldFlags,
            dnPersistableSuperclass,
            new com.obvavik.db.model.GroupURIForGroup());
  }

  private java.lang.Object dnSuperClone() throws java.lang.CloneNotSupportedException {
    // The clone is detached: its flags and manager are reset so it does not share the original's
    // manager.
    final com.obvavik.db.model.GroupURIForGroup clone = (GroupURIForGroup) super
        .clone();
    clone.dnFlags = 0;
    clone.dnStateManager = null;
    return clone;
  }

  // ==========================================================================
  // ============ Below here are generated access methods =====================
  // ==========================================================================

  private static java.lang.Boolean dnGeteditURIs(
      final com.obvavik.db.model.GroupURIForGroup objPC) {
    // Reads the field directly when flags are zero or less, when no manager is attached, or when
    // field 0 is already loaded. Otherwise the manager supplies the value, given the current one.
    if (objPC.dnFlags <= 0 || objPC.dnStateManager == null
        || objPC.dnStateManager.isLoaded(objPC, dnInheritedFieldCount + 0))
      return objPC.editURIs;
    return (java.lang.Boolean) objPC.dnStateManager.getObjectField(objPC,
        dnInheritedFieldCount + 0, objPC.editURIs);
  }

  private static void dnSeteditURIs(
      final com.obvavik.db.model.GroupURIForGroup objPC, final java.lang.Boolean val) {
    // Writes through the manager when one is attached with non-zero flags, so it sees both the old
    // value and val.
    if (objPC.dnFlags == 0 || objPC.dnStateManager == null)
      objPC.editURIs = val;
    else {
      objPC.dnStateManager.setObjectField(objPC, dnInheritedFieldCount + 0, objPC.editURIs,
          val);
    }
  }

  private static com.obvavik.db.model.Group dnGetgroup(
      final com.obvavik.db.model.GroupURIForGroup objPC) {
    // Unlike editURIs, this accessor ignores the flags. Only an attached manager with field 1
    // unloaded triggers a fetch.
    if (objPC.dnStateManager == null
        || objPC.dnStateManager.isLoaded(objPC, dnInheritedFieldCount + 1))
      return objPC.group;
    return (com.obvavik.db.model.Group) objPC.dnStateManager.getObjectField(objPC,
        dnInheritedFieldCount + 1, objPC.group);
  }

  private static void dnSetgroup(final com.obvavik.db.model.GroupURIForGroup objPC,
      final com.obvavik.db.model.Group val) {
    // Any attached manager receives the old and new group, and the field is then set only through
    // it.
    if (objPC.dnStateManager == null)
      objPC.group = val;
    else {
      objPC.dnStateManager.setObjectField(objPC, dnInheritedFieldCount + 1, objPC.group,
          val);
    }
  }

  private static com.obvavik.db.model.GroupURI dnGetgroupURI(
      final com.obvavik.db.model.GroupURIForGroup objPC) {
    if (objPC.dnStateManager == null
        || objPC.dnStateManager.isLoaded(objPC, dnInheritedFieldCount + 2))
      return objPC.groupURI;
    return (com.obvavik.db.model.GroupURI) objPC.dnStateManager.getObjectField(objPC,
        dnInheritedFieldCount + 2, objPC.groupURI);
  }

  private static void dnSetgroupURI(
      final com.obvavik.db.model.GroupURIForGroup objPC,
      final com.obvavik.db.model.GroupURI val) {
    if (objPC.dnStateManager == null)
      objPC.groupURI = val;
    else {
      objPC.dnStateManager.setObjectField(objPC, dnInheritedFieldCount + 2, objPC.groupURI,
          val);
    }
  }

  private static java.lang.Long dnGetid(
      final com.obvavik.db.model.GroupURIForGroup objPC) {
    // Returns the field with no load check, matching getId.
    return objPC.id;
  }

  private static void dnSetid(final com.obvavik.db.model.GroupURIForGroup objPC,
      final java.lang.Long val) {
    // With a manager attached, the change to id at index 3 passes through it.
    if (objPC.dnStateManager == null)
      objPC.id = val;
    else {
      objPC.dnStateManager.setObjectField(objPC, dnInheritedFieldCount + 3, objPC.id, val);
    }
  }
}
