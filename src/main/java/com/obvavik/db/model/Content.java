/*
 * Persistent content record holding a type, text data, role, title, label, an optional byte
 * payload and a link to an XLink, implementing the DataNucleus Persistable contract. Public
 * getters and setters go through private static dn accessors. These read or write the plain field
 * while no StateManager is attached, and defer to that manager once one is set. The manager moves
 * values in and out by field numbers 0 to 7, assigned in alphabetical order of field name and
 * shared by dnReplaceField, dnProvideField, dnCopyField and the static name and type tables. When
 * the class loads, the static initializer registers those tables with EnhancementHelper.
 */
package com.obvavik.db.model;

import com.obvavik.db.CreateFailedException;
import com.obvavik.db.Database;

import javax.jdo.JDOFatalInternalException;

import org.datanucleus.enhancement.ExecutionContextReference;
import org.datanucleus.enhancement.Persistable;
import org.datanucleus.enhancement.StateManager;
import org.datanucleus.enhancer.EnhancementHelper;

/**
 * Ordering, insert and delete come from DBObject; id is the single key field, and identities are
 * LongId objects built from it.
 */
public class Content extends DBObject implements Persistable {

    /**
     * Field number 3 and the only key field: dnNewObjectIdInstance wraps it in a LongId, and
     * dnCopyKeyFieldsFromObjectId fills it back from one.
     */
    private Long id;

    private String type;


    private String data;


    private String role;

    private String title;


    private String label;


    /**
     * Field number 1; unlike the String fields, an empty array is stored as given rather than
     * turned into null.
     */
    private byte[] binaryData;

    public Content() {
        super();
    }

    /**
     * Returns a new instance with no state manager; nothing reaches the store until insert is
     * called on it.
     */
    public static Content create(Database db) throws CreateFailedException {
        return new Content();
    }

    /**
     * Reads the field through dnGetid, which never asks the state manager to load it;
     * DBObject.compareTo relies on this value.
     */
    @Override
    public final Long getId() {
        return this.dnGetid(this);
    }

    public final String getType() {
        return this.dnGettype(this);
    }

    public final String getData() {
        return this.dnGetdata(this);
    }

    public final byte[] getBinaryData() {
        return this.dnGetbinaryData(this);
    }

    public final String getRole() {
        return this.dnGetrole(this);
    }

    public final String getTitle() {
        return this.dnGettitle(this);
    }

    public final String getLabel() {
        return this.dnGetlabel(this);
    }

    /**
     * Hands the array reference over as is, whether the object is managed or not.
     */
    public final void setBinaryData(byte[] newBinaryData) {
        this.dnSetbinaryData(this, newBinaryData);
    }

    /**
     * An empty string is stored as null, so setType("") followed by getType() yields null, not "".
     */
    public final void setType(String newType) {
        if ("".equals(newType)) {
            this.dnSettype(this, null);
        } else {
            this.dnSettype(this, newType);
        }
    }

    public final void setData(String newData) {
        if ("".equals(newData)) {
            this.dnSetdata(this, null);
        } else {
            this.dnSetdata(this, newData);
        }
    }

    public final void setRole(String newRole) {
        if ("".equals(newRole)) {
            this.dnSetrole(this, null);
        } else {
            this.dnSetrole(this, newRole);
        }
    }

    public final void setTitle(String newTitle) {
        if ("".equals(newTitle)) {
            this.dnSettitle(this, null);
        } else {
            this.dnSettitle(this, newTitle);
        }
    }

    public final void setLabel(String newLabel) {
        if ("".equals(newLabel)) {
            this.dnSetlabel(this, null);
        } else {
            this.dnSetlabel(this, newLabel);
        }
    }


    /**
     * Field number 0; it shares its name with its type, so in this class XLink means the field in
     * expressions and the type in casts and declarations.
     */
    private XLink XLink;



    public final XLink getXLink() {
        return this.dnGetXLink(this);
    }

    /**
     * Unlike the other setters this one is not final; like them, it hands the old and new link to
     * the state manager once one is attached.
     */
    public void setXLink(XLink newXLink) {
        this.dnSetXLink(this, newXLink);
    }




    /**
     * Null while the object is unmanaged; every dn accessor and status query checks it first and
     * falls back to the plain field or a default.
     */
    protected transient StateManager dnStateManager;
    /**
     * Set to 1 when a manager is first attached or when dnNewInstance builds an object, and reset
     * to 0 in dnSuperClone. The String accessors test it alongside the manager.
     */
    protected transient byte dnFlags;
    /**
     * Pushes the Long key of a LongId into the consumer as field 3. A null consumer gives
     * IllegalArgumentException, and any other identity type gives ClassCastException.
     */
    public void dnCopyKeyFieldsFromObjectId(Persistable.ObjectIdFieldConsumer fc, Object oid) {
        if (fc == null) {
            throw new IllegalArgumentException("ObjectIdFieldConsumer is null");
        }
        if (!(oid instanceof org.datanucleus.identity.LongId)) {
            throw new ClassCastException("oid is not instanceof org.datanucleus.identity.LongId");
        }
        org.datanucleus.identity.LongId o = (org.datanucleus.identity.LongId)oid;
        fc.storeObjectField(3, o.getKey());
    }

    /**
     * Writes the LongId key straight into id without the state manager. A null oid fails the
     * instanceof test and also throws ClassCastException.
     */
    protected void dnCopyKeyFieldsFromObjectId(Object oid) {
        if (!(oid instanceof org.datanucleus.identity.LongId)) {
            throw new ClassCastException("key class is not org.datanucleus.identity.LongId or null");
        }
        org.datanucleus.identity.LongId o = (org.datanucleus.identity.LongId)oid;
        this.id = o.getKey();
    }

    /**
     * Identity is a single LongId built from id, so there are no key fields to copy into an
     * identity object, and both overloads always throw.
     */
    public void dnCopyKeyFieldsToObjectId(Object oid) {
        throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
    }

    public void dnCopyKeyFieldsToObjectId(Persistable.ObjectIdFieldSupplier fs, Object oid) {
        throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
    }

    /**
     * Each status query below returns null or false while no state manager is attached, and
     * otherwise asks the manager about this object.
     */
    public final Object dnGetObjectId() {
        Object result = null;

        if (this.dnStateManager != null) {
            result = this.dnStateManager.getObjectId(this);
        }

        return result;
    }

    public final Object dnGetVersion() {
        Object result = null;

        if (this.dnStateManager != null) {
            result = this.dnStateManager.getVersion(this);
        }

        return result;
    }

    protected final void dnPreSerialize() {
        if (this.dnStateManager != null) {
            this.dnStateManager.preSerialize(this);
        }

    }

    public final ExecutionContextReference dnGetExecutionContext() {
        ExecutionContextReference result = null;

        if (this.dnStateManager != null) {
            result = this.dnStateManager.getExecutionContext(this);
        }

        return result;
    }

    public final Object dnGetTransactionalObjectId() {
        Object result = null;

        if (this.dnStateManager != null) {
            result = this.dnStateManager.getTransactionalObjectId(this);
        }

        return result;
    }

    public final boolean dnIsDeleted() {
        boolean result = false;

        if (this.dnStateManager != null) {
            result = this.dnStateManager.isDeleted(this);
        }

        return result;
    }

    public final boolean dnIsDirty() {
        boolean result = false;

        if (this.dnStateManager != null) {
            result = this.dnStateManager.isDirty(this);
        }

        return result;
    }

    public final boolean dnIsNew() {
        boolean result = false;

        if (this.dnStateManager != null) {
            result = this.dnStateManager.isNew(this);
        }

        return result;
    }

    public final boolean dnIsPersistent() {
        boolean result = false;

        if (this.dnStateManager != null) {
            result = this.dnStateManager.isPersistent(this);
        }

        return result;
    }

    public final boolean dnIsTransactional() {
        boolean result = false;

        if (this.dnStateManager != null) {
            result = this.dnStateManager.isTransactional(this);
        }

        return result;
    }

    /**
     * With no manager attached, the dirty mark is silently dropped.
     */
    public void dnMakeDirty(String fieldName) {
        if (this.dnStateManager != null) {
            this.dnStateManager.makeDirty(this, fieldName);
        }

    }

    /**
     * Wraps the current id, which may still be null for an object not yet persisted.
     */
    public Object dnNewObjectIdInstance() {
        return new org.datanucleus.identity.LongId(this.getClass(), this.id);


    }

    /**
     * A String key is parsed by the LongId string constructor, and any other key is cast to Long,
     * so another type throws ClassCastException. A null key throws IllegalArgumentException.
     */
    public Object dnNewObjectIdInstance(Object key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
        if (!(key instanceof String)) return new org.datanucleus.identity.LongId(this.getClass(), (Long)key);
        return new org.datanucleus.identity.LongId(this.getClass(), (String)key);


    }

    /**
     * Walks the indices from last to first, so {0, 3} provides field 3 before field 0; an empty
     * array does nothing.
     */
    public final void dnProvideFields(int[] indices) {
        if (indices == null) {
            throw new IllegalArgumentException("argment is null");
        }
        for (int i=indices.length-1; i>=0; --i) {
            this.dnProvideField(indices[i]);
        }
    }

    /**
     * Unlike dnProvideFields, walks the indices first to last; each call goes through
     * dnReplaceField, which needs a manager attached.
     */
    public final void dnReplaceFields(int[] indices) {
        if (indices == null) {
            throw new IllegalArgumentException("argument is null");
        }

        int length = indices.length;

        if (length > 0) {
            for (int i=0; i<length; ++i) {
                this.dnReplaceField(indices[i]);
            }
        }
    }

    /**
     * Pulls the current flag byte from the manager; without one the flags stay as they are.
     */
    public final void dnReplaceFlags() {
        if (this.dnStateManager != null) {
            this.dnFlags = this.dnStateManager.replacingFlags(this);
        }
    }

    /**
     * The first attach checks that the manager is authorized, then sets the flags to 1. Later
     * calls let the current manager decide what replaces it, which may include null to detach. The
     * method is synchronized so two threads cannot both see a null manager and attach.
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

    /**
     * Always false: instances never report themselves as detached.
     */
    public boolean dnIsDetached() {
        return false;
    }
    /**
     * Builds an instance bound to sm with flags 1, assigning the manager directly rather than
     * through dnReplaceStateManager.
     */
    public Persistable dnNewInstance(StateManager sm) {
        Content result = new Content();
        result.dnFlags = 1;
        result.dnStateManager = sm;
        return result;
    }
    /**
     * Same as the single-argument form, then sets id from the given LongId; any other object
     * throws ClassCastException.
     */
    public Persistable dnNewInstance(StateManager sm, Object obj) {
        Content result = new Content();
        result.dnFlags = 1;
        result.dnStateManager = sm;
        result.dnCopyKeyFieldsFromObjectId(obj);
        return result;
    }
    /**
     * Asks the manager for the new value of one field and stores it directly. The case numbers
     * must match the order of dnFieldNames; for example, index 4 asks for a String and writes
     * label, and an index outside 0 to 7 throws.
     */
    public void dnReplaceField(int index) {
        if (this.dnStateManager == null) {
            throw new IllegalStateException("state manager is null");
        }

        switch (index) {
            case 0:
                this.XLink = ((XLink)this.dnStateManager.replacingObjectField(this, index));
                break;
            case 1:
                this.binaryData = ((byte[])this.dnStateManager.replacingObjectField(this, index));
                break;
            case 2:
                this.data = this.dnStateManager.replacingStringField(this, index);
                break;
            case 3:
                this.id = ((Long)this.dnStateManager.replacingObjectField(this, index));
                break;
            case 4:
                this.label = this.dnStateManager.replacingStringField(this, index);
                break;
            case 5:
                this.role = this.dnStateManager.replacingStringField(this, index);
                break;
            case 6:
                this.title = this.dnStateManager.replacingStringField(this, index);
                break;
            case 7:
                this.type = this.dnStateManager.replacingStringField(this, index);
                break;
            default:
                throw new IllegalArgumentException(new StringBuffer("out of field index :").append(index).toString());
        }
    }
    /**
     * Hands the current raw value of one field to the manager without triggering a load, using the
     * same numbering as dnReplaceField.
     */
    public void dnProvideField(int index) {
        if (this.dnStateManager == null) {
            throw new IllegalStateException("state manager is null");
        }

        switch (index) {
            case 0:
                this.dnStateManager.providedObjectField(this, index, this.XLink);
                break;
            case 1:
                this.dnStateManager.providedObjectField(this, index, this.binaryData);
                break;
            case 2:
                this.dnStateManager.providedStringField(this, index, this.data);
                break;
            case 3:
                this.dnStateManager.providedObjectField(this, index, this.id);
                break;
            case 4:
                this.dnStateManager.providedStringField(this, index, this.label);
                break;
            case 5:
                this.dnStateManager.providedStringField(this, index, this.role);
                break;
            case 6:
                this.dnStateManager.providedStringField(this, index, this.title);
                break;
            case 7:
                this.dnStateManager.providedStringField(this, index, this.type);
                break;
            default:
                throw new IllegalArgumentException(new StringBuffer("out of field index :").append(index).toString());
        }
    }
    /**
     * Copies references, so after copying field 1 both objects share one byte array.
     */
    protected final void dnCopyField(Content obj, int index) {
        switch (index) {
            case 0:
                this.XLink = obj.XLink;
                break;
            case 1:
                this.binaryData = obj.binaryData;
                break;
            case 2:
                this.data = obj.data;
                break;
            case 3:
                this.id = obj.id;
                break;
            case 4:
                this.label = obj.label;
                break;
            case 5:
                this.role = obj.role;
                break;
            case 6:
                this.title = obj.title;
                break;
            case 7:
                this.type = obj.type;
                break;
            default:
                throw new IllegalArgumentException(new StringBuffer("out of field index :").append(index).toString());
        }
    }

    /**
     * Both objects must share one manager and indices must be non-null. A null array throws
     * IllegalStateException rather than IllegalArgumentException, and indices are applied from
     * last to first.
     */
    public void dnCopyFields(Object obj, int[] indices) {
        if (this.dnStateManager == null) {
            throw new IllegalStateException("state manager is null");
        }
        if (indices == null) {
            throw new IllegalStateException("fieldNumbers is null");
        }
        if (!(obj instanceof Content)) {
            throw new IllegalArgumentException("object is not an object of type com.obvavik.db.model.Content");
        }
        Content other = (Content)obj;
        // The check compares references, so two distinct manager objects are refused even if
        // equivalent.
        if (this.dnStateManager != other.dnStateManager) {
            throw new IllegalArgumentException("state managers do not match");
        }
        for (int i=indices.length-1; i>=0; --i) {
            this.dnCopyField(other, indices[i]);
        }
    }

    /**
     * Initialized at its declaration, which runs before the static block below and so is ready
     * when registerClass reads it.
     */
    private static final String[] dnFieldNames = __dnFieldNamesInit();
    private static final Class[] dnFieldTypes;
    private static final byte[] dnFieldFlags;
    private static final Class dnPersistableSuperclass;
    private static final int dnInheritedFieldCount;

    private static final String[] __dnFieldNamesInit() {
        return new String[]{"XLink","binaryData","data","id","label","role","title","type"};
    }
    /**
     * Entry i is the type of field i; "[B" is the JVM class name for byte[].
     */
    private static final Class[] __dnFieldTypesInit() {
        return new Class[]{___dn$loadClass("com.obvavik.db.model.XLink"),___dn$loadClass("[B"),___dn$loadClass("java.lang.String"),___dn$loadClass("java.lang.Long"),___dn$loadClass("java.lang.String"),___dn$loadClass("java.lang.String"),___dn$loadClass("java.lang.String"),___dn$loadClass("java.lang.String")};
    }
    private static final byte[] __dnFieldFlagsInit() {
        return new byte[]{10,26,21,24,21,21,21,21};
    }
    /**
     * With no persistable superclass, numbering starts at 0 and all 8 managed fields belong to
     * this class, matching the 8 names.
     */
    protected static int __dnGetInheritedFieldCount() {
        return 0;
    }
    protected static int dnGetManagedFieldCount() {
        return 8;
    }

    static {
        // Order matters here: the tables must be assigned before registerClass reads them.
        dnFieldTypes = __dnFieldTypesInit();
        dnFieldFlags = __dnFieldFlagsInit();
        dnInheritedFieldCount = __dnGetInheritedFieldCount();
        dnPersistableSuperclass = __dnPersistableSuperclassInit();
        // Registration passes a throwaway instance built with no state manager, alongside the
        // field tables, under this class.
        EnhancementHelper.registerClass(___dn$loadClass("com.obvavik.db.model.Content"), Content.dnFieldNames, Content.dnFieldTypes, Content.dnFieldFlags, Content.dnPersistableSuperclass, new Content());
    }


    private static final Class __dnPersistableSuperclassInit() {
        return null;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, keeping only the message, so a bad name in
     * the tables stops class initialization.
     */
    public static Class ___dn$loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * The copy is returned unmanaged, with its flags at 0 and no manager, while its field values
     * stay as they were.
     */
    private Object dnSuperClone() throws CloneNotSupportedException {
        Content o = (Content)super.clone();
        o.dnFlags = 0;
        o.dnStateManager = null;
        return o;
    }

    /**
     * A managed object whose field 0 is not loaded asks the manager, passing the current value;
     * otherwise the field is read directly. Unlike the String getters, this does not test dnFlags.
     */
    private static final XLink dnGetXLink(Content objPC) {
        if (objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 0)) {
            return (XLink)objPC.dnStateManager.getObjectField(objPC, 0, objPC.XLink);
        }
        return objPC.XLink;
    }
    /**
     * When managed, the old and new values go to the manager instead of being written here.
     */
    private static final void dnSetXLink(Content objPC, XLink val) {
        if (objPC.dnStateManager == null) {
            objPC.XLink = val;
        } else {
            objPC.dnStateManager.setObjectField(objPC, 0, objPC.XLink, val);
        }
    }
    private static final byte[] dnGetbinaryData(Content objPC) {
        if (objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 1)) {
            return (byte[])objPC.dnStateManager.getObjectField(objPC, 1, objPC.binaryData);
        }
        return objPC.binaryData;
    }
    private static final void dnSetbinaryData(Content objPC, byte[] val) {
        if (objPC.dnStateManager == null) {
            objPC.binaryData = val;
        } else {
            objPC.dnStateManager.setObjectField(objPC, 1, objPC.binaryData, val);
        }
    }
    /**
     * The String getters load through the manager only when dnFlags is above 0, a manager is set
     * and the field is not loaded. With flags at 0 they return the raw field even while managed.
     */
    private static final String dnGetdata(Content objPC) {
        if (objPC.dnFlags > 0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 2)) {
            return objPC.dnStateManager.getStringField(objPC, 2, objPC.data);
        }
        return objPC.data;
    }
    /**
     * The String setters write directly when either dnFlags is 0 or there is no manager. For
     * example, a manager attached through dnReplaceStateManager sets the flags to 1, so later
     * writes go through setStringField.
     */
    private static final void dnSetdata(Content objPC, String val) {
        if (objPC.dnFlags == 0 || objPC.dnStateManager == null) {
            objPC.data = val;
        } else {
            objPC.dnStateManager.setStringField(objPC, 2, objPC.data, val);
        }
    }
    /**
     * Returns the key field as stored, with no load check, so an unloaded id reads as its raw
     * value.
     */
    private static final Long dnGetid(Content objPC) {
        return objPC.id;
    }
    private static final void dnSetid(Content objPC, Long val) {
        if (objPC.dnStateManager == null) {
            objPC.id = val;
        } else {
            objPC.dnStateManager.setObjectField(objPC, 3, objPC.id, val);
        }
    }
    private static final String dnGetlabel(Content objPC) {
        if (objPC.dnFlags > 0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 4)) {
            return objPC.dnStateManager.getStringField(objPC, 4, objPC.label);
        }
        return objPC.label;
    }
    private static final void dnSetlabel(Content objPC, String val) {
        if (objPC.dnFlags == 0 || objPC.dnStateManager == null) {
            objPC.label = val;
        } else {
            objPC.dnStateManager.setStringField(objPC, 4, objPC.label, val);
        }
    }
    private static final String dnGetrole(Content objPC) {
        if (objPC.dnFlags > 0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 5)) {
            return objPC.dnStateManager.getStringField(objPC, 5, objPC.role);
        }
        return objPC.role;
    }
    private static final void dnSetrole(Content objPC, String val) {
        if (objPC.dnFlags == 0 || objPC.dnStateManager == null) {
            objPC.role = val;
        } else {
            objPC.dnStateManager.setStringField(objPC, 5, objPC.role, val);
        }
    }
    private static final String dnGettitle(Content objPC) {
        if (objPC.dnFlags > 0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 6)) {
            return objPC.dnStateManager.getStringField(objPC, 6, objPC.title);
        }
        return objPC.title;
    }
    private static final void dnSettitle(Content objPC, String val) {
        if (objPC.dnFlags == 0 || objPC.dnStateManager == null) {
            objPC.title = val;
        } else {
            objPC.dnStateManager.setStringField(objPC, 6, objPC.title, val);
        }
    }
    private static final String dnGettype(Content objPC) {
        if (objPC.dnFlags > 0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 7)) {
            return objPC.dnStateManager.getStringField(objPC, 7, objPC.type);
        }
        return objPC.type;
    }
    private static final void dnSettype(Content objPC, String val) {
        if (objPC.dnFlags == 0 || objPC.dnStateManager == null) {
            objPC.type = val;
        } else {
            objPC.dnStateManager.setStringField(objPC, 7, objPC.type, val);
        }
    }

}
