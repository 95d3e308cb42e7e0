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

public final class Group extends DBObject implements Persistable {

  @Override
  public Long getId() {
    return dnGetid(this);
  }

  private Integer indexVersion;

  public Integer getIndexVersion() {
    return dnGetindexVersion(this) == null? 3300 : dnGetindexVersion(this).intValue();
  }

  private String title;

  public String getTitle() { return dnGettitle(this); }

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

  private String name;


  public String getName() {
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

  private Integer precedence;

  public String getOwnerDirectory() {
    return dnGetownerDirectory(this);
  }

  private String ownerDirectory;

  public String getHomeURL() {
    return dnGethomeURL(this);
  }

  private String homeURL;

  private Locator defaultLocator;

  private Long id;

  protected transient StateManager dnStateManager;
  protected transient byte dnFlags;
  private static final byte[] dnFieldFlags;
  private static final java.lang.Class dnPersistableSuperclass;
  private static final java.lang.Class[] dnFieldTypes;
  private static final java.lang.String[] dnFieldNames = __dnFieldNamesInit();
  private static final int dnInheritedFieldCount;

  public void setPrecedence(Integer newPrecedence) {
    dnSetprecedence(this, newPrecedence);
  }

  public void setIndexVersion(Integer version) {
    dnSetindexVersion(this, version);
  }

  // Empty strings are stored as null
  public void setTitle(String newTitle) {
    if ("".equals(newTitle)) {
      dnSettitle(this, null);
    } else {
      dnSettitle(this, newTitle);
    }
  }

  @Deprecated
  public void setCommentsModified(Date modified) {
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
    if ("".equals(newName)) {
      dnSetname(this, null);
    } else {
      dnSetname(this, newName);
    }
  }

  public void setDescription(String newDescription) {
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
    if ("".equals(newHomeURL)) {
      dnSethomeURL(this, null);
    } else {
      dnSethomeURL(this, newHomeURL);
    }
  }

  public Locator getDefaultLocator() {
    return dnGetdefaultLocator(this);
  }

  public void setDefaultLocator(Locator newdefaultLocator) {
    dnSetdefaultLocator(this, newdefaultLocator);
  }

  public void dnCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fc, java.lang.Object oid) {
    if (fc == null) {
      throw new java.lang.IllegalArgumentException("ObjectIdFieldConsumer is null");
    }
    if (!(oid instanceof LongId)) {
      throw new java.lang.ClassCastException("oid is not instanceof org.datanucleus.identity.LongId");
    }
    LongId o = (LongId)oid;
    fc.storeObjectField(9, o.getKey());
  }

  protected void dnCopyKeyFieldsFromObjectId(java.lang.Object oid) {
    if (!(oid instanceof LongId)) {
      throw new java.lang.ClassCastException("key class is not org.datanucleus.identity.LongId or null");
    }
    LongId o = (LongId)oid;
    this.id = o.getKey();
  }

  public void dnCopyKeyFieldsToObjectId(java.lang.Object oid) {
    throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  public void dnCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fs, java.lang.Object paramObject) {
    throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
  }

  public final java.lang.Object dnGetObjectId() {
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
    if (this.dnStateManager != null) {
      this.dnStateManager.makeDirty(this, fieldName);
    }
  }

  public java.lang.Object dnNewObjectIdInstance() {
    return new org.datanucleus.identity.LongId(getClass(), this.id);
  }

  public java.lang.Object dnNewObjectIdInstance(java.lang.Object paramObject) {
    if (paramObject == null) {
      throw new IllegalArgumentException("key is null");
    }
    if (!(paramObject instanceof java.lang.String)) {
      return new org.datanucleus.identity.LongId(getClass(), (java.lang.Long)paramObject); 
    }
    return new org.datanucleus.identity.LongId(getClass(), (java.lang.String)paramObject); 
  }

  public final void dnProvideFields(int[] paramArrayOfInt) {
    if (paramArrayOfInt == null) {
      throw new java.lang.IllegalArgumentException("argment is null");
    }
    int i = paramArrayOfInt.length - 1;
    if (i >= 0) {
      do {
        dnProvideField(paramArrayOfInt[i]);
      } while (--i >= 0);
    }
  }

  public final void dnReplaceFields(int[] paramArrayOfInt) {
    if (paramArrayOfInt == null) {
      throw new java.lang.IllegalArgumentException("argument is null");
    }
    int i = paramArrayOfInt.length;
    if (i > 0) {
      int j = 0;
      do {
        dnReplaceField(paramArrayOfInt[j]);
      } while (++j < i);
    }
  }

  public final void dnReplaceFlags() {
    if (this.dnStateManager != null) {
      this.dnFlags = this.dnStateManager.replacingFlags(this);
    }
  }

  public final synchronized void dnReplaceStateManager(StateManager paramStateManager) {
    if (this.dnStateManager != null) {
      this.dnStateManager = this.dnStateManager.replacingStateManager(this, paramStateManager);
    } else {
      EnhancementHelper.checkAuthorizedStateManager(paramStateManager);
      this.dnStateManager = paramStateManager;
      this.dnFlags = 1;
    }
  }

  public boolean dnIsDetached() {
    return false;
  }

  public Persistable dnNewInstance(StateManager paramStateManager) {
    Group localGroup = new Group();
    localGroup.dnFlags = 1;
    localGroup.dnStateManager = paramStateManager;
    return localGroup;
  }

  public Persistable dnNewInstance(StateManager paramStateManager, java.lang.Object paramObject) {
    Group localGroup = new Group();
    localGroup.dnFlags = 1;
    localGroup.dnStateManager = paramStateManager;
    localGroup.dnCopyKeyFieldsFromObjectId(paramObject);
    return localGroup;
  }

  public void dnReplaceField(int paramInt) {
    if (this.dnStateManager == null) {
      throw new java.lang.IllegalStateException("state manager is null");
    }
    switch (paramInt) {
      case 0: this.GroupURIs = (java.util.Collection)this.dnStateManager.replacingObjectField(this, paramInt); break;
      case 1: this.abbreviation = this.dnStateManager.replacingStringField(this, paramInt); break;
      case 2: this.commentsModified = (java.util.Date)this.dnStateManager.replacingObjectField(this, paramInt); break;
      case 3: this.controlGroupName = this.dnStateManager.replacingStringField(this, paramInt); break;
      case 4: this.defaultLocator = (com.obvavik.db.model.Locator)this.dnStateManager.replacingObjectField(this, paramInt); break;
      case 5: this.description = this.dnStateManager.replacingStringField(this, paramInt); break;
      case 6: this.detailsForm = this.dnStateManager.replacingStringField(this, paramInt); break;
      case 7: this.flags = this.dnStateManager.replacingStringField(this, paramInt); break;
      case 8: this.homeURL = this.dnStateManager.replacingStringField(this, paramInt); break;
      case 9: this.id = (java.lang.Long)this.dnStateManager.replacingObjectField(this, paramInt); break;
      case 10: this.indexVersion = (java.lang.Integer)this.dnStateManager.replacingObjectField(this, paramInt); break;
      case 11: this.memberGroups = (java.util.Collection)this.dnStateManager.replacingObjectField(this, paramInt); break;
      case 12: this.membersForGroup = (java.util.Collection)this.dnStateManager.replacingObjectField(this, paramInt); break;
      case 13: this.message = this.dnStateManager.replacingStringField(this, paramInt); break;
      case 14: this.name = this.dnStateManager.replacingStringField(this, paramInt); break;
      case 15: this.owner = this.dnStateManager.replacingStringField(this, paramInt); break;
      case 16: this.ownerDirectory = this.dnStateManager.replacingStringField(this, paramInt); break;
      case 17: this.precedence = (java.lang.Integer)this.dnStateManager.replacingObjectField(this, paramInt); break;
      case 18: this.siteFormat = this.dnStateManager.replacingStringField(this, paramInt); break;
      case 19: this.title = this.dnStateManager.replacingStringField(this, paramInt); break;
      case 20: this.urisModified = (java.util.Date)this.dnStateManager.replacingObjectField(this, paramInt); break;
      case 21: this.xrefsModified = (java.util.Date)this.dnStateManager.replacingObjectField(this, paramInt); break;
      default: throw new java.lang.IllegalArgumentException(new StringBuffer("out of field index :").append(paramInt).toString());
    }
  }

  public void dnProvideField(int paramInt) {
    if (this.dnStateManager == null) {
      throw new java.lang.IllegalStateException("state manager is null");
    }
    switch (paramInt) {
      case 0: this.dnStateManager.providedObjectField(this, paramInt, this.GroupURIs); break;
      case 1: this.dnStateManager.providedStringField(this, paramInt, this.abbreviation); break;
      case 2: this.dnStateManager.providedObjectField(this, paramInt, this.commentsModified); break;
      case 3: this.dnStateManager.providedStringField(this, paramInt, this.controlGroupName); break;
      case 4: this.dnStateManager.providedObjectField(this, paramInt, this.defaultLocator); break;
      case 5: this.dnStateManager.providedStringField(this, paramInt, this.description); break;
      case 6: this.dnStateManager.providedStringField(this, paramInt, this.detailsForm); break;
      case 7: this.dnStateManager.providedStringField(this, paramInt, this.flags); break;
      case 8: this.dnStateManager.providedStringField(this, paramInt, this.homeURL); break;
      case 9: this.dnStateManager.providedObjectField(this, paramInt, this.id); break;
      case 10: this.dnStateManager.providedObjectField(this, paramInt, this.indexVersion); break;
      case 11: this.dnStateManager.providedObjectField(this, paramInt, this.memberGroups); break;
      case 12: this.dnStateManager.providedObjectField(this, paramInt, this.membersForGroup); break;
      case 13: this.dnStateManager.providedStringField(this, paramInt, this.message); break;
      case 14: this.dnStateManager.providedStringField(this, paramInt, this.name); break;
      case 15: this.dnStateManager.providedStringField(this, paramInt, this.owner); break;
      case 16: this.dnStateManager.providedStringField(this, paramInt, this.ownerDirectory); break;
      case 17: this.dnStateManager.providedObjectField(this, paramInt, this.precedence); break;
      case 18: this.dnStateManager.providedStringField(this, paramInt, this.siteFormat); break;
      case 19: this.dnStateManager.providedStringField(this, paramInt, this.title); break;
      case 20: this.dnStateManager.providedObjectField(this, paramInt, this.urisModified); break;
      case 21: this.dnStateManager.providedObjectField(this, paramInt, this.xrefsModified); break;
      default: throw new java.lang.IllegalArgumentException(new StringBuffer("out of field index :").append(paramInt).toString());
    }
  }

  protected final void dnCopyField (Group paramGroup, int paramInt) {
    switch (paramInt) {
      case 0: this.GroupURIs = paramGroup.GroupURIs; break;
      case 1: this.abbreviation = paramGroup.abbreviation; break;
      case 2: this.commentsModified = paramGroup.commentsModified; break;
      case 3: this.controlGroupName = paramGroup.controlGroupName; break;
      case 4: this.defaultLocator = paramGroup.defaultLocator; break;
      case 5: this.description = paramGroup.description; break;
      case 6: this.detailsForm = paramGroup.detailsForm; break;
      case 7: this.flags = paramGroup.flags; break;
      case 8: this.homeURL = paramGroup.homeURL; break;
      case 9: this.id = paramGroup.id; break;
      case 10: this.indexVersion = paramGroup.indexVersion; break;
      case 11: this.memberGroups = paramGroup.memberGroups; break;
      case 12: this.membersForGroup = paramGroup.membersForGroup; break;
      case 13: this.message = paramGroup.message; break;
      case 14: this.name = paramGroup.name; break;
      case 15: this.owner = paramGroup.owner; break;
      case 16: this.ownerDirectory = paramGroup.ownerDirectory; break;
      case 17: this.precedence = paramGroup.precedence; break;
      case 18: this.siteFormat = paramGroup.siteFormat; break;
      case 19: this.title = paramGroup.title; break;
      case 20: this.urisModified = paramGroup.urisModified; break;
      case 21: this.xrefsModified = paramGroup.xrefsModified; break;
      default: throw new java.lang.IllegalArgumentException(new StringBuffer("out of field index :").append(paramInt).toString()); 
    }
  }

  public void dnCopyFields(java.lang.Object paramObject, int[] paramArrayOfInt) {
    if (this.dnStateManager == null) {
      throw new java.lang.IllegalStateException("state manager is null");
    }
    if (paramArrayOfInt == null) {
      throw new java.lang.IllegalStateException("fieldNumbers is null");
    }
    if (!(paramObject instanceof com.obvavik.db.model.Group)) {
      throw new java.lang.IllegalArgumentException("object is not an object of type com.obvavik.db.model.Group");
    }
    Group localGroup = (Group)paramObject;
    if (this.dnStateManager != localGroup.dnStateManager) {
      throw new java.lang.IllegalArgumentException("state managers do not match");
    }
    int i = paramArrayOfInt.length - 1;
    if (i >= 0) {
      do {
        dnCopyField(localGroup, paramArrayOfInt[i]); 
      } while (--i >= 0); 
    }
  }

  private static final java.lang.String[] __dnFieldNamesInit() {
    return new java.lang.String[] { "GroupURIs", "abbreviation", "commentsModified", "controlGroupName", "defaultLocator", "description", "detailsForm", "flags", "homeURL", "id", "indexVersion", "memberGroups", "membersForGroup", "message", "name", "owner", "ownerDirectory", "precedence", "siteFormat", "title", "urisModified", "xrefsModified" };
  }

  private static final java.lang.Class[] __dnFieldTypesInit() {
    return new java.lang.Class[] { ___dn$loadClass("java.util.Collection"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.util.Date"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("com.obvavik.db.model.Locator"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.Long"), ___dn$loadClass("java.lang.Integer"), ___dn$loadClass("java.util.Collection"), ___dn$loadClass("java.util.Collection"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.Integer"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.util.Date"), ___dn$loadClass("java.util.Date") };
  }

  private static final byte[] __dnFieldFlagsInit() {
    return new byte[] { 10, 21, 21, 21, 10, 21, 21, 21, 21, 24, 21, 10, 10, 21, 21, 21, 21, 21, 21, 21, 21, 21 };
  }

  protected static int __dnGetInheritedFieldCount() {
    return 0;
  }

  protected static int dnGetManagedFieldCount() {
    return 22;
  }

  private static java.lang.Class __dnPersistableSuperclassInit() {
    return null;
  }

  public static Class ___dn$loadClass(String paramString) {
    try {
      return java.lang.Class.forName(paramString); }
      catch (java.lang.ClassNotFoundException localClassNotFoundException) {
        throw new java.lang.NoClassDefFoundError(localClassNotFoundException.getMessage());
    }
  }

  private java.lang.Object dnSuperClone() throws java.lang.CloneNotSupportedException {
    Group localGroup = (Group)super.clone();
    localGroup.dnFlags = 0;
    localGroup.dnStateManager = null;
    return localGroup;
  }

  private static java.util.Collection dnGetGroupURIs (com.obvavik.db.model.Group paramGroup) {
    if ( (paramGroup.dnStateManager != null) && (!(paramGroup.dnStateManager.isLoaded(paramGroup, 0))) ) {
      return ((java.util.Collection)paramGroup.dnStateManager.getObjectField(paramGroup, 0, paramGroup.GroupURIs));
    }
    return paramGroup.GroupURIs;
  }

  private static void dnSetGroupURIs(com.obvavik.db.model.Group paramGroup, java.util.Collection paramCollection) {
    if (paramGroup.dnStateManager == null) {
      paramGroup.GroupURIs = paramCollection;
    } else {
      paramGroup.dnStateManager.setObjectField(paramGroup, 0, paramGroup.GroupURIs, paramCollection);
    }
  }

  private static java.lang.String dnGetabbreviation (com.obvavik.db.model.Group paramGroup) {
    if ( (paramGroup.dnFlags > 0) && (paramGroup.dnStateManager != null) && (!(paramGroup.dnStateManager.isLoaded(paramGroup, 1))) ) {
      return paramGroup.dnStateManager.getStringField(paramGroup, 1, paramGroup.abbreviation);
    }
    return paramGroup.abbreviation;
  }

  private static void dnSetabbreviation (com.obvavik.db.model.Group paramGroup, java.lang.String paramString) {
    if ( (paramGroup.dnFlags != 0) && (paramGroup.dnStateManager != null) ) {
      paramGroup.dnStateManager.setStringField(paramGroup, 1, paramGroup.abbreviation, paramString);
    } else {
      paramGroup.abbreviation = paramString;  
    }
  }

  private static java.util.Date dnGetcommentsModified (com.obvavik.db.model.Group paramGroup) {
    if ( (paramGroup.dnFlags > 0) && (paramGroup.dnStateManager != null) && (!(paramGroup.dnStateManager.isLoaded(paramGroup, 2))) ) {
      return ((java.util.Date)paramGroup.dnStateManager.getObjectField(paramGroup, 2, paramGroup.commentsModified));
    }
    return paramGroup.commentsModified;
  }

  private static void dnSetcommentsModified (com.obvavik.db.model.Group paramGroup, java.util.Date paramDate) {
    if ( (paramGroup.dnFlags != 0) && (paramGroup.dnStateManager != null) ) {
      paramGroup.dnStateManager.setObjectField(paramGroup, 2, paramGroup.commentsModified, paramDate);
    } else {
      paramGroup.commentsModified = paramDate;
    }
  }

  private static java.lang.String dnGetcontrolGroupName( com.obvavik.db.model.Group paramGroup) {
    if ( (paramGroup.dnFlags > 0) && (paramGroup.dnStateManager != null) && (!(paramGroup.dnStateManager.isLoaded(paramGroup, 3))) ) {
      return paramGroup.dnStateManager.getStringField(paramGroup, 3, paramGroup.controlGroupName);
    }
    return paramGroup.controlGroupName;
  }

  private static void dnSetcontrolGroupName(com.obvavik.db.model.Group paramGroup, java.lang.String paramString) {
    if ( (paramGroup.dnFlags != 0) && (paramGroup.dnStateManager != null) ) {
      paramGroup.dnStateManager.setStringField(paramGroup, 3, paramGroup.controlGroupName, paramString);
    } else {
      paramGroup.controlGroupName = paramString;
    }
  }

  private static com.obvavik.db.model.Locator dnGetdefaultLocator(com.obvavik.db.model.Group paramGroup) {
    if ( (paramGroup.dnStateManager != null) && (!(paramGroup.dnStateManager.isLoaded(paramGroup, 4))) ) {
      return ((com.obvavik.db.model.Locator)paramGroup.dnStateManager.getObjectField(paramGroup, 4, paramGroup.defaultLocator));
    }
    return paramGroup.defaultLocator;
  }

  private static void dnSetdefaultLocator(com.obvavik.db.model.Group paramGroup, com.obvavik.db.model.Locator paramLocator) {
    if (paramGroup.dnStateManager == null) {
      paramGroup.defaultLocator = paramLocator;
    } else {
      paramGroup.dnStateManager.setObjectField(paramGroup, 4, paramGroup.defaultLocator, paramLocator);
    }
  }

  private static java.lang.String dnGetdescription(com.obvavik.db.model.Group paramGroup) {
    if ( (paramGroup.dnFlags > 0) && (paramGroup.dnStateManager != null) && (!(paramGroup.dnStateManager.isLoaded(paramGroup, 5))) ) {
      return paramGroup.dnStateManager.getStringField(paramGroup, 5, paramGroup.description);
    }
    return paramGroup.description;
  }

  private static void dnSetdescription(com.obvavik.db.model.Group paramGroup, java.lang.String paramString) {
    if ( (paramGroup.dnFlags != 0) && (paramGroup.dnStateManager != null) ) {
      paramGroup.dnStateManager.setStringField(paramGroup, 5, paramGroup.description, paramString);
    } else {
      paramGroup.description = paramString;
    }
  }

  private static java.lang.String dnGetdetailsForm(com.obvavik.db.model.Group paramGroup) {
    if ( (paramGroup.dnFlags > 0) && (paramGroup.dnStateManager != null) && (!(paramGroup.dnStateManager.isLoaded(paramGroup, 6))) ) {
      return paramGroup.dnStateManager.getStringField(paramGroup, 6, paramGroup.detailsForm);
    }
    return paramGroup.detailsForm;
  }

  private static void dnSetdetailsForm(com.obvavik.db.model.Group paramGroup, java.lang.String paramString) {
    if ( (paramGroup.dnFlags != 0) && (paramGroup.dnStateManager != null) ) {
      paramGroup.dnStateManager.setStringField(paramGroup, 6, paramGroup.detailsForm, paramString);
    } else {
      paramGroup.detailsForm = paramString;
    }
  }

  private static java.lang.String dnGetflags(com.obvavik.db.model.Group paramGroup) {
    if ( (paramGroup.dnFlags > 0) && (paramGroup.dnStateManager != null) && (!(paramGroup.dnStateManager.isLoaded(paramGroup, 7))) ) {
      return paramGroup.dnStateManager.getStringField(paramGroup, 7, paramGroup.flags);
    }
    return paramGroup.flags;
  }

  private static void dnSetflags(com.obvavik.db.model.Group paramGroup, java.lang.String paramString) {
    if ( (paramGroup.dnFlags != 0) && (paramGroup.dnStateManager != null) ) {
      paramGroup.dnStateManager.setStringField(paramGroup, 7, paramGroup.flags, paramString);
    } else {
      paramGroup.flags = paramString;
    }
  }

  private static java.lang.String dnGethomeURL(com.obvavik.db.model.Group paramGroup) {
    if ( (paramGroup.dnFlags > 0) && (paramGroup.dnStateManager != null) && (!(paramGroup.dnStateManager.isLoaded(paramGroup, 8))) ) {
      return paramGroup.dnStateManager.getStringField(paramGroup, 8, paramGroup.homeURL);
    }
    return paramGroup.homeURL;
  }

  private static void dnSethomeURL(com.obvavik.db.model.Group paramGroup, java.lang.String paramString) {
    if ( (paramGroup.dnFlags != 0) && (paramGroup.dnStateManager != null) ) {
      paramGroup.dnStateManager.setStringField(paramGroup, 8, paramGroup.homeURL, paramString);
    } else {
      paramGroup.homeURL = paramString;
    }
  }

  private static java.lang.Long dnGetid(com.obvavik.db.model.Group paramGroup) {
    return paramGroup.id;
  }

  private static void dnSetid(com.obvavik.db.model.Group paramGroup, java.lang.Long paramLong) {
    if (paramGroup.dnStateManager == null) {
      paramGroup.id = paramLong;
    } else {
      paramGroup.dnStateManager.setObjectField(paramGroup, 9, paramGroup.id, paramLong);
    }
  }

  private static java.lang.Integer dnGetindexVersion(com.obvavik.db.model.Group paramGroup) {
    if ( (paramGroup.dnFlags > 0) && (paramGroup.dnStateManager != null) && (!(paramGroup.dnStateManager.isLoaded(paramGroup, 10))) ) {
      return ((java.lang.Integer)paramGroup.dnStateManager.getObjectField(paramGroup, 10, paramGroup.indexVersion));
    }
    return paramGroup.indexVersion;
  }

  private static void dnSetindexVersion(com.obvavik.db.model.Group paramGroup, java.lang.Integer paramInteger) {
    if ( (paramGroup.dnFlags != 0) && (paramGroup.dnStateManager != null) ) {
      paramGroup.dnStateManager.setObjectField(paramGroup, 10, paramGroup.indexVersion, paramInteger);
    } else {
      paramGroup.indexVersion = paramInteger;
    }
  }

  private static java.util.Collection dnGetmemberGroups(com.obvavik.db.model.Group paramGroup) {
    if ( (paramGroup.dnStateManager != null) && (!(paramGroup.dnStateManager.isLoaded(paramGroup, 11))) ) {
      return ((java.util.Collection)paramGroup.dnStateManager.getObjectField(paramGroup, 11, paramGroup.memberGroups));
    }
    return paramGroup.memberGroups;
  }

  private static void dnSetmemberGroups(com.obvavik.db.model.Group paramGroup, java.util.Collection paramCollection) {
    if (paramGroup.dnStateManager == null) {
      paramGroup.memberGroups = paramCollection;
    } else {
      paramGroup.dnStateManager.setObjectField(paramGroup, 11, paramGroup.memberGroups, paramCollection);
    }
  }

  private static java.util.Collection dnGetmembersForGroup(com.obvavik.db.model.Group paramGroup) {
    if ( (paramGroup.dnStateManager != null) && (!(paramGroup.dnStateManager.isLoaded(paramGroup, 12))) ) {
      return ((java.util.Collection)paramGroup.dnStateManager.getObjectField(paramGroup, 12, paramGroup.membersForGroup));
    }
    return paramGroup.membersForGroup;
  }

  private static void dnSetmembersForGroup(com.obvavik.db.model.Group paramGroup, java.util.Collection paramCollection) {
    if (paramGroup.dnStateManager == null) {
      paramGroup.membersForGroup = paramCollection;
    } else {
      paramGroup.dnStateManager.setObjectField(paramGroup, 12, paramGroup.membersForGroup, paramCollection);
    }
  }

  private static java.lang.String dnGetmessage(com.obvavik.db.model.Group paramGroup) {
    if ( (paramGroup.dnFlags > 0) && (paramGroup.dnStateManager != null) && (!(paramGroup.dnStateManager.isLoaded(paramGroup, 13))) ) {
      return paramGroup.dnStateManager.getStringField(paramGroup, 13, paramGroup.message);
    }
    return paramGroup.message;
  }

  private static void dnSetmessage(com.obvavik.db.model.Group paramGroup, java.lang.String paramString) {
    if ( (paramGroup.dnFlags != 0) && (paramGroup.dnStateManager != null) ) {
      paramGroup.dnStateManager.setStringField(paramGroup, 13, paramGroup.message, paramString);
    } else {
      paramGroup.message = paramString;
    }
  }

  private static java.lang.String dnGetname(com.obvavik.db.model.Group paramGroup) {
    if ( (paramGroup.dnFlags > 0) && (paramGroup.dnStateManager != null) && (!(paramGroup.dnStateManager.isLoaded(paramGroup, 14))) ) {
      return paramGroup.dnStateManager.getStringField(paramGroup, 14, paramGroup.name);
    }
    return paramGroup.name;
  }

  private static void dnSetname(com.obvavik.db.model.Group paramGroup, java.lang.String paramString) {
    if ( (paramGroup.dnFlags != 0) && (paramGroup.dnStateManager != null) ) {
      paramGroup.dnStateManager.setStringField(paramGroup, 14, paramGroup.name, paramString);
    } else {
      paramGroup.name = paramString;
    }
  }

  private static java.lang.String dnGetowner(com.obvavik.db.model.Group paramGroup) {
    if ( (paramGroup.dnFlags > 0) && (paramGroup.dnStateManager != null) && (!(paramGroup.dnStateManager.isLoaded(paramGroup, 15))) ) {
      return paramGroup.dnStateManager.getStringField(paramGroup, 15, paramGroup.owner);
    }
    return paramGroup.owner;
  }

  private static void dnSetowner(com.obvavik.db.model.Group paramGroup, java.lang.String paramString) {
    if ( (paramGroup.dnFlags != 0) && (paramGroup.dnStateManager != null) ) {
      paramGroup.dnStateManager.setStringField(paramGroup, 15, paramGroup.owner, paramString);
    } else {
      paramGroup.owner = paramString;
    }
  }

  private static java.lang.String dnGetownerDirectory(com.obvavik.db.model.Group paramGroup) {
    if ( (paramGroup.dnFlags > 0) && (paramGroup.dnStateManager != null) && (!(paramGroup.dnStateManager.isLoaded(paramGroup, 16))) ) {
      return paramGroup.dnStateManager.getStringField(paramGroup, 16, paramGroup.ownerDirectory);
    }
    return paramGroup.ownerDirectory;
  }

  private static void dnSetownerDirectory(com.obvavik.db.model.Group paramGroup, java.lang.String paramString) {
    if ( (paramGroup.dnFlags != 0) && (paramGroup.dnStateManager != null) ) {
      paramGroup.dnStateManager.setStringField(paramGroup, 16, paramGroup.ownerDirectory, paramString);
    } else {
      paramGroup.ownerDirectory = paramString;
    }
  }

  private static java.lang.Integer dnGetprecedence(com.obvavik.db.model.Group paramGroup) {
    if ( (paramGroup.dnFlags > 0) && (paramGroup.dnStateManager != null) && (!(paramGroup.dnStateManager.isLoaded(paramGroup, 17))) ) {
      return ((java.lang.Integer)paramGroup.dnStateManager.getObjectField(paramGroup, 17, paramGroup.precedence));
    }
    return paramGroup.precedence;
  }

  private static void dnSetprecedence(com.obvavik.db.model.Group paramGroup, java.lang.Integer paramInteger) {
    if ( (paramGroup.dnFlags != 0) && (paramGroup.dnStateManager != null) ) {
      paramGroup.dnStateManager.setObjectField(paramGroup, 17, paramGroup.precedence, paramInteger);
    } else {
      paramGroup.precedence = paramInteger;
    }
  }

  private static java.lang.String dnGetsiteFormat(com.obvavik.db.model.Group paramGroup) {
    if ( (paramGroup.dnFlags > 0) && (paramGroup.dnStateManager != null) && (!(paramGroup.dnStateManager.isLoaded(paramGroup, 18))) ) {
      return paramGroup.dnStateManager.getStringField(paramGroup, 18, paramGroup.siteFormat);
    }
    return paramGroup.siteFormat;
  }

  private static void dnSetsiteFormat(com.obvavik.db.model.Group paramGroup, java.lang.String paramString) {
    if ( (paramGroup.dnFlags != 0) && (paramGroup.dnStateManager != null) ) {
      paramGroup.dnStateManager.setStringField(paramGroup, 18, paramGroup.siteFormat, paramString);
    } else {
      paramGroup.siteFormat = paramString;
    }
  }

  private static java.lang.String dnGettitle(com.obvavik.db.model.Group paramGroup) {
    if ( (paramGroup.dnFlags > 0) && (paramGroup.dnStateManager != null) && (!(paramGroup.dnStateManager.isLoaded(paramGroup, 19))) ) {
      return paramGroup.dnStateManager.getStringField(paramGroup, 19, paramGroup.title);
    }
    return paramGroup.title;
  }

  private static void dnSettitle(com.obvavik.db.model.Group paramGroup, java.lang.String paramString) {
    if ( (paramGroup.dnFlags != 0) && (paramGroup.dnStateManager != null) ) {
      paramGroup.dnStateManager.setStringField(paramGroup, 19, paramGroup.title, paramString);
    } else {
      paramGroup.title = paramString;  
    }
  }

  private static java.util.Date dnGeturisModified(com.obvavik.db.model.Group paramGroup) {
    if ( (paramGroup.dnFlags > 0) && (paramGroup.dnStateManager != null) && (!(paramGroup.dnStateManager.isLoaded(paramGroup, 20))) ) {
      return ((java.util.Date)paramGroup.dnStateManager.getObjectField(paramGroup, 20, paramGroup.urisModified));
    }
    return paramGroup.urisModified;
  }

  private static void dnSeturisModified(com.obvavik.db.model.Group paramGroup, java.util.Date paramDate) {
    if ( (paramGroup.dnFlags != 0) && (paramGroup.dnStateManager != null) ) {
      paramGroup.dnStateManager.setObjectField(paramGroup, 20, paramGroup.urisModified, paramDate);
    } else {
      paramGroup.urisModified = paramDate;
    }
  }

  private static java.util.Date dnGetxrefsModified(com.obvavik.db.model.Group paramGroup) {
    if ( (paramGroup.dnFlags > 0) && (paramGroup.dnStateManager != null) && (!(paramGroup.dnStateManager.isLoaded(paramGroup, 21))) ) {
      return ((java.util.Date)paramGroup.dnStateManager.getObjectField(paramGroup, 21, paramGroup.xrefsModified));
    }
    return paramGroup.xrefsModified;
  }

  private static void dnSetxrefsModified(com.obvavik.db.model.Group paramGroup, java.util.Date paramDate) {
    if ( (paramGroup.dnFlags != 0) && (paramGroup.dnStateManager != null) ) {
      paramGroup.dnStateManager.setObjectField(paramGroup, 21, paramGroup.xrefsModified, paramDate);
    } else {
      paramGroup.xrefsModified = paramDate;
    }
  }

  static {
    dnFieldTypes = __dnFieldTypesInit();
    dnFieldFlags = __dnFieldFlagsInit();
    dnInheritedFieldCount = __dnGetInheritedFieldCount();
    dnPersistableSuperclass = __dnPersistableSuperclassInit();
      org.datanucleus.enhancer.EnhancementHelper.registerClass(___dn$loadClass("com.obvavik.db.model.Group"), dnFieldNames, dnFieldTypes, dnFieldFlags, dnPersistableSuperclass, new Group());
  }

  public static Group create(Database db) throws CreateFailedException {
    return new Group();
  }
  @Override
  public Group insert(Database db) throws InsertFailedException {
    return (Group) super.insert(db);
  }

  /**
   * Default constructor
   */
  public Group() {
    super();
    this.indexVersion = Settings.CURRENT_INDEX_VERSION;
  }

  private Collection<GroupURIForGroup> GroupURIs = new HashSet();

  private Collection<GroupForGroup> memberGroups = new HashSet();

  private Collection<MemberForGroup> membersForGroup = new HashSet();

  public Iterator<MemberForGroup> getMembersForGroup() {
    return getMembersForGroupCol().iterator();
  }

  public Collection<MemberForGroup> getMembersForGroupCol() {
    return new ArrayList(dnGetmembersForGroup(this));
  }

  public Collection<GroupForGroup> getMemberGroups() {
    return new ArrayList(dnGetmemberGroups(this));
  }

  public void addGroupForGroup(GroupForGroup subgroup) {
    if (!dnGetmemberGroups(this).contains(subgroup)) {
      dnGetmemberGroups(this).add(subgroup);
    }
  }

  public void removeGroupForGroup(GroupForGroup subgroup) {
    dnGetmemberGroups(this).remove(subgroup);
  }

  public Collection<MemberForGroup> getMembersForGroupCol(Object predicate) {
    try {
      PSQuery<MemberForGroup> pq = new PSQuery(MemberForGroup.class,
                                              "this.group.id == gid", predicate);
      pq.addParameter("long gid", getId());
      return pq.execute();
    } catch (QueryFailedException ex) {
      DatabaseQuery.logDatabaseException(ex);
    }
    return null;
  }

  public void addMembersForGroup(MemberForGroup newMembersForGroup) {
    newMembersForGroup.setGroup(this);
}

    /**
     * Removes the specified member
     * @param oldMembersForGroup a member for the group.
     */
    @Deprecated
    public void removeMembersForGroup(MemberForGroup oldMembersForGroup) {
      oldMembersForGroup.setGroup(null);
    }

    /**
     * @return the uris for this group
     */
    public Iterator<GroupURI> getGroupURIs() {
        return getGroupURIsCol().iterator();
    }

  public Iterator<GroupURIForGroup> getGroupURIForGroups() {
    return getGroupURIForGroupsCol().iterator();
  }

  public Collection<GroupURIForGroup> getGroupURIForGroupsCol() {
    return new ArrayList(dnGetGroupURIs(this));
  }

  public Collection<GroupURI> getGroupURIsCol() {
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
    dnGetGroupURIs(this).add(newGroupURI);
  }

    /**
     * Removes the specified uri from the group
     * @param oldGroupURI the uri to remove
     */
  public void removeGroupURIs(GroupURIForGroup oldGroupURI) {
    dnGetGroupURIs(this).remove(oldGroupURI);
  }

  public void removeGroupURIs(GroupURI oldGroupURI) {
    if (oldGroupURI == null) return;
    GroupURIForGroup theone = null;
    for (GroupURIForGroup gfg : (Collection<GroupURIForGroup>) dnGetGroupURIs(this)) {
      if (gfg.getGroupURI().equals(oldGroupURI)) {
        theone = gfg;
        break;
      }
    }
    if (theone != null) {
      dnGetGroupURIs(this).remove(theone);
    }
  }

  @Override
  public String toString() {
    return "group:"+dnGetid(this)+" ("+dnGetname(this)+")";
  }
}
