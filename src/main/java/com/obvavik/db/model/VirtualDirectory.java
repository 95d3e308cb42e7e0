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
 * A virtual directory with a path, an optional "real path", and the host it is associated to.
 */
public class VirtualDirectory extends DBObject implements Persistable {

  private Long id;

  private String path;

  private String realPath;

  private Host host;

  protected transient StateManager dnStateManager;

  protected transient byte dnFlags;

  @Deprecated
  public static VirtualDirectory create(Database db) throws CreateFailedException {
    // The database argument is ignored; the result has no state manager, so its setters write the
    // fields directly.
    return new VirtualDirectory();
  }

  @Override
  public final Long getId() {
    return dnGetid(this);
  }

  public final String getPath() {
    return dnGetpath(this);
  }

  public final String getRealPath() {
    return dnGetrealPath(this);
  }

  public final Host getHost() {
    return dnGethost(this);
  }

  public final void setPath(String newPath) {
    // An empty string is stored as null, so this setter never leaves "" in the path.
    if ("".equals(newPath))
      dnSetpath(this, null);
    else
      dnSetpath(this, newPath);
  }

  public final void setRealPath(String newRealPath) {
    // As with the path, an empty string is stored as null.
    if ("".equals(newRealPath))
      dnSetrealPath(this, null);
    else
      dnSetrealPath(this, newRealPath);
  }

  /**
   * @param fc the field consumer
   * @param oid the object id
   * @see org.datanucleus.enhancement.Persistable#dnCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer,
   *      Object)
   */
  public void dnCopyKeyFieldsFromObjectId(Persistable.ObjectIdFieldConsumer fc, Object oid) {
    if (fc == null) {
      throw new IllegalArgumentException("ObjectIdFieldConsumer is null");
    }
    if (!(oid instanceof LongId)) {
      throw new ClassCastException("oid is not instanceof org.datanucleus.identity.LongId");
    }
    LongId o = (LongId) oid;
    // Field 1 is the id, the only key field in this single-field identity.
    fc.storeObjectField(1, o.getKey());
  }

  /**
   * @param oid the object id
   * @see org.datanucleus.enhancement.Persistable#dnCopyKeyFieldsFromObjectId(Object)
   */
  protected void dnCopyKeyFieldsFromObjectId(Object oid) {
    if (!(oid instanceof LongId)) {
      throw new ClassCastException("key class is not org.datanucleus.identity.LongId or null");
    }
    LongId o = (LongId) oid;
    // Sets the raw id field directly, without notifying any state manager.
    this.id = o.getKey();
  }

  /**
   * @param oid the object id
   * @see org.datanucleus.enhancement.Persistable#dnCopyKeyFieldsToObjectId(Object)
   */
  public void dnCopyKeyFieldsToObjectId(Object oid) {
    // With single-field identity the key lives inside the LongId, so copying fields into an id
    // object is refused.
    throw new JDOFatalInternalException(
        "It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  /**
   * @param fs the field supplier
   * @param oid the object id
   * @see org.datanucleus.enhancement.Persistable#dnCopyKeyFieldsToObjectId(ObjectIdFieldSupplier,
   *      Object)
   */
  public void dnCopyKeyFieldsToObjectId(Persistable.ObjectIdFieldSupplier fs, Object oid) {
    throw new JDOFatalInternalException(
        "It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  /**
   * @return the object id
   * @see org.datanucleus.enhancement.Persistable#dnGetObjectId()
   */
  public final Object dnGetObjectId() {
    if (dnStateManager != null) {
      return dnStateManager.getObjectId(this);
    }
    return null;
  }

  /**
   * @return the version
   * @see org.datanucleus.enhancement.Persistable#dnGetVersion()
   */
  public final Object dnGetVersion() {
    if (dnStateManager != null) {
      return dnStateManager.getVersion(this);
    }
    return null;
  }

  /**
   * @see org.datanucleus.enhancement.Persistable#dnPreSerialize()
   */
  protected final void dnPreSerialize() {
    if (dnStateManager != null) {
      dnStateManager.preSerialize(this);
    }
  }

  /**
   * @return the reference
   * @see org.datanucleus.enhancement.Persistable#dnGetExecutionContext()
   */
  public final ExecutionContextReference dnGetExecutionContext() {
    return dnStateManager != null ? dnStateManager.getExecutionContext(this) : null;
  }

  /**
   * @return the id
   * @see org.datanucleus.enhancement.Persistable#dnGetTransactionalObjectId()
   */
  public final Object dnGetTransactionalObjectId() {
    return dnStateManager != null ? dnStateManager.getTransactionalObjectId(this) : null;
  }

  /**
   * @return whether it is deleted
   * @see org.datanucleus.enhancement.Persistable#dnIsDeleted()
   */
  public final boolean dnIsDeleted() {
    return dnStateManager != null ? dnStateManager.isDeleted(this) : false;
  }

  /**
   * @return whether it is dirty
   * @see org.datanucleus.enhancement.Persistable#dnIsDirty()
   */
  public final boolean dnIsDirty() {
    if (dnStateManager != null) {
      return dnStateManager.isDirty(this);
    }
    return false;
  }

  /**
   * @return whether it is new
   * @see org.datanucleus.enhancement.Persistable#dnIsNew()
   */
  public final boolean dnIsNew() {
    return dnStateManager != null ? dnStateManager.isNew(this) : false;
  }

  /**
   * @return whether it is persistent
   * @see org.datanucleus.enhancement.Persistable#dnIsPersistent()
   */
  public final boolean dnIsPersistent() {
    return dnStateManager != null ? dnStateManager.isPersistent(this) : false;
  }

  /**
   * @return whether it is transactional
   * @see org.datanucleus.enhancement.Persistable#dnIsTransactional()
   */
  public final boolean dnIsTransactional() {
    return dnStateManager != null ? dnStateManager.isTransactional(this) : false;
  }

  /**
   * @param fieldName the name of the field
   * @see org.datanucleus.enhancement.Persistable#dnMakeDirty(String)
   */
  public void dnMakeDirty(String fieldName) {
    if (dnStateManager != null) {
      dnStateManager.makeDirty(this, fieldName);
    }
  }

  /**
   * @return New object id instance.
   * @see org.datanucleus.enhancement.Persistable#dnNewObjectIdInstance()
   */
  public Object dnNewObjectIdInstance() {
    // The id may still be null here if it has never been set.
    return new LongId(this.getClass(), this.id);
  }

  /**
   * @param key Object reference
   * @return New object id instance.
   * @see org.datanucleus.enhancement.Persistable#dnNewObjectIdInstance(Object)
   */
  public Object dnNewObjectIdInstance(Object key) {
    // A String key goes to the String form of LongId; any other non-null key is cast to Long and
    // throws ClassCastException if it is not one.
    if (key == null)
      throw new IllegalArgumentException("key is null");
    else if (!(key instanceof String))
      return new LongId(this.getClass(), (Long) key);
    else
      return new LongId(this.getClass(), (String) key);
  }

  /**
   * @param indices the indices to provide 
   * @see org.datanucleus.enhancement.Persistable#dnProvideFields(int[])
   */
  public final void dnProvideFields(int[] indices) {
    if (indices == null) {
      throw new IllegalArgumentException("argment is null");
    }
    // Fields are provided from the last index to the first; an empty array does nothing.
    for (int i = indices.length - 1; i >= 0; i--) {
      dnProvideField(indices[i]);
    }
  }

  /**
   * @param indices the indices to replace
   * @see org.datanucleus.enhancement.Persistable#dnReplaceFields(int[])
   */
  public final void dnReplaceFields(int[] indices) {
    if (indices == null) {
      throw new IllegalArgumentException("argument is null");
    }
    final int l = indices.length;
    // The check skips the loop for an empty array; otherwise it visits indices 0 to l - 1 in
    // order.
    if (l > 0) {
      for (int i = 0; true; i++) {
        dnReplaceField(indices[i]);
        if (i == l - 1)
          break;
      }
    }
  }

  /**
   * @see org.datanucleus.enhancement.Persistable#dnReplaceFlags()
   */
  public final void dnReplaceFlags() {
    if (dnStateManager != null) {
      dnFlags = dnStateManager.replacingFlags(this);
    }
  }

  /**
   * @param sm the state manager
   * @see org.datanucleus.enhancement.Persistable#dnReplaceStateManager(StateManager)
   */
  public final synchronized void dnReplaceStateManager(StateManager sm) {
    // Only the first attachment is checked by the enhancement helper and sets the flags to 1;
    // after that, the current manager decides which manager replaces it.
    if (dnStateManager != null) {
      dnStateManager = dnStateManager.replacingStateManager(this, sm);
    } else {
      EnhancementHelper.checkAuthorizedStateManager(sm);
      dnStateManager = sm;
      dnFlags = 1;
    }
  }

  /**
   * These static arrays are declared before the static block, so they are already filled when the
   * block registers the class.
   */
  private static final String[] dnFieldNames = __dnFieldNamesInit();

  private static final Class[] dnFieldTypes = __dnFieldTypesInit();

  private static final byte[] dnFieldFlags = __dnFieldFlagsInit();

  private static final int dnInheritedFieldCount = __dnGetInheritedFieldCount();

  private static final Class dnPersistableSuperclass = __dnPersistableSuperclassInit();

  /**
   * @return always false
   * @see org.datanucleus.enhancement.Persistable#dnIsDetached()
   */
  public boolean dnIsDetached() {
    return false;
  }

  /**
   * @param sm the state manager
   * @return New object instance
   * @see org.datanucleus.enhancement.Persistable#dnNewInstance(StateManager)
   */
  public Persistable dnNewInstance(StateManager sm) {
    VirtualDirectory result = new VirtualDirectory();
    // A fresh instance starts with flags 1 and the given manager, so the path getters and setters
    // go through the manager.
    result.dnFlags = 1;
    result.dnStateManager = sm;
    return result;
  }

  /**
   * @param sm the state manager
   * @param obj the object
   * @return New object instance
   * @see org.datanucleus.enhancement.Persistable#dnNewInstance(StateManager, Object)
   */
  public Persistable dnNewInstance(StateManager sm, Object obj) {
    VirtualDirectory result = new VirtualDirectory();
    result.dnFlags = 1;
    result.dnStateManager = sm;
    // A non-LongId object id throws ClassCastException here.
    result.dnCopyKeyFieldsFromObjectId(obj);
    return result;
  }

  /**
   * @param index the field index
   * @see org.datanucleus.enhancement.Persistable#dnReplaceField(int)
   */
  public void dnReplaceField(int index) {
    // Replacing a field needs a manager to supply the value, so an unmanaged object is refused.
    if (dnStateManager == null) {
      throw new IllegalStateException("state manager is null");
    }
    switch (index) {
      case 0:
        this.host = (Host) dnStateManager.replacingObjectField(this, index);
        break;
      case 1:
        this.id = (Long) dnStateManager.replacingObjectField(this, index);
        break;
      case 2:
        this.path = dnStateManager.replacingStringField(this, index);
        break;
      case 3:
        this.realPath = dnStateManager.replacingStringField(this, index);
        break;
      default:
        throw new IllegalArgumentException("out of field index :" + index);
    }
  }

  /**
   * @param index the field index
   * @see org.datanucleus.enhancement.Persistable#dnProvideField(int)
   */
  public void dnProvideField(int index) {
    if (dnStateManager == null) {
      throw new IllegalStateException("state manager is null");
    }
    switch (index) {
      case 0:
        dnStateManager.providedObjectField(this, index, this.host);
        break;
      case 1:
        dnStateManager.providedObjectField(this, index, this.id);
        break;
      case 2:
        dnStateManager.providedStringField(this, index, this.path);
        break;
      case 3:
        dnStateManager.providedStringField(this, index, this.realPath);
        break;
      default:
        throw new IllegalArgumentException("out of field index :" + index);
    }
  }

  /**
   * @param obj the object to copy
   * @param index the field index
   */
  protected final void dnCopyField(VirtualDirectory obj, int index) {
    // Copies the raw field value with no state manager check; callers check the manager and the
    // object type first.
    switch (index) {
      case 0:
        this.host = obj.host;
        break;
      case 1:
        this.id = obj.id;
        break;
      case 2:
        this.path = obj.path;
        break;
      case 3:
        this.realPath = obj.realPath;
        break;
      default:
        throw new IllegalArgumentException("out of field index :" + index);
    }
  }

  /**
   * @param obj the object to copy
   * @param indices the indices to copy
   * @see org.datanucleus.enhancement.Persistable#dnCopyFields(Object, int[])
   */
  public void dnCopyFields(Object obj, int[] indices) {
    if (dnStateManager == null) {
      throw new IllegalStateException("state manager is null");
    }
    if (indices == null) {
      throw new IllegalStateException("fieldNumbers is null");
    }
    if (!(obj instanceof VirtualDirectory)) {
      throw new IllegalArgumentException(
          "object is not an object of type com.obvavik.db.model.VirtualDirectory");
    }
    VirtualDirectory other = (VirtualDirectory) obj;
    // Fields are only copied between objects that share one state manager.
    if (dnStateManager != other.dnStateManager) {
      throw new IllegalArgumentException("state managers do not match");
    }
    // Copies run from the last index to the first, straight field to field, with no manager call
    // per field.
    for (int i = indices.length - 1; i >= 0; --i) {
      dnCopyField(other, indices[i]);
    }
  }

  /**
   * @return An array of strings.
   */
  private static final String[] __dnFieldNamesInit() {
    return new String[] {"host", "id", "path", "realPath"};
  }

  /**
   * @return An array of classes.
   */
  private static final Class[] __dnFieldTypesInit() {
    return new Class[] {___dn$loadClass("com.obvavik.db.model.Host"),
        ___dn$loadClass("java.lang.Long"), ___dn$loadClass("java.lang.String"),
        ___dn$loadClass("java.lang.String")};
  }

  /**
   * @return An array of bytes.
   */
  private static final byte[] __dnFieldFlagsInit() {
    // One flag byte per field, in the same order as the names and types.
    return new byte[] {10, 24, 21, 21};
  }

  /**
   * @return the inherited count.
   */
  protected static int __dnGetInheritedFieldCount() {
    // No persistent fields come from a superclass, so the field numbers start at 0.
    return 0;
  }

  /**
   * @return the managed count.
   */
  protected static int dnGetManagedFieldCount() {
    return 4;
  }

  /**
   * @return the class of the persistable superclass.
   */
  private static Class __dnPersistableSuperclassInit() {
    return null;
  }

  // Registers this class and its field metadata with the enhancement helper
  static {
    EnhancementHelper.registerClass(___dn$loadClass("com.obvavik.db.model.VirtualDirectory"),
        dnFieldNames, dnFieldTypes, dnFieldFlags, dnPersistableSuperclass, new VirtualDirectory());
  }

  /**
   * @param className the class name
   * @return the Class object.
   */
  public static Class ___dn$loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Turns a missing class into an Error, so a failed lookup during static initialisation makes
      // the class itself fail to load.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * @return a clone without state manager or flags
   */
  private Object dnSuperClone() throws CloneNotSupportedException {
    // The clone drops the state manager and resets the flags, so it is not tied to the manager of
    // the original.
    VirtualDirectory o = (VirtualDirectory) super.clone();
    o.dnFlags = 0;
    o.dnStateManager = null;
    return o;
  }

  /**
   * @return the host
   * @see #getHost()
   */
  private static Host dnGethost(VirtualDirectory objPC) {
    // Unlike the path getters, this does not look at dnFlags, so an unloaded host is fetched
    // whenever a state manager is attached.
    if (objPC.dnStateManager != null) {
      if (!objPC.dnStateManager.isLoaded(objPC, 0)) {
        return (Host) objPC.dnStateManager.getObjectField(objPC, 0, objPC.host);
      }
    }
    return objPC.host;
  }

  /**
   * @param val the value
   */
  private static void dnSethost(VirtualDirectory objPC, Host val) {
    if (objPC.dnStateManager == null) {
      objPC.host = val;
    } else {
      objPC.dnStateManager.setObjectField(objPC, 0, objPC.host, val);
    }
  }

  /**
   * @return the id
   * @see #getId()
   */
  private static Long dnGetid(VirtualDirectory objPC) {
    // The id is read straight from the field and is never fetched through the state manager.
    return objPC.id;
  }

  /**
   * @param val the value
   */
  private static void dnSetid(VirtualDirectory objPC, Long val) {
    if (objPC.dnStateManager == null) {
      objPC.id = val;
    } else {
      objPC.dnStateManager.setObjectField(objPC, 1, objPC.id, val);
    }
  }

  /**
   * @return the file path
   * @see #getPath()
   */
  private static String dnGetpath(VirtualDirectory objPC) {
    // The state manager is asked for the value only when flags are above zero, a manager is
    // attached and field 2 is not yet loaded; otherwise the plain field is returned.
    if (objPC.dnFlags > 0) {
      if (objPC.dnStateManager != null) {
        if (!objPC.dnStateManager.isLoaded(objPC, 2)) {
          return objPC.dnStateManager.getStringField(objPC, 2, objPC.path);
        }
      }
    }
    return objPC.path;
  }

  /**
   * @param val the value
   * @see #setPath(String)
   */
  private static void dnSetpath(VirtualDirectory objPC, String val) {
    // With zero flags or no state manager the field is written directly; otherwise the manager
    // gets the old and new value so it can track the change.
    if (objPC.dnFlags == 0 || objPC.dnStateManager == null) {
      objPC.path = val;
    } else {
      objPC.dnStateManager.setStringField(objPC, 2, objPC.path, val);
    }
  }

  /**
   * @return The realPath
   * @see #getRealPath()
   */
  private static String dnGetrealPath(VirtualDirectory objPC) {
    if (objPC.dnFlags > 0) {
      if (objPC.dnStateManager != null) {
        if (!objPC.dnStateManager.isLoaded(objPC, 3)) {
          return objPC.dnStateManager.getStringField(objPC, 3, objPC.realPath);
        }
      }
    }
    return objPC.realPath;
  }

  /**
   * @param val The string
   * @see #setRealPath(String)
   */
  private static void dnSetrealPath(VirtualDirectory objPC, String val) {
    if (objPC.dnFlags == 0 || objPC.dnStateManager == null) {
      objPC.realPath = val;
    } else {
      objPC.dnStateManager.setStringField(objPC, 3, objPC.realPath, val);
    }
  }

}
