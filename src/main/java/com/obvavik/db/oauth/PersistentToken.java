/*
 * Persists bearer tokens owned by a member: refresh tokens bound to an OAuth client, and
 * client-less single-purpose tokens whose scope and lifetime come from Purpose. The two issue
 * methods draw a random code and keep it in plain form only on the returned object. They then fill
 * in its SHA-256 hash, the issue time, expiry and owners, and insert the row. Every persistent
 * field is read and written through the dn accessors, which go to the DataNucleus StateManager
 * when one is attached and to the field directly otherwise. Field numbers 0 to 7 (client through
 * tokenHash) must agree across the name and type tables, dnReplaceField, dnProvideField,
 * dnCopyField and the accessors.
 */
package com.obvavik.db.oauth;

import com.obvavik.common.oauth.Passwords;
import com.obvavik.common.util.BinaryFormat;
import com.obvavik.common.util.ISO8601;
import com.obvavik.db.CreateFailedException;
import com.obvavik.db.Database;
import com.obvavik.db.DatabaseException;
import com.obvavik.db.InsertFailedException;
import com.obvavik.db.model.DBObject;
import com.obvavik.db.model.Member;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.jdo.JDOFatalInternalException;
import javax.xml.bind.DatatypeConverter;

import org.datanucleus.enhancement.ExecutionContextReference;
import org.datanucleus.enhancement.Persistable;
import org.datanucleus.enhancement.Persistable.ObjectIdFieldConsumer;
import org.datanucleus.enhancement.Persistable.ObjectIdFieldSupplier;
import org.datanucleus.enhancement.StateManager;
import org.datanucleus.enhancer.EnhancementHelper;
import org.obvavik.xmlwriter.XMLWriter;

public final class PersistentToken extends DBObject implements Persistable {

/**
 * Number of random bytes drawn for each new token code; 24 is a multiple of 3, so a base64 form of
 * it needs no padding and is 32 characters long.
 */
private static final int ENTROPY_BYTES = 24;
private Long id;
/**
 * Standard base64 of the SHA-256 digest of the code: 32 digest bytes always give 44 characters,
 * ending in one '='.
 */
private String tokenHash;
private Date issuedAt;
/**
 * May be null, which maxAge and hasExpiredAt treat as a token that never expires.
 */
private Date expires;
/**
 * For purpose tokens this is the Purpose's scope string, which hasPurpose compares against; for
 * refresh tokens it is whatever scope the caller passed.
 */
private String scope;
/**
 * Null for tokens from issuePSToken; set for refresh tokens.
 */
private Client client;
private Member member;
/**
 * Free text stored alongside a purpose token and written out as the data attribute when present.
 */
private String data;
/**
 * Not among the managed fields and never replaced by the state manager, so it is set only on the
 * instance returned by an issue method; instances built by dnNewInstance keep it null.
 */
private transient String actualToken;
/**
 * Each purpose fixes both the lifetime added to the issue time and the scope string stored on the
 * token.
 */
public enum Purpose {
/**
 * Lifetimes are held in milliseconds, e.g. remember_me is 90 days = 7,776,000,000 ms and
 * reset_password is 12 hours = 43,200,000 ms.
 */
remember_me(90, TimeUnit.DAYS, "ps:remember-me"), activate_member(2, TimeUnit.DAYS, "ps:activate-member"), change_email(12, TimeUnit.HOURS, "ps:change-email"), reset_password(12, TimeUnit.HOURS, "ps:reset-password");
private final long _lifetimeMillis;
private final String _scope;
/**
 * Converts the duration to milliseconds once, so lifetime can convert it to any unit later.
 */
private Purpose(long duration, TimeUnit unit, String scope) {
this._lifetimeMillis = unit.toMillis(duration);
this._scope = scope;
}
/**
 * TimeUnit.convert truncates toward zero, so reset_password.lifetime(TimeUnit.DAYS) returns 0, not
 * a fraction.
 */
public long lifetime(TimeUnit unit) {
return unit.convert(_lifetimeMillis, TimeUnit.MILLISECONDS);
}
public String scope() {
return _scope;
}
}
/**
 * Instances come from create, the issue methods, or dnNewInstance.
 */
private PersistentToken() {
}
@Override
public Long getId() {
// dnGetid reads the field directly without asking the state manager, so this is null until an id
// has been assigned.
return dnGetid(this);
}
public Client getClient() {
return dnGetclient(this);
}
protected void setClient(Client client) {
dnSetclient(this, client);
}
public Member getMember() {
return dnGetmember(this);
}
protected void setMember(Member member) {
dnSetmember(this, member);
}
protected String getTokenHash() {
return dnGettokenHash(this);
}
protected void setTokenHash(String tokenHash) {
dnSettokenHash(this, tokenHash);
}
public Date getIssuedAt() {
return dnGetissuedAt(this);
}
protected void setIssuedAt(Date issuedAt) {
dnSetissuedAt(this, issuedAt);
}
public Date getExpires() {
return dnGetexpires(this);
}
protected void setExpires(Date expires) {
dnSetexpires(this, expires);
}
public String getScope() {
return dnGetscope(this);
}
protected void setScope(String scope) {
dnSetscope(this, scope);
}
public void setData(String data) {
dnSetdata(this, data);
}
public String getData() {
return dnGetdata(this);
}
/**
 * Throws NullPointerException when issuedAt is unset, and returns Integer.MAX_VALUE in any unit
 * when there is no expiry; otherwise the span is converted with truncation, e.g. a 90-day token in
 * SECONDS gives 7,776,000.
 */
public long maxAge(TimeUnit unit) {
if (dnGetissuedAt(this) == null) throw new NullPointerException();
if (dnGetexpires(this) == null) return Integer.MAX_VALUE;
long lifetime = (dnGetexpires(this).getTime() - dnGetissuedAt(this).getTime());
return unit.convert(lifetime, TimeUnit.MILLISECONDS);
}
public boolean hasExpired() {
return hasExpiredAt(new Date());
}
/**
 * Uses a strict after test, so a token whose expiry equals the given time has not yet expired;
 * with no expiry it never expires.
 */
public boolean hasExpiredAt(Date time) {
if (dnGetexpires(this) == null) return false;
return time.after(dnGetexpires(this));
}
/**
 * Returns null for tokens without a client, such as purpose tokens.
 */
public String getClientId() {
Client c = getClient();
return c != null ? c.getIdentifier() : null;
}
public Long getMemberId() {
Member m = getMember();
return m != null ? m.getId() : null;
}
/**
 * Called only from the issue methods, before the hash is computed from the same code.
 */
private void setActualToken(String token) {
actualToken = token;
}
public String getActualToken() {
return actualToken;
}
/**
 * Matches solely on the stored scope string, so a null scope gives false.
 */
public boolean hasPurpose(Purpose purpose) {
return purpose.scope().equals(dnGetscope(this));
}
/**
 * The instance from create has no state manager, so each setter below writes its field directly
 * and insert persists them together with the hash.
 */
public static PersistentToken issueRefreshToken(Database db, Client client, Member member, String scope) throws DatabaseException {
long now = System.currentTimeMillis();
// Expiry is the issue time plus the client's refresh-token max age in milliseconds.
long expires = now + client.getRefreshTokenMaxAge(TimeUnit.MILLISECONDS);
String code = Passwords.randomBytes(PersistentToken.ENTROPY_BYTES, BinaryFormat.base64url);
PersistentToken token = PersistentToken.create(db);
token.setActualToken(code);
// Only this digest is stored; the plain code survives only in the transient field of the returned
// object.
token.setTokenHash(hash(code));
token.setIssuedAt(new Date(now));
token.setExpires(new Date(expires));
token.setClient(client);
token.setMember(member);
token.setScope(scope);
// Insert comes last so that the row is written with every field already set.
token.insert(db);
return token;
}
public static PersistentToken issuePSToken(Database db, Member member, Purpose purpose, String data) throws DatabaseException {
long now = System.currentTimeMillis();
// Expiry is the issue time plus the purpose's fixed lifetime, e.g. 2 days for activate_member.
long expires = now + purpose.lifetime(TimeUnit.MILLISECONDS);
String code = Passwords.randomBytes(PersistentToken.ENTROPY_BYTES, BinaryFormat.base64url);
PersistentToken token = PersistentToken.create(db);
token.setActualToken(code);
token.setTokenHash(hash(code));
token.setIssuedAt(new Date(now));
token.setExpires(new Date(expires));
// Purpose tokens carry no client, so getClientId returns null for them.
token.setClient(null);
token.setMember(member);
token.setScope(purpose.scope());
token.setData(data);
token.insert(db);
return token;
}
@Override
public String toString() {
// Shows the id and the stored hash, never the plain code.
return "persistent-token:"+dnGetid(this)+" ("+dnGettokenHash(this)+")";
}
/**
 * issuedAt and expires must both be set, since both are formatted unconditionally.
 */
public void toXMLAttributes(XMLWriter xml, boolean includeToken) throws IOException {
// The id attribute is left out until the token has an id.
if (dnGetid(this) != null) xml.attribute("id", Long.toString(dnGetid(this)));
xml.attribute("scope", dnGetscope(this));
// Lifetime is written in whole seconds, truncated by maxAge.
xml.attribute("lifetime", Long.toString(maxAge(TimeUnit.SECONDS)));
xml.attribute("issued", ISO8601.format(dnGetissuedAt(this).getTime(), ISO8601.DATETIME));
xml.attribute("expires", ISO8601.format(dnGetexpires(this).getTime(), ISO8601.DATETIME));
xml.attribute("expired", Boolean.toString(hasExpired()));
// The plain code is written only when the caller asks for it and this is a freshly issued instance
// that still holds it.
if (actualToken != null && includeToken) xml.attribute("token", actualToken);
if (dnGetdata(this) != null) xml.attribute("data", dnGetdata(this));
}
/**
 * Deterministic: the same code always gives the same 44-character standard base64 text, which
 * differs in alphabet from the base64url code it hashes.
 */
public static String hash(String token) {
try {
MessageDigest digest = MessageDigest.getInstance("SHA-256");
byte[] hash = digest.digest(token.getBytes(StandardCharsets.UTF_8));
return DatatypeConverter.printBase64Binary(hash);
} catch (NoSuchAlgorithmException ex) {
// Every Java platform must provide SHA-256, so the checked exception is only rethrown unchecked.
throw new RuntimeException(ex);
}
}
/**
 * The database argument is not used; the result is an unmanaged instance with no state manager and
 * zero flags.
 */
public static PersistentToken create(Database db) throws CreateFailedException {
return new PersistentToken();
}
@Override
public PersistentToken insert(Database db) throws InsertFailedException {
// Narrows the result of DBObject.insert to this type so callers need no cast.
return (PersistentToken) super.insert(db);
}
  /*
   * Enhanced methods
   */
  public void dnCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fc, Object oid) {
    // Hands the LongId key to the consumer as field 3, which is id.
    if (fc == null) {
      throw new IllegalArgumentException("ObjectIdFieldConsumer is null");
    }
    if (!(oid instanceof org.datanucleus.identity.LongId)) {
      throw new ClassCastException("oid is not instanceof org.datanucleus.identity.LongId");
    }
    org.datanucleus.identity.LongId o = (org.datanucleus.identity.LongId) oid;
    fc.storeObjectField(3, o.getKey());
  }
  /**
   * Writes the key straight into id with no state manager involved; dnNewInstance(sm, obj) relies
   * on this.
   */
  protected void dnCopyKeyFieldsFromObjectId(Object oid) {
    if (!(oid instanceof org.datanucleus.identity.LongId)) {
      throw new ClassCastException("key class is not " +
        "org.datanucleus.identity.LongId or null");
    }
    org.datanucleus.identity.LongId o = (org.datanucleus.identity.LongId) oid;
    this.id = o.getKey();
  }
  /**
   * Identity is the single Long field held in a LongId, so copying key fields into an identity
   * object is never allowed.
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
   * This and the status checks below report null or false whenever no state manager is attached,
   * as for objects from create.
   */
  public final Object dnGetObjectId() {
    if (this.dnStateManager != null) return this.dnStateManager.getObjectId(this);
    return null;
  }
  public final Object dnGetVersion() {
    if (this.dnStateManager != null) return this.dnStateManager.getVersion(this);
    return null;
  }
  protected final void dnPreSerialize() {
    if (this.dnStateManager != null) this.dnStateManager.preSerialize(this);
  }
  public final ExecutionContextReference dnGetExecutionContext() {
    return (this.dnStateManager != null) ? this.dnStateManager.getExecutionContext(this) : null;
  }
  public final Object dnGetTransactionalObjectId() {
    return (this.dnStateManager != null) ? this.dnStateManager.getTransactionalObjectId(this) : null;
  }
  public final boolean dnIsDeleted() {
    return (this.dnStateManager != null) ? this.dnStateManager.isDeleted(this) : false;
  }
  public final boolean dnIsDirty() {
    if (this.dnStateManager != null) return this.dnStateManager.isDirty(this);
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
  public void dnMakeDirty(String fieldName) {
    if (this.dnStateManager != null) this.dnStateManager.makeDirty(this, fieldName);
  }
  /**
   * Built from the current id, which is null before an id has been assigned.
   */
  public Object dnNewObjectIdInstance() {
    return new org.datanucleus.identity.LongId(getClass(), this.id);
  }
  /**
   * A String key is handed to LongId's String constructor; any other key is cast to Long, so an
   * Integer key fails with ClassCastException.
   */
  public Object dnNewObjectIdInstance(Object key) {
    if (key == null) {
      throw new IllegalArgumentException("key is null");
    }
    if (!(key instanceof String)) {
      return new org.datanucleus.identity.LongId(getClass(), (Long) key);
    }
    return new org.datanucleus.identity.LongId(getClass(), (String) key);
  }
  public final void dnProvideFields(int[] indices) {
    if (indices == null) {
      throw new IllegalArgumentException("argment is null");
    }
    // Provides fields from the last index to the first.
    int i = indices.length - 1;
    if (i >= 0) {
      do {
        dnProvideField(indices[i]);
      } while (--i >= 0);
    }
  }
  public final void dnReplaceFields(int[] indices) {
    if (indices == null) {
      throw new IllegalArgumentException("argument is null");
    }
    // Replaces fields from the first index to the last.
    int i = indices.length;
    if (i > 0) {
      int j = 0;
      do {
        dnReplaceField(indices[j]);
      } while (++j < i);
    }
  }
  public final void dnReplaceFlags() {
    if (this.dnStateManager != null) this.dnFlags = this.dnStateManager.replacingFlags(this);
  }
  /**
   * The first attachment is checked by EnhancementHelper and sets the flags to 1; after that, the
   * current manager decides which manager replaces it.
   */
  public final synchronized void dnReplaceStateManager(StateManager sm) {
    if (this.dnStateManager != null) {
      this.dnStateManager = this.dnStateManager.replacingStateManager(this, sm);
    } else {
      EnhancementHelper.checkAuthorizedStateManager(sm);
      this.dnStateManager = sm;
      this.dnFlags = 1;
    }
  }
  public boolean dnIsDetached() {
    return false;
  }
  /**
   * Gives the new object flag 1 and the given manager, leaving every field, including actualToken,
   * at its default.
   */
  public Persistable dnNewInstance(StateManager sm) {
    PersistentToken result = new PersistentToken();
    result.dnFlags = 1;
    result.dnStateManager = sm;
    return result;
  }
  public Persistable dnNewInstance(StateManager sm, Object obj) {
    PersistentToken result = new PersistentToken();
    result.dnFlags = 1;
    result.dnStateManager = sm;
    result.dnCopyKeyFieldsFromObjectId(obj);
    return result;
  }
  public void dnReplaceField(int index) {

    if(this.dnStateManager == null){
      throw new IllegalStateException("state manager is null");
    }

    // Index order follows the name table: 0 client, 1 data, 2 expires, 3 id, 4 issuedAt, 5 member,
    // 6 scope, 7 tokenHash.
    switch(index) {
      case 0:
        this.client = (com.obvavik.db.oauth.Client)this.dnStateManager.replacingObjectField(this, index);
        return;
      case 1:
        this.data = this.dnStateManager.replacingStringField(this, index);
        return;
      case 2:
        this.expires = (java.util.Date)this.dnStateManager.replacingObjectField(this, index);
        return;
      case 3:
        this.id = (java.lang.Long)this.dnStateManager.replacingObjectField(this, index);
        return;
      case 4:
        this.issuedAt = (java.util.Date)this.dnStateManager.replacingObjectField(this, index);
        return;
      case 5:
        this.member = (com.obvavik.db.model.Member)this.dnStateManager.replacingObjectField(this, index);
        return;
      case 6:
        this.scope = this.dnStateManager.replacingStringField(this, index);
        return;
      case 7:
        this.tokenHash = this.dnStateManager.replacingStringField(this, index);
        return;
    default:
        throw new IllegalArgumentException(new StringBuffer().append("out of field index :").append(index).toString());
    }
  }
  public void dnProvideField(int index) {

    if(this.dnStateManager == null){
      throw new IllegalStateException("state manager is null");
    }

    // Uses the same numbering as dnReplaceField, passing current field values to the manager.
    switch(index) {
      case 0:
        this.dnStateManager.providedObjectField(this, index, this.client);
        return;
      case 1:
        this.dnStateManager.providedStringField(this, index, this.data);
        return;
      case 2:
        this.dnStateManager.providedObjectField(this, index, this.expires);
        return;
      case 3:
        this.dnStateManager.providedObjectField(this, index, this.id);
        return;
      case 4:
        this.dnStateManager.providedObjectField(this, index, this.issuedAt);
        return;
      case 5:
        this.dnStateManager.providedObjectField(this, index, this.member);
        return;
      case 6:
        this.dnStateManager.providedStringField(this, index, this.scope);
        return;
      case 7:
        this.dnStateManager.providedStringField(this, index, this.tokenHash);
        return;
    default:
        throw new IllegalArgumentException(new StringBuffer().append("out of field index :").append(index).toString());
    }
  }
  /**
   * Plain field copy that bypasses the state manager.
   */
  protected final void dnCopyField(PersistentToken obj, int index) {
    switch(index) {
      case 0:
        this.client = obj.client;
        return;
      case 1:
        this.data = obj.data;
        return;
      case 2:
        this.expires = obj.expires;
        return;
      case 3:
        this.id = obj.id;
        return;
      case 4:
        this.issuedAt = obj.issuedAt;
        return;
      case 5:
        this.member = obj.member;
        return;
      case 6:
        this.scope = obj.scope;
        return;
      case 7:
        this.tokenHash = obj.tokenHash;
        return;
      default:
        throw new IllegalArgumentException(new StringBuffer().append("out of field index :").append(index).toString());
    }
  }
  public void dnCopyFields(Object obj, int[] fieldNumbers) {

    if(this.dnStateManager == null){
      throw new IllegalStateException("state manager is null");
    }
    if(fieldNumbers == null){
      throw new IllegalStateException("fieldNumbers is null");
    }

    if (!(obj instanceof PersistentToken)) {
      throw new IllegalArgumentException("object is not an object of type com.obvavik.db.oauth.PersistentToken");
    }
    PersistentToken copy = (PersistentToken)obj;
    // Both objects must share one state manager before any field is copied from obj into this,
    // from the last number to the first.
    if (this.dnStateManager != copy.dnStateManager) {
      throw new IllegalArgumentException("state managers do not match");
    }

    int i = fieldNumbers.length - 1;
    if (i >= 0)
      do { dnCopyField(copy, fieldNumbers[i]);
      } while (--i >= 0);
  }

  /*
   * Enhanced controlled methods
   */
  private static final String[] __dnFieldNamesInit() {
    // The position of each name is its field number used throughout; names are kept in
    // alphabetical order.
    return new String[] {"client", "data", "expires", "id", "issuedAt", "member", "scope", "tokenHash"}; }
  private static final Class[] __dnFieldTypesInit() {
    // One type per name, in the same order as the name table.
    return new Class[] {___dn$loadClass("com.obvavik.db.oauth.Client"), ___dn$loadClass("java.lang.String"),
      ___dn$loadClass("java.util.Date"), ___dn$loadClass("java.lang.Long"), ___dn$loadClass("java.util.Date"),
      ___dn$loadClass("com.obvavik.db.model.Member"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String")}; }
  private static final byte[] __dnFieldFlagsInit() {
    // One flag byte per field, in the same order as the name table.
    return new byte[] {10, 21, 21, 24, 21, 10, 21, 21}; }
  protected static int __dnGetInheritedFieldCount() {
    // No managed fields come from a superclass, so numbering starts at 0.
    return 0;
  }
  protected static int dnGetManagedFieldCount() {
    // Counts the eight fields in the name table; actualToken is not one of them.
    return 8;
  }
  private static final String[] dnFieldNames = __dnFieldNamesInit();
  private static final Class[] dnFieldTypes = __dnFieldTypesInit();
  private static final byte[] dnFieldFlags = __dnFieldFlagsInit();
  private static final int dnInheritedFieldCount = __dnGetInheritedFieldCount();
  private static Class __dnPersistableSuperclassInit() {
    return null;
  }
  private static final Class dnPersistableSuperclass = __dnPersistableSuperclassInit();
  /**
   * The data, expires, issuedAt, scope and tokenHash accessors consult the manager only while this
   * is nonzero; a clone from dnSuperClone resets it to 0.
   */
  protected transient byte dnFlags;
  /**
   * Null for objects from create or the constructor, so the accessors then work on the fields
   * directly.
   */
  protected transient StateManager dnStateManager;
  static {
    // Registers the field tables and a prototype instance when the class is initialized.
    EnhancementHelper.registerClass(___dn$loadClass("com.obvavik.db.oauth.PersistentToken"), dnFieldNames, dnFieldTypes, dnFieldFlags, dnPersistableSuperclass, new PersistentToken());
  }

  public static Class ___dn$loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // A class named in the type table that cannot be found fails initialization with
      // NoClassDefFoundError.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  /**
   * The clone is detached from the manager with zero flags, so its accessors use its own fields.
   */
  private Object dnSuperClone()  throws CloneNotSupportedException {
    PersistentToken o = (PersistentToken) super.clone();
    o.dnFlags = 0;
    o.dnStateManager = null;
    return o;
  }
  /**
   * Client and member accessors check only for a state manager, not dnFlags; a field not yet
   * loaded is fetched through getObjectField.
   */
  private static Client dnGetclient(PersistentToken obj) {
    if (obj.dnStateManager != null && !obj.dnStateManager.isLoaded(obj, 0))
      return ((Client) obj.dnStateManager.getObjectField(obj, 0, obj.client));
    return obj.client;
  }
  private static void dnSetclient(PersistentToken obj, Client val) {
    if (obj.dnStateManager == null)
      obj.client = val;
    else
      obj.dnStateManager.setObjectField(obj, 0, obj.client, val);
  }
  /**
   * When flags are positive and the field is not loaded, the manager supplies the value; otherwise
   * the field is returned as it is.
   */
  private static String dnGetdata(PersistentToken obj) {
    if (obj.dnFlags > 0)
      if (obj.dnStateManager != null && !obj.dnStateManager.isLoaded(obj, 1))
        return obj.dnStateManager.getStringField(obj, 1, obj.data);
    return obj.data;
  }
  private static void dnSetdata(PersistentToken obj, String val) {
    // With zero flags or no manager, as on objects from create, the value is written straight into
    // the field.
    if (obj.dnFlags != 0 && obj.dnStateManager != null)
      obj.dnStateManager.setStringField(obj, 1, obj.data, val);
    else
      obj.data = val;
  }
  private static Date dnGetexpires(PersistentToken obj) {
    if (obj.dnFlags > 0 && obj.dnStateManager != null && !obj.dnStateManager.isLoaded(obj, 2))
      return ((Date) obj.dnStateManager.getObjectField(obj, 2, obj.expires));
    return obj.expires;
  }
  private static void dnSetexpires(PersistentToken obj, Date val) {
    if (obj.dnFlags != 0 && obj.dnStateManager != null)
      obj.dnStateManager.setObjectField(obj, 2, obj.expires, val);
    else
      obj.expires = val;
  }
  /**
   * The id is always read directly, with no load through the manager.
   */
  private static Long dnGetid(PersistentToken obj) {
    return obj.id;
  }
  private static void dnSetid(PersistentToken obj, Long val) {
    if (obj.dnStateManager == null)
      obj.id = val;
    else
      obj.dnStateManager.setObjectField(obj, 3, obj.id, val);
  }
  private static Date dnGetissuedAt(PersistentToken obj) {
    if (obj.dnFlags > 0 && obj.dnStateManager != null && !obj.dnStateManager.isLoaded(obj, 4))
      return ((Date) obj.dnStateManager.getObjectField(obj, 4, obj.issuedAt));
    return obj.issuedAt;
  }
  private static void dnSetissuedAt(PersistentToken obj, Date val) {
    if (obj.dnFlags != 0 && obj.dnStateManager != null)
      obj.dnStateManager.setObjectField(obj, 4, obj.issuedAt, val);
    else
      obj.issuedAt = val;
  }
  private static Member dnGetmember(PersistentToken obj) {
    if (obj.dnStateManager != null && !obj.dnStateManager.isLoaded(obj, 5))
      return ((Member) obj.dnStateManager.getObjectField(obj, 5, obj.member));
    return obj.member;
  }
  private static void dnSetmember(PersistentToken obj, Member val) {
    if (obj.dnStateManager == null)
      obj.member = val;
    else
      obj.dnStateManager.setObjectField(obj, 5, obj.member, val);
  }
  private static String dnGetscope(PersistentToken obj) {
    if (obj.dnFlags > 0)
      if (obj.dnStateManager != null && !obj.dnStateManager.isLoaded(obj, 6))
        return obj.dnStateManager.getStringField(obj, 6, obj.scope);
    return obj.scope;
  }
  private static void dnSetscope(PersistentToken obj, String val) {
    if (obj.dnFlags != 0 && obj.dnStateManager != null)
      obj.dnStateManager.setStringField(obj, 6, obj.scope, val);
    else
      obj.scope = val;
  }
  private static String dnGettokenHash(PersistentToken obj) {
    if (obj.dnFlags > 0)
      if (obj.dnStateManager != null && !obj.dnStateManager.isLoaded(obj, 7))
        return obj.dnStateManager.getStringField(obj, 7, obj.tokenHash);
    return obj.tokenHash;
  }
  private static void dnSettokenHash(PersistentToken obj, String val) {
    if (obj.dnFlags != 0 && obj.dnStateManager != null)
      obj.dnStateManager.setStringField(obj, 7, obj.tokenHash, val);
    else
      obj.tokenHash = val;
  }

}
