package com.obvavik.db.model;

import com.obvavik.db.CreateFailedException;
import com.obvavik.db.Database;
import com.obvavik.db.DatabaseQuery;
import com.obvavik.db.PSQuery;
import com.obvavik.db.QueryFailedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.jdo.JDOFatalInternalException;

import org.datanucleus.enhancement.ExecutionContextReference;
import org.datanucleus.enhancement.Persistable;
import org.datanucleus.enhancement.StateManager;
import org.datanucleus.enhancer.EnhancementHelper;
import org.datanucleus.identity.LongId;

/**
 * The LocatorForXLink maps the star shape for xlinking to document
 * or subdocuments.
 * 
 * <p>The label is used to identify the locator subelement so it can be used in arcs.
 */
public class LocatorForXLink extends DBObject implements Persistable {

  @Override
  public Long getId() {
    // Reads the field directly, so no lazy load through the state manager is attempted, unlike the
    // other getters.
    return this.id;
  }
  /** Role of XLink */
  private String role;

  /** Text */
  private String title;

  /** Which locator */
  private Locator locator;

  /** Which xlink */
  private XLink XLink;

  /** arrows */
  private Collection<Arc> toArcs = new HashSet<Arc>();

  /**
   * Neither arc set is listed in dnFieldNames, so the state manager does not track changes to
   * them.
   */
  private Collection<Arc> fromArcs = new HashSet<Arc>();

  /** Usually '#' followed by fragment id. */
  private String label;

  /** Content */
  private Content content;

  /** ID */
  private Long id;
  /**
   * Null while the instance is not managed; every dn accessor then falls back to reading or
   * writing the plain field. Transient, so it is never serialized with the object.
   */
  protected transient StateManager dnStateManager;
  /**
   * The string getters and setters consult the state manager only when this is nonzero;
   * dnReplaceStateManager and dnNewInstance set it to 1, and dnSuperClone resets it to 0.
   */
  protected transient byte dnFlags;
  private static final byte[] dnFieldFlags;
  private static final Class dnPersistableSuperclass;
  private static final Class[] dnFieldTypes;
  /**
   * Initialized at its declaration, which comes before the static block, so the names are ready
   * when registerClass runs.
   */
  private static final String[] dnFieldNames = __dnFieldNamesInit();
  private static final int dnInheritedFieldCount;

  static {
    dnFieldTypes = __dnFieldTypesInit();
    dnFieldFlags = __dnFieldFlagsInit();
    dnInheritedFieldCount = __dnGetInheritedFieldCount();
    dnPersistableSuperclass = __dnPersistableSuperclassInit();
    // The names, types, flags and superclass arrays passed here must stay index-aligned, and a
    // prototype instance is registered with them.
    EnhancementHelper.registerClass(___dn$loadClass("com.obvavik.db.model.LocatorForXLink"), dnFieldNames, dnFieldTypes, dnFieldFlags, dnPersistableSuperclass,
        new LocatorForXLink());
  }

  /**
   * Create object.
   */
  public static LocatorForXLink create(Database db) throws CreateFailedException {

    // Returns an in-memory instance only; this method persists nothing.
    return new LocatorForXLink();

  }

  /**
   * @return the role
   */
  public String getRole() {
    return dnGetrole(this);
  }

  /**
   * @return the text
   */
  public String getTitle() {
    return dnGettitle(this);
  }

  /**
   * @return the label
   */
  public String getLabel() {
    return dnGetlabel(this);
  }

  /**
   * @param newRole the role to set
   */
  public void setRole(String newRole) {
    // An empty role is stored as null, so getRole returns null for both "" and null input.
    if ("".equals(newRole)) {
      dnSetrole(this, null);
    } else {
      dnSetrole(this, newRole);
    }
  }

  /**
   * @param newTitle the text to set
   */
  public void setTitle(String newTitle) {
    if ("".equals(newTitle)) {
      dnSettitle(this, null);
    } else {
      dnSettitle(this, newTitle);
    }
  }

  /**
   * @param newLabel the label to set
   */
  public void setLabel(String newLabel) {
    if ("".equals(newLabel)) {
      dnSetlabel(this, null);
    } else {
      dnSetlabel(this, newLabel);
    }
  }

  /**
   * @return the locator
   */
  public Locator getLocator() {
    return dnGetlocator(this);
  }

  /**
   * @return the parent xlink
   */
  public XLink getXLink() {
    return dnGetXLink(this);
  }

  /**
   * @return the content
   */
  public Content getContent() {
    return dnGetcontent(this);
  }

  /**
   * @param newLocator the locator to set
   */
  public void setLocator(Locator newLocator) {
    dnSetlocator(this, newLocator);
  }

  /**
   * @param newXLink the xlink to set
   */
  public void setXLink(XLink newXLink) {
    dnSetXLink(this, newXLink);
  }

  /**
   * @param newContent the content to set
   */
  public void setContent(Content newContent) {
    dnSetcontent(this, newContent);
  }

  public Iterator<Arc> getToArcs() {
    // Iterates over a copy, so Iterator.remove and later changes to the set do not affect each
    // other.
    return getToArcsCol().iterator();
  }

  public Iterator<Arc> getFromArcs() {
    return getFromArcsCol().iterator();
  }

  /**
   * Use getToArcsCol(Object predicate).
   */
  @Deprecated
  public Iterator<Arc> getToArcs(Object predicate) {
    return getToArcsCol(predicate).iterator();
  }

  /**
   * Use getFromArcsCol(Object predicate).
   */
  @Deprecated
  public Iterator<Arc> getFromArcs(Object predicate) {
    return getFromArcsCol(predicate).iterator();
  }

  public Collection<Arc> getToArcsCol() {
    // Returns a fresh list; changing it leaves the backing set untouched.
    return new ArrayList<Arc>(toArcs);
  }

  public Collection<Arc> getFromArcsCol() {
    return new ArrayList<Arc>(fromArcs);
  }

  /**
   * @return the matching arcs, or <code>null</code> if the query failed
   */
  public Collection<Arc> getToArcsCol(Object predicate) {
    try {
      // The to-arcs are the arcs whose from end has this locator's id; the predicate is passed
      // through to PSQuery unchanged.
      PSQuery<Arc> pq = new PSQuery<Arc>(Arc.class, "this.from.id == lfid", predicate);
      pq.addParameter("long lfid", this.getId());
      return pq.execute();
    } catch (QueryFailedException e) {
      DatabaseQuery.logDatabaseException(e);
      // Callers must check for null, because a failed query is logged here and not rethrown.
      return null;
    }
  }

  /**
   * @return the matching arcs, or <code>null</code> if the query failed
   */
  public Collection<Arc> getFromArcsCol(Object predicate) {
    try {
      // The from-arcs are the arcs whose to end has this locator's id.
      PSQuery<Arc> pq = new PSQuery<Arc>(Arc.class, "this.to.id == lfid", predicate);
      pq.addParameter("long lfid", this.getId());
      return pq.execute();
    } catch (QueryFailedException e) {
      DatabaseQuery.logDatabaseException(e);
      return null;
    }
  }

  @Deprecated
  public void addToArcs(Arc newToArc) {
    // Adding the same arc twice keeps one entry, since the backing collection is a HashSet.
    this.toArcs.add(newToArc);
  }

  @Deprecated
  public void addFromArcs(Arc newFromArc) {
    this.fromArcs.add(newFromArc);
  }

  @Deprecated
  public void removeToArcs(Arc oldToArc) {
    this.toArcs.remove(oldToArc);
  }

  @Deprecated
  public void removeFromArcs(Arc oldFromArc) {
    this.fromArcs.remove(oldFromArc);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnCopyKeyFieldsFromObjectId(org.datanucleus.enhancement.Persistable$ObjectIdFieldConsumer, java.lang.Object)
   */
  public void dnCopyKeyFieldsFromObjectId(
      final Persistable.ObjectIdFieldConsumer fc,
      final Object oid) {
    if (fc == null) {
      throw new IllegalArgumentException(
          "ObjectIdFieldConsumer is null");
    }
    if (!(oid instanceof LongId)) {
      throw new ClassCastException(
          "oid is not instanceof org.datanucleus.identity.LongId");
    }
    final LongId o = (LongId)oid;

    // The key goes to field index 2, which is "id" in dnFieldNames.
    fc.storeObjectField(2, o.getKey());
  }

  protected void dnCopyKeyFieldsFromObjectId(final Object oid) {
    // A null oid also fails this instanceof test, so null is rejected with the same exception.
    if (!(oid instanceof LongId)) {
      throw new ClassCastException(
          "key class is not org.datanucleus.identity.LongId or null");
    }
    final LongId o = (LongId)oid;
    this.id = o.getKey();
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnCopyKeyFieldsToObjectId(java.lang.Object)
   */
  public void dnCopyKeyFieldsToObjectId(final Object oid) {
    // Always throws. Identity objects for this class come from dnNewObjectIdInstance and are not
    // filled in from fields.
    throw new JDOFatalInternalException(
        "It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnCopyKeyFieldsToObjectId(org.datanucleus.enhancement.Persistable$ObjectIdFieldSupplier, java.lang.Object)
   */
  public void dnCopyKeyFieldsToObjectId(
      final Persistable.ObjectIdFieldSupplier fs,
      final Object oid) {
    throw new JDOFatalInternalException(
        "It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnGetObjectId()
   */
  public final Object dnGetObjectId() {
    if (this.dnStateManager != null) {
      return this.dnStateManager.getObjectId(this);
    }
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnGetVersion()
   */
  public final Object dnGetVersion() {
    if (this.dnStateManager != null) {
      return this.dnStateManager.getVersion(this);
    }
    return null;
  }

  protected final void dnPreSerialize() {
    if (this.dnStateManager != null) {
      this.dnStateManager.preSerialize(this);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnGetExecutionContext()
   */
  public final ExecutionContextReference dnGetExecutionContext() {
    return (dnStateManager != null) ? dnStateManager.getExecutionContext(this) : null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnGetTransactionalObjectId()
   */
  public final Object dnGetTransactionalObjectId() {
    return (dnStateManager != null) ? dnStateManager.getTransactionalObjectId(this) : null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnIsDeleted()
   */
  public final boolean dnIsDeleted() {
    // An unmanaged instance always reports false.
    return (dnStateManager != null) ? dnStateManager.isDeleted(this) : false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnIsDirty()
   */
  public final boolean dnIsDirty() {
    if (this.dnStateManager != null) {
      return this.dnStateManager.isDirty(this);
    }
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnIsNew()
   */
  public final boolean dnIsNew() {
    return (dnStateManager != null) ? dnStateManager.isNew(this) : false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnIsPersistent()
   */
  public final boolean dnIsPersistent() {
    return (dnStateManager != null) ? dnStateManager.isPersistent(this) : false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnIsTransactional()
   */
  public final boolean dnIsTransactional() {
    return (dnStateManager != null) ? dnStateManager.isTransactional(this) : false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnMakeDirty(java.lang.String)
   */
  public void dnMakeDirty(final java.lang.String fieldName) {
    if (this.dnStateManager != null) {
      this.dnStateManager.makeDirty(this, fieldName);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnNewObjectIdInstance()
   */
  public java.lang.Object dnNewObjectIdInstance() {
    return new LongId(this.getClass(), this.id);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnNewObjectIdInstance(java.lang.Object)
   */
  public java.lang.Object dnNewObjectIdInstance(final java.lang.Object key) {
    if (key == null) {
      throw new IllegalArgumentException("key is null");
    }
    if (!(key instanceof java.lang.String)) {
      // Non-String keys are cast to Long, so any other key type throws ClassCastException.
      return new LongId(this.getClass(), (Long)key);
    } else {
      return new LongId(this.getClass(), (java.lang.String)key);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnProvideFields(int[])
   */
  public final void dnProvideFields(final int[] indices) {
    if (indices == null) {
      throw new IllegalArgumentException(
          "argment is null");
    }

    // Each index is handed to dnProvideField, which rejects anything outside 0 to 6.
    for (int i = indices.length - 1; i >= 0; --i) {
      this.dnProvideField(indices[i]);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnReplaceFields(int[])
   */
  public final void dnReplaceFields(final int[] indices) {
    if (indices == null) {
      throw new IllegalArgumentException(
          "argument is null");
    }

    int i = 0;
    final int count = indices.length;
    while (i < count) {
      this.dnReplaceField(indices[i++]);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnReplaceFlags()
   */
  public final void dnReplaceFlags() {
    if (this.dnStateManager != null) {
      this.dnFlags = this.dnStateManager.replacingFlags(this);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnReplaceStateManager(org.datanucleus.enhancement.StateManager)
   */
  public final synchronized void dnReplaceStateManager(
      final org.datanucleus.enhancement.StateManager sm) {
    // An existing manager decides whether the replacement is allowed and what the result is.
    if (this.dnStateManager != null) {
      this.dnStateManager = this.dnStateManager.replacingStateManager(this, sm);
    } else {
      // Only a first assignment is checked here; after it passes, the flags are set so the string
      // accessors start routing through the manager.
      EnhancementHelper.checkAuthorizedStateManager(sm);
      this.dnStateManager = sm;
      this.dnFlags = 1;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnIsDetached()
   */
  public boolean dnIsDetached() {
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnNewInstance(org.datanucleus.enhancement.StateManager)
   */
  public Persistable dnNewInstance(final org.datanucleus.enhancement.StateManager sm) {
    final LocatorForXLink result = new LocatorForXLink();
    result.dnFlags = 1;
    result.dnStateManager = sm;
    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnNewInstance(org.datanucleus.enhancement.StateManager, java.lang.Object)
   */
  public Persistable dnNewInstance(
      final org.datanucleus.enhancement.StateManager sm,
      final Object obj) {
    final LocatorForXLink result = new LocatorForXLink();
    result.dnFlags = 1;
    result.dnStateManager = sm;
    // obj must be a LongId, otherwise dnCopyKeyFieldsFromObjectId throws ClassCastException.
    result.dnCopyKeyFieldsFromObjectId(obj);
    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnReplaceField(int)
   */
  public void dnReplaceField(final int index) {
    if (this.dnStateManager == null) {
      throw new IllegalStateException(
          "state manager is null");
    }

    // The case numbers follow dnFieldNames: 0 XLink, 1 content, 2 id, 3 label, 4 locator, 5 role,
    // 6 title. Keep these switches, the name, type and flag arrays, and the accessor indices in
    // step.
    switch (index) {
      case 0:
        this.XLink = (com.obvavik.db.model.XLink)dnStateManager.replacingObjectField(this,
            index);
        break;
      case 1:
        this.content = (com.obvavik.db.model.Content)dnStateManager.replacingObjectField(this,
            index);
        break;
      case 2:
        this.id = (Long)dnStateManager.replacingObjectField(this,
            index);
        break;
      case 3:
        this.label = dnStateManager.replacingStringField(this,
            index);
        break;
      case 4:
        this.locator = (com.obvavik.db.model.Locator)dnStateManager.replacingObjectField(this,
            index);
        break;
      case 5:
        this.role = dnStateManager.replacingStringField(this,
            index);
        break;
      case 6:
        this.title = dnStateManager.replacingStringField(this,
            index);
        break;
      default:
        throw new IllegalArgumentException(
            new StringBuffer().append("out of field index :").append(index).toString());
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnProvideField(int)
   */
  public void dnProvideField(final int index) {
    if (this.dnStateManager == null) {
      throw new IllegalStateException(
          "state manager is null");
    }

    switch (index) {
      case 0:
        dnStateManager.providedObjectField(this,
            index, this.XLink);
        break;
      case 1:
        dnStateManager.providedObjectField(this,
            index, this.content);
        break;
      case 2:
        dnStateManager.providedObjectField(this,
            index, this.id);
        break;
      case 3:
        dnStateManager.providedStringField(this,
            index, this.label);
        break;
      case 4:
        dnStateManager.providedObjectField(this,
            index, this.locator);
        break;
      case 5:
        dnStateManager.providedStringField(this,
            index, this.role);
        break;
      case 6:
        dnStateManager.providedStringField(this,
            index, this.title);
        break;
      default:
        throw new IllegalArgumentException(
            new StringBuffer().append("out of field index :").append(index).toString());
    }
  }

  /**
   * Copy a single field from another instance.
   */
  protected final void dnCopyField(final LocatorForXLink obj, final int index) {
    switch (index) {
      case 0:
        this.XLink = obj.XLink;
        break;
      case 1:
        this.content = obj.content;
        break;
      case 2:
        this.id = obj.id;
        break;
      case 3:
        this.label = obj.label;
        break;
      case 4:
        this.locator = obj.locator;
        break;
      case 5:
        this.role = obj.role;
        break;
      case 6:
        this.title = obj.title;
        break;
      default:
        throw new IllegalArgumentException(
            new StringBuffer().append("out of field index :").append(index).toString());
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.datanucleus.enhancement.Persistable#dnCopyFields(java.lang.Object, int[])
   */
  public void dnCopyFields(final Object obj, final int[] indices) {
    if (this.dnStateManager == null) {
      throw new IllegalStateException(
          "state manager is null");
    }

    if (indices == null) {
      throw new IllegalStateException(
          "fieldNumbers is null");
    }

    if (!(obj instanceof LocatorForXLink)) {
      throw new IllegalArgumentException(
          "object is not an object of type com.obvavik.db.model.LocatorForXLink");
    }
    final LocatorForXLink other = (LocatorForXLink)obj;
    // Fields are only copied between instances that share the same state manager.
    if (this.dnStateManager != other.dnStateManager) {
      throw new IllegalArgumentException(
          "state managers do not match");
    }
    // Indices are applied from last to first. A bad index throws in dnCopyField after the later
    // ones have already been copied.
    for (int i = indices.length - 1; i >= 0; --i) {
      this.dnCopyField(other, indices[i]);
    }
  }

  /**
   * @return the number of managed fields in this class.
   */
  protected static int dnGetManagedFieldCount() {
    // Must equal the length of dnFieldNames, dnFieldTypes and dnFieldFlags.
    return 7;
  }

  /**
   * Get the names of the fields for this class.
   * 
   * @return names of the fields.
   */
  private static final String[] __dnFieldNamesInit() {
    // Names are in alphabetical order, and the position in this array is the field index. Adding a
    // field shifts every later index.
    return new String[] {
        "XLink",
        "content",
        "id",
        "label",
        "locator",
        "role",
        "title"
    };
  }

  /**
   * Get the signatures of the fields for this class.
   * 
   * @return the signatures of the fields.
   */
  private static final Class[] __dnFieldTypesInit() {
    return new Class[] {
        ___dn$loadClass("com.obvavik.db.model.XLink"),
        ___dn$loadClass("com.obvavik.db.model.Content"),
        ___dn$loadClass("java.lang.Long"),
        ___dn$loadClass("java.lang.String"),
        ___dn$loadClass("com.obvavik.db.model.Locator"),
        ___dn$loadClass("java.lang.String"),
        ___dn$loadClass("java.lang.String")
    };
  }

  /**
   * Get the JDO flags of the fields for this class.
   * 
   * @return flags of the fields.
   */
  private static final byte[] __dnFieldFlagsInit() {
    // One entry per field, in the same order as dnFieldNames.
    return new byte[] {
        10,
        10,
        24,
        21,
        10,
        21,
        21
    };
  }

  /**
   * Get the persistable superclass of this class.
   * 
   * @return the persistable superclass, or <code>null</code> if there is none.
   */
  private static Class __dnPersistableSuperclassInit() {
    // With no persistable superclass, this class's field indices start at 0.
    return null;
  }

  /**
   * Calculates the number of managed fields in the super classes.
   * 
   * @return number of managed fields in the super classes.
   */
  protected static int __dnGetInheritedFieldCount() {
    return 0;
  }

  /**
   * Load the class with the given name.
   * 
   * @param className name of the class
   * @return Class instance corresponding to given class name
   * @throws NoClassDefFoundError when the class can not be resolved.
   */
  public static Class ___dn$loadClass(final String className) {
    try {
      return Class.forName(className);
    } catch (final ClassNotFoundException ex) {
      // Rethrown as an unchecked error so it can be used from static initializers.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Calls super.clone() and clears the state manager and flags of the copy.
   * 
   * @throws CloneNotSupportedException
   * @return near-verbatim clone (only primary fields are copied)
   */
  private Object dnSuperClone() throws java.lang.CloneNotSupportedException {
    final LocatorForXLink o = (LocatorForXLink)super.clone();
    o.dnFlags = 0;
    // The clone must not share the original's state manager, so it starts unmanaged with cleared
    // flags.
    o.dnStateManager = null;
    return o;
  }

  /**
   * Get the value of the XLink field, or if it is hollow, get the value from the data store.
   * 
   * @param objPC the instance whose field must be retrieved
   * @return the value of the XLink field for the instance
   */
  private static com.obvavik.db.model.XLink dnGetXLink(final LocatorForXLink objPC) {
    // When the field is not loaded yet, the state manager supplies it, and the in-memory value is
    // passed along as the current value.
    if ((objPC.dnStateManager != null) && !objPC.dnStateManager.isLoaded(objPC, 0)) {
      return (com.obvavik.db.model.XLink)objPC.dnStateManager.getObjectField(objPC,
          0, objPC.XLink);
    }
    return objPC.XLink;
  }

  /**
   * Set the value of the XLink field.
   * 
   * @param objPC the instance whose field must be set
   * @param val the new value
   */
  private static void dnSetXLink(final LocatorForXLink objPC,
      final com.obvavik.db.model.XLink val) {
    // Object fields go through the state manager whenever one is attached, regardless of flags.
    if (objPC.dnStateManager == null) {
      objPC.XLink = val;
    } else {
      objPC.dnStateManager.setObjectField(objPC, 0,
          objPC.XLink, val);
    }
  }

  /**
   * Get the value of the content field, or if it is hollow, get the value from the data store.
   * 
   * @param objPC the instance whose field must be retrieved
   * @return the value of the content field for the instance
   */
  private static com.obvavik.db.model.Content dnGetcontent(final LocatorForXLink objPC) {
    if ((objPC.dnStateManager != null) && !objPC.dnStateManager.isLoaded(objPC, 1)) {
      return (com.obvavik.db.model.Content)objPC.dnStateManager.getObjectField(objPC,
          1, objPC.content);
    }
    return objPC.content;
  }

  /**
   * Set the value of the content field.
   * 
   * @param objPC the instance whose field must be set
   * @param val the new value
   */
  private static void dnSetcontent(final LocatorForXLink objPC,
      final com.obvavik.db.model.Content val) {
    if (objPC.dnStateManager == null) {
      objPC.content = val;
    } else {
      objPC.dnStateManager.setObjectField(objPC, 1,
          objPC.content, val);
    }
  }

  /**
   * Get the value of the id field.
   * 
   * @param objPC the instance whose field must be retrieved
   * @return the value of the id field for the instance
   */
  private static Long dnGetid(final LocatorForXLink objPC) {
    // Never goes through the state manager, even when the instance is managed.
    return objPC.id;
  }

  /**
   * Set the value of the id field.
   * 
   * @param objPC the instance whose field must be set
   * @param val the new value
   */
  private static void dnSetid(final LocatorForXLink objPC, final Long val) {
    if (objPC.dnStateManager == null) {
      objPC.id = val;
    } else {
      objPC.dnStateManager.setObjectField(objPC, 2,
          objPC.id, val);
    }
  }

  /**
   * Get the value of the label field, or if it is hollow, get the value from the data store.
   * 
   * @param objPC the instance whose field must be retrieved
   * @return the value of the label field for the instance
   */
  private static java.lang.String dnGetlabel(final LocatorForXLink objPC) {
    // Unlike the object-field getters, string fields also require positive flags before a lazy
    // load is attempted.
    if ((objPC.dnFlags > 0) && (objPC.dnStateManager != null)
        && !objPC.dnStateManager.isLoaded(objPC, 3)) {
      return objPC.dnStateManager.getStringField(objPC, 3,
          objPC.label);
    }
    return objPC.label;
  }

  /**
   * Set the value of the label field.
   * 
   * @param objPC the instance whose field must be set
   * @param val the new value
   */
  private static void dnSetlabel(final LocatorForXLink objPC,
      final java.lang.String val) {
    // With zero flags the string is written directly even if a state manager is attached, so the
    // change is not reported to it.
    if ((objPC.dnFlags != 0) && (objPC.dnStateManager != null)) {
      objPC.dnStateManager.setStringField(objPC, 3,
          objPC.label, val);
    } else {
      objPC.label = val;
    }
  }

  /**
   * Get the value of the locator field, or if it is hollow, get the value from the data store.
   * 
   * @param objPC the instance whose field must be retrieved
   * @return the value of the locator field for the instance
   */
  private static com.obvavik.db.model.Locator dnGetlocator(final LocatorForXLink objPC) {
    if ((objPC.dnStateManager != null) && !objPC.dnStateManager.isLoaded(objPC, 4)) {
      return (com.obvavik.db.model.Locator)objPC.dnStateManager.getObjectField(objPC,
          4, objPC.locator);
    }
    return objPC.locator;
  }

  /**
   * Set the value of the locator field.
   * 
   * @param objPC the instance whose field must be set
   * @param val the new value
   */
  private static void dnSetlocator(final LocatorForXLink objPC,
      final com.obvavik.db.model.Locator val) {
    if (objPC.dnStateManager == null) {
      objPC.locator = val;
    } else {
      objPC.dnStateManager.setObjectField(objPC, 4,
          objPC.locator, val);
    }
  }

  /**
   * Get the value of the role field, or if it is hollow, get the value from the data store.
   * 
   * @param objPC the instance whose field must be retrieved
   * @return the value of the role field for the instance
   */
  private static java.lang.String dnGetrole(final LocatorForXLink objPC) {
    if ((objPC.dnFlags > 0) && (objPC.dnStateManager != null)
        && !objPC.dnStateManager.isLoaded(objPC, 5)) {
      return objPC.dnStateManager.getStringField(objPC, 5,
          objPC.role);
    }
    return objPC.role;
  }

  /**
   * Set the value of the role field.
   * 
   * @param objPC the instance whose field must be set
   * @param val the new value
   */
  private static void dnSetrole(final LocatorForXLink objPC,
      final java.lang.String val) {
    if ((objPC.dnFlags != 0) && (objPC.dnStateManager != null)) {
      objPC.dnStateManager.setStringField(objPC, 5,
          objPC.role, val);
    } else {
      objPC.role = val;
    }
  }

  /**
   * Get the value of the title field, or if it is hollow, get the value from the data store.
   * 
   * @param objPC the instance whose field must be retrieved
   * @return the value of the title field for the instance
   */
  private static java.lang.String dnGettitle(final LocatorForXLink objPC) {
    if ((objPC.dnFlags > 0) && (objPC.dnStateManager != null)
        && !objPC.dnStateManager.isLoaded(objPC, 6)) {
      return objPC.dnStateManager.getStringField(objPC, 6,
          objPC.title);
    }
    return objPC.title;
  }

  /**
   * Set the value of the title field.
   * 
   * @param objPC the instance whose field must be set
   * @param val the new value
   */
  private static void dnSettitle(final LocatorForXLink objPC,
      final java.lang.String val) {
    if ((objPC.dnFlags != 0) && (objPC.dnStateManager != null)) {
      objPC.dnStateManager.setStringField(objPC, 6,
          objPC.title, val);
    } else {
      objPC.title = val;
    }
  }
}
