/*
 * Persists a link between a group and a member group, with a listed flag and notification and
 * role-flag strings, through the DataNucleus Persistable contract. While no StateManager is
 * attached, the object is a plain value holder and its accessors read and write fields directly.
 * Once one is attached, reads of unloaded fields and all writes go through it, so it can load
 * lazily and track changes. Fields are addressed by number, their position in dnFieldNames: 0
 * group, 1 id, 2 listed, 3 memberGroup, 4 notification, 5 roleFlags, and every switch and accessor
 * follows that mapping.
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

public final class GroupForGroup extends DBObject implements Persistable {
  public GroupForGroup() {}

  /**
   * Ignores db and returns a plain instance with no StateManager, so its setters write fields
   * directly until the instance is persisted.
   */
  public static GroupForGroup create(Database db) throws CreateFailedException {
    return new GroupForGroup();
  }

  private Long id;

  private Group group;

  private Group memberGroup;

  private String notification;

  private String roleFlags;
  
  private Boolean listed;

  @Override
  public Long getId() {
    // dnGetid never consults the StateManager, because id is the identity key and is always
    // present in the field.
    return dnGetid(this);
  }

  public Group getMemberGroup() {
    // Group and memberGroup reads go to the StateManager whenever one is attached and the field is
    // unloaded, while listed, notification and roleFlags also require dnFlags > 0.
    return dnGetmemberGroup(this);
  }

  public Group getGroup() {
    return dnGetgroup(this);
  }

  public void setGroup(Group newgroup) {
    dnSetgroup(this, newgroup);
  }

  public void setMemberGroup(Group newMemberGroup) {
    dnSetmemberGroup(this, newMemberGroup);
  }

  public void setListed(Boolean newListed) {
    dnSetlisted(this, newListed);
  }
  
  public void setNotification(String newNotification) {
    dnSetnotification(this, newNotification);
  }

  public void setRoleFlags(String newRoleFlags) {
    dnSetroleFlags(this, newRoleFlags);
  }

  public Boolean getListed() {
    return dnGetlisted(this);
  }
  
  public String getNotification() {
    return dnGetnotification(this);
  }

  public String getRoleFlags() {
    return dnGetroleFlags(this);
  }

  /**
   * Hands the key of a LongId to the consumer as field 1, the id.
   */
  public void dnCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fieldConsumer, Object oid) {
    if (fieldConsumer == null) {
      throw new IllegalArgumentException("ObjectIdFieldConsumer is null");
    }
    if (!(oid instanceof LongId)) {
      throw new ClassCastException("oid is not instanceof org.datanucleus.identity.LongId");
    }
    LongId longId = (LongId)oid;
    fieldConsumer.storeObjectField(1, longId.getKey());
  }

  protected void dnCopyKeyFieldsFromObjectId(Object oid)
  {
    if (!(oid instanceof LongId)) {
      throw new ClassCastException("key class is not org.datanucleus.identity.LongId or null");
    }

    LongId longId = (LongId)oid;
    // Writes the key straight into the field, bypassing the StateManager, as is needed while a new
    // instance is being built in dnNewInstance.
    this.id = longId.getKey();
  }

  public void dnCopyKeyFieldsToObjectId(Object oid)
  {
    // With single-field identity, the identity object is built from the key by
    // dnNewObjectIdInstance, so copying key fields into an existing one is refused.
    throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  public void dnCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fs, Object oid)
  {
    throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  public final Object dnGetObjectId()
  {
    // These state queries return null or false while no StateManager is attached, that is, while
    // the object is transient.
    return this.dnStateManager != null ? this.dnStateManager.getObjectId(this) : null;
  }
  public final Object dnGetVersion() {
    return this.dnStateManager != null ? this.dnStateManager.getVersion(this) : null;
  }
  protected final void dnPreSerialize() {
    if (this.dnStateManager != null)
      this.dnStateManager.preSerialize(this);
  }
  public final ExecutionContextReference dnGetExecutionContext() {
    return this.dnStateManager != null ? this.dnStateManager.getExecutionContext(this) : null;
  }
  public final Object dnGetTransactionalObjectId() {
    return this.dnStateManager != null ? this.dnStateManager.getTransactionalObjectId(this) : null;
  }

  public final boolean dnIsDeleted() {
    return this.dnStateManager != null ? this.dnStateManager.isDeleted(this) : false;
  }

  public final boolean dnIsDirty() {
    return this.dnStateManager != null ? this.dnStateManager.isDirty(this) : false;
  }

  public final boolean dnIsNew() {
    return this.dnStateManager != null ? this.dnStateManager.isNew(this) : false;
  }

  public final boolean dnIsPersistent() {
    return this.dnStateManager != null ? this.dnStateManager.isPersistent(this) : false;
  }

  public final boolean dnIsTransactional() {
    return this.dnStateManager != null ? this.dnStateManager.isTransactional(this) : false;
  }

  public void dnMakeDirty(String fieldName) {
    if (this.dnStateManager != null)
      this.dnStateManager.makeDirty(this, fieldName);
  }

  public Object dnNewObjectIdInstance() {
    // Builds the identity from the current id, which is still null on an unsaved instance.
    return new LongId(getClass(), this.id);
  }

  public Object dnNewObjectIdInstance(Object key) {
    if (key == null)
      throw new IllegalArgumentException("key is null");
    if (!(key instanceof String))
    {
      // Any key other than a String is cast to Long, so other types raise ClassCastException; a
      // String key is handed to LongId to parse.
      return new LongId(getClass(), (Long)key);
    }
    return new LongId(getClass(), (String) key);
  }

  public final void dnProvideFields(int[] fieldNumbers) {
    if (fieldNumbers == null) {
      throw new IllegalArgumentException("argment is null");
    }
    // Fields are provided from the last index to the first and replaced from the first to the
    // last; each index is handled on its own.
    for (int i = fieldNumbers.length - 1; i >= 0; --i) {
      dnProvideField(fieldNumbers[i]);
    }
  }
  public final void dnReplaceFields(int[] fieldNumbers) {
    if (fieldNumbers == null) {
      throw new IllegalArgumentException("argument is null");
    }
    for (int i = 0; i < fieldNumbers.length; ++i)
      dnReplaceField(fieldNumbers[i]);
  }

  public final void dnReplaceFlags()
  {
    if (this.dnStateManager != null)
      this.dnFlags = this.dnStateManager.replacingFlags(this);
  }

  /**
   * Synchronized so that two threads cannot attach managers at once. The first attach checks that
   * the manager is authorized and sets dnFlags to 1; after that, the current manager decides which
   * manager to keep.
   */
  public final synchronized void dnReplaceStateManager(StateManager sm)
  {
    if (this.dnStateManager != null) {
      this.dnStateManager = this.dnStateManager.replacingStateManager(this, sm);
    } else {
      EnhancementHelper.checkAuthorizedStateManager(sm);

      this.dnStateManager = sm;
      this.dnFlags = 1;
    }
  }

  public boolean dnIsDetached() {
    // Always false; this class keeps no detached state.
    return false;
  }

  /**
   * Creates a new instance already bound to sm with dnFlags 1; the two-argument form also copies
   * the id from oid.
   */
  public Persistable dnNewInstance(StateManager sm) {
    GroupForGroup result = new GroupForGroup();
    result.dnFlags = 1;
    result.dnStateManager = sm;
    return result;
  }

  public Persistable dnNewInstance(StateManager sm, Object oid) {
    GroupForGroup result = new GroupForGroup();
    result.dnFlags = 1;
    result.dnStateManager = sm;
    result.dnCopyKeyFieldsFromObjectId(oid);
    return result;
  }

  public void dnReplaceField(int index) {
    if (this.dnStateManager == null) {
      throw new IllegalStateException("state manager is null");
    }
    // The cases are not in numeric order, but each number matches dnFieldNames; any index outside
    // 0 to 5 throws.
    switch (index) {
    case 0:
      this.group = ((Group)this.dnStateManager.replacingObjectField(this, index));
      break;
    case 1:
      this.id = ((Long)this.dnStateManager.replacingObjectField(this, index));
      break;
    case 4:
      this.notification = this.dnStateManager.replacingStringField(this, index);
      break;
    case 5:
      this.roleFlags = this.dnStateManager.replacingStringField(this, index);
      break;
    case 2:
      this.listed = ((Boolean)this.dnStateManager.replacingObjectField(this, index));
      break;
    case 3:
      this.memberGroup = ((Group)this.dnStateManager.replacingObjectField(this, index));
      break;
    default:
      throw new IllegalArgumentException("out of field index :" + index);
    }
  }

  public void dnProvideField(int index) {
    if (this.dnStateManager == null) {
      throw new IllegalStateException("state manager is null");
    }
    switch (index) {
    case 0:
      this.dnStateManager.providedObjectField(this, index, this.group);
      break;
    case 1:
      this.dnStateManager.providedObjectField(this, index, this.id);
      break;
    case 2:
      this.dnStateManager.providedObjectField(this, index, this.listed);
      break;
    case 3:
      this.dnStateManager.providedObjectField(this, index, this.memberGroup);
      break;
    case 4:
      this.dnStateManager.providedStringField(this, index, this.notification);
      break;
    case 5:
      this.dnStateManager.providedStringField(this, index, this.roleFlags);
      break;
    default:
      throw new IllegalArgumentException("out of field index :" + index);
    }
  }

  /**
   * Copies raw fields without going through the StateManager; dnCopyFields calls it once both
   * objects are checked to share one manager.
   */
  protected final void dnCopyField(GroupForGroup obj, int index) {
    switch (index) {
    case 0:
      this.group = obj.group;
      break;
    case 1:
      this.id = obj.id;
      break;
    case 4:
      this.notification = obj.notification;
      break;
    case 5:
      this.roleFlags = obj.roleFlags;
      break;
    case 2:
      this.listed = obj.listed;
      break;
    case 3:
      this.memberGroup = obj.memberGroup;
      break;
    default:
      throw new IllegalArgumentException("out of field index :" + index);
    }
  }

  public void dnCopyFields(Object obj, int[] fieldNumbers) {
    if (this.dnStateManager == null) {
      throw new IllegalStateException("state manager is null");
    }
    if (fieldNumbers == null) {
      throw new IllegalStateException("fieldNumbers is null");
    }
    if (!(obj instanceof GroupForGroup)) {
      throw new IllegalArgumentException("object is not an object of type com.obvavik.db.model.GroupForGroup");
    }

    GroupForGroup other = (GroupForGroup)obj;
    // Copying is only allowed between instances managed by the same StateManager.
    if (this.dnStateManager != other.dnStateManager) {
      throw new IllegalArgumentException("state managers do not match");
    }

    for (int i = fieldNumbers.length - 1; i >= 0; --i)
      dnCopyField(other, fieldNumbers[i]);
  }

  /**
   * These tables are indexed by field number and passed to EnhancementHelper in the static block,
   * so their order must match the switches.
   */
  private static final String[] dnFieldNames = __dnFieldNamesInit();

  private static final Class[] dnFieldTypes = __dnFieldTypesInit();

  private static final byte[] dnFieldFlags = __dnFieldFlagsInit();

  private static final int dnInheritedFieldCount = __dnGetInheritedFieldCount();

  private static final Class dnPersistableSuperclass = __dnPersistableSuperclassInit();

  /**
   * Transient, so a serialized copy carries no StateManager or flags.
   */
  protected transient StateManager dnStateManager;
  protected transient byte dnFlags;

  private static final String[] __dnFieldNamesInit()
  {
    return new String[] { "group", "id", "listed", "memberGroup", "notification", "roleFlags" };
  }

  private static final Class[] __dnFieldTypesInit()
  {
    return new Class[] { ___dn$loadClass("com.obvavik.db.model.Group"), ___dn$loadClass("java.lang.Long"), ___dn$loadClass("java.lang.Boolean"), ___dn$loadClass("com.obvavik.db.model.Group"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String") };
  }

  private static final byte[] __dnFieldFlagsInit()
  {
    return new byte[] { 10, 24, 21, 10, 21, 21 };
  }

  protected static int __dnGetInheritedFieldCount() {
    // No fields are inherited and 6 are managed, and the null persistable superclass means
    // DBObject contributes no managed fields.
    return 0;
  }

  protected static int dnGetManagedFieldCount() {
    return 6;
  }

  private static Class __dnPersistableSuperclassInit() {
    return null;
  }

  public static Class ___dn$loadClass(String className) {
    try {
      return Class.forName(className); } catch (ClassNotFoundException e) {
      // A missing class becomes NoClassDefFoundError, so a failure while loading the field types
      // stops class initialization.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static
  {
    // Runs once at class load and registers the field layout with a prototype instance, which
    // dnNewInstance-style creation relies on.
    EnhancementHelper.registerClass(___dn$loadClass("com.obvavik.db.model.GroupForGroup"), dnFieldNames, dnFieldTypes, dnFieldFlags, dnPersistableSuperclass, new GroupForGroup());
  }

  private Object dnSuperClone()
    throws CloneNotSupportedException
  {
    // The clone is left with no StateManager and dnFlags 0, so it behaves as a transient copy.
    GroupForGroup o = (GroupForGroup)super.clone();
    o.dnFlags = 0;
    o.dnStateManager = null;
    return o;
  }

  private static Group dnGetgroup(GroupForGroup instance) {
    // When the field is not loaded, asks the StateManager for the value, which may fetch it;
    // otherwise returns the field.
    if ((instance.dnStateManager != null) && (!instance.dnStateManager.isLoaded(instance, 0))) {
      return (Group)instance.dnStateManager.getObjectField(instance, 0, instance.group);
    }
    return instance.group;
  }

  private static void dnSetgroup(GroupForGroup instance, Group val) {
    // Without a StateManager the field is written directly; otherwise both the old and the new
    // value go to setObjectField so the change can be tracked.
    if (instance.dnStateManager == null) {
      instance.group = val;
    }
    else
      instance.dnStateManager.setObjectField(instance, 0, instance.group, val);
  }

  private static Long dnGetid(GroupForGroup instance)
  {
    return instance.id;
  }

  /**
   * Like the other setters, hands the write to the StateManager as field 1 when one is attached.
   */
  private static void dnSetid(GroupForGroup instance, Long val) {
    if (instance.dnStateManager == null) {
      instance.id = val;
    }
    else
      instance.dnStateManager.setObjectField(instance, 1, instance.id, val);
  }

  private static Boolean dnGetlisted(GroupForGroup instance)
  {
    // With dnFlags 0, for example on a clone from dnSuperClone, the raw field is returned even if
    // a StateManager is attached.
    if ((instance.dnFlags > 0) && (instance.dnStateManager != null) && (!instance.dnStateManager.isLoaded(instance, 2))) {
      return (Boolean)instance.dnStateManager.getObjectField(instance, 2, instance.listed);
    }
    return instance.listed;
  }

  private static void dnSetlisted(GroupForGroup instance, Boolean val) {
    // The field is written directly when dnFlags is 0 or no manager is attached; otherwise
    // setObjectField receives field 2 with the old and new values.
    if ((instance.dnFlags == 0) || (instance.dnStateManager == null))
    {
      instance.listed = val;
    }
    else
      instance.dnStateManager.setObjectField(instance, 2, instance.listed, val);
  }

  private static Group dnGetmemberGroup(GroupForGroup instance) {
    // Same lazy path as dnGetgroup, using field 3.
    if ((instance.dnStateManager != null) && (!instance.dnStateManager.isLoaded(instance, 3))) {
      return (Group)instance.dnStateManager.getObjectField(instance, 3, instance.memberGroup);
    }
    return instance.memberGroup;
  }

  private static void dnSetmemberGroup(GroupForGroup instance, Group val) {
    if (instance.dnStateManager == null) {
      instance.memberGroup = val;
    }
    else
      instance.dnStateManager.setObjectField(instance, 3, instance.memberGroup, val);
  }

  private static String dnGetnotification(GroupForGroup instance)
  {
    // Same flag rule as dnGetlisted, but reading a string field as field 4.
    if ((instance.dnFlags > 0) && (instance.dnStateManager != null) && (!instance.dnStateManager.isLoaded(instance, 4))) {
      return instance.dnStateManager.getStringField(instance, 4, instance.notification);
    }
    return instance.notification;
  }

  private static void dnSetnotification(GroupForGroup instance, String val) {
    // Same rule as dnSetlisted, using setStringField for field 4.
    if ((instance.dnFlags == 0) || (instance.dnStateManager == null))
    {
      instance.notification = val;
    }
    else
      instance.dnStateManager.setStringField(instance, 4, instance.notification, val);
  }

  private static String dnGetroleFlags(GroupForGroup instance)
  {
    // Same flag rule as dnGetlisted, reading roleFlags as field 5.
    if ((instance.dnFlags > 0) && (instance.dnStateManager != null) && (!instance.dnStateManager.isLoaded(instance, 5))) {
      return instance.dnStateManager.getStringField(instance, 5, instance.roleFlags);
    }
    return instance.roleFlags;
  }

  private static void dnSetroleFlags(GroupForGroup instance, String val) {
    // Same rule as dnSetlisted, using setStringField for field 5.
    if ((instance.dnFlags == 0) || (instance.dnStateManager == null))
    {
      instance.roleFlags = val;
    }
    else
      instance.dnStateManager.setStringField(instance, 5, instance.roleFlags, val);
  }
}
