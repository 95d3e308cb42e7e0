/*
 * Persists the endpoints and attributes of one link arc, pairing a from locator with a to locator
 * along with content references, string attributes and a numeric identity, under the control of a
 * DataNucleus state manager. Public getters and setters delegate to static accessors that read or
 * write the raw field directly when no state manager is attached. When one is attached, those
 * accessors route through it by a fixed field number, so it can load fields on demand and track
 * changes. The state manager also reads and writes fields in bulk by the same numbers through the
 * provide, replace and copy methods. Field numbers follow the order of the names array registered
 * when the class loads, so the switch cases, the type array and the flag array must all agree on
 * that order.
 */
package com.obvavik.db.model;

import com.obvavik.db.CreateFailedException;
import com.obvavik.db.Database;

import javax.jdo.JDOFatalInternalException;

import org.datanucleus.enhancement.ExecutionContextReference;
import org.datanucleus.enhancement.Persistable;
import org.datanucleus.enhancement.Persistable.ObjectIdFieldConsumer;
import org.datanucleus.enhancement.Persistable.ObjectIdFieldSupplier;
import org.datanucleus.enhancement.StateManager;
import org.datanucleus.enhancer.EnhancementHelper;
import org.datanucleus.identity.LongId;

public class Arc extends DBObject implements Persistable {
  @Deprecated
  public static Arc create(Database db) throws CreateFailedException {
    // The database argument is not used; the new arc has no state manager until one is attached.
    return new Arc();
  }
  
  /**
   * The identity is read straight from the field, so an unsaved arc returns whatever id holds,
   * null by default.
   */
  public Long getId() { return this.dnGetid(this); }

  public String getShow() { return this.dnGetshow(this); }

  public String getActuate() { return this.dnGetactuate(this); }

  public String getBehavior() { return this.dnGetbehavior(this); }

  public String getTitle() { return this.dnGettitle(this); }

  public String getArcrole() { return this.dnGetarcrole(this); }

  public String getSortTitle() { return this.dnGetsortTitle(this); }

  /**
   * An empty string is stored as null, so setShow("") followed by getShow() returns null rather
   * than "". The other five string setters follow the same rule.
   */
  public void setShow(String newShow) { this.dnSetshow(this, ("".equals(newShow)) ? null : newShow); }

  public void setActuate(String newActuate) { this.dnSetactuate(this, ("".equals(newActuate)) ? null : newActuate); }

  public void setBehavior(String newBehavior) { this.dnSetbehavior(this, ("".equals(newBehavior)) ? null : newBehavior); }

  public void setTitle(String newTitle) { this.dnSettitle(this, ("".equals(newTitle)) ? null : newTitle); }

  public void setArcrole(String newArcrole) { this.dnSetarcrole(this, ("".equals(newArcrole)) ? null : newArcrole); }

  public void setSortTitle(String newSortTitle) { this.dnSetsortTitle(this, ("".equals(newSortTitle)) ? null : newSortTitle); }

  private Long id;

  private String show;

  private String actuate;

  private String behavior;

  private XLink XLink;

  private LocatorForXLink from;

  private LocatorForXLink to;

  private Content content;

  private String title;

  private String arcrole;

  private Content fromContent;

  private String sortTitle;

  public XLink getXLink() { return this.dnGetXLink(this);
  }

  public LocatorForXLink getFrom() { return this.dnGetfrom(this);
  }

  public LocatorForXLink getTo() { return this.dnGetto(this); }

  public Content getContent() { return this.dnGetcontent(this); }

  public Content getFromContent() { return this.dnGetfromContent(this); }

  /**
   * Reference setters pass the value through unchanged, so null and empty values are not treated
   * differently.
   */
  public void setXLink(XLink newXLink) { this.dnSetXLink(this, newXLink); }

  public void setFrom(LocatorForXLink newfrom) { this.dnSetfrom(this, newfrom); }

  public void setTo(LocatorForXLink newto) { this.dnSetto(this, newto); }

  public void setContent(Content newcontent) { this.dnSetcontent(this, newcontent); }

  public void setFromContent(Content newfromContent) { this.dnSetfromContent(this, newfromContent); }
  /**
   * When null, every accessor reads or writes the plain field; when set, reads of unloaded fields
   * and all writes go through this manager.
   */
  protected transient StateManager dnStateManager;

  /**
   * Set to 1 when a state manager is attached and to 0 on a clone; the string getters and setters
   * bypass the manager when it is 0.
   */
  protected transient byte dnFlags;

  /**
   * One entry per field number, in the same order as the names and types arrays; index 7 belongs
   * to id.
   */
  private static final byte[] dnFieldFlags = {(byte)10, (byte)21, (byte)21, (byte)21, (byte)10, (byte)10, (byte)10, (byte)24, (byte)21, (byte)21, (byte)21, (byte)10};

  private static final Class dnPersistableSuperclass = __dnPersistableSuperclassInit();
  private static final Class[] dnFieldTypes = __dnFieldTypesInit();
  private static final String[] dnFieldNames = __dnFieldNamesInit();
  /**
   * Zero inherited fields means field numbers start at 0 in this class, matching the switch cases
   * below.
   */
  private static final int dnInheritedFieldCount = __dnGetInheritedFieldCount();

  // Registers the persistent field metadata of this class with the enhancement helper
  static {
    // Runs once when the class loads, passing the parallel name, type and flag arrays plus a
    // sample instance so the persistence runtime can create more arcs through dnNewInstance.
    EnhancementHelper.registerClass(___dn$loadClass("com.obvavik.db.model.Arc"), dnFieldNames, dnFieldTypes, dnFieldFlags, dnPersistableSuperclass, new Arc());
  }
  
  /**
   * Turns a checked ClassNotFoundException into an error, so a missing model class fails class
   * initialisation instead of needing a throws clause.
   */
  public static Class ___dn$loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
  
  protected static int dnGetManagedFieldCount()
  {
    // Must equal the length of the names array; a field added without updating this count and the
    // switch cases would be out of range.
    return 12;
  }
  
  protected static int __dnGetInheritedFieldCount()
  {
    return 0;
  }
  
  private static final String[] __dnFieldNamesInit()
  {
    // Alphabetical order with the capitalised name first; each position is the field number used
    // everywhere else, e.g. "id" at position 7 and "to" at 11.
    return new String[] { "XLink", "actuate", "arcrole", "behavior", "content", "from", "fromContent", "id", "show", "sortTitle", "title", "to" };
  }
  
  private static final Class[] __dnFieldTypesInit()
  {
    // Each type sits at the same index as its field name, e.g. Long at 7 for id and
    // LocatorForXLink at 5 and 11 for from and to.
    return new Class[] { ___dn$loadClass("com.obvavik.db.model.XLink"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("com.obvavik.db.model.Content"), ___dn$loadClass("com.obvavik.db.model.LocatorForXLink"), ___dn$loadClass("com.obvavik.db.model.Content"), ___dn$loadClass("java.lang.Long"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("com.obvavik.db.model.LocatorForXLink") };
  }
  
  private static final byte[] __dnFieldFlagsInit()
  {
    return new byte[] { (byte)10, (byte)21, (byte)21, (byte)21, (byte)10, (byte)10, (byte)10, (byte)24, (byte)21, (byte)21, (byte)21, (byte)10 };
  }
  
  private static Class __dnPersistableSuperclassInit()
  {
    return null;
  }
  
  /**
   * Hands the key of a LongId identity to the consumer as field 7, which is id; any other identity
   * type is rejected with a ClassCastException.
   */
  public void dnCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fc, Object oid)
  {
    if (fc == null) {
      throw new IllegalArgumentException("ObjectIdFieldConsumer is null");
    }
    if (!(oid instanceof LongId)) {
      throw new ClassCastException("oid is not instanceof org.datanucleus.identity.LongId");
    }
    LongId o = (LongId)oid;
    fc.storeObjectField(7, o.getKey());
    return;
  }
  
  /**
   * Writes the identity key straight into id without the state manager; used when building an
   * instance for a known identity.
   */
  protected void dnCopyKeyFieldsFromObjectId(Object oid)
  {
    if (!(oid instanceof org.datanucleus.identity.LongId)) {
      throw new ClassCastException("key class is not org.datanucleus.identity.LongId or null");
    }
    org.datanucleus.identity.LongId o = (org.datanucleus.identity.LongId)oid;
    this.id = o.getKey();
  }
  
  /**
   * The identity is a single long key, so there are no key fields to copy into an identity object
   * and both variants always throw.
   */
  public void dnCopyKeyFieldsToObjectId(Object oid)
  {
    throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }
  
  public void dnCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fs, Object oid)
  {
    throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }
  
  /**
   * Returns null for an arc with no state manager; the same pattern applies to the version,
   * execution context and transactional id below.
   */
  public final Object dnGetObjectId()
  {
    Object result = null;
    if (this.dnStateManager != null) {
      result = this.dnStateManager.getObjectId(this);
    }
    return result;
  }
  
  public final Object dnGetVersion()
  {
    Object result = null;
    if (this.dnStateManager != null) {
      result = this.dnStateManager.getVersion(this);
    }
    return result;
  }
  
  protected final void dnPreSerialize()
  {
    if (this.dnStateManager != null) {
      this.dnStateManager.preSerialize(this);
    }
  }
  
  public final ExecutionContextReference dnGetExecutionContext()
  {
    ExecutionContextReference result = null;
    if (this.dnStateManager != null) {
      result = this.dnStateManager.getExecutionContext(this);
    }
    return result;
  }
  
  public final Object dnGetTransactionalObjectId()
  {
    Object result = null;
    if (this.dnStateManager != null) {
      result = this.dnStateManager.getTransactionalObjectId(this);
    }
    return result;
  }
  
  /**
   * Each state query returns false when no state manager is attached, so an unmanaged arc reports
   * as not deleted, dirty, new, persistent or transactional.
   */
  public final boolean dnIsDeleted()
  {
    boolean result = false;
    if (this.dnStateManager != null) {
      result = this.dnStateManager.isDeleted(this);
    }
    return result;
  }
  
  public final boolean dnIsDirty()
  {
    boolean result = false;
    if (this.dnStateManager != null) {
      result = this.dnStateManager.isDirty(this);
    }
    return result;
  }
  
  public final boolean dnIsNew()
  {
    boolean result = false;
    if (this.dnStateManager != null) {
      result = this.dnStateManager.isNew(this);
    }
    return result;
  }
  
  public final boolean dnIsPersistent()
  {
    boolean result = false;
    if (this.dnStateManager != null) {
      result = this.dnStateManager.isPersistent(this);
    }
    return result;
  }
  
  public final boolean dnIsTransactional()
  {
    boolean result = false;
    if (this.dnStateManager != null) {
      result = this.dnStateManager.isTransactional(this);
    }
    return result;
  }
  
  public void dnMakeDirty(String fieldName)
  {
    if (this.dnStateManager != null) {
      this.dnStateManager.makeDirty(this, fieldName);
    }
  }
  
  /**
   * Builds the identity from the current id; it takes no null check of its own.
   */
  public Object dnNewObjectIdInstance()
  {
    return new LongId(getClass(), this.id);
  }
  
  /**
   * A String key goes to the string form of LongId; any other non-null key is cast to Long, so a
   * key of another type fails with ClassCastException.
   */
  public Object dnNewObjectIdInstance(Object key)
  {
    if (key == null) {
      throw new IllegalArgumentException("key is null");
    }
    if ((key instanceof String)) {
      return new LongId(getClass(), (String)key);
    }
    return new LongId(getClass(), (Long)key);
  }
  
  /**
   * Walks the numbers from last to first, asking each field to hand its value to the state
   * manager; an empty array does nothing.
   */
  public final void dnProvideFields(int[] fieldNumbers)
  {
    if (fieldNumbers == null) {
      throw new IllegalArgumentException("argment is null");
    }
    int i = fieldNumbers.length - 1;
    if (i >= 0) {
      do
      {
        dnProvideField(fieldNumbers[i]);
        i--;
      } while (i >= 0);
    }
  }
  
  /**
   * Walks the numbers from first to last, overwriting each field with the value the state manager
   * supplies.
   */
  public final void dnReplaceFields(int[] fieldNumbers)
  {
    if (fieldNumbers == null) {
      throw new IllegalArgumentException("argument is null");
    }
    int i = 0;
    int c = fieldNumbers.length;
    if (c > 0) {
      do
      {
        dnReplaceField(fieldNumbers[i]);
        i++;
      } while (i < c);
    }
  }
  
  public final void dnReplaceFlags()
  {
    if (this.dnStateManager != null) {
      // Takes new flags from the manager; without one, the flags keep their current value.
      this.dnFlags = this.dnStateManager.replacingFlags(this);
    }
  }
  
  /**
   * Synchronized so that two threads cannot attach managers at once. An existing manager decides
   * what replaces it; a first manager is checked by the helper before being stored with flags set
   * to 1.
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
  
  public boolean dnIsDetached()
  {
    return false;
  }
  
  /**
   * Creates a managed arc with no loaded fields; the variant below also fills id from the given
   * identity.
   */
  public Persistable dnNewInstance(StateManager sm)
  {
    com.obvavik.db.model.Arc result = new com.obvavik.db.model.Arc();
    result.dnFlags = 1;
    result.dnStateManager = sm;
    return result;
  }
  
  public Persistable dnNewInstance(StateManager sm, Object oid)
  {
    com.obvavik.db.model.Arc result = new com.obvavik.db.model.Arc();
    result.dnFlags = 1;
    result.dnStateManager = sm;
    result.dnCopyKeyFieldsFromObjectId(oid);
    return result;
  }
  
  /**
   * Asks the state manager for a new value of one field by number and stores it directly. String
   * fields use the string call and the other fields the object call with a cast. Any number
   * outside 0 to 11 throws IllegalArgumentException.
   */
  public void dnReplaceField(int index)
  {
    if (this.dnStateManager == null) {
      throw new IllegalStateException("state manager is null");
    }
    switch (index)
    {
    case 0: 
      this.XLink = ((com.obvavik.db.model.XLink)this.dnStateManager.replacingObjectField(this, index)); return;
    case 1: 
      this.actuate = this.dnStateManager.replacingStringField(this, index); return;
    case 2: 
      this.arcrole = this.dnStateManager.replacingStringField(this, index); return;
    case 3: 
      this.behavior = this.dnStateManager.replacingStringField(this, index); return;
    case 4: 
      this.content = ((com.obvavik.db.model.Content)this.dnStateManager.replacingObjectField(this, index)); return;
    case 5: 
      this.from = ((com.obvavik.db.model.LocatorForXLink)this.dnStateManager.replacingObjectField(this, index)); return;
    case 6: 
      this.fromContent = ((com.obvavik.db.model.Content)this.dnStateManager.replacingObjectField(this, index)); return;
    case 7: 
      this.id = ((Long)this.dnStateManager.replacingObjectField(this, index)); return;
    case 8: 
      this.show = this.dnStateManager.replacingStringField(this, index); return;
    case 9: 
      this.sortTitle = this.dnStateManager.replacingStringField(this, index); return;
    case 10: 
      this.title = this.dnStateManager.replacingStringField(this, index); return;
    case 11: 
      this.to = ((com.obvavik.db.model.LocatorForXLink)this.dnStateManager.replacingObjectField(this, index)); return;
    }
    throw new IllegalArgumentException(new StringBuffer().append("out of field index :").append(index).toString());
  }
  
  /**
   * The reverse of dnReplaceField: passes the current raw value of one numbered field to the state
   * manager, with the same numbering and the same out-of-range error.
   */
  public void dnProvideField(int index)
  {
    if (this.dnStateManager == null) {
      throw new IllegalStateException("state manager is null");
    }
    switch (index)
    {
    case 0: 
      this.dnStateManager.providedObjectField(this, index, this.XLink); return;
    case 1: 
      this.dnStateManager.providedStringField(this, index, this.actuate); return;
    case 2: 
      this.dnStateManager.providedStringField(this, index, this.arcrole); return;
    case 3: 
      this.dnStateManager.providedStringField(this, index, this.behavior); return;
    case 4: 
      this.dnStateManager.providedObjectField(this, index, this.content); return;
    case 5: 
      this.dnStateManager.providedObjectField(this, index, this.from); return;
    case 6: 
      this.dnStateManager.providedObjectField(this, index, this.fromContent); return;
    case 7: 
      this.dnStateManager.providedObjectField(this, index, this.id); return;
    case 8: 
      this.dnStateManager.providedStringField(this, index, this.show); return;
    case 9: 
      this.dnStateManager.providedStringField(this, index, this.sortTitle); return;
    case 10: 
      this.dnStateManager.providedStringField(this, index, this.title); return;
    case 11: 
      this.dnStateManager.providedObjectField(this, index, this.to); return;
    }
    throw new IllegalArgumentException(new StringBuffer().append("out of field index :").append(index).toString());
  }
  
  /**
   * Copies a raw field value from another arc without going through any state manager; callers
   * must pass a valid number.
   */
  protected final void dnCopyField(com.obvavik.db.model.Arc obj, int index)
  {
    switch (index)
    {
    case 0: 
      this.XLink = obj.XLink; return;
    case 1: 
      this.actuate = obj.actuate; return;
    case 2: 
      this.arcrole = obj.arcrole; return;
    case 3: 
      this.behavior = obj.behavior; return;
    case 4: 
      this.content = obj.content; return;
    case 5: 
      this.from = obj.from; return;
    case 6: 
      this.fromContent = obj.fromContent; return;
    case 7: 
      this.id = obj.id; return;
    case 8: 
      this.show = obj.show; return;
    case 9: 
      this.sortTitle = obj.sortTitle; return;
    case 10: 
      this.title = obj.title; return;
    case 11: 
      this.to = obj.to; return;
    }
    throw new IllegalArgumentException(new StringBuffer().append("out of field index :").append(index).toString());
  }
  
  /**
   * Both arcs must share the same state manager, or the copy is refused; fields are copied from
   * last number to first.
   */
  public void dnCopyFields(Object obj, int[] fieldNumbers)
  {
    if (this.dnStateManager == null) {
      throw new IllegalStateException("state manager is null");
    }
    if (fieldNumbers == null) {
      throw new IllegalStateException("fieldNumbers is null");
    }
    if (!(obj instanceof com.obvavik.db.model.Arc)) {
      throw new IllegalArgumentException("object is not an object of type com.obvavik.db.model.Arc");
    }
    com.obvavik.db.model.Arc other = (com.obvavik.db.model.Arc)obj;
    if (this.dnStateManager != other.dnStateManager) {
      throw new IllegalArgumentException("state managers do not match");
    }
    int i = fieldNumbers.length - 1;
    if (i >= 0) {
      do
      {
        dnCopyField(other, fieldNumbers[i]);i--;
      } while (i >= 0);
    }
  }
  
  /**
   * A clone starts with flags 0 and no state manager, so its accessors work on plain fields and it
   * is not tied to the source arc's manager.
   */
  private Object dnSuperClone()
    throws CloneNotSupportedException
  {
    com.obvavik.db.model.Arc o = (com.obvavik.db.model.Arc)super.clone();
    o.dnFlags = 0;
    o.dnStateManager = null;
    return o;
  }
  
  private static XLink dnGetXLink(com.obvavik.db.model.Arc objPC) {
    // Returns the raw field when there is no manager or the field is already loaded; otherwise
    // lets the manager fetch field 0, passing the current value.
    return objPC.dnStateManager == null ? objPC.XLink : objPC.dnStateManager.isLoaded(objPC, 0) ? objPC.XLink : (com.obvavik.db.model.XLink)objPC.dnStateManager.getObjectField(objPC, 0, objPC.XLink);
  }
  
  private static void dnSetXLink(com.obvavik.db.model.Arc objPC, XLink val) {
    // With a manager attached, the write goes through it along with the old value, so the manager
    // sees the change for field 0.
    if (objPC.dnStateManager == null) {
      objPC.XLink = val;
    } else {
      objPC.dnStateManager.setObjectField(objPC, 0, objPC.XLink, val);
    }
  }
  
  private static String dnGetactuate(com.obvavik.db.model.Arc objPC) {
    // Unlike the reference getters, a flags value of 0 or below short-circuits to the raw field
    // before the state manager is consulted. Otherwise the lookup follows the same loaded-or-fetch
    // rule for field 1.
    return objPC.dnFlags <= 0 ? objPC.actuate : objPC.dnStateManager == null ? objPC.actuate : objPC.dnStateManager.isLoaded(objPC, 1) ? objPC.actuate : objPC.dnStateManager.getStringField(objPC, 1, objPC.actuate);
  }
  
  private static void dnSetactuate(com.obvavik.db.model.Arc objPC, String val) {
    // Flags of 0 write the raw field even when a state manager is present; only a non-zero flags
    // value with a manager routes the write through it.
    if (objPC.dnFlags == 0) {
      objPC.actuate = val;
    } else if (objPC.dnStateManager == null) {
      objPC.actuate = val;
    } else {
      objPC.dnStateManager.setStringField(objPC, 1, objPC.actuate, val);
    }
  }
  
  private static String dnGetarcrole(com.obvavik.db.model.Arc objPC) {
    return objPC.dnFlags <= 0 ? objPC.arcrole : objPC.dnStateManager == null ? objPC.arcrole : objPC.dnStateManager.isLoaded(objPC, 2) ? objPC.arcrole : objPC.dnStateManager.getStringField(objPC, 2, objPC.arcrole);
  }
  
  private static void dnSetarcrole(com.obvavik.db.model.Arc objPC, String val) {
    if (objPC.dnFlags == 0) {
      objPC.arcrole = val;
    } else if (objPC.dnStateManager == null) {
      objPC.arcrole = val;
    } else {
      objPC.dnStateManager.setStringField(objPC, 2, objPC.arcrole, val);
    }
  }
  
  private static String dnGetbehavior(com.obvavik.db.model.Arc objPC) {
    return objPC.dnFlags <= 0 ? objPC.behavior : objPC.dnStateManager == null ? objPC.behavior : objPC.dnStateManager.isLoaded(objPC, 3) ? objPC.behavior : objPC.dnStateManager.getStringField(objPC, 3, objPC.behavior);
  }
  
  private static void dnSetbehavior(com.obvavik.db.model.Arc objPC, String val) {
    if (objPC.dnFlags == 0) {
      objPC.behavior = val;
    } else if (objPC.dnStateManager == null) {
      objPC.behavior = val;
    } else {
      objPC.dnStateManager.setStringField(objPC, 3, objPC.behavior, val);
    }
  }
  
  private static Content dnGetcontent(com.obvavik.db.model.Arc objPC) {
    // Reference fields ignore dnFlags and depend only on whether a manager is present and whether
    // field 4 is loaded.
    return objPC.dnStateManager == null ? objPC.content : objPC.dnStateManager.isLoaded(objPC, 4) ? objPC.content : (com.obvavik.db.model.Content)objPC.dnStateManager.getObjectField(objPC, 4, objPC.content);
  }
  
  private static void dnSetcontent(com.obvavik.db.model.Arc objPC, Content val) {
    if (objPC.dnStateManager == null) {
      objPC.content = val;
    } else {
      objPC.dnStateManager.setObjectField(objPC, 4, objPC.content, val);
    }
  }
  
  private static LocatorForXLink dnGetfrom(com.obvavik.db.model.Arc objPC) {
    // Same rule for field 5, the from locator; the result is cast back from the manager's Object
    // value.
    return objPC.dnStateManager == null ? objPC.from : objPC.dnStateManager.isLoaded(objPC, 5) ? objPC.from : (com.obvavik.db.model.LocatorForXLink)objPC.dnStateManager.getObjectField(objPC, 5, objPC.from);
  }
  
  private static void dnSetfrom(com.obvavik.db.model.Arc objPC, LocatorForXLink val) {
    if (objPC.dnStateManager == null) {
      objPC.from = val;
    } else {
      objPC.dnStateManager.setObjectField(objPC, 5, objPC.from, val);
    }
  }
  
  private static Content dnGetfromContent(com.obvavik.db.model.Arc objPC) {
    // fromContent is field 6, separate from content at field 4, though both hold Content.
    return objPC.dnStateManager == null ? objPC.fromContent : objPC.dnStateManager.isLoaded(objPC, 6) ? objPC.fromContent : (com.obvavik.db.model.Content)objPC.dnStateManager.getObjectField(objPC, 6, objPC.fromContent);
  }
  
  private static void dnSetfromContent(com.obvavik.db.model.Arc objPC, Content val) {
    if (objPC.dnStateManager == null) {
      objPC.fromContent = val;
    } else {
      objPC.dnStateManager.setObjectField(objPC, 6, objPC.fromContent, val);
    }
  }
  
  private static Long dnGetid(com.obvavik.db.model.Arc objPC)
  {
    // Never asks the state manager, so id is always the value last stored in the field, including
    // one set by dnCopyKeyFieldsFromObjectId.
    return objPC.id;
  }
  
  private static void dnSetid(com.obvavik.db.model.Arc objPC, Long val)
  {
    // Goes through the manager as field 7 when one is attached, matching the number used by the
    // identity copy.
    if (objPC.dnStateManager == null) {
      objPC.id = val;
    } else {
      objPC.dnStateManager.setObjectField(objPC, 7, objPC.id, val);
    }
  }
  
  private static String dnGetshow(com.obvavik.db.model.Arc objPC) {
    // Field 8; follows the same flags, manager and loaded checks as the other string getters.
    return objPC.dnFlags <= 0 ? objPC.show : objPC.dnStateManager == null ? objPC.show : objPC.dnStateManager.isLoaded(objPC, 8) ? objPC.show : objPC.dnStateManager.getStringField(objPC, 8, objPC.show);
  }
  
  private static void dnSetshow(com.obvavik.db.model.Arc objPC, String val) {
    if (objPC.dnFlags == 0) {
      objPC.show = val;
    } else if (objPC.dnStateManager == null) {
      objPC.show = val;
    } else {
      objPC.dnStateManager.setStringField(objPC, 8, objPC.show, val);
    }
  }
  
  private static String dnGetsortTitle(com.obvavik.db.model.Arc objPC) {
    // Field 9; an empty sort title never reaches here because the public setter turns it into
    // null.
    return objPC.dnFlags <= 0 ? objPC.sortTitle : objPC.dnStateManager == null ? objPC.sortTitle : objPC.dnStateManager.isLoaded(objPC, 9) ? objPC.sortTitle : objPC.dnStateManager.getStringField(objPC, 9, objPC.sortTitle);
  }
  
  private static void dnSetsortTitle(com.obvavik.db.model.Arc objPC, String val) {
    if (objPC.dnFlags == 0) {
      objPC.sortTitle = val;
    } else if (objPC.dnStateManager == null) {
      objPC.sortTitle = val;
    } else {
      objPC.dnStateManager.setStringField(objPC, 9, objPC.sortTitle, val);
    }
  }
  
  private static String dnGettitle(com.obvavik.db.model.Arc objPC) {
    // Field 10; returns the raw title whenever flags are 0, as on a clone.
    return objPC.dnFlags <= 0 ? objPC.title : objPC.dnStateManager == null ? objPC.title : objPC.dnStateManager.isLoaded(objPC, 10) ? objPC.title : objPC.dnStateManager.getStringField(objPC, 10, objPC.title);
  }
  
  private static void dnSettitle(com.obvavik.db.model.Arc objPC, String val) {
    if (objPC.dnFlags == 0) {
      objPC.title = val;
    } else if (objPC.dnStateManager == null) {
      objPC.title = val;
    } else {
      objPC.dnStateManager.setStringField(objPC, 10, objPC.title, val);
    }
  }
  
  private static LocatorForXLink dnGetto(com.obvavik.db.model.Arc objPC) {
    // Field 11, the to locator; it pairs with the from locator at field 5.
    return objPC.dnStateManager == null ? objPC.to : objPC.dnStateManager.isLoaded(objPC, 11) ? objPC.to : (com.obvavik.db.model.LocatorForXLink)objPC.dnStateManager.getObjectField(objPC, 11, objPC.to);
  }
  
  private static void dnSetto(com.obvavik.db.model.Arc objPC, LocatorForXLink val) {
    if (objPC.dnStateManager == null) {
      objPC.to = val;
    } else {
      objPC.dnStateManager.setObjectField(objPC, 11, objPC.to, val);
    }
  }
}
