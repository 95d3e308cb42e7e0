/*
 * Persistent record linking one XLink to one Group under a Long id, handing field access to a
 * DataNucleus StateManager once one is attached. The public getters and setters go through static
 * accessor helpers. With no state manager these read and write the plain fields; with one, they
 * ask it to load unloaded fields or to record changes. The state manager loads and flushes by
 * field number: 0 is XLink, 1 is group and 2 is id, matching the order of the name and type arrays
 * registered in the static initializer. Identity is a single Long wrapped in a LongId.
 */
package com.obvavik.db.model;

import com.obvavik.db.CreateFailedException;
import com.obvavik.db.Database;
import com.obvavik.db.InsertFailedException;

import javax.jdo.JDOFatalInternalException;

import org.datanucleus.enhancement.ExecutionContextReference;
import org.datanucleus.enhancement.Persistable;
import org.datanucleus.enhancement.StateManager;
import org.datanucleus.enhancer.EnhancementHelper;
import org.datanucleus.identity.LongId;

public final class GroupForXLink extends DBObject implements Persistable {

  private Long id;

  private XLink XLink;

  private Group group;

  /**
   * Null while the object is unmanaged; each accessor and lifecycle query checks it to choose
   * between plain field access and delegation.
   */
  protected transient StateManager dnStateManager;

  protected transient byte dnFlags;

  private static final byte[] dnFieldFlags;

  private static final Class dnPersistableSuperclass;

  private static final Class[] dnFieldTypes;

  /**
   * Filled in its declaration, ahead of the static block, so it is ready when registerClass
   * receives it; its order fixes the field numbers used by every switch below.
   */
  private static final String[] dnFieldNames = __dnFieldNamesInit();

  private static final int dnInheritedFieldCount;

  /**
   * Every metadata array must be filled before registerClass runs, since the call receives all of
   * them along with a blank instance of this class.
   */
  static
  {
    dnFieldTypes = __dnFieldTypesInit();
    dnFieldFlags = __dnFieldFlagsInit();
    // The inherited count is 0 and the persistable superclass is null, so DBObject adds no managed
    // fields and numbering starts at 0 here.
    dnInheritedFieldCount = __dnGetInheritedFieldCount();
    dnPersistableSuperclass = __dnPersistableSuperclassInit();
    EnhancementHelper.registerClass(___dn$loadClass("com.obvavik.db.model.GroupForXLink"), dnFieldNames,
        dnFieldTypes, dnFieldFlags, dnPersistableSuperclass, new GroupForXLink());
  }

  /**
   * Creates a new instance; the database is not accessed.
   *
   * @param db the database
   *
   * @return the new instance.
   *
   * @throws CreateFailedException if the instance could not be created.
   */
  public static GroupForXLink create(Database db) throws CreateFailedException {
    // The db argument is ignored; the new object has no state manager, so its setters write fields
    // directly until it is persisted.
    return new GroupForXLink();
  }

  @Override
  public final GroupForXLink insert(Database db) throws InsertFailedException {
    // Narrows the DBObject result to this type; the cast expects super.insert to return a
    // GroupForXLink.
    return (GroupForXLink)super.insert(db);
  }

  @Override
  public Long getId() {
    // Reads id through dnGetid, which skips the isLoaded check used by the other getters.
    return this.dnGetid(this);
  }

  public XLink getXLink() {
    return this.dnGetXLink(this);
  }

  public Group getGroup() {
    return this.dnGetgroup(this);
  }

  public void setXLink(XLink newXLink) {
    this.dnSetXLink(this, newXLink);
  }

  public void setGroup(Group newgroup) {
    this.dnSetgroup(this, newgroup);
  }

  /**
   * Hands the LongId key to the consumer as field 2, the id slot. A null consumer or a non-LongId
   * oid is rejected before any copy.
   */
  public void dnCopyKeyFieldsFromObjectId(Persistable.ObjectIdFieldConsumer fc, Object oid) {
    if (fc == null) {
      throw new IllegalArgumentException("ObjectIdFieldConsumer is null");
    }
    if (!(oid instanceof LongId)) {
      throw new ClassCastException("oid is not instanceof org.datanucleus.identity.LongId");
    }
    LongId o = (LongId)oid;
    fc.storeObjectField(2, o.getKey());
  }

  /**
   * Used by dnNewInstance(sm, oid) to put the key straight into id; a null oid also fails the
   * instanceof test and throws ClassCastException.
   */
  protected void dnCopyKeyFieldsFromObjectId(Object oid) {
    if (!(oid instanceof LongId)) {
      throw new ClassCastException("key class is not org.datanucleus.identity.LongId or null");
    }
    LongId longId = (LongId)oid;
    this.id = longId.getKey();
  }

  /**
   * With single-field identity the id object is built by dnNewObjectIdInstance from the key, so
   * copying fields into an existing id is refused.
   */
  public void dnCopyKeyFieldsToObjectId(Object oid)
  {
    throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  public void dnCopyKeyFieldsToObjectId(Persistable.ObjectIdFieldSupplier fs, Object oid)
  {
    throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  @Override
  public final Object dnGetObjectId()
  {
    // Gives null both for an unmanaged object and when the manager has no id yet.
    Object objectId = null;
    if (this.dnStateManager != null) {
      objectId = this.dnStateManager.getObjectId(this);
      if (objectId != null)
        return objectId;
    }
    return null;
  }

  @Override
  public final Object dnGetVersion()
  {
    Object version = null;
    if (this.dnStateManager != null) {
      version = this.dnStateManager.getVersion(this);
    }
    return version;
  }

  protected final void dnPreSerialize()
  {
    if (this.dnStateManager != null)
      this.dnStateManager.preSerialize(this);
  }

  @Override
  public final ExecutionContextReference dnGetExecutionContext()
  {
    ExecutionContextReference context = null;
    if (this.dnStateManager != null) {
      context = this.dnStateManager.getExecutionContext(this);
    }
    return context;
  }

  @Override
  public final Object dnGetTransactionalObjectId()
  {
    Object transactionalId = null;
    if (this.dnStateManager != null) {
      transactionalId = this.dnStateManager.getTransactionalObjectId(this);
    }
    return transactionalId;
  }

  @Override
  public final boolean dnIsDeleted()
  {
    boolean deleted = false;
    if (this.dnStateManager != null) {
      deleted = this.dnStateManager.isDeleted(this);
    }
    return deleted;
  }

  @Override
  public final boolean dnIsDirty()
  {
    boolean dirty = false;
    if (this.dnStateManager != null) {
      dirty = this.dnStateManager.isDirty(this);
    }
    return dirty;
  }

  @Override
  public final boolean dnIsNew()
  {
    boolean isNew = false;
    if (this.dnStateManager != null) {
      isNew = this.dnStateManager.isNew(this);
    }
    return isNew;
  }

  @Override
  public final boolean dnIsPersistent()
  {
    boolean persistent = false;
    if (this.dnStateManager != null) {
      persistent = this.dnStateManager.isPersistent(this);
    }
    return persistent;
  }

  @Override
  public final boolean dnIsTransactional()
  {
    boolean transactional = false;
    if (this.dnStateManager != null) {
      transactional = this.dnStateManager.isTransactional(this);
    }
    return transactional;
  }

  @Override
  public void dnMakeDirty(String fieldName)
  {
    if (this.dnStateManager != null)
      this.dnStateManager.makeDirty(this, fieldName);
  }

  @Override
  public Object dnNewObjectIdInstance()
  {
    // Built from the current id field, so it reflects whatever key the object holds at the time of
    // the call.
    return new LongId(getClass(), this.id);
  }

  @Override
  public Object dnNewObjectIdInstance(Object key)
  {
    if (key == null) {
      throw new IllegalArgumentException("key is null");
    }
    // A String key goes to LongId's String constructor; any other non-null key is cast to Long, so
    // for example an Integer 5 throws ClassCastException instead of widening.
    if (!((key instanceof String)))
      return new LongId(getClass(), (Long)key);
    return new LongId(getClass(), (String)key);
  }

  @Override
  public final void dnProvideFields(int[] indices)
  {
    if (indices == null)
      throw new IllegalArgumentException("argment is null");
    // Walks the indices from last to first, so {0, 2} provides field 2 and then field 0.
    int i = indices.length - 1;
    if (i >= 0)
      do
        dnProvideField(indices[i]);
      while (--i >= 0);
  }

  @Override
  public final void dnReplaceFields(int[] indices)
  {
    if (indices == null)
      throw new IllegalArgumentException("argument is null");
    // Unlike dnProvideFields, this walks forward: {0, 2} replaces field 0 and then field 2.
    int i = indices.length;
    int j = 0; if (j < i)
      do dnReplaceField(indices[j]);
      while (++j < i);
  }

  @Override
  public final void dnReplaceFlags() {
    if (this.dnStateManager != null)
      this.dnFlags = this.dnStateManager.replacingFlags(this);
  }

  @Override
  public final synchronized void dnReplaceStateManager(StateManager sm)
  {
    // On first attachment the new manager must pass the authorization check, and dnFlags becomes
    // 1. Once a manager is set, the current one decides what replaces it.
    if (this.dnStateManager != null) {
      this.dnStateManager = this.dnStateManager.replacingStateManager(this, sm);  } else {
      EnhancementHelper.checkAuthorizedStateManager(sm);
      this.dnStateManager = sm;
      this.dnFlags = 1;
    }
  }

  @Override
  public boolean dnIsDetached()
  {
    return false;
  }

  @Override
  public Persistable dnNewInstance(StateManager sm)
  {
    // Binds the manager directly, without the authorization check that dnReplaceStateManager
    // applies on first attachment.
    GroupForXLink instance = new GroupForXLink();
    instance.dnFlags = 1;
    instance.dnStateManager = sm;
    return instance;
  }

  @Override
  public Persistable dnNewInstance(StateManager sm, Object oid)
  {
    GroupForXLink instance = new GroupForXLink();
    instance.dnFlags = 1;
    instance.dnStateManager = sm;
    // Sets the manager first and then the key, so the new object has its identity before the
    // manager touches its fields.
    instance.dnCopyKeyFieldsFromObjectId(oid);
    return instance;
  }

  @Override
  public void dnReplaceField(int index)
  {
    if (this.dnStateManager == null)
      throw new IllegalStateException("state manager is null");
    // Each case number must match the position in dnFieldNames; any other index throws
    // IllegalArgumentException.
    switch (index) { case 0:
      this.XLink = ((XLink)this.dnStateManager.replacingObjectField(this, index)); return;
    case 1:
      this.group = ((Group)this.dnStateManager.replacingObjectField(this, index)); return;
    case 2:
      this.id = ((Long)this.dnStateManager.replacingObjectField(this, index)); return; }
    throw new IllegalArgumentException(new StringBuffer().append("out of field index :").append(index).toString());
  }

  @Override
  public void dnProvideField(int index)
  {
    if (this.dnStateManager == null)
      throw new IllegalStateException("state manager is null");
    // Pushes the current raw values to the manager with no load check, so an unloaded field is
    // sent as it stands.
    switch (index) { case 0:
      this.dnStateManager.providedObjectField(this, index, this.XLink); return;
    case 1:
      this.dnStateManager.providedObjectField(this, index, this.group); return;
    case 2:
      this.dnStateManager.providedObjectField(this, index, this.id); return; }
    throw new IllegalArgumentException(new StringBuffer().append("out of field index :").append(index).toString());
  }

  protected final void dnCopyField(GroupForXLink other, int index)
  {
    // Copies references only; the XLink and Group objects themselves are shared with other.
    switch (index) { case 0:
      this.XLink = other.XLink; return;
    case 1:
      this.group = other.group; return;
    case 2:
      this.id = other.id; return; }
    throw new IllegalArgumentException(new StringBuffer().append("out of field index :").append(index).toString());
  }

  @Override
  public void dnCopyFields(Object obj, int[] indices)
  {
    if (this.dnStateManager == null)
      throw new IllegalStateException("state manager is null");
    if (indices == null) {
      throw new IllegalStateException("fieldNumbers is null");
    }
    if (!(obj instanceof GroupForXLink)) {
      throw new IllegalArgumentException("object is not an object of type com.obvavik.db.model.GroupForXLink");
    }
    GroupForXLink other = (GroupForXLink)obj;
    // Both objects must be held by the same manager; copying between objects under different
    // managers, or between two unmanaged ones, is rejected earlier or here.
    if (this.dnStateManager != other.dnStateManager) {
      throw new IllegalArgumentException("state managers do not match");
    }

    int i = indices.length - 1;
    if (i >= 0)
      do
        dnCopyField(other, indices[i]);
      while (--i >= 0);
  }

  private static final String[] __dnFieldNamesInit()
  {
    // This order defines field numbers 0, 1 and 2; reordering it without changing every switch and
    // accessor would mix up XLink, group and id.
    return new String[] { "XLink", "group", "id" };
  }

  private static final Class[] __dnFieldTypesInit() {
    return new Class[] { ___dn$loadClass("com.obvavik.db.model.XLink"), ___dn$loadClass("com.obvavik.db.model.Group"), ___dn$loadClass("java.lang.Long") };
  }

  private static final byte[] __dnFieldFlagsInit() {
    return new byte[] { 10, 10, 24 };
  }

  protected static int __dnGetInheritedFieldCount()
  {
    return 0;
  }

  protected static int dnGetManagedFieldCount()
  {
    // Equals the three entries in dnFieldNames, since this class adds all of them and inherits
    // none.
    return 3;
  }

  private static Class __dnPersistableSuperclassInit() {
    return null;
  }

  public static Class ___dn$loadClass(String className) {
    try {
      // Turns the checked exception into an Error, so a missing model class makes class
      // initialization fail.
      return Class.forName(className); } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  private Object dnSuperClone()
    throws CloneNotSupportedException
  {
    // The copy is cut loose from persistence: its manager is cleared and its flags are reset to 0,
    // so its accessors work on plain fields.
    GroupForXLink copy = (GroupForXLink)super.clone();
    copy.dnFlags = 0;
    copy.dnStateManager = null;
    return copy;
  }

  private static XLink dnGetXLink(GroupForXLink target) {
    // Asks the manager only when the object is managed and field 0 is not yet loaded, passing the
    // current value; otherwise it returns the field as is.
    if ((target.dnStateManager != null) && (!target.dnStateManager.isLoaded(target, 0))) {
      return (XLink)target.dnStateManager.getObjectField(target, 0, target.XLink);
    }
    return target.XLink;
  }

  private static void dnSetXLink(GroupForXLink target, XLink value) {
    // Unmanaged objects write the field directly; managed ones pass both the old and the new value
    // so the manager can track the change and store it.
    if (target.dnStateManager == null) {
      target.XLink = value;
      return;
    }
    target.dnStateManager.setObjectField(target, 0, target.XLink, value);
  }

  private static Group dnGetgroup(GroupForXLink target) {
    // Same lazy load as for XLink, using field number 1.
    if ((target.dnStateManager != null) && (!target.dnStateManager.isLoaded(target, 1))) {
      return (Group)target.dnStateManager.getObjectField(target, 1, target.group);
    }
    return target.group;
  }

  private static void dnSetgroup(GroupForXLink target, Group value) {
    if (target.dnStateManager == null) {
      target.group = value;
      return;
    }
    // The manager, not this method, assigns the group field when the object is managed.
    target.dnStateManager.setObjectField(target, 1, target.group, value);
  }

  private static Long dnGetid(GroupForXLink target) {
    // No load check for the key field: it returns whatever id holds, null before a key has been
    // copied in.
    return target.id;
  }

  private static void dnSetid(GroupForXLink target, Long value) {
    if (target.dnStateManager == null) {
      target.id = value;
      return;
    }
    // Managed objects route the id change to field 2 through the manager, as the other setters do.
    target.dnStateManager.setObjectField(target, 2, target.id, value);
  }
}
