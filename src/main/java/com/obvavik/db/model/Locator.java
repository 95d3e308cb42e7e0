/*
 * Persistent Locator record holding a fragment string, a behavior string, an accepted flag that
 * defaults to true, a URI reference, a Long id and a set of LocatorForXLink links, bound to
 * DataNucleus through the Persistable contract. Public getters and setters clean up input, turning
 * empty strings into null and any casing of "default" into lowercase, and then go through private
 * static dn accessors. Those accessors read or write the plain field when no StateManager is
 * attached; otherwise they pass the access to the manager so it can load fields lazily and track
 * changes. The manager talks to the object by field number, 0 to 5 in the order of dnFieldNames,
 * through dnProvideField, dnReplaceField and dnCopyField, so those switches, the name, type and
 * flag arrays and the accessors must agree on every number. The static initializer registers the
 * class once the metadata arrays exist, and a StateManager is attached through
 * dnReplaceStateManager or dnNewInstance.
 */
package com.obvavik.db.model;

import com.obvavik.db.CreateFailedException;
import com.obvavik.db.Database;
import com.obvavik.db.DatabaseQuery;
import com.obvavik.db.InsertFailedException;
import com.obvavik.db.PSQuery;
import com.obvavik.db.QueryFailedException;

import java.util.Collection;

import javax.jdo.JDOFatalInternalException;

import org.datanucleus.enhancement.ExecutionContextReference;
import org.datanucleus.enhancement.Persistable;
import org.datanucleus.enhancement.StateManager;
import org.datanucleus.enhancer.EnhancementHelper;
import org.datanucleus.identity.LongId;

public final class Locator extends DBObject implements Persistable {

  /**
   * The db argument is not used; the result is a bare, unmanaged instance that is only stored once
   * insert is called.
   */
  public static Locator create(Database db) throws CreateFailedException {
    return new Locator();
  }

  @Override
  public Locator insert(Database db) throws InsertFailedException {
    // Narrows the DBObject result so callers can chain Locator calls without casting.
    return (Locator) super.insert(db);
  }

  public String getFragment() {
	 // Any casing of "default" comes back as lowercase "default", so a stored "DEFAULT" reads as
	 // "default"; other values are returned unchanged, including null.
	 if("default".equalsIgnoreCase(dnGetfragment(this)))
		  return "default";
	 else
		  return(dnGetfragment(this));
  }

  public Boolean getAccepted() {
    return(dnGetaccepted(this));
  }

  public String getBehavior() {
    return(dnGetbehavior(this));
  }

  public void setAccepted(Boolean new_value) {
    dnSetaccepted(this, new_value);
  }

  public void setFragment(String new_value) {
	  // An empty string is stored as null, and "Default" or "DEFAULT" is stored as "default"; null
	  // passes through to the last branch and is stored as null.
	  if("".equals(new_value))
		  dnSetfragment(this, null);
	  else if("default".equalsIgnoreCase(new_value))
		  dnSetfragment(this,"default");
	  else
		  dnSetfragment(this,new_value);
  }

  public void setBehavior(String new_value) {
	  // Empty behavior is stored as null so that "" and an unset value look the same; other
	  // strings, including null, are stored as given.
	  if("".equals(new_value))
		  dnSetbehavior(this, null);
	  else
		  dnSetbehavior(this,new_value);
  }

  public java.util.Iterator<LocatorForXLink> getXLinksForLocator() {
	  // Iterates a copy of the in-memory collection, so it does not fail if the caller adds or
	  // removes links while iterating.
	  return getXLinksForLocatorCol().iterator();
  }

  public java.util.Iterator<LocatorForXLink> getXLinksForLocator(Object options) {
	  // Delegates to the query variant, which returns null when the query fails, so that failure
	  // surfaces here when iterator() is called on null.
	  return getXLinksForLocatorCol(options).iterator();
  }

  public java.util.Collection<LocatorForXLink> getXLinksForLocatorCol() {
	  // Copies into an ArrayList, so changes the caller makes to the result leave the managed set
	  // unchanged.
	  return new java.util.ArrayList(dnGetxlinksForLocator(this));
  }

  public java.util.Collection<LocatorForXLink> getXLinksForLocatorCol(Object options) {
	  // Reads links from storage by this locator's id rather than from the loaded collection, so
	  // it reflects saved rows and not unsaved additions.
	  try {
		  // queries the LocatorForXLink table instead of the
		  // xlinksForLocator member collection
        PSQuery<LocatorForXLink> pq = new PSQuery<LocatorForXLink>(LocatorForXLink.class, "this.locator.id == lid", options);
			  // Binds lid to this locator's id; with a null id, as on an instance that has not
			  // been inserted, the filter is evaluated against a null parameter.
			  pq.addParameter("long lid", getId());
			  return(pq.execute());
	  }
	  catch(QueryFailedException qfex) {
		  DatabaseQuery.logDatabaseException(qfex);
		  // Failure is logged and reported as null rather than as an empty collection, so callers
		  // must check for null.
		  return null;
		  }
  }

  public void addXLinksForLocator(LocatorForXLink new_value) {
    // Goes through the accessor so an unloaded collection is loaded first; being a HashSet by
    // default, adding an equal link twice keeps one entry.
    dnGetxlinksForLocator(this).add(new_value);
    // Sets the back-reference so both sides of the link name this locator.
    new_value.setLocator(this);
  }

  public void removeXLinksForLocator(LocatorForXLink old_value) {
    // Removes only from this side; the link's own locator reference is left as it was.
    dnGetxlinksForLocator(this).remove(old_value);
  }
  
  public URI getURI() {
    return(dnGeturi(this));
  }
  
  public void setURI(URI uri) {
    dnSeturi(this, uri);
  }

  /**
   * @see DBObject#toString()
   */
  @Override
  public String toString() {
    // Reads the raw fragment, so the case of a stored "default" shows here exactly as stored.
    return("locator:"+dnGetid(this)+" ("+dnGetfragment(this)+")");
  }

  public void dnCopyKeyFieldsFromObjectId(Persistable.ObjectIdFieldConsumer fc, Object oid) {
    if (fc == null) {
        throw new IllegalArgumentException("ObjectIdFieldConsumer is null");
    }
    if (!(oid instanceof LongId)) {
      throw new ClassCastException("oid is not instanceof org.datanucleus.identity.LongId");
    }
    LongId o = (LongId) oid;
    // Field number 3 is id, so the LongId key becomes the id value.
    fc.storeObjectField(3, o.getKey());
  }

  protected void dnCopyKeyFieldsFromObjectId(Object obj) {
    if (!(obj instanceof LongId)) {
      throw new ClassCastException("key class is not org.datanucleus.identity.LongId or null");
    }
    LongId o = (LongId) obj;
    // Used by dnNewInstance(sm, obj) to set the id of a fresh instance from an identity object.
    this.id = o.getKey();
  }

  public void dnCopyKeyFieldsToObjectId(Object obj) {
    // With one Long field as identity, the identity is built by dnNewObjectIdInstance instead of
    // by copying key fields into it.
    throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  public void dnCopyKeyFieldsToObjectId(Persistable.ObjectIdFieldSupplier fs, Object oid) {
    throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  public final Object dnGetObjectId() {
    // Without a StateManager the object is transient, so there is no identity to report.
    return (dnStateManager != null ? dnStateManager.getObjectId(this) : null);
  }

  public final Object dnGetVersion() {
    return (dnStateManager != null ? dnStateManager.getVersion(this) : null);
  }

  protected final void dnPreSerialize() {
    if (dnStateManager != null) {
      dnStateManager.preSerialize(this);
    }
  }

  public final ExecutionContextReference dnGetExecutionContext() {
    return (dnStateManager != null ? dnStateManager.getExecutionContext(this) : null);
  }

  public final Object dnGetTransactionalObjectId() {
    return (dnStateManager != null ? dnStateManager.getTransactionalObjectId(this) : null);
  }

  public final boolean dnIsDeleted() {
    // The state queries here and below answer false for an object with no StateManager.
    return (dnStateManager != null ? dnStateManager.isDeleted(this) : false);
  }

  public final boolean dnIsDirty() {
    return (dnStateManager != null ? dnStateManager.isDirty(this) : false);
  }

  public final boolean dnIsNew() {
    return (dnStateManager != null ? dnStateManager.isNew(this) : false);
  }

  public final boolean dnIsPersistent() {
    return (dnStateManager != null ? dnStateManager.isPersistent(this) : false);
  }

  public final boolean dnIsTransactional() {
    return (dnStateManager != null ? dnStateManager.isTransactional(this) : false);
  }

  public void dnMakeDirty(String fieldName) {
    if (dnStateManager != null) {
      dnStateManager.makeDirty(this, fieldName);
    }
  }

  public Object dnNewObjectIdInstance() {
    // Wraps the current id, which is null before a value is assigned.
    return new LongId(this.getClass(), this.id);
  }

  public Object dnNewObjectIdInstance(Object key) {
    if (key == null) {
        throw new IllegalArgumentException("key is null");
    }
    if (!(key instanceof String)) {
      // Any key that is not a String is cast to Long, so a key of another type throws
      // ClassCastException here.
      return new LongId(this.getClass(), (Long) key);
    }
    return new LongId(this.getClass(), (String) key);
  }

  public final void dnProvideFields(int[] fieldNumbers) {
    if (fieldNumbers == null) {
      throw new IllegalArgumentException("argment is null");
    }
    // Walks the array from last to first; an empty array does nothing.
    int i = fieldNumbers.length - 1;
    if (i >= 0) do {
      dnProvideField(fieldNumbers[i]);
    } while (--i >= 0);
  }

  public final void dnReplaceFields(int[] fieldNumbers) {
    if (fieldNumbers == null) {
      throw new IllegalArgumentException("argument is null");
    }
    // Unlike dnProvideFields, this walks from first to last; the do-while runs only when the array
    // has an entry.
    int i = 0;
    int c = fieldNumbers.length;
    if (c > 0) do {
        dnReplaceField(fieldNumbers[i]);
    } while (++i < c);
  }

  public final void dnReplaceFlags() {
    if (dnStateManager != null) {
      this.dnFlags = dnStateManager.replacingFlags(this);
    }
  }

  public final synchronized void dnReplaceStateManager(StateManager sm) {
    if (dnStateManager != null) {
      // Once a manager is attached, the current manager decides what replaces it.
      dnStateManager = dnStateManager.replacingStateManager(this, sm);
    } else {
      // On first attachment the new manager is checked for authorization before it is stored, and
      // flags are set to 1 so the accessors start routing through it.
      EnhancementHelper.checkAuthorizedStateManager(sm);
      dnStateManager = sm;
      this.dnFlags = 1;
    }
  }

  public boolean dnIsDetached() {
    return false;
  }

  public Persistable dnNewInstance(StateManager sm) {
    // Creates a managed instance with flags 1 and the given manager attached, so the accessors
    // route through it.
    Locator result = new Locator();
    result.dnFlags = 1;
    result.dnStateManager = sm;
    return result;
  }

  public Persistable dnNewInstance(StateManager sm, Object obj) {
    Locator result = new Locator();
    result.dnFlags = 1;
    result.dnStateManager = sm;
    // Also sets id from the identity object; a non-LongId argument throws ClassCastException.
    result.dnCopyKeyFieldsFromObjectId(obj);
    return result;
  }

  public void dnProvideField(int fieldNumber) {
    if (dnStateManager == null) {
      throw new IllegalStateException("state manager is null");
    }
    switch (fieldNumber) {
      case 0:
       // Each case hands one field's current value to the manager, using the same numbers as
       // dnFieldNames.
       dnStateManager.providedObjectField(this, fieldNumber, this.accepted);
        return;
      case 1:
       dnStateManager.providedStringField(this, fieldNumber, this.behavior);
        return;
      case 2:
       dnStateManager.providedStringField(this, fieldNumber, this.fragment);
        return;
      case 3:
       dnStateManager.providedObjectField(this, fieldNumber, this.id);
        return;
      case 4:
       dnStateManager.providedObjectField(this, fieldNumber, this.uri);
        return;
      case 5:
       dnStateManager.providedObjectField(this, fieldNumber, this.xlinksForLocator);
        return;
      default:
        throw new IllegalArgumentException(new StringBuffer("out of field index :").append(fieldNumber).toString());
    }
  }

  public void dnReplaceField(int fieldNumber) {
    if (dnStateManager == null) {
      throw new IllegalStateException("state manager is null");
    }
    switch (fieldNumber) {
      case 0:
       // Each case takes the manager's value for one field and casts it to that field's declared
       // type.
       this.accepted = (Boolean) dnStateManager.replacingObjectField(this, fieldNumber);
        return;
      case 1:
       this.behavior = dnStateManager.replacingStringField(this, fieldNumber);
        return;
      case 2:
       this.fragment = dnStateManager.replacingStringField(this, fieldNumber);
        return;
      case 3:
       this.id = (Long) dnStateManager.replacingObjectField(this, fieldNumber);
        return;
      case 4:
       this.uri = (URI) dnStateManager.replacingObjectField(this, fieldNumber);
        return;
      case 5:
       this.xlinksForLocator = (Collection) dnStateManager.replacingObjectField(this, fieldNumber);
        return;
      default:
        throw new IllegalArgumentException(new StringBuffer("out of field index :").append(fieldNumber).toString());
    }
  }

  protected final void dnCopyField(Locator obj, int index) {
    switch (index) {
      case 0:
        this.accepted = obj.accepted;
        return;
      case 1:
        this.behavior = obj.behavior;
        return;
      case 2:
        this.fragment = obj.fragment;
        return;
      case 3:
        this.id = obj.id;
        return;
      case 4:
        this.uri = obj.uri;
        return;
      case 5:
        // Shares the same collection instance with the other object rather than copying its
        // elements.
        this.xlinksForLocator = obj.xlinksForLocator;
        return;
      default:
        throw new IllegalArgumentException(new StringBuffer("out of field index :").append(index).toString());
    }
  }

  public void dnCopyFields(Object obj, int[] fieldNumbers) {
    if (dnStateManager == null) {
      throw new IllegalStateException("state manager is null");
    }
    if (fieldNumbers == null) {
      throw new IllegalStateException("fieldNumbers is null");
    }
    if (!(obj instanceof Locator)) {
      throw new IllegalArgumentException("object is not an object of type com.obvavik.db.model.Locator");
    }
    Locator other = (Locator) obj;
    // Copying is allowed only between objects attached to the same manager.
    if (dnStateManager != other.dnStateManager) {
      throw new IllegalArgumentException("state managers do not match");
    }
    // Copies in reverse order of the array, matching dnProvideFields.
    int i = fieldNumbers.length - 1;
    if (i >= 0) do {
      dnCopyField(other, fieldNumbers[i]);
    } while (--i >= 0);
  }

  /**
   * The order here defines field numbers 0 to 5; it must match every switch and the types and
   * flags arrays.
   */
  private static final String[] dnFieldNames = __dnFieldNamesInit();

  private static final String[] __dnFieldNamesInit() {
    return (new String[] { "accepted", "behavior", "fragment", "id", "uri", "xlinksForLocator" });
  }

  private static final Class[] dnFieldTypes = __dnFieldTypesInit();

  private static final Class[] __dnFieldTypesInit() {
    return (new Class[] { ___dn$loadClass("java.lang.Boolean"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.Long"), ___dn$loadClass("com.obvavik.db.model.URI"), ___dn$loadClass("java.util.Collection") });
  }

  private static final byte[] dnFieldFlags = __dnFieldFlagsInit();

  private static final byte[] __dnFieldFlagsInit() {
    // One entry per field, in the same order as dnFieldNames.
    return (new byte[] { 21, 21, 21, 24, 10, 10 });
  }

  private static final Class dnPersistableSuperclass = __dnPersistableSuperclassInit();

  private static Class __dnPersistableSuperclassInit() {
    // Null superclass and zero inherited fields mean the field numbers start at 0 in this class.
    return(null);
  }

  private static final int dnInheritedFieldCount = Locator.__dnGetInheritedFieldCount();

  protected static int __dnGetInheritedFieldCount() {
    return (0);
  }

  static public Class ___dn$loadClass(String className) {
    try {
      return (Class.forName(className));
    } catch (java.lang.ClassNotFoundException e) {
      // A missing class is turned into an Error, so class initialization fails instead of
      // registering partial metadata.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static {
    // Static initializers run in order of appearance, so the arrays above are already built when
    // they are passed here, together with a prototype instance.
    EnhancementHelper.registerClass(___dn$loadClass("com.obvavik.db.model.Locator"), dnFieldNames, dnFieldTypes, dnFieldFlags, dnPersistableSuperclass, new Locator());
  }

  protected static int dnGetManagedFieldCount() {
    // Six managed fields, matching the six entries in each metadata array.
    return 6;
  }

  private Object dnSuperClone() throws CloneNotSupportedException {
      Locator o = (Locator) super.clone();
      // The clone starts unmanaged, with flags 0 and no manager, so it does not share the source's
      // persistence state.
      o.dnFlags = 0;
      o.dnStateManager = null;
      return o;
  }

  /**
   * Transient, so the manager is not written with the object when it is serialized.
   */
  protected transient StateManager dnStateManager;

  protected transient byte dnFlags;

  private static Boolean dnGetaccepted(Locator objPC) {
      // Asks the manager only when the object is managed, flags are set and field 0 is not loaded
      // yet; otherwise the field is read directly.
      if (objPC.dnFlags > 0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 0)) {
        return (Boolean) objPC.dnStateManager.getObjectField(objPC, 0, objPC.accepted);
      }
    return objPC.accepted;
  }

  private static void dnSetaccepted(Locator objPC, Boolean val) {
    if (objPC.dnFlags == 0 || objPC.dnStateManager == null) {
     objPC.accepted = val;
      return;
    }
    // Routes the write through the manager with old and new values so the change is recorded.
    objPC.dnStateManager.setObjectField(objPC, 0, objPC.accepted, val);
  }

  private static String dnGetbehavior(Locator objPC) {
      if (objPC.dnFlags > 0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 1)) {
        return objPC.dnStateManager.getStringField(objPC, 1, objPC.behavior);
      }
    return objPC.behavior;
  }

  private static void dnSetbehavior(Locator objPC, String val) {
    if (objPC.dnFlags == 0 || objPC.dnStateManager == null) {
     objPC.behavior = val;
      return;
    }
    objPC.dnStateManager.setStringField(objPC, 1, objPC.behavior, val);
  }

  private static String dnGetfragment(Locator objPC) {
      if (objPC.dnFlags > 0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 2)) {
        return objPC.dnStateManager.getStringField(objPC, 2, objPC.fragment);
      }
    return objPC.fragment;
  }

  private static void dnSetfragment(Locator objPC, String val) {
    if (objPC.dnFlags == 0 || objPC.dnStateManager == null) {
     objPC.fragment = val;
      return;
    }
    objPC.dnStateManager.setStringField(objPC, 2, objPC.fragment, val);
  }

  @Override
  public Long getId() {
      return(dnGetid(this));
  }

  private static Long dnGetid(Locator objPC) {
    // Reads id directly, with no check whether it is loaded.
    return(objPC.id);
  }

  private static void dnSetid(Locator objPC, Long val) {
    // Unlike the flagged setters, this depends only on whether a manager is attached, not on
    // dnFlags.
    if (objPC.dnStateManager == null) {
     objPC.id = val;
      return;
    }
    objPC.dnStateManager.setObjectField(objPC, 3, objPC.id, val);
  }

  private static URI dnGeturi(Locator objPC) {
      // uri and the link collection skip the flags check and consult only the manager and whether
      // the field is loaded.
      if (objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 4)) {
        return (URI) objPC.dnStateManager.getObjectField(objPC, 4, objPC.uri);
      }
    return objPC.uri;
  }

  private static void dnSeturi(Locator objPC, URI val) {
    if (objPC.dnStateManager == null) {
     objPC.uri = val;
      return;
    }
    objPC.dnStateManager.setObjectField(objPC, 4, objPC.uri, val);
  }

  /**
   * Starts as an empty HashSet, so an unmanaged new Locator can take links before it is stored.
   */
  private java.util.Collection<LocatorForXLink> xlinksForLocator = new java.util.HashSet<LocatorForXLink>();

  private static java.util.Collection dnGetxlinksForLocator(Locator objPC) {
      if (objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 5)) {
        return (Collection) objPC.dnStateManager.getObjectField(objPC, 5, objPC.xlinksForLocator);
      }
    return objPC.xlinksForLocator;
  }

  private static void dnSetxlinksForLocator(Locator objPC, java.util.Collection val) {
    if (objPC.dnStateManager == null) {
     objPC.xlinksForLocator = val;
      return;
    }
    objPC.dnStateManager.setObjectField(objPC, 5, objPC.xlinksForLocator, val);
  }

// FIELDS
  
  private String fragment;
  private URI uri;
  /**
   * New locators start accepted unless set otherwise.
   */
  private Boolean accepted = Boolean.TRUE;
  private String behavior;

  private Long id;
}
