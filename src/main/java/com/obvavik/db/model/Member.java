/*
 * Models a member record stored through DataNucleus, with profile fields, login and bounce
 * counters, timestamps and a collection of MemberForGroup links. Public getters and setters never
 * touch the fields directly. They go through static dnGet and dnSet helpers, which either use the
 * raw field or, once a StateManager is attached and dnFlags is positive, route the access through
 * that manager so it can load values and record changes. The StateManager reaches fields by
 * number, 0 to 17, through dnReplaceField, dnProvideField and dnCopyField, and that numbering must
 * match the name, type and flag tables registered in the static block. Related MemberForGroup and
 * XLink rows are found by PSQuery filters on this member's id, and a failed query is logged and
 * returns null.
 */
package com.obvavik.db.model;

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
import org.datanucleus.enhancement.StateManager;
import org.datanucleus.enhancer.EnhancementHelper;

/**
 * Declared final and with no persistable superclass, so every managed field number, 0 to 17,
 * belongs to this class alone.
 */
public final class Member extends DBObject implements Persistable {

	/**
	 * Identity key and managed field 11; dnGetid reads it straight from the field, and
	 * dnNewObjectIdInstance wraps it in a LongId.
	 */
	private Long id;
	/**
	 * Holds null when no email is set; getEmail shows that null as NO_EMAIL.
	 */
	private String email;
	private String username;
	private String password;
	private String submitPref;
	private String firstName;
	private String surname;
	private String dateOfBirth;
	private Date created;
	private Date activated;
	private Date lastLogin;
	private Date lastPasswordChange;
	private Date bounceDate;
	private Integer bounceSent;
	private Integer bounceReceived;
	private Integer badLogins;
	private String externalUserId;
	/**
	 * Starts as an empty HashSet, so an unmanaged Member can take additions right away; a
	 * StateManager may later replace it through dnReplaceField case 10.
	 */
	private Collection<MemberForGroup> groupsForMember = new HashSet<MemberForGroup>();

    /** Return the ID of this DBObject - long Id is used for Members */
    @Override
    public Long getId() {return dnGetid(this);}

	/**
	 * Each getter delegates to its dnGet helper, so a managed instance may get an unloaded value
	 * from the StateManager instead of the raw field.
	 */
	public Date getActivated() { return dnGetactivated(this); }
	public Date getLastLogin() { return dnGetlastLogin(this); }
	public Date getLastPasswordChange() { return dnGetlastPasswordChange(this); }
	public Date getCreated() { return dnGetcreated(this); }
	public Integer getBadLogins() { return dnGetbadLogins(this); }
	public Date getBounceDate() { return dnGetbounceDate(this); }
	public Integer getBounceSent() { return dnGetbounceSent(this); }
	public Integer getBounceReceived() { return dnGetbounceReceived(this); } 
	public String getDateOfBirth(){return dnGetdateOfBirth(this);}
	public String getExternalUserId(){return dnGetexternalUserId(this);}
	public String getFirstName() { return dnGetfirstName(this); }
	public String getSurname() { return dnGetsurname(this); }
	/**
	 * Placeholder shown for a missing email; setEmail maps it back to null, so it is never stored
	 * as text.
	 */
	public static final String NO_EMAIL="No Email";
	/**
	 * Calls dnGetemail twice: a stored null gives "No Email", and a stored "x" gives "x".
	 */
	public String getEmail() { return (dnGetemail(this) == null) ? NO_EMAIL : dnGetemail(this); }
	public String getSubmitPref(){return dnGetsubmitPref(this);}
	public String getPassword(){return dnGetpassword(this);}
	public String getUsername(){return dnGetusername(this);}

	/**
	 * These setters pass values through unchanged, including null; only the String setters below
	 * turn empty input into null.
	 */
	public void setCreated(Date created) {dnSetcreated(this, created); }
	public void setActivated(Date activated) {dnSetactivated(this, activated); }
	public void setLastLogin(Date lastLogin) {dnSetlastLogin(this, lastLogin); }
	public void setLastPasswordChange(Date lastPasswordChange) {dnSetlastPasswordChange(this, lastPasswordChange); }
	public void setBounceDate(Date newBounceDate) { dnSetbounceDate(this, newBounceDate); }
	public void setBounceSent(Integer newBounceSent) { dnSetbounceSent(this, newBounceSent); }
	public void setBounceReceived(Integer newBounceReceived) { dnSetbounceReceived(this, newBounceReceived); }
	public void setBadLogins(Integer newBadLogins) { dnSetbadLogins(this, newBadLogins); }

	/**
	 * An empty string is stored as null, so blank input and an absent value look the same; null
	 * stays null, and any other value, even whitespace, is kept as given.
	 */
	public void setFirstName(String newFirstName) {
		if ("".equals(newFirstName)) { dnSetfirstName(this, null); }
		else { dnSetfirstName(this, newFirstName); }
	}

	public void setSurname(String newSurname) {
		if ("".equals(newSurname)) { dnSetsurname(this, null); }
		else { dnSetsurname(this, newSurname); }
	}
	
	/**
	 * Both the empty string and the NO_EMAIL placeholder map to null, so passing getEmail's output
	 * back, as in setEmail("No Email"), leaves the field null rather than storing the placeholder.
	 */
	public void setEmail(String newEmail) {
		if ("".equals(newEmail) || NO_EMAIL.equals(newEmail)) { dnSetemail(this, null); }
		else { dnSetemail(this, newEmail); }
	}
	
	/**
	 * Same empty-to-null rule as the name setters; toString shows whatever this stores.
	 */
	public void setUsername(String newUsername) {
		if ("".equals(newUsername)) { dnSetusername(this, null); }
		else { dnSetusername(this, newUsername); }
	}
	
	/**
	 * Same empty-to-null rule; the value is stored exactly as passed, with no change made here.
	 */
	public void setPassword(String newPassword) {
		if ("".equals(newPassword)) { dnSetpassword(this, null); }
		else { dnSetpassword(this, newPassword); }
	}
	
	public void setSubmitPref(String newSubmitPref) {
		if ("".equals(newSubmitPref)) { dnSetsubmitPref(this, null); }
		else { dnSetsubmitPref(this, newSubmitPref); }
	}
	
	public void setDateOfBirth(String newDateOfBirth) {
		if ("".equals(newDateOfBirth)) { dnSetdateOfBirth(this, null); }
		else { dnSetdateOfBirth(this, newDateOfBirth); }
	}
	
	/**
	 * Same empty-to-null rule, so an empty external id and no external id look the same to later
	 * reads.
	 */
	public void setExternalUserId(String newExternalUserId) {
		if ("".equals(newExternalUserId)) { dnSetexternalUserId(this, null); }
		else { dnSetexternalUserId(this, newExternalUserId); }
	}

	/** Returns the Groups that contain this Member */
    public Iterator<MemberForGroup> getGroupsForMember() { return this.getGroupsForMemberCol().iterator(); }
    /**
     * Unlike the no-argument form, which walks the member's own collection, this one runs a
     * database query through getGroupsForMemberCol with the given access constraints.
     */
    public Iterator<MemberForGroup> getGroupsForMember(Object accessConstraints) { return this.getGroupsForMemberCol(accessConstraints).iterator(); }
    /** Returns all XLinks for this Member */
    @Deprecated
	public Iterator<XLink> getXLinksForMember(Object accessConstraints) {return this.getXLinksForMemberCol(accessConstraints).iterator(); }
    /** Returns all XLinks where this Member is the one who last modified that XLink*/
    @Deprecated
	public Iterator<XLink> getXLinksForModifiedBy(Object accessConstraints) {return this.getXLinksForModifiedByCol(accessConstraints).iterator(); }
    /** Returns all XLinks where this Member is the one who last changed that XLink's Status*/
    @Deprecated
	public Iterator<XLink> getXLinksForStatusChangedBy(Object accessConstraints) {return this.getXLinksForStatusChangedByCol(accessConstraints).iterator(); }
    
    /** Returns all XLinks where this Member is the one who they're assigned to*/
    @Deprecated
	public Iterator<XLink> getXLinksForAssignedTo(Object accessConstraints) {return this.getXLinksForAssignedToCol(accessConstraints).iterator(); }

    /**
     * Copies the collection into a new ArrayList, so callers get a snapshot: adding to or removing
     * from the result leaves the member's groups unchanged.
     */
    public Collection<MemberForGroup> getGroupsForMemberCol() { return new ArrayList<MemberForGroup>(dnGetgroupsForMember(this)); }
    
    /**
     * Finds MemberForGroup rows whose member id equals this member's id, with access constraints
     * passed to PSQuery, rather than reading the groupsForMember field.
     */
    public Collection<MemberForGroup> getGroupsForMemberCol(Object accessConstraints) {
        try{
            // The filter names memid, which addParameter must declare and bind before execute
            // runs.
            PSQuery<MemberForGroup> pq = new PSQuery<MemberForGroup>(MemberForGroup.class, "this.member.id == memid", accessConstraints);
            // Declared as a long parameter and bound to the Long from getId().
            pq.addParameter("long memid", getId());
            return pq.execute();
        } catch(QueryFailedException e) { 
        	// The QueryFailedException is logged and swallowed, so a failed query gives the caller
        	// null instead of an exception.
        	DatabaseQuery.logDatabaseException(e); 
        }
        return null;
    }
    
    /**
     * Same query pattern as getGroupsForMemberCol, matching XLinks whose member reference has this
     * member's id; returns null after logging on failure.
     */
    public Collection<XLink> getXLinksForMemberCol(Object accessConstraints) {
        try{
            PSQuery<XLink> pq = new PSQuery<XLink>(XLink.class, "this.member.id == mid", accessConstraints);
            pq.addParameter("long mid", getId());
            return pq.execute();
        } catch(QueryFailedException e) { 
        	DatabaseQuery.logDatabaseException(e); 
        }
        return null;
    }
    
    /**
     * Matches XLinks by their modifiedBy reference instead; the same null-on-failure rule applies.
     */
    public Collection<XLink> getXLinksForModifiedByCol(Object accessConstraints) {
        try{
            PSQuery<XLink> pq = new PSQuery<XLink>(XLink.class, "this.modifiedBy.id == mid", accessConstraints);
            pq.addParameter("long mid", getId());
            return pq.execute();
        } catch(QueryFailedException e) { 
        	DatabaseQuery.logDatabaseException(e); 
        }
        return null;
    }
    
    /**
     * Matches XLinks by their statusChangedBy reference; returns null after logging if the query
     * fails.
     */
    public Collection<XLink> getXLinksForStatusChangedByCol(Object accessConstraints) {
        try{
            PSQuery<XLink> pq = new PSQuery<XLink>(XLink.class, "this.statusChangedBy.id == mid", accessConstraints);
            pq.addParameter("long mid", getId());
            return pq.execute();
        } catch(QueryFailedException e) { 
        	DatabaseQuery.logDatabaseException(e); 
        }
        return null;
    }

	/**
	 * Matches XLinks by their assignedTo reference; returns null after logging if the query fails.
	 */
	public Collection<XLink> getXLinksForAssignedToCol(Object accessConstraints) {
        try{
            PSQuery<XLink> pq = new PSQuery<XLink>(XLink.class, "this.assignedTo.id == mid", accessConstraints);
            pq.addParameter("long mid", getId());
            return pq.execute();
        } catch(QueryFailedException e) { 
        	DatabaseQuery.logDatabaseException(e); 
        }
        return null;
    }
    
    /**
     * The Database argument is not used. The result is a new Member with no StateManager and
     * dnFlags 0, so its setters write fields directly.
     */
    public static Member create(Database db) throws CreateFailedException { 
    	return new Member(); 
    }

    /**
     * Changes the member's own groupsForMember collection in place, unlike getGroupsForMemberCol,
     * which returns a copy; a managed instance may first have the StateManager supply the
     * collection.
     */
    @Deprecated
    public void addGroupsForMember(MemberForGroup newGroupsForMember) { dnGetgroupsForMember(this).add(newGroupsForMember); }
    @Deprecated
    public void removeGroupsForMember(MemberForGroup oldGroupsForMember) { dnGetgroupsForMember(this).remove(oldGroupsForMember); }
	
	/**
	 * The id is read directly and the username through its helper, giving for example member:42
	 * (admin); an unset value prints as null.
	 */
	@Override
	public String toString(){ return "member:"+dnGetid(this)+" ("+dnGetusername(this)+")"; }

	/**
	 * Narrows the return type of DBObject.insert by casting, so the superclass must return a
	 * Member for this to succeed.
	 */
	@Override
	public Member insert(Database db) throws InsertFailedException {
		return (Member)super.insert(db);
	}
	
	// --------------------- Persistable methods ----------------------
	// Do not modify this code (that is, neither the signature nor body of these methods)
	// unless you are sure of what you're doing! 
	
    public void dnCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fieldConsumer, Object oid)
    {
        // Passes the key from a LongId identity to the consumer as field 11, the id field; a null
        // consumer or any other identity type is rejected before anything is stored.
        if (fieldConsumer == null)
        {
            throw new IllegalArgumentException("ObjectIdFieldConsumer is null");
        }
        if (!(oid instanceof org.datanucleus.identity.LongId))
        {
            throw new ClassCastException("oid is not instanceof org.datanucleus.identity.LongId");
        }
        org.datanucleus.identity.LongId o = (org.datanucleus.identity.LongId)oid;
        fieldConsumer.storeObjectField(11, o.getKey());
    }

    /**
     * Sets id directly from a LongId, bypassing dnSetid and the StateManager; dnNewInstance(sm,
     * obj) uses it to give a new instance its key. A null oid fails the instanceof test and also
     * throws ClassCastException.
     */
    protected void dnCopyKeyFieldsFromObjectId(Object oid)
    {
        // for SingleFieldId
        if (!(oid instanceof org.datanucleus.identity.LongId))
        {
            throw new ClassCastException("key class is not org.datanucleus.identity.LongId or null");
        }
        org.datanucleus.identity.LongId k = (org.datanucleus.identity.LongId)oid;
        this.id = k.getKey();
    }

    /**
     * Identity here is a single LongId built from id, so there are no separate key fields to copy
     * into an object id, and both overloads always throw.
     */
    public void dnCopyKeyFieldsToObjectId(Object oid)
    {
        throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
    }

    public void dnCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fieldSupplier, Object oid)
    {
        throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
    }

    /**
     * Returns null while no StateManager is attached, for example on an instance from create().
     */
    public final Object dnGetObjectId()
    {
        if (this.dnStateManager != null)
        {
            return this.dnStateManager.getObjectId(this);
        }
        return null;
    }

    public final Object dnGetVersion()
    {
        if (this.dnStateManager != null)
        {
            return this.dnStateManager.getVersion(this);
        }
        return null;
    }

    /**
     * Does nothing when unmanaged; otherwise the manager is told before serialization.
     */
    protected final void dnPreSerialize()
    {
        if (this.dnStateManager != null)
        {
            this.dnStateManager.preSerialize(this);
        }
    }

    public final ExecutionContextReference dnGetExecutionContext()
    {
        ExecutionContextReference result = null;
        if (this.dnStateManager != null)
        {
            result = this.dnStateManager.getExecutionContext(this);
        }
        return result;
    }

    public final Object dnGetTransactionalObjectId()
    {
        Object result = null;
        if (this.dnStateManager != null)
        {
            result = this.dnStateManager.getTransactionalObjectId(this);
        }
        return result;
    }

    /**
     * The dnIs queries report false when unmanaged and otherwise defer to the StateManager.
     */
    public final boolean dnIsDeleted()
    {
        boolean result = false;
        if (this.dnStateManager != null)
        {
            result = this.dnStateManager.isDeleted(this);
        }
        return result;
    }

    public final boolean dnIsDirty()
    {
        if (this.dnStateManager != null)
        {
            return this.dnStateManager.isDirty(this);
        }
        return false;
    }

    public final boolean dnIsNew()
    {
        boolean result = false;
        if (this.dnStateManager != null)
        {
            result = this.dnStateManager.isNew(this);
        }
        return result;
    }

    public final boolean dnIsPersistent()
    {
        boolean result = false;
        if (this.dnStateManager != null)
        {
            result = this.dnStateManager.isPersistent(this);
        }
        return result;
    }

    public final boolean dnIsTransactional()
    {
        boolean result = false;
        if (this.dnStateManager != null)
        {
            result = this.dnStateManager.isTransactional(this);
        }
        return result;
    }

    /**
     * Ignored when unmanaged, because there is no StateManager to record the change.
     */
    public void dnMakeDirty(String fieldName)
    {
        if (this.dnStateManager != null)
        {
            this.dnStateManager.makeDirty(this, fieldName);
        }
    }

    /**
     * Builds the identity from the current id, which may still be null on a new instance.
     */
    public Object dnNewObjectIdInstance()
    {
        return new org.datanucleus.identity.LongId(this.getClass(), this.id);
    }

    /**
     * A String key goes to the LongId String constructor; any other non-null key is cast to Long,
     * so a key of another type fails with ClassCastException.
     */
    public Object dnNewObjectIdInstance(Object key)
    {
        if (key == null)
        {
            throw new IllegalArgumentException("key is null");
        }
        if (!(key instanceof String))
        {
            return new org.datanucleus.identity.LongId(this.getClass(), (Long)key);
        }
        return new org.datanucleus.identity.LongId(this.getClass(), (String)key);
    }

    /**
     * Hands the listed fields to the StateManager, last number first; an empty array does nothing,
     * and an unknown number throws from dnProvideField after the later entries were already
     * provided.
     */
    public final void dnProvideFields(int[] fieldNumbers)
    {
        if (fieldNumbers == null)
        {
            throw new IllegalArgumentException("argment is null");
        }
        for (int i = fieldNumbers.length - 1; i >= 0; --i)
        {
            dnProvideField(fieldNumbers[i]);
        }
    }

    /**
     * Takes new values for the listed fields in array order; the length check before the do-while
     * keeps an empty array from reading fieldNumbers[0].
     */
    public final void dnReplaceFields(int[] fieldNumbers)
    {
        if (fieldNumbers == null)
        {
            throw new IllegalArgumentException("argument is null");
        }
        int fieldCount = fieldNumbers.length;
        if (fieldCount > 0)
        {
            int i = 0;
            do
            {
                dnReplaceField(fieldNumbers[i]);
            } while (++i < fieldCount);
        }
    }

    /**
     * dnFlags, refreshed here from the manager, decides whether the dnGet and dnSet helpers go
     * through the StateManager.
     */
    public final void dnReplaceFlags()
    {
        if (this.dnStateManager != null)
        {
            this.dnFlags = this.dnStateManager.replacingFlags(this);
        }
    }

    /**
     * Synchronized so two threads cannot install managers at once. If a manager is already
     * attached, it decides the result of the handover; if not, EnhancementHelper authorizes the
     * new one first, and dnFlags becomes 1, which routes the helpers through it.
     */
    public final synchronized void dnReplaceStateManager(StateManager sm)
    {
        if (this.dnStateManager != null)
        {
            this.dnStateManager = this.dnStateManager.replacingStateManager(this, sm);
        }
        else
        {
            EnhancementHelper.checkAuthorizedStateManager(sm);
            this.dnStateManager = sm;
            this.dnFlags = (byte)1;
        } 
    }

    /**
     * Instances of this class never report themselves as detached.
     */
    public boolean dnIsDetached()
    {
        return false;
    }

    /**
     * Creates the blank instance a StateManager asks for, already attached and with dnFlags 1, so
     * later field access goes through sm.
     */
    public Persistable dnNewInstance(StateManager sm)
    {
        Member result = new Member();
        result.dnFlags = (byte)1;
        result.dnStateManager = sm;
        return result;
    }

    public Persistable dnNewInstance(StateManager sm, Object obj)
    {
        Member result = new Member();
        result.dnFlags = (byte)1;
        result.dnStateManager = sm;
        // Copies the key from obj, so the new instance has its identity before any other field is
        // loaded; obj must be a LongId.
        result.dnCopyKeyFieldsFromObjectId(obj);
        return result;
    }

    /**
     * Stores the StateManager's value for one field number. Each case must match dnFieldNames, so
     * 7 is email and 11 is id. String fields use replacingStringField, and all others use
     * replacingObjectField with a cast.
     */
    public void dnReplaceField(int index)
    {
        if (this.dnStateManager == null)
        {
            throw new IllegalStateException("state manager is null");
        }
        switch (index)
        {
            case 0:
                this.activated = (java.util.Date)(this.dnStateManager.replacingObjectField(this, index));
                return;
            case 1:
                this.badLogins = (java.lang.Integer)(this.dnStateManager.replacingObjectField(this, index));
                return;
            case 2:
                this.bounceDate = (java.util.Date)(this.dnStateManager.replacingObjectField(this, index));
                return;
            case 3:
                this.bounceReceived = (java.lang.Integer)(this.dnStateManager.replacingObjectField(this, index));
                return;
            case 4:
                this.bounceSent = (java.lang.Integer)(this.dnStateManager.replacingObjectField(this, index));
                return;
            case 5:
                this.created = (java.util.Date)(this.dnStateManager.replacingObjectField(this, index));
                return;
            case 6:
                this.dateOfBirth = (this.dnStateManager.replacingStringField(this, index));
                return;
            case 7:
                this.email = (this.dnStateManager.replacingStringField(this, index));
                return;
            case 8:
                this.externalUserId = (this.dnStateManager.replacingStringField(this, index));
                return;
            case 9:
                this.firstName = (this.dnStateManager.replacingStringField(this, index));
                return;
            case 10:
                this.groupsForMember = (java.util.Collection)(this.dnStateManager.replacingObjectField(this, index));
                return;
            case 11:
                this.id = (java.lang.Long)(this.dnStateManager.replacingObjectField(this, index));
                return;
            case 12:
                this.lastLogin = (java.util.Date)(this.dnStateManager.replacingObjectField(this, index));
                return;
            case 13:
                this.lastPasswordChange = (java.util.Date)(this.dnStateManager.replacingObjectField(this, index));
                return;
            case 14:
                this.password = (this.dnStateManager.replacingStringField(this, index));
                return;
            case 15:
                this.submitPref = (this.dnStateManager.replacingStringField(this, index));
                return;
            case 16:
                this.surname = (this.dnStateManager.replacingStringField(this, index));
                return;
            case 17:
                this.username = (this.dnStateManager.replacingStringField(this, index));
                return;
        }
        // Reached only for numbers outside 0 to 17; for example, 18 gives "out of field index
        // :18".
        throw new IllegalArgumentException(new StringBuffer("out of field index :").append(index).toString());
    }

    /**
     * Mirrors dnReplaceField: sends one field's current raw value to the StateManager under the
     * same numbering, with the same error for unknown numbers.
     */
    public void dnProvideField(int index)
    {
        if (this.dnStateManager == null)
        {
            throw new IllegalStateException("state manager is null");
        }
        switch (index)
        {
            case 0:
                this.dnStateManager.providedObjectField(this, index, this.activated);
                return;
            case 1:
                this.dnStateManager.providedObjectField(this, index, this.badLogins);
                return;
            case 2:
                this.dnStateManager.providedObjectField(this, index, this.bounceDate);
                return;
            case 3:
                this.dnStateManager.providedObjectField(this, index, this.bounceReceived);
                return;
            case 4:
                this.dnStateManager.providedObjectField(this, index, this.bounceSent);
                return;
            case 5:
                this.dnStateManager.providedObjectField(this, index, this.created);
                return;
            case 6:
                this.dnStateManager.providedStringField(this, index, this.dateOfBirth);
                return;
            case 7:
                this.dnStateManager.providedStringField(this, index, this.email);
                return;
            case 8:
                this.dnStateManager.providedStringField(this, index, this.externalUserId);
                return;
            case 9:
                this.dnStateManager.providedStringField(this, index, this.firstName);
                return;
            case 10:
                this.dnStateManager.providedObjectField(this, index, this.groupsForMember);
                return;
            case 11:
                this.dnStateManager.providedObjectField(this, index, this.id);
                return;
            case 12:
                this.dnStateManager.providedObjectField(this, index, this.lastLogin);
                return;
            case 13:
                this.dnStateManager.providedObjectField(this, index, this.lastPasswordChange);
                return;
            case 14:
                this.dnStateManager.providedStringField(this, index, this.password);
                return;
            case 15:
                this.dnStateManager.providedStringField(this, index, this.submitPref);
                return;
            case 16:
                this.dnStateManager.providedStringField(this, index, this.surname);
                return;
            case 17:
                this.dnStateManager.providedStringField(this, index, this.username);
                return;
        }
        throw new IllegalArgumentException(new StringBuffer("out of field index :").append(index).toString());
    }

    /**
     * Copies raw field values with no StateManager call; for groupsForMember the collection
     * reference is shared, not duplicated.
     */
    protected final void dnCopyField(Member obj, int index)
    {
        switch (index)
        {
            case 0:
                this.activated = obj.activated;
                return;
            case 1:
                this.badLogins = obj.badLogins;
                return;
            case 2:
                this.bounceDate = obj.bounceDate;
                return;
            case 3:
                this.bounceReceived = obj.bounceReceived;
                return;
            case 4:
                this.bounceSent = obj.bounceSent;
                return;
            case 5:
                this.created = obj.created;
                return;
            case 6:
                this.dateOfBirth = obj.dateOfBirth;
                return;
            case 7:
                this.email = obj.email;
                return;
            case 8:
                this.externalUserId = obj.externalUserId;
                return;
            case 9:
                this.firstName = obj.firstName;
                return;
            case 10:
                this.groupsForMember = obj.groupsForMember;
                return;
            case 11:
                this.id = obj.id;
                return;
            case 12:
                this.lastLogin = obj.lastLogin;
                return;
            case 13:
                this.lastPasswordChange = obj.lastPasswordChange;
                return;
            case 14:
                this.password = obj.password;
                return;
            case 15:
                this.submitPref = obj.submitPref;
                return;
            case 16:
                this.surname = obj.surname;
                return;
            case 17:
                this.username = obj.username;
                return;
        }
        throw new IllegalArgumentException(new StringBuffer("out of field index :").append(index).toString());
    }

    /**
     * Both instances must share one StateManager, checked after the type test; fields are then
     * copied last number first.
     */
    public void dnCopyFields(Object obj, int[] fieldNumbers)
    {
        if (this.dnStateManager == null)
        {
            throw new IllegalStateException("state manager is null");
        }
        if (fieldNumbers == null)
        {
            throw new IllegalStateException("fieldNumbers is null");
        }
        else if (!(obj instanceof Member))
        {
            throw new IllegalArgumentException("object is not an object of type com.obvavik.db.model.Member");
        }
        Member fieldDS = (Member)obj;
        if (this.dnStateManager != fieldDS.dnStateManager)
        {
            throw new IllegalArgumentException("state managers do not match");
        }
        for (int i = fieldNumbers.length - 1; i >= 0; --i)
        {
            this.dnCopyField(fieldDS, fieldNumbers[i]);
        }
    }

    // StateManager
    protected transient StateManager dnStateManager;
    /**
     * Zero means unmanaged access: setters write fields directly and most getters skip the
     * StateManager.
     */
    protected transient byte dnFlags;
    
    // ---------------------------------
    // Field info/getter/setter
    
    private static final byte[] dnFieldFlags = __dnFieldFlagsInit();  
    /**
     * These static tables are declared before the static block, so Java's textual initialization
     * order fills them before registerClass reads them.
     */
    private static final int dnInheritedFieldCount =  __dnGetInheritedFieldCount(); 
    private static final Class dnPersistableSuperclass =  __dnPersistableSuperclassInit();
    private static final Class[] dnFieldTypes =  __dnFieldTypesInit(); 
    private static final String[] dnFieldNames =  __dnFieldNamesInit();   
        
    static
    {
        // Registers field names, types and flags with a prototype instance; the array positions
        // define the field numbers used by every switch and helper.
        EnhancementHelper.registerClass(___dn$loadClass("com.obvavik.db.model.Member"), dnFieldNames, dnFieldTypes, dnFieldFlags, dnPersistableSuperclass, new Member());
    }

    /**
     * Alphabetical by name, and each name's position is its field number, so adding a field
     * renumbers every later one and every switch and helper must change with it.
     */
    private static final String[] __dnFieldNamesInit()
    {
        return new String[]
        {
            "activated", 
            "badLogins", 
            "bounceDate", 
            "bounceReceived", 
            "bounceSent", 
            "created", 
            "dateOfBirth", 
            "email", 
            "externalUserId", 
            "firstName", 
            "groupsForMember", 
            "id", 
            "lastLogin", 
            "lastPasswordChange", 
            "password", 
            "submitPref", 
            "surname", 
            "username"
        };
    }
    /**
     * Same order as the names: position 10 is Collection for groupsForMember and 11 is Long for
     * id.
     */
    private static final Class[] __dnFieldTypesInit()
    {
        return new Class[]
        {
            ___dn$loadClass("java.util.Date"), 
            ___dn$loadClass("java.lang.Integer"), 
            ___dn$loadClass("java.util.Date"), 
            ___dn$loadClass("java.lang.Integer"), 
            ___dn$loadClass("java.lang.Integer"), 
            ___dn$loadClass("java.util.Date"), 
            ___dn$loadClass("java.lang.String"), 
            ___dn$loadClass("java.lang.String"), 
            ___dn$loadClass("java.lang.String"), 
            ___dn$loadClass("java.lang.String"), 
            ___dn$loadClass("java.util.Collection"), 
            ___dn$loadClass("java.lang.Long"), 
            ___dn$loadClass("java.util.Date"), 
            ___dn$loadClass("java.util.Date"), 
            ___dn$loadClass("java.lang.String"), 
            ___dn$loadClass("java.lang.String"), 
            ___dn$loadClass("java.lang.String"), 
            ___dn$loadClass("java.lang.String")
        };
    }
    /**
     * One flag byte per field, in the same order as the names.
     */
    private static final byte[] __dnFieldFlagsInit()
    {
        return new byte[]
        {
            21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 
            10, 24, 21, 21, 21, 21, 21, 21
        };
    }
    protected static int __dnGetInheritedFieldCount()
    {
        return 0;
    }
    /**
     * Must equal the length of the name, type and flag tables, which is 18.
     */
    protected static int dnGetManagedFieldCount()
    {
        return 18;
    }
    /**
     * No persistable superclass, which matches the inherited field count of 0.
     */
    private static Class __dnPersistableSuperclassInit()
    {
        return null;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so a missing class fails static
     * initialization instead of giving null.
     */
    public static Class ___dn$loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }    
    }
    /**
     * The clone starts with dnFlags 0 and no StateManager, so it acts as an unmanaged copy whose
     * setters write fields directly.
     */
    private Object dnSuperClone()
        throws CloneNotSupportedException
    {
        Member result = (Member)super.clone();
        result.dnFlags = (byte)0;
        result.dnStateManager = null;
        return result;
    }

    /**
     * Pattern used by most getters: the manager supplies the value, given the current raw value,
     * only when dnFlags is positive, a StateManager is attached and the field is not loaded;
     * otherwise the raw field is returned.
     */
    private static java.util.Date dnGetactivated(Member objPC)
    {
        if (objPC.dnFlags > (byte)0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 0))
        {
            return (java.util.Date)(objPC.dnStateManager.getObjectField(objPC, 0, objPC.activated));
        }
        return objPC.activated;
    }

    /**
     * Pattern used by most setters: with dnFlags 0 or no StateManager the field is written
     * directly; otherwise the manager gets the field number, old value and new value and handles
     * the update.
     */
    private static void dnSetactivated(Member objPC, java.util.Date val)
    {
        if (objPC.dnFlags == (byte)0 || objPC.dnStateManager == null)
        {
            objPC.activated = val;
            return;
        }
        objPC.dnStateManager.setObjectField(objPC, 0, objPC.activated, val);
    }
    /**
     * Field 1, read through getObjectField and cast back to Integer when the manager supplies it.
     */
    private static java.lang.Integer dnGetbadLogins(Member objPC)
    {
        if (objPC.dnFlags > (byte)0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 1))
        {
            return (java.lang.Integer)(objPC.dnStateManager.getObjectField(objPC, 1, objPC.badLogins));
        }
        return objPC.badLogins;
    }

    private static void dnSetbadLogins(Member objPC, java.lang.Integer val)
    {
        if (objPC.dnFlags == (byte)0 || objPC.dnStateManager == null)
        {
            objPC.badLogins = val;
            return;
        }
        objPC.dnStateManager.setObjectField(objPC, 1, objPC.badLogins, val);
    }
    private static java.util.Date dnGetbounceDate(Member objPC)
    {
        if (objPC.dnFlags > (byte)0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 2))
        {
            return (java.util.Date)(objPC.dnStateManager.getObjectField(objPC, 2, objPC.bounceDate));
        }
        return objPC.bounceDate;
    }

    private static void dnSetbounceDate(Member objPC, java.util.Date val)
    {
        if (objPC.dnFlags == (byte)0 || objPC.dnStateManager == null)
        {
            objPC.bounceDate = val;
            return;
        }
        objPC.dnStateManager.setObjectField(objPC, 2, objPC.bounceDate, val);
    }
    private static java.lang.Integer dnGetbounceReceived(Member objPC)
    {
        if (objPC.dnFlags > (byte)0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 3))
        {
            return (java.lang.Integer)(objPC.dnStateManager.getObjectField(objPC, 3, objPC.bounceReceived));
        }
        return objPC.bounceReceived;
    }

    private static void dnSetbounceReceived(Member objPC, java.lang.Integer val)
    {
        if (objPC.dnFlags == (byte)0 || objPC.dnStateManager == null)
        {
            objPC.bounceReceived = val;
            return;
        }
        objPC.dnStateManager.setObjectField(objPC, 3, objPC.bounceReceived, val);
    }
    private static java.lang.Integer dnGetbounceSent(Member objPC)
    {
        if (objPC.dnFlags > (byte)0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 4))
        {
            return (java.lang.Integer)(objPC.dnStateManager.getObjectField(objPC, 4, objPC.bounceSent));
        }
        return objPC.bounceSent;
    }

    private static void dnSetbounceSent(Member objPC, java.lang.Integer val)
    {
        if (objPC.dnFlags == (byte)0 || objPC.dnStateManager == null)
        {
            objPC.bounceSent = val;
            return;
        }
        objPC.dnStateManager.setObjectField(objPC, 4, objPC.bounceSent, val);
    }
    /**
     * Field 5; the same three-part test as dnGetactivated decides between the manager and the raw
     * field.
     */
    private static java.util.Date dnGetcreated(Member objPC)
    {
        if (objPC.dnFlags > (byte)0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 5))
        {
            return (java.util.Date)(objPC.dnStateManager.getObjectField(objPC, 5, objPC.created));
        }
        return objPC.created;
    }

    private static void dnSetcreated(Member objPC, java.util.Date val)
    {
        if (objPC.dnFlags == (byte)0 || objPC.dnStateManager == null)
        {
            objPC.created = val;
            return;
        }
        objPC.dnStateManager.setObjectField(objPC, 5, objPC.created, val);
    }
    private static java.lang.String dnGetdateOfBirth(Member objPC)
    {
        if (objPC.dnFlags > (byte)0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 6))
        {
            return objPC.dnStateManager.getStringField(objPC, 6, objPC.dateOfBirth);
        }
        return objPC.dateOfBirth;
    }

    private static void dnSetdateOfBirth(Member objPC, java.lang.String val)
    {
        if (objPC.dnFlags == (byte)0 || objPC.dnStateManager == null)
        {
            objPC.dateOfBirth = val;
            return;
        }
        objPC.dnStateManager.setStringField(objPC, 6, objPC.dateOfBirth, val);
    }
    /**
     * Field 7; getEmail calls this twice, so an unloaded email on a managed instance may go to the
     * manager on both calls.
     */
    private static java.lang.String dnGetemail(Member objPC)
    {
        if (objPC.dnFlags > (byte)0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 7))
        {
            return objPC.dnStateManager.getStringField(objPC, 7, objPC.email);
        }
        return objPC.email;
    }

    private static void dnSetemail(Member objPC, java.lang.String val)
    {
        if (objPC.dnFlags == (byte)0 || objPC.dnStateManager == null)
        {
            objPC.email = val;
            return;
        }
        objPC.dnStateManager.setStringField(objPC, 7, objPC.email, val);
    }
    private static java.lang.String dnGetexternalUserId(Member objPC)
    {
        if (objPC.dnFlags > (byte)0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 8))
        {
            return objPC.dnStateManager.getStringField(objPC, 8, objPC.externalUserId);
        }
        return objPC.externalUserId;
    }

    private static void dnSetexternalUserId(Member objPC, java.lang.String val)
    {
        if (objPC.dnFlags == (byte)0 || objPC.dnStateManager == null)
        {
            objPC.externalUserId = val;
            return;
        }
        objPC.dnStateManager.setStringField(objPC, 8, objPC.externalUserId, val);
    }
    private static java.lang.String dnGetfirstName(Member objPC)
    {
        if (objPC.dnFlags > (byte)0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 9))
        {
            return objPC.dnStateManager.getStringField(objPC, 9, objPC.firstName);
        }
        return objPC.firstName;
    }

    private static void dnSetfirstName(Member objPC, java.lang.String val)
    {
        if (objPC.dnFlags == (byte)0 || objPC.dnStateManager == null)
        {
            objPC.firstName = val;
            return;
        }
        objPC.dnStateManager.setStringField(objPC, 9, objPC.firstName, val);
    }
    /**
     * Unlike the other getters, this one does not test dnFlags, so any attached StateManager is
     * asked whenever field 10 is not loaded.
     */
    private static java.util.Collection dnGetgroupsForMember(Member objPC)
    {
        if (objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 10))
        {
            return (java.util.Collection)(objPC.dnStateManager.getObjectField(objPC, 10, objPC.groupsForMember));
        }
        return objPC.groupsForMember;
    }

    /**
     * Also ignores dnFlags: any attached StateManager handles the write, even when dnFlags is 0.
     */
    private static void dnSetgroupsForMember(Member objPC, java.util.Collection val)
    {
        if (objPC.dnStateManager == null)
        {
            objPC.groupsForMember = val;
            return;
        }
        objPC.dnStateManager.setObjectField(objPC, 10, objPC.groupsForMember, val);
    }
    /**
     * Reads id directly, never through the StateManager, so it returns null on an instance whose
     * key was never set.
     */
    private static java.lang.Long dnGetid(Member objPC)
    {
        return objPC.id;
    }

    /**
     * Goes through the StateManager whenever one is attached, regardless of dnFlags, using field
     * number 11.
     */
    private static void dnSetid(Member objPC, java.lang.Long val)
    {
        if (objPC.dnStateManager == null)
        {
            objPC.id = val;
            return;
        }
        objPC.dnStateManager.setObjectField(objPC, 11, objPC.id, val);
    }
    private static java.util.Date dnGetlastLogin(Member objPC)
    {
        if (objPC.dnFlags > (byte)0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 12))
        {
            return (java.util.Date)(objPC.dnStateManager.getObjectField(objPC, 12, objPC.lastLogin));
        }
        return objPC.lastLogin;
    }

    private static void dnSetlastLogin(Member objPC, java.util.Date val)
    {
        if (objPC.dnFlags == (byte)0 || objPC.dnStateManager == null)
        {
            objPC.lastLogin = val;
            return;
        }
        objPC.dnStateManager.setObjectField(objPC, 12, objPC.lastLogin, val);
    }
    private static java.util.Date dnGetlastPasswordChange(Member objPC)
    {
        if (objPC.dnFlags > (byte)0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 13))
        {
            return (java.util.Date)(objPC.dnStateManager.getObjectField(objPC, 13, objPC.lastPasswordChange));
        }
        return objPC.lastPasswordChange;
    }

    private static void dnSetlastPasswordChange(Member objPC, java.util.Date val)
    {
        if (objPC.dnFlags == (byte)0 || objPC.dnStateManager == null)
        {
            objPC.lastPasswordChange = val;
            return;
        }
        objPC.dnStateManager.setObjectField(objPC, 13, objPC.lastPasswordChange, val);
    }
    /**
     * Field 14, read through getStringField like the other String fields when it is not yet
     * loaded.
     */
    private static java.lang.String dnGetpassword(Member objPC)
    {
        if (objPC.dnFlags > (byte)0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 14))
        {
            return objPC.dnStateManager.getStringField(objPC, 14, objPC.password);
        }
        return objPC.password;
    }

    private static void dnSetpassword(Member objPC, java.lang.String val)
    {
        if (objPC.dnFlags == (byte)0 || objPC.dnStateManager == null)
        {
            objPC.password = val;
            return;
        }
        objPC.dnStateManager.setStringField(objPC, 14, objPC.password, val);
    }
    private static java.lang.String dnGetsubmitPref(Member objPC)
    {
        if (objPC.dnFlags > (byte)0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 15))
        {
            return objPC.dnStateManager.getStringField(objPC, 15, objPC.submitPref);
        }
        return objPC.submitPref;
    }

    private static void dnSetsubmitPref(Member objPC, java.lang.String val)
    {
        if (objPC.dnFlags == (byte)0 || objPC.dnStateManager == null)
        {
            objPC.submitPref = val;
            return;
        }
        objPC.dnStateManager.setStringField(objPC, 15, objPC.submitPref, val);
    }
    /**
     * Field 16; the value setSurname stored after empty-to-null mapping is what comes back here.
     */
    private static java.lang.String dnGetsurname(Member objPC)
    {
        if (objPC.dnFlags > (byte)0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 16))
        {
            return objPC.dnStateManager.getStringField(objPC, 16, objPC.surname);
        }
        return objPC.surname;
    }

    private static void dnSetsurname(Member objPC, java.lang.String val)
    {
        if (objPC.dnFlags == (byte)0 || objPC.dnStateManager == null)
        {
            objPC.surname = val;
            return;
        }
        objPC.dnStateManager.setStringField(objPC, 16, objPC.surname, val);
    }
    private static java.lang.String dnGetusername(Member objPC)
    {
        if (objPC.dnFlags > (byte)0 && objPC.dnStateManager != null && !objPC.dnStateManager.isLoaded(objPC, 17))
        {
            return objPC.dnStateManager.getStringField(objPC, 17, objPC.username);
        }
        return objPC.username;
    }

    /**
     * Field 17, the last managed number; setUsername reaches this after turning empty input into
     * null.
     */
    private static void dnSetusername(Member objPC, java.lang.String val)
    {
        if (objPC.dnFlags == (byte)0 || objPC.dnStateManager == null)
        {
            objPC.username = val;
            return;
        }
        objPC.dnStateManager.setStringField(objPC, 17, objPC.username, val);
    }
}
