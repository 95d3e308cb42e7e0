/*
 * Persists one membership linking a member to a group, holding its creation time, listed and
 * editor flags, an editor-flags string, a notification string, and links to a moderator and
 * per-membership details. The public getters and setters go through static dn accessors. Those
 * accessors either touch the field directly or defer to the DataNucleus StateManager once one is
 * attached, so lazy loading and change tracking happen there. The manager reads and writes fields
 * by absolute number 0 to 9, in the order of dnFieldNames, through dnProvideField and
 * dnReplaceField. The static initializer registers the field tables with EnhancementHelper, and
 * identity is a single LongId over field 4, id.
 */
package com.obvavik.db.model;

import com.obvavik.db.CreateFailedException;
import com.obvavik.db.Database;

import java.util.Date;

import javax.jdo.JDOFatalInternalException;

import org.datanucleus.enhancement.ExecutionContextReference;
import org.datanucleus.enhancement.Persistable;
import org.datanucleus.enhancement.Persistable.ObjectIdFieldConsumer;
import org.datanucleus.enhancement.Persistable.ObjectIdFieldSupplier;
import org.datanucleus.enhancement.StateManager;
import org.datanucleus.enhancer.EnhancementHelper;
import org.datanucleus.identity.LongId;

/**
 * A java bean to represent a member of a group
 */

public class MemberForGroup extends DBObject implements Persistable {

  // params
  private Long id;
  /**
   * Never stored as an empty string: setNotification turns "" into null.
   */
  private String notification;
  private Date created;
  private Boolean listed;
  private Boolean editor;

  /**
   * Same rule as notification: setEditorFlags stores "" as null.
   */
  private String editorFlags;

  // links
  private Group group;
  /**
   * Relationship fields; their dn accessors test only for an attached state manager, not dnFlags,
   * unlike the plain value fields.
   */
  private Member member;
  private Moderator moderator;
  private MemberGroupDetails memberGroupDetails;

  /** Public no-arg constructor */
  public MemberForGroup() {
  }

  /**
   * Builds a transient membership stamped with the current time and nothing else set; with no
   * state manager yet, setCreated writes the field directly.
   */
  public static MemberForGroup create(Database db) throws CreateFailedException {
    // Create instance
    MemberForGroup membership = new MemberForGroup();
    // Set create time to now
    membership.setCreated(new Date());

    return membership;
  }

  @Override
  public Long getId() {
    // Reads the raw field without asking the state manager, so on an instance from create it is
    // null.
    return dnGetid(this);
  }

  public Date getCreated() {
    return dnGetcreated(this);
  }

  public Boolean getListed() {
    return dnGetlisted(this);
  }

  public String getNotification() {
    return dnGetnotification(this);
  }

  public Boolean getEditor() {
    return dnGeteditor(this);
  }

  public String getEditorFlags() {
    return dnGeteditorFlags(this);
  }

  public void setListed(Boolean newListed) {
    dnSetlisted(this, newListed);
  }

  public void setEditor(Boolean newEditor) {
    dnSeteditor(this, newEditor);
  }

  public void setCreated(Date createdDate) {
    dnSetcreated(this, createdDate);
  }

  /**
   * An empty string is stored as null, e.g. setNotification("") then getNotification() yields
   * null; null itself passes through unchanged.
   */
  public void setNotification(String newNotification) {
    if ("".equals(newNotification)) {
      dnSetnotification(this, null);
    } else {
      dnSetnotification(this, newNotification);
    }
  }

  /**
   * Same empty-to-null rule as setNotification.
   */
  public void setEditorFlags(String newEditorFlags) {
    if ("".equals(newEditorFlags)) {
      dnSeteditorFlags(this, null);
    } else {
      dnSeteditorFlags(this, newEditorFlags);
    }
  }


  public Group getGroup() {
    return dnGetgroup(this);
  }

  public Member getMember() {
    return dnGetmember(this);
  }

  public Moderator getModerator() {
    return dnGetmoderator(this);
  }

  public MemberGroupDetails getMemberGroupDetails() {
    return dnGetmemberGroupDetails(this);
  }

  public void setGroup(Group newgroup) {
    dnSetgroup(this, newgroup);
  }

  public void setMember(Member newmember) {
    dnSetmember(this, newmember);
  }

  public void setModerator(Moderator newmoderator) {
    dnSetmoderator(this, newmoderator);
  }

  public void setMemberGroupDetails(MemberGroupDetails newmemberGroupDetails) {
    dnSetmemberGroupDetails(this, newmemberGroupDetails);
  }

  @Override
  public void dnCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fc, Object oid) {
    if (fc == null)
      throw new IllegalArgumentException("ObjectIdFieldConsumer is null");
    if (!(oid instanceof LongId))
      throw new ClassCastException("oid is not instanceof org.datanucleus.identity.LongId");
    LongId o = (LongId) oid;
    fc.storeObjectField(4, o.getKey());
  }

  /**
   * Sets id straight from the LongId key without involving the state manager, which is how
   * dnNewInstance(StateManager, Object) gives a new object its identity.
   */
  protected void dnCopyKeyFieldsFromObjectId(Object oid) {
    if (!(oid instanceof LongId))
      throw new ClassCastException("key class is not org.datanucleus.identity.LongId or null");
    LongId o = (LongId) oid;
    this.id = o.getKey();
  }

  /**
   * With single-field identity the key lives inside LongId, so copying fields into an id object is
   * rejected; both overloads always throw.
   */
  public void dnCopyKeyFieldsToObjectId(Object oid) {
    throw new JDOFatalInternalException(
        "It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  public void dnCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fs, Object oid) {
    throw new JDOFatalInternalException(
        "It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  /**
   * This and the following state queries delegate to the state manager when present; an instance
   * with no manager reports null or false.
   */
  public final Object dnGetObjectId() {
    if (dnStateManager != null)
      return dnStateManager.getObjectId(this);
    else
      return null;
  }

  public final Object dnGetVersion() {
    if (dnStateManager != null)
      return dnStateManager.getVersion(this);
    else
      return null;
  }

  protected final void dnPreSerialize() {
    if (dnStateManager != null)
      dnStateManager.preSerialize(this);
  }

  public final ExecutionContextReference dnGetExecutionContext() {
    if (dnStateManager != null)
      return dnStateManager.getExecutionContext(this);
    else
      return null;
  }

  public final Object dnGetTransactionalObjectId() {
    if (dnStateManager != null)
      return dnStateManager.getTransactionalObjectId(this);
    else
      return null;
  }

  public final boolean dnIsDeleted() {
    if (dnStateManager != null)
      return dnStateManager.isDeleted(this);
    else
      return false;
  }

  public final boolean dnIsDirty() {
    if (dnStateManager != null)
      return dnStateManager.isDirty(this);
    else
      return false;
  }

  public final boolean dnIsNew() {
    if (dnStateManager != null)
      return dnStateManager.isNew(this);
    else
      return false;
  }

  public final boolean dnIsPersistent() {
    if (dnStateManager != null)
      return dnStateManager.isPersistent(this);
    else
      return false;
  }

  public final boolean dnIsTransactional() {
    if (dnStateManager != null)
      return dnStateManager.isTransactional(this);
    else
      return false;
  }

  /**
   * Does nothing on an instance with no state manager.
   */
  public void dnMakeDirty(String fieldName) {
    if (dnStateManager != null)
      dnStateManager.makeDirty(this, fieldName);
  }

  /**
   * Wraps whatever id currently holds.
   */
  public Object dnNewObjectIdInstance() {
    return new LongId(this.getClass(), id);
  }

  /**
   * String keys use LongId's String constructor; anything else is cast to Long, so a key of
   * another type throws ClassCastException.
   */
  public Object dnNewObjectIdInstance(Object key) {
    if (key == null)
      throw new IllegalArgumentException("key is null");
    if (!(key instanceof String))
      return new LongId(this.getClass(), (Long) key);
    else
      return new LongId(this.getClass(), (String) key);
  }

  /**
   * Walks the numbers from last to first; each must be 0 to 9 or dnProvideField throws.
   */
  public final void dnProvideFields(int[] fieldNumbers) {
    if (fieldNumbers == null)
      throw new IllegalArgumentException("argment is null");
    for (int i = fieldNumbers.length - 1; i >= 0; --i)
      dnProvideField(fieldNumbers[i]);
  }

  /**
   * Walks first to last; the guard before the do-while skips an empty array.
   */
  public final void dnReplaceFields(int[] fieldNumbers) {
    if (fieldNumbers == null)
      throw new IllegalArgumentException("argument is null");
    int i = 0;
    int j = fieldNumbers.length;
    if (j > 0) do
      dnReplaceField(fieldNumbers[i]);
    while (++i < j);
  }

  /**
   * Refreshes dnFlags from the manager, which decides whether value-field getters and setters
   * delegate.
   */
  public final void dnReplaceFlags() {
    if (dnStateManager != null)
      dnFlags = dnStateManager.replacingFlags(this);
  }

  /**
   * Synchronized so concurrent attachments do not interleave. If a manager is already attached, it
   * decides the replacement. Otherwise the new one is checked for authorization, attached, and
   * dnFlags is set to 1 so the value-field accessors start delegating.
   */
  public final synchronized void dnReplaceStateManager(StateManager stateManager) {
    if (dnStateManager != null) {
      dnStateManager = dnStateManager.replacingStateManager(this, stateManager);
      return;
    } else {
      EnhancementHelper.checkAuthorizedStateManager(stateManager);
      dnStateManager = stateManager;
      dnFlags = 1;
      return;
    }
  }

  /**
   * Always false: no detached state is kept.
   */
  public boolean dnIsDetached() {
    return false;
  }

  /**
   * Creates a fresh instance already bound to the given manager with dnFlags 1, so its accessors
   * delegate at once.
   */
  public Persistable dnNewInstance(StateManager stateManager) {
    MemberForGroup result = new MemberForGroup();
    result.dnFlags = 1;
    result.dnStateManager = stateManager;
    return result;
  }

  /**
   * Same as the single-argument form, then loads id from the given LongId; a non-LongId throws
   * ClassCastException.
   */
  public Persistable dnNewInstance(StateManager stateManager, Object obj) {
    MemberForGroup result = new MemberForGroup();
    result.dnFlags = 1;
    result.dnStateManager = stateManager;
    result.dnCopyKeyFieldsFromObjectId(obj);
    return result;
  }

  /**
   * Pulls a new raw value for one field from the manager by absolute number, e.g. 4 is id. The
   * cases must match the dnFieldNames order, and the two String fields use the String-specific
   * call.
   */
  public void dnReplaceField(int index) {
    if (dnStateManager == null)
      throw new IllegalStateException("state manager is null");
    switch (index) {
    case 0:
      this.created = (Date) dnStateManager.replacingObjectField(this, index);
      break;
    case 1:
      this.editor = (Boolean) dnStateManager.replacingObjectField(this, index);
      break;
    case 2:
      this.editorFlags = dnStateManager.replacingStringField(this, index);
      break;
    case 3:
      this.group = (Group) dnStateManager.replacingObjectField(this, index);
      break;
    case 4:
      this.id = (Long) dnStateManager.replacingObjectField(this, index);
      break;
    case 5:
      this.listed = (Boolean) dnStateManager.replacingObjectField(this, index);
      break;
    case 6:
      this.member = (Member) dnStateManager.replacingObjectField(this, index);
      break;
    case 7:
      this.memberGroupDetails = (MemberGroupDetails) dnStateManager.replacingObjectField(this, index);
      break;
    case 8:
      this.moderator = (Moderator) dnStateManager.replacingObjectField(this, index);
      break;
    case 9:
      this.notification = dnStateManager.replacingStringField(this, index);
      break;
    default:
      throw new IllegalArgumentException((new StringBuffer("out of field index :")).append(index).toString());
    }
  }

  /**
   * Counterpart of dnReplaceField: pushes the raw field value to the manager, bypassing the
   * accessors so no lazy load is triggered.
   */
  public void dnProvideField(int index) {
    if (dnStateManager == null)
      throw new IllegalStateException("state manager is null");
    switch (index) {
    case 0:
      dnStateManager.providedObjectField(this, index, this.created);
      break;
    case 1:
      dnStateManager.providedObjectField(this, index, this.editor);
      break;
    case 2:
      dnStateManager.providedStringField(this, index, this.editorFlags);
      break;
    case 3:
      dnStateManager.providedObjectField(this, index, this.group);
      break;
    case 4:
      dnStateManager.providedObjectField(this, index, this.id);
      break;
    case 5:
      dnStateManager.providedObjectField(this, index, this.listed);
      break;
    case 6:
      dnStateManager.providedObjectField(this, index, this.member);
      break;
    case 7:
      dnStateManager.providedObjectField(this, index, this.memberGroupDetails);
      break;
    case 8:
      dnStateManager.providedObjectField(this, index, this.moderator);
      break;
    case 9:
      dnStateManager.providedStringField(this, index, this.notification);
      break;
    default:
      throw new IllegalArgumentException((new StringBuffer("out of field index :")).append(index).toString());
    }
  }

  /**
   * Copies one raw field by reference from another instance under the same numbering; no manager
   * is involved.
   */
  protected final void dnCopyField(MemberForGroup obj, int index) {
    switch (index) {
    case 0:
      this.created = obj.created;
      break;
    case 1:
      this.editor = obj.editor;
      break;
    case 2:
      this.editorFlags = obj.editorFlags;
      break;
    case 3:
      this.group = obj.group;
      break;
    case 4:
      this.id = obj.id;
      break;
    case 5:
      this.listed = obj.listed;
      break;
    case 6:
      this.member = obj.member;
      break;
    case 7:
      this.memberGroupDetails = obj.memberGroupDetails;
      break;
    case 8:
      this.moderator = obj.moderator;
      break;
    case 9:
      this.notification = obj.notification;
      break;
    default:
      throw new IllegalArgumentException((new StringBuffer("out of field index :")).append(index).toString());
    }
  }

  /**
   * Copies the listed fields from another MemberForGroup owned by the same state manager, last
   * number first; the identity check keeps values from moving between different managers.
   */
  public void dnCopyFields(Object obj, int fieldNumbers[]) {
    if (dnStateManager == null)
      throw new IllegalStateException("state manager is null");
    if (fieldNumbers == null)
      throw new IllegalStateException("fieldNumbers is null");
    if (!(obj instanceof MemberForGroup))
      throw new IllegalArgumentException("object is not an object of type com.obvavik.db.model.MemberForGroup");
    MemberForGroup other = (MemberForGroup) obj;
    if (dnStateManager != other.dnStateManager)
      throw new IllegalArgumentException("state managers do not match");
    for (int i = fieldNumbers.length - 1; i >= 0; --i)
      dnCopyField(other, fieldNumbers[i]);

  }

  /**
   * Position in this array is the absolute field number used everywhere, so reordering it means
   * renumbering every switch and accessor.
   */
  private static final String[] __dnFieldNamesInit() {
    return (new String[] { "created", "editor", "editorFlags", "group", "id", "listed", "member", "memberGroupDetails",
        "moderator", "notification" });
  }

  /**
   * Types line up position by position with dnFieldNames.
   */
  private static final Class[] __dnFieldTypesInit() {
    return (new Class[] { ___dn$loadClass("java.util.Date"), ___dn$loadClass("java.lang.Boolean"),
        ___dn$loadClass("java.lang.String"), ___dn$loadClass("com.obvavik.db.model.Group"),
        ___dn$loadClass("java.lang.Long"), ___dn$loadClass("java.lang.Boolean"),
        ___dn$loadClass("com.obvavik.db.model.Member"), ___dn$loadClass("com.obvavik.db.model.MemberGroupDetails"),
        ___dn$loadClass("com.obvavik.db.model.Moderator"), ___dn$loadClass("java.lang.String") });
  }

  /**
   * One flag byte per field, parallel to dnFieldNames.
   */
  private static final byte[] __dnFieldFlagsInit() {
    return new byte[] { 21, 21, 21, 10, 24, 21, 10, 10, 10, 21 };
  }

  /**
   * Set to 0 in the static block, so field numbers start at 0.
   */
  private static final int dnInheritedFieldCount;

  protected static int __dnGetInheritedFieldCount() {
    return 0;
  }

  /**
   * Matches the ten names in dnFieldNames and the switch cases 0 to 9.
   */
  protected static int dnGetManagedFieldCount() {
    return 10;
  }

  private static final Class dnPersistableSuperclass;

  /**
   * Null, so registerClass receives no persistable superclass.
   */
  private static Class __dnPersistableSuperclassInit() {
    return null;
  }

  /**
   * Turns a missing class into NoClassDefFoundError, so the static initializer needs no
   * checked-exception handling.
   */
  public static Class ___dn$loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * The copy starts with no state manager and dnFlags 0, so its accessors work on plain fields.
   */
  private Object dnSuperClone() throws CloneNotSupportedException {
    MemberForGroup o = (MemberForGroup) super.clone();
    o.dnFlags = 0;
    o.dnStateManager = null;
    return o;
  }

  /**
   * Value-field getter pattern: the manager supplies the value only when dnFlags is positive, a
   * manager is attached and field 0 is not yet loaded; otherwise the raw field is returned.
   * Editor, editorFlags, listed and notification follow the same pattern.
   */
  private static Date dnGetcreated(MemberForGroup objPC) {
    if (objPC.dnFlags > 0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 0))
      return (Date) objPC.dnStateManager.getObjectField(objPC, 0, objPC.created);
    else
      return objPC.created;
  }

  /**
   * Value-field setter pattern: with dnFlags nonzero and a manager attached, the manager receives
   * old and new values so it can track the change; otherwise the field is written directly.
   */
  private static void dnSetcreated(MemberForGroup objPC, Date date) {
    if (objPC.dnFlags != 0 && objPC.dnStateManager != null)
      objPC.dnStateManager.setObjectField(objPC, 0, objPC.created, date);
    else
      objPC.created = date;
  }

  private static Boolean dnGeteditor(MemberForGroup objPC) {
    if (objPC.dnFlags > 0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 1))
      return (Boolean) objPC.dnStateManager.getObjectField(objPC, 1, objPC.editor);
    else
      return objPC.editor;
  }

  private static void dnSeteditor(MemberForGroup objPC, Boolean val) {
    if (objPC.dnFlags != 0 && objPC.dnStateManager != null)
      objPC.dnStateManager.setObjectField(objPC, 1, objPC.editor, val);
    else
      objPC.editor = val;
  }

  /**
   * The String fields use getStringField and setStringField instead of the object variants.
   */
  private static String dnGeteditorFlags(MemberForGroup objPC) {
    if (objPC.dnFlags > 0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 2))
      return objPC.dnStateManager.getStringField(objPC, 2, objPC.editorFlags);
    else
      return objPC.editorFlags;
  }

  private static void dnSeteditorFlags(MemberForGroup objPC, String val) {
    if (objPC.dnFlags != 0 && objPC.dnStateManager != null)
      objPC.dnStateManager.setStringField(objPC, 2, objPC.editorFlags, val);
    else
      objPC.editorFlags = val;
  }

  /**
   * Relationship getters skip the dnFlags test and check only for a manager and whether the field,
   * here 3, is loaded; member, memberGroupDetails and moderator do the same.
   */
  private static Group dnGetgroup(MemberForGroup objPC) {
    if (objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 3))
      return (Group) objPC.dnStateManager.getObjectField(objPC, 3, objPC.group);
    else
      return objPC.group;
  }

  /**
   * Relationship setters delegate whenever a manager is attached, whatever dnFlags holds.
   */
  private static void dnSetgroup(MemberForGroup objPC, Group val) {
    if (objPC.dnStateManager == null)
      objPC.group = val;
    else
      objPC.dnStateManager.setObjectField(objPC, 3, objPC.group, val);
  }

  /**
   * The key field is returned raw, never through the manager.
   */
  private static Long dnGetid(MemberForGroup objPC) {
    return objPC.id;
  }

  /**
   * Writes through the manager as field 4 when one is attached.
   */
  private static void dnSetid(MemberForGroup objPC, Long val) {
    if (objPC.dnStateManager == null)
      objPC.id = val;
    else
      objPC.dnStateManager.setObjectField(objPC, 4, objPC.id, val);
  }

  private static Boolean dnGetlisted(MemberForGroup objPC) {
    if (objPC.dnFlags > 0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 5))
      return (Boolean) objPC.dnStateManager.getObjectField(objPC, 5, objPC.listed);
    else
      return objPC.listed;
  }

  private static void dnSetlisted(MemberForGroup objPC, Boolean val) {
    if (objPC.dnFlags != 0 && objPC.dnStateManager != null)
      objPC.dnStateManager.setObjectField(objPC, 5, objPC.listed, val);
    else
      objPC.listed = val;
  }

  private static Member dnGetmember(MemberForGroup objPC) {
    if (objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 6))
      return (Member) objPC.dnStateManager.getObjectField(objPC, 6, objPC.member);
    else
      return objPC.member;
  }

  private static void dnSetmember(MemberForGroup objPC, Member val) {
    if (objPC.dnStateManager == null)
      objPC.member = val;
    else
      objPC.dnStateManager.setObjectField(objPC, 6, objPC.member, val);
  }

  private static MemberGroupDetails dnGetmemberGroupDetails(MemberForGroup objPC) {
    if (objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 7))
      return (MemberGroupDetails) objPC.dnStateManager.getObjectField(objPC, 7, objPC.memberGroupDetails);
    else
      return objPC.memberGroupDetails;
  }

  private static void dnSetmemberGroupDetails(MemberForGroup objPC, MemberGroupDetails val) {
    if (objPC.dnStateManager == null)
      objPC.memberGroupDetails = val;
    else
      objPC.dnStateManager.setObjectField(objPC, 7, objPC.memberGroupDetails, val);
  }

  private static Moderator dnGetmoderator(MemberForGroup objPC) {
    if (objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 8))
      return (Moderator) objPC.dnStateManager.getObjectField(objPC, 8, objPC.moderator);
    else
      return objPC.moderator;
  }

  private static void dnSetmoderator(MemberForGroup objPC, Moderator val) {
    if (objPC.dnStateManager == null)
      objPC.moderator = val;
    else
      objPC.dnStateManager.setObjectField(objPC, 8, objPC.moderator, val);
  }

  /**
   * Field 9, the last number in dnFieldNames.
   */
  private static String dnGetnotification(MemberForGroup objPC) {
    if (objPC.dnFlags > 0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 9))
      return objPC.dnStateManager.getStringField(objPC, 9, objPC.notification);
    else
      return objPC.notification;
  }

  private static void dnSetnotification(MemberForGroup objPC, String val) {
    if (objPC.dnFlags != 0 && objPC.dnStateManager != null)
      objPC.dnStateManager.setStringField(objPC, 9, objPC.notification, val);
    else
      objPC.notification = val;
  }

  /**
   * Transient, so it is never serialized; null means unmanaged, which every dn accessor checks
   * before delegating.
   */
  protected transient StateManager dnStateManager;
  /**
   * Value-field getters delegate only when this is above zero and setters when it is nonzero;
   * attaching a manager sets it to 1 and dnReplaceFlags refreshes it.
   */
  protected transient byte dnFlags;

  private static final byte[] dnFieldFlags;
  private static final Class[] dnFieldTypes;
  private static final String[] dnFieldNames;

  static {
    // The tables must be built before registerClass reads them; registration hands DataNucleus the
    // field names, types, flags and a prototype instance.
    dnFieldNames = __dnFieldNamesInit();
    dnFieldTypes = __dnFieldTypesInit();
    dnFieldFlags = __dnFieldFlagsInit();
    dnInheritedFieldCount = __dnGetInheritedFieldCount();
    dnPersistableSuperclass = __dnPersistableSuperclassInit();
    EnhancementHelper.registerClass(___dn$loadClass("com.obvavik.db.model.MemberForGroup"), dnFieldNames, dnFieldTypes,
        dnFieldFlags, dnPersistableSuperclass, new MemberForGroup());
  }
}
