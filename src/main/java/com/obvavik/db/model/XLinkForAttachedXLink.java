/*
 * Persistent link record that ties an XLink to an attached XLink under a role string, identified
 * by a Long id and stored through DataNucleus JDO. The public getters and setters go through
 * static accessor helpers. When a StateManager is attached, these helpers defer to it for lazy
 * loading and change tracking; otherwise they read and write the fields directly. The state
 * manager moves field values by number through dnProvideField and dnReplaceField, using the
 * numbering 0 attachedXLink, 1 id, 2 role, 3 xlink, which every switch and metadata array shares.
 * At class load the static block registers this metadata and a prototype instance with
 * EnhancementHelper.
 */
package com.obvavik.db.model;

import com.obvavik.db.Database;

import javax.jdo.JDOFatalInternalException;

import org.datanucleus.enhancement.ExecutionContextReference;
import org.datanucleus.enhancement.Persistable;
import org.datanucleus.enhancement.StateManager;
import org.datanucleus.enhancer.EnhancementHelper;

public final class XLinkForAttachedXLink
  extends DBObject
  implements Persistable {

  /**
   * Key field with number 1; it becomes the single LongId identity and is read by getId without
   * any loaded check.
   */
  private Long id;
  private XLink xlink;
  private XLink attachedXLink;
  /**
   * The only String field, so it uses the String-specific state manager calls instead of the
   * object-field ones.
   */
  private String role;

  /**
   * Ignores db and returns an unmanaged instance whose fields are all null; a state manager is
   * attached later through dnReplaceStateManager.
   */
  @Deprecated
  public static XLinkForAttachedXLink create(Database db) {
    return new XLinkForAttachedXLink();
  }

  @Override
  public java.lang.Long getId() {
    return dnGetid(this);
  }

  /**
   * Goes through dnGetattachedXLink so that a managed instance can load the field on first access.
   */
  public XLink getAttachedXLink() {
    return dnGetattachedXLink(this);
  }

  public String getRole() {
    return dnGetrole(this);
  }

  public XLink getXlink() {
    return dnGetxlink(this);
  }

  /**
   * With a state manager attached the write is handed to it along with the old value; without one
   * the field is assigned directly.
   */
  public void setAttachedXLink(XLink attachedXLink) {
    dnSetattachedXLink(this, attachedXLink);
  }

  public void setRole(String role) {
    dnSetrole(this, role);
  }

  public void setXlink(XLink xlink) {
    dnSetxlink(this, xlink);
  }

  /**
   * Passes the LongId key to the consumer as field 1 (id); any oid that is not a LongId, including
   * null, fails with ClassCastException.
   */
  public void dnCopyKeyFieldsFromObjectId(Persistable.ObjectIdFieldConsumer fc,
                                          Object oid) {
    if (fc == null) {
      throw new IllegalArgumentException("ObjectIdFieldConsumer is null");
    }

    if (!(oid instanceof org.datanucleus.identity.LongId)) {
      throw new ClassCastException(
        "oid is not instanceof org.datanucleus.identity.LongId");
    }

    org.datanucleus.identity.LongId o = (org.datanucleus.identity.LongId) oid;
    fc.storeObjectField(1, o.getKey());
  }

  /**
   * Seeds id from the identity for dnNewInstance(sm, oid); a null oid also fails the instanceof
   * check and throws.
   */
  protected void dnCopyKeyFieldsFromObjectId(Object oid) {
    if (!(oid instanceof org.datanucleus.identity.LongId)) {
      throw new ClassCastException(
        "key class is not org.datanucleus.identity.LongId or null");
    }

    org.datanucleus.identity.LongId o = (org.datanucleus.identity.LongId) oid;
    this.id = o.getKey();
  }

  /**
   * With single-field identity the key lives in the LongId itself, so copying into an existing id
   * object is rejected outright.
   */
  public void dnCopyKeyFieldsToObjectId(Object oid) {
    throw new JDOFatalInternalException(
      "It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  public void dnCopyKeyFieldsToObjectId(Persistable.ObjectIdFieldSupplier fs,
                                        Object oid) {
    throw new JDOFatalInternalException(
      "It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  /**
   * Null for an unmanaged instance, since only the state manager holds the identity.
   */
  public final Object dnGetObjectId() {
    Object objectId = null;
    if (dnStateManager != null) {
      objectId = dnStateManager.getObjectId(this);
    }
    return objectId;
  }

  public final Object dnGetVersion() {
    Object version = null;
    if (dnStateManager != null) {
      version = dnStateManager.getVersion(this);
    }
    return version;
  }

  protected final void dnPreSerialize() {
    if (dnStateManager != null)
      dnStateManager.preSerialize(this);
  }

  public final ExecutionContextReference dnGetExecutionContext() {
    return dnStateManager != null ? dnStateManager.getExecutionContext(this)
                                  : null;
  }

  public final Object dnGetTransactionalObjectId() {
    return dnStateManager != null ? dnStateManager
      .getTransactionalObjectId(this) : null;
  }

  /**
   * Like the other status queries, this reports false when no state manager is attached.
   */
  public final boolean dnIsDeleted() {
    return dnStateManager != null ? dnStateManager.isDeleted(this) : false;
  }

  public final boolean dnIsDirty() {
    boolean isDirty = false;
    if (dnStateManager != null) {
      isDirty = dnStateManager.isDirty(this);
    }
    return isDirty;
  }

  public final boolean dnIsNew() {
    return dnStateManager != null ? dnStateManager.isNew(this) : false;
  }

  public final boolean dnIsPersistent() {
    return dnStateManager != null ? dnStateManager.isPersistent(this) : false;
  }

  public final boolean dnIsTransactional() {
    return dnStateManager != null ? dnStateManager.isTransactional(this)
                                  : false;
  }

  public void dnMakeDirty(String fieldName) {
    if (dnStateManager != null) {
      dnStateManager.makeDirty(this, fieldName);
    }

  }

  public Object dnNewObjectIdInstance() {
    return new org.datanucleus.identity.LongId(this.getClass(), id);
  }

  /**
   * A String key uses the String constructor of LongId; any other key is cast to Long, so 42L
   * gives a LongId for this class with key 42, while an Integer throws ClassCastException.
   */
  public Object dnNewObjectIdInstance(Object key) {
    if (key == null) {
      throw new IllegalArgumentException("key is null");
    }

    if (!(key instanceof java.lang.String)) {
      return new org.datanucleus.identity.LongId(this.getClass(),
                                                 (java.lang.Long) key);
    }

    return new org.datanucleus.identity.LongId(this.getClass(),
                                               (java.lang.String) key);
  }

  public final void dnProvideFields(int[] fieldNumbers) {
    if (fieldNumbers == null) {
      throw new IllegalArgumentException("argment is null");
    }

    for (int i = fieldNumbers.length - 1; i >= 0; --i) {
      dnProvideField(fieldNumbers[i]);
    }
  }

  /**
   * Values are pulled in array order, so an out-of-range number throws from dnReplaceField only
   * after the earlier fields have already been replaced.
   */
  public final void dnReplaceFields(int[] fieldNumbers) {
    if (fieldNumbers == null) {
      throw new IllegalArgumentException("argument is null");
    }

    for (int i = 0, n = fieldNumbers.length; i < n; ++i) {
      dnReplaceField(fieldNumbers[i]);
    }

  }

  /**
   * Refreshes dnFlags, which decides whether dnGetrole and dnSetrole involve the state manager.
   */
  public final void dnReplaceFlags() {
    if (dnStateManager != null) {
      dnFlags = dnStateManager.replacingFlags(this);
    }
  }

  /**
   * A first attach is authorization-checked and sets dnFlags to 1; once a manager exists, that
   * manager decides what replaces it. Synchronized so that concurrent attach calls are serialized.
   */
  public final synchronized void dnReplaceStateManager(StateManager sm) {
    if (dnStateManager != null) {
      dnStateManager = dnStateManager.replacingStateManager(this, sm);
    } else {
      EnhancementHelper.checkAuthorizedStateManager(sm);
      dnStateManager = sm;
      dnFlags = 1;
    }
  }

  public boolean dnIsDetached() {
    return false;
  }

  /**
   * Prototype factory: the result starts with dnFlags 1 and the given manager but no field values.
   */
  public Persistable dnNewInstance(StateManager sm) {
    XLinkForAttachedXLink result = new XLinkForAttachedXLink();
    result.dnFlags = 1;
    result.dnStateManager = sm;
    return result;
  }

  /**
   * Same as the one-argument form, then id is filled from oid, which must be a LongId.
   */
  public Persistable dnNewInstance(StateManager sm, Object oid) {
    XLinkForAttachedXLink result = new XLinkForAttachedXLink();
    result.dnFlags = 1;
    result.dnStateManager = sm;
    result.dnCopyKeyFieldsFromObjectId(oid);
    return result;
  }

  /**
   * A new persistent field needs a matching case here and in dnProvideField and dnCopyField, an
   * entry in each metadata array, and a raised dnGetManagedFieldCount.
   */
  public void dnReplaceField(int index) {
    if (dnStateManager == null) {
      throw new IllegalStateException("state manager is null");
    }
    switch (index) {
      case 0:
        this.attachedXLink = (com.obvavik.db.model.XLink) dnStateManager
          .replacingObjectField(this, index);
        return;
      case 1:
        this.id = (java.lang.Long) dnStateManager.replacingObjectField(this,
                                                                       index);
        return;
      case 2:
        this.role = dnStateManager.replacingStringField(this, index);
        return;
      case 3:
        this.xlink = (com.obvavik.db.model.XLink) dnStateManager
          .replacingObjectField(this, index);
        return;
    }
    throw new IllegalArgumentException("out of field index :" + index);
  }

  /**
   * Pushes the raw field value to the manager, bypassing the lazy-loading accessors.
   */
  public void dnProvideField(int index) {
    if (dnStateManager == null) {
      throw new IllegalStateException("state manager is null");
    }
    switch (index) {
      case 0:
        dnStateManager.providedObjectField(this, index, this.attachedXLink);
        return;
      case 1:
        dnStateManager.providedObjectField(this, index, this.id);
        return;
      case 2:
        dnStateManager.providedStringField(this, index, this.role);
        return;
      case 3:
        dnStateManager.providedObjectField(this, index, this.xlink);
        return;
    }
    throw new IllegalArgumentException("out of field index :" + index);
  }

  /**
   * Raw copy with no state manager notification; dnCopyFields performs the type and manager checks
   * before calling it.
   */
  protected final void dnCopyField(XLinkForAttachedXLink obj, int index) {
    switch (index) {
      case 0:
        this.attachedXLink = obj.attachedXLink;
        return;
      case 1:
        this.id = obj.id;
        return;
      case 2:
        this.role = obj.role;
        return;
      case 3:
        this.xlink = obj.xlink;
        return;
    }
    throw new IllegalArgumentException("out of field index :" + index);
  }

  /**
   * Both objects must share the same state manager, so copying from an instance under another
   * manager, or when this one is unmanaged, throws.
   */
  public void dnCopyFields(Object obj, int[] fieldNumbers) {
    if (dnStateManager == null) {
      throw new IllegalStateException("state manager is null");
    }
    if (fieldNumbers == null) {
      throw new IllegalStateException("fieldNumbers is null");
    }
    if (!(obj instanceof XLinkForAttachedXLink)) {
      throw new IllegalArgumentException(
        "object is not an object of type com.obvavik.db.model.XLinkForAttachedXLink");
    }
    XLinkForAttachedXLink other = (XLinkForAttachedXLink) obj;
    if (dnStateManager != other.dnStateManager) {
      throw new IllegalArgumentException("state managers do not match");
    }
    for (int i = fieldNumbers.length - 1; i >= 0; --i) {
      dnCopyField(other, fieldNumbers[i]);
    }
  }

  /**
   * The position in this array defines each field number; the names are alphabetical and must stay
   * aligned with the types and flags.
   */
  private static final String[] __dnFieldNamesInit() {
    return new String[]{"attachedXLink", "id", "role", "xlink"};
  }

  private static final Class[] __dnFieldTypesInit() {
    return new Class[]{___dn$loadClass(
      "com.obvavik.db.model.XLink"), ___dn$loadClass(
      "java.lang.Long"), ___dn$loadClass("java.lang.String"),
      ___dn$loadClass("com.obvavik.db.model.XLink")};
  }

  /**
   * One flag byte per field number, in the same order as the names.
   */
  private static final byte[] __dnFieldFlagsInit() {
    return new byte[]{10, 24, 21, 10};
  }

  /**
   * No persistable superclass contributes fields (see __dnPersistableSuperclassInit), so numbering
   * starts at 0.
   */
  protected static int __dnGetInheritedFieldCount() {
    return 0;
  }

  /**
   * Must equal the length of each metadata array and the number of cases in each field switch.
   */
  protected static int dnGetManagedFieldCount() {
    return 4;
  }

  private static Class __dnPersistableSuperclassInit() {
    return null;
  }

  private static final String[] dnFieldNames = __dnFieldNamesInit();

  private static final Class[] dnFieldTypes = __dnFieldTypesInit();

  private static final byte[] dnFieldFlags = __dnFieldFlagsInit();

  private static final int dnInheritedFieldCount = __dnGetInheritedFieldCount();

  private static final Class dnPersistableSuperclass = __dnPersistableSuperclassInit();

  static {
    // Static initializers run in source order, so the metadata fields above are already set when
    // this registers them; the blank prototype lets the library create instances through
    // dnNewInstance.
    EnhancementHelper.registerClass(___dn$loadClass(
      "com.obvavik.db.model.XLinkForAttachedXLink"), dnFieldNames,
                                    dnFieldTypes, dnFieldFlags,
                                    dnPersistableSuperclass,
                                    new XLinkForAttachedXLink());
  }

  /**
   * A missing class becomes NoClassDefFoundError, which aborts static initialization of this
   * class.
   */
  public static Class ___dn$loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());

    }
  }

  /**
   * Null while unmanaged; every accessor checks it to choose between direct field access and
   * delegation. Marked transient so it is not serialized.
   */
  transient protected StateManager dnStateManager;

  /**
   * Read only by dnGetrole and dnSetrole: at 0 they use the role field directly, even when a
   * manager is attached.
   */
  transient protected byte dnFlags;

  private Object dnSuperClone() throws CloneNotSupportedException {
    XLinkForAttachedXLink o = (XLinkForAttachedXLink) super.clone();
    o.dnFlags = 0;
    o.dnStateManager = null;
    return o;
  }

  /**
   * Consults the manager only while field 0 is not loaded, passing the current value; once loaded,
   * the field is returned as is.
   */
  private static XLink dnGetattachedXLink(XLinkForAttachedXLink objPC) {
    if (objPC.dnStateManager != null && !objPC.dnStateManager
      .isLoaded(objPC, 0)) {
      return (XLink) objPC.dnStateManager.getObjectField(objPC, 0,
                                                         objPC.attachedXLink);
    }
    return objPC.attachedXLink;
  }

  /**
   * When managed, the field is not assigned here; old and new values go to setObjectField instead.
   */
  private static void dnSetattachedXLink(XLinkForAttachedXLink objPC,
                                         XLink val) {
    if (objPC.dnStateManager == null) {
      objPC.attachedXLink = val;
    } else {
      objPC.dnStateManager.setObjectField(objPC, 0, objPC.attachedXLink, val);
    }
  }

  /**
   * Skips the loaded check that the other getters make, so getId returns the in-memory value even
   * for a managed object.
   */
  private static Long dnGetid(XLinkForAttachedXLink objPC) {
    return objPC.id;
  }

  private static void dnSetid(XLinkForAttachedXLink objPC, Long val) {
    if (objPC.dnStateManager == null) {
      objPC.id = val;
    } else {
      objPC.dnStateManager.setObjectField(objPC, 1, objPC.id, val);
    }
  }

  /**
   * Unlike the object fields, this also requires dnFlags > 0. For example, with dnFlags 1, a
   * manager present and field 2 unloaded, the value comes from getStringField; with dnFlags 0 it
   * comes from the field itself.
   */
  private static String dnGetrole(XLinkForAttachedXLink objPC) {
    if (objPC.dnFlags > 0 && objPC.dnStateManager != null && !objPC
      .dnStateManager.isLoaded(objPC, 2)) {
      return objPC.dnStateManager.getStringField(objPC, 2, objPC.role);
    }
    return objPC.role;
  }

  /**
   * Writes directly when dnFlags is 0 or no manager is attached; otherwise setStringField receives
   * the old and new values.
   */
  private static void dnSetrole(XLinkForAttachedXLink objPC, String val) {
    if (objPC.dnFlags == 0 || objPC.dnStateManager == null) {
      objPC.role = val;
      return;
    }
    objPC.dnStateManager.setStringField(objPC, 2, objPC.role, val);
  }

  /**
   * Same lazy-load rule as attachedXLink, using field number 3.
   */
  private static XLink dnGetxlink(XLinkForAttachedXLink objPC) {
    if (objPC.dnStateManager != null && !objPC.dnStateManager
      .isLoaded(objPC, 3)) {
      return (XLink) objPC.dnStateManager.getObjectField(objPC, 3,
                                                         objPC.xlink);
    }
    return objPC.xlink;
  }

  private static void dnSetxlink(XLinkForAttachedXLink objPC, XLink val) {
    if (objPC.dnStateManager == null) {
      objPC.xlink = val;
    } else {
      objPC.dnStateManager.setObjectField(objPC, 3, objPC.xlink, val);
    }
  }
}
