/*
 * Moderator is a persistable record with three managed fields, id, quota and quotaReceived,
 * identified by a single Long key wrapped in a LongId. Once a StateManager is attached through
 * dnReplaceStateManager or dnNewInstance, the quota getters and setters go through that manager,
 * so it can load values lazily and track changes; without a manager they read and write the fields
 * directly. The numbers 0, 1 and 2 stand for id, quota and quotaReceived in every switch and every
 * static table here, so any new field must keep that order everywhere.
 */
package com.obvavik.db.model;

import com.obvavik.db.CreateFailedException;
import com.obvavik.db.Database;
import com.obvavik.db.InsertFailedException;

import javax.jdo.JDOFatalInternalException;

import org.datanucleus.enhancement.ExecutionContextReference;
import org.datanucleus.enhancement.Persistable;
import org.datanucleus.enhancement.Persistable.ObjectIdFieldConsumer;
import org.datanucleus.enhancement.Persistable.ObjectIdFieldSupplier;
import org.datanucleus.enhancement.StateManager;
import org.datanucleus.enhancer.EnhancementHelper;
import org.datanucleus.identity.LongId;

/**
 * The class-level metadata is registered with EnhancementHelper from the static block at the end
 * of the class, using this class's prototype instance.
 */
public class Moderator extends DBObject implements Persistable  {
    private Long id;
    private Integer quota;
    private Integer quotaReceived;
    /**
     * Stays null until a manager is attached; the dn state queries below then answer null or false
     * instead of delegating.
     */
    protected transient StateManager dnStateManager;
    /**
     * Stays 0 until a manager is attached or a managed instance is created, then is set to 1; the
     * quota accessors delegate only while this is nonzero.
     */
    protected transient byte dnFlags;
    private static final byte[] dnFieldFlags;
    private static final Class dnPersistableSuperclass;
    private static final Class[] dnFieldTypes;
    /**
     * This initializer runs before the static block, because Java runs static initializers in
     * source order, so the names exist when the block registers them.
     */
    private static final String[] dnFieldNames = __dnFieldNamesInit();
    private static final int dnInheritedFieldCount;


    /**
     * Returns a new instance with no state manager, so its setters write the fields directly; the
     * database argument is not read.
     */
    public static Moderator create(Database database) throws CreateFailedException {
        return new Moderator();
    }

    @Override
    public Moderator insert(Database database) throws InsertFailedException {
        // Narrows the inherited return type so callers get a Moderator without casting.
        return (Moderator) super.insert(database);
    }

    @Override
    public Long getId() {
        // Unlike the quota getters, the id accessor always returns the field as it is and never
        // asks the state manager to load it.
        return dnGetid(this);
    }

    public Integer getQuota() {
        return dnGetquota(this);
    }

    public Integer getQuotaReceived() {
        return dnGetquotaReceived(this);
    }

    public void setQuota(Integer quota) {
        dnSetquota(this, quota);
    }

    public void setQuotaReceived(Integer quotaReceived) {
        dnSetquotaReceived(this, quotaReceived);
    }

    /**
     * Hands the Long key of a LongId to the consumer as field 0; a null oid fails the instanceof
     * test and throws ClassCastException.
     */
    public void dnCopyKeyFieldsFromObjectId(Persistable.ObjectIdFieldConsumer consumer, Object oid) {
        if (consumer == null) {
            throw new IllegalArgumentException("ObjectIdFieldConsumer is null");
        } else if (!(oid instanceof LongId)) {
            throw new ClassCastException("oid is not instanceof org.datanucleus.identity.LongId");
        } else {
            LongId longId = (LongId)oid;
            consumer.storeObjectField(0, longId.getKey());
        }
    }

    /**
     * Writes id directly, bypassing any state manager; dnNewInstance(stateManager, oid) relies on
     * this to seed a new managed object with its key.
     */
    protected void dnCopyKeyFieldsFromObjectId(Object oid) {
        if (!(oid instanceof LongId)) {
            throw new ClassCastException("key class is not org.datanucleus.identity.LongId or null");
        } else {
            LongId longId = (LongId)oid;
            this.id = longId.getKey();
        }
    }

    public void dnCopyKeyFieldsToObjectId(Object oid) {
        // Identity is a single Long field carried in a LongId, so there is no separate key object
        // to fill in, and both overloads always throw.
        throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
    }

    public void dnCopyKeyFieldsToObjectId(Persistable.ObjectIdFieldSupplier supplier, Object oid) {
        throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
    }

    /**
     * Each state query from here to dnIsTransactional returns null or false while no manager is
     * attached.
     */
    public final Object dnGetObjectId() {
        return this.dnStateManager != null ? this.dnStateManager.getObjectId(this) : null;
    }

    public final Object dnGetVersion() {
        return this.dnStateManager != null ? this.dnStateManager.getVersion(this) : null;
    }

    protected final void dnPreSerialize() {
        if (this.dnStateManager != null) {
            this.dnStateManager.preSerialize(this);
        }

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
        if (this.dnStateManager != null) {
            this.dnStateManager.makeDirty(this, fieldName);
        }

    }

    public Object dnNewObjectIdInstance() {
        return new LongId(this.getClass(), this.id);
    }

    public Object dnNewObjectIdInstance(Object key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        } else {
            // A String key goes to the String constructor of LongId; any other non-null key is
            // cast to Long, so an Integer key of 5 throws ClassCastException.
            return !(key instanceof String) ? new LongId(this.getClass(), (Long)key) : new LongId(this.getClass(), (String)key);
        }
    }

    public final void dnProvideFields(int[] indices) {
        if (indices == null) {
            throw new IllegalArgumentException("argment is null");
        } else {
            // Fields are provided from the last index down to the first; an empty array provides
            // nothing.
            int i = indices.length - 1;
            if (i >= 0) {
                do {
                    this.dnProvideField(indices[i]);
                } while(--i >= 0);
            }

        }
    }

    public final void dnReplaceFields(int[] indices) {
        if (indices == null) {
            throw new IllegalArgumentException("argument is null");
        } else {
            // Fields are replaced from the first index up, the opposite order to dnProvideFields;
            // an empty array replaces nothing.
            int count = indices.length;
            if (count > 0) {
                int i = 0;

                do {
                    this.dnReplaceField(indices[i]);
                } while(++i < count);
            }

        }
    }

    public final void dnReplaceFlags() {
        if (this.dnStateManager != null) {
            this.dnFlags = this.dnStateManager.replacingFlags(this);
        }

    }

    /**
     * Synchronized so two threads cannot both attach a first manager; once one is attached, it
     * decides what replaces it, and a null it returns detaches the object.
     */
    public final synchronized void dnReplaceStateManager(StateManager stateManager) {
        if (this.dnStateManager != null) {
            this.dnStateManager = this.dnStateManager.replacingStateManager(this, stateManager);
        } else {
            // The first manager is checked before it is accepted, then dnFlags becomes 1 so the
            // quota accessors start delegating.
            EnhancementHelper.checkAuthorizedStateManager(stateManager);
            this.dnStateManager = stateManager;
            this.dnFlags = 1;
        }

    }

    public boolean dnIsDetached() {
        return false;
    }

    /**
     * Used on the prototype registered in the static block to make managed instances without
     * running any field setup.
     */
    public Persistable dnNewInstance(StateManager stateManager) {
        Moderator result = new Moderator();
        result.dnFlags = 1;
        result.dnStateManager = stateManager;
        return result;
    }

    public Persistable dnNewInstance(StateManager stateManager, Object oid) {
        Moderator result = new Moderator();
        result.dnFlags = 1;
        result.dnStateManager = stateManager;
        result.dnCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * Asks the manager for the new value of one field and stores it without notifying the manager
     * again; an index such as 3 throws IllegalArgumentException.
     */
    public void dnReplaceField(int index) {
        if (this.dnStateManager == null) {
            throw new IllegalStateException("state manager is null");
        } else {
            switch (index) {
                case 0 :
                    this.id = (Long)this.dnStateManager.replacingObjectField(this, index);
                    return;
                case 1 :
                    this.quota = (Integer)this.dnStateManager.replacingObjectField(this, index);
                    return;
                case 2 :
                    this.quotaReceived =  (Integer)this.dnStateManager.replacingObjectField(this, index);
                    return;
                default :
                    throw new IllegalArgumentException(new StringBuffer().append("out of field index :").append(index).toString());
            }
        }
    }

    /**
     * Pushes the current value of one field to the manager; it uses the same index mapping as
     * dnReplaceField.
     */
    public void dnProvideField(int index) {
        if (this.dnStateManager == null) {
            throw new IllegalStateException("state manager is null");
        } else {
            switch (index) {
                case 0 :
                    this.dnStateManager.providedObjectField(this, index, this.id);
                    return;
                case 1 :
                    this.dnStateManager.providedObjectField(this, index, this.quota);
                    return;
                case 2 :
                    this.dnStateManager.providedObjectField(this, index, this.quotaReceived);
                    return;
                default :
                    throw new IllegalArgumentException(new StringBuffer().append("out of field index :").append(index).toString());
            }
        }
    }

    /**
     * Copies a raw field value from another instance with no state manager call, so the manager
     * sees no change.
     */
    protected final void dnCopyField(Moderator source, int index) {
        switch (index) {
            case 0 :
                this.id = source.id;
                return;
            case 1 :
                this.quota = source.quota;
                return;
            case 2 :
                this.quotaReceived = source.quotaReceived;
                return;
            default :
                throw new IllegalArgumentException(new StringBuffer().append("out of field index :").append(index).toString());
        }
    }

    public void dnCopyFields(Object obj, int[] indices) {
        if (this.dnStateManager == null) {
            throw new IllegalStateException("state manager is null");
        } else if (indices == null) {
            throw new IllegalStateException("fieldNumbers is null");
        } else if (!(obj instanceof Moderator)) {
            throw new IllegalArgumentException("object is not an object of type com.obvavik.db.model.Moderator");
        } else {
            Moderator other = (Moderator)obj;
            // The check compares references, so both objects must share the very same manager
            // instance, not just an equal one.
            if (this.dnStateManager != other.dnStateManager) {
                throw new IllegalArgumentException("state managers do not match");
            } else {
                int i = indices.length - 1;
                if (i >= 0) {
                    do {
                        this.dnCopyField(other, indices[i]);
                    } while(--i >= 0);
                }

            }
        }
    }
    /**
     * The clone is cut loose from the manager and its flags are reset, so its accessors touch its
     * own fields instead of the original's manager.
     */
    private Object dnSuperClone() throws CloneNotSupportedException {
        Moderator clone = (Moderator)super.clone();
        clone.dnFlags = 0;
        clone.dnStateManager = null;
        return clone;
    }

    private static Long dnGetid(Moderator moderator) {
        return moderator.id;
    }

    private static void dnSetid(Moderator moderator, Long value) {
        if (moderator.dnStateManager == null) {
            moderator.id = value;
        } else {
            moderator.dnStateManager.setObjectField(moderator, 0, moderator.id, value);
        }

    }

    private static Integer dnGetquota(Moderator moderator) {
        // Delegates only when the flags are set, a manager is attached and the manager reports
        // field 1 not loaded; the current field value is passed in with the request.
        if (moderator.dnFlags > 0 && moderator.dnStateManager != null && !moderator.dnStateManager.isLoaded(moderator, 1)) {
            return (Integer)moderator.dnStateManager.getObjectField(moderator, 1, moderator.quota);
        } else {
            return moderator.quota;
        }
    }

    private static void dnSetquota(Moderator moderator, Integer value) {
        // A managed setter passes the old and new values to the manager so it can record the
        // change; otherwise the field is assigned directly.
        if (moderator.dnFlags != 0 && moderator.dnStateManager != null) {
            moderator.dnStateManager.setObjectField(moderator, 1, moderator.quota, value);
        } else {
            moderator.quota = value;
        }

    }

    private static Integer dnGetquotaReceived(Moderator moderator) {
        // Same lazy-load rule as dnGetquota, applied to field 2.
        if (moderator.dnFlags > 0 && moderator.dnStateManager != null && !moderator.dnStateManager.isLoaded(moderator, 2)) {
            return (Integer)moderator.dnStateManager.getObjectField(moderator, 2, moderator.quotaReceived);
        } else {
            return moderator.quotaReceived;
        }
    }

    private static void dnSetquotaReceived(Moderator moderator, Integer value) {
        // Same rule as dnSetquota, applied to field 2.
        if (moderator.dnFlags != 0 && moderator.dnStateManager != null) {
            moderator.dnStateManager.setObjectField(moderator, 2, moderator.quotaReceived, value);
        } else {
            moderator.quotaReceived = value;
        }

    }
    /**
     * The names must line up with the field types and flags tables and with the switch indices 0
     * to 2.
     */
    private static final String[] __dnFieldNamesInit() {
        return new String[]{"id", "quota", "quotaReceived"};
    }

    private static final Class[] __dnFieldTypesInit() {
        return new Class[]{___dn$loadClass("java.lang.Long"), ___dn$loadClass("java.lang.Integer"), ___dn$loadClass("java.lang.Integer")};
    }

    private static final byte[] __dnFieldFlagsInit() {
        return new byte[]{24, 21, 21};
    }

    /**
     * Returns 0 because no persistable superclass contributes fields, so the indices of this class
     * start at 0.
     */
    protected static int __dnGetInheritedFieldCount() {
        return 0;
    }

    /**
     * The count of 3 must match the length of each field table and the highest switch case plus
     * one.
     */
    protected static int dnGetManagedFieldCount() {
        return 3;
    }

    private static Class __dnPersistableSuperclassInit() {
        return null;
    }
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the static
     * initializer does not need a try block.
     */
    public static Class ___dn$loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static {
        dnFieldTypes = __dnFieldTypesInit();
        dnFieldFlags = __dnFieldFlagsInit();
        dnInheritedFieldCount = __dnGetInheritedFieldCount();
        dnPersistableSuperclass = __dnPersistableSuperclassInit();
        // Registers the names, types, flags, the null superclass and a prototype instance, which
        // dnNewInstance is then called on.
        EnhancementHelper.registerClass(___dn$loadClass("com.obvavik.db.model.Moderator"), dnFieldNames, dnFieldTypes, dnFieldFlags, dnPersistableSuperclass, new Moderator());
    }

}
