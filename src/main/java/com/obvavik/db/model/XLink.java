/*
 * Persistent model entity for a link record. It holds author, status, assignment and date values,
 * and relations to contents, arcs, group entries, locators, attachments and other XLink records
 * acting as replies or reply targets, all managed under the DataNucleus Persistable contract.
 * Public accessors never touch fields directly: each goes through a private static dnGet or dnSet
 * helper. That helper uses the field itself when no state manager is attached, and otherwise
 * routes through the StateManager, which may load the value or record the change. Field numbers 0
 * to 31 tie together the name, type and flag tables, the copy, replace and provide switches, and
 * those helpers, so all of them must agree. Collection getters return copies, while predicate
 * overloads query the database and return null after logging a QueryFailedException.
 */
package com.obvavik.db.model;

import com.obvavik.db.Database;
import com.obvavik.db.DatabaseQuery;
import com.obvavik.db.InsertFailedException;
import com.obvavik.db.PSQuery;
import com.obvavik.db.QueryFailedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.jdo.JDOFatalInternalException;

import org.datanucleus.enhancement.ExecutionContextReference;
import org.datanucleus.enhancement.Persistable;
import org.datanucleus.enhancement.Persistable.ObjectIdFieldConsumer;
import org.datanucleus.enhancement.Persistable.ObjectIdFieldSupplier;
import org.datanucleus.enhancement.StateManager;
import org.datanucleus.enhancer.EnhancementHelper;
import org.datanucleus.identity.LongId;

/**
 * Extends DBObject, whose insert is narrowed below. Because dnPersistableSuperclass is null and
 * the inherited field count is 0, DataNucleus manages only the 32 fields declared here, and the
 * numbers in every switch are absolute indices into dnFieldNames.
 */
@SuppressWarnings("serial")
public class XLink extends com.obvavik.db.model.DBObject implements Persistable {


/* type */
	private String type;

/* showDefault */
	private String showDefault;

/* accepted */
	private Boolean accepted;

/* moderatorOnly */
	private Boolean moderatorOnly;

/* contentRole */
	private String contentRole;

/* contentTitle */
	private String contentTitle;

/* authorName */
	private String authorName;

/* authorEmail */
	private String authorEmail;

/* member */
	private Member member;

/* date */
	private Date date;

/* *** Content */
	private java.util.List<Content> contents;

/* *** Arc */
	private java.util.Collection<Arc> arcs;

/* *** GroupForXLink */
	private java.util.Collection<GroupForXLink> groupsForXLink = new java.util.HashSet();

/* *** LocatorForXLink */
	private java.util.Collection<LocatorForXLink> locatorsForXLink;

/* *** XLink list in ReplyTo relationship */
	private java.util.Collection<XLink> replyTos;

/* *** XLink list in Reply relationship */
	private java.util.Collection<XLink> replies;

/* *** XLinkForAttachedXLink */
	private java.util.Collection<XLinkForAttachedXLink> attached;

/* modifiedBy */
	private Member modifiedBy;

/* actuateDefault */
	private String actuateDefault;

/* authorOnly */
	private Boolean authorOnly;

/* externalUserId */
	private String externalUserId;

/* properties */
	private String properties;

/* statusChangedDate */
	private Date statusChangedDate;

/* modifiedDate */
	private Date modifiedDate;

/* statusChangedBy */
	private Member statusChangedBy;

/* status */
	private String status;

/* assignedTo */
	private Member assignedTo;

/* assignedDate */
	private Date assignedDate;

/* dueDate */
	private Date dueDate;

/* priority */
	private String priority;


	/**
	 * Persisted as field 31, last in alphabetical order. Its type is the URI class of this
	 * package, not java.net.URI, as the type table shows by loading com.obvavik.db.model.URI. It
	 * is read and written only through dnGeturi and dnSeturi.
	 */
	private URI uri;

/* id */
	private Long id;

	/**
	 * Reads id through dnGetid, which returns the field without asking any state manager, so
	 * calling this never triggers a load. The value stays null until a key is set, for example by
	 * dnCopyKeyFieldsFromObjectId or by a state manager replacing field 16.
	 */
	@Override
	public final Long getId() { return dnGetid(this); }

	/**
	 * Gives every relation an empty mutable collection so the add methods work on a fresh
	 * instance. contents, replies and replyTos are ArrayLists, which keep order and duplicates;
	 * locators, arcs and attached are HashSets; groupsForXLink already gets a HashSet where it is
	 * declared. The static block and both dnNewInstance methods also run this constructor, so
	 * these defaults exist before a state manager replaces any field.
	 */
	public XLink() {
		this.contents = new java.util.ArrayList();
		this.replies = new java.util.ArrayList();
		this.replyTos = new java.util.ArrayList();
		this.locatorsForXLink = new java.util.HashSet();
		arcs = new java.util.HashSet<Arc>();
		this.attached = new java.util.HashSet();
		// Only these four values get defaults: showDefault "new", actuateDefault "onRequest", and
		// authorOnly and moderatorOnly false. accepted, status, dates and member references all
		// start null.
		showDefault = "new";
		authorOnly = false;
		moderatorOnly = false;
		actuateDefault = "onRequest";
	}

	/**
	 * The db argument is not used. The result is an unsaved instance, and nothing reaches the
	 * database until insert is called on it.
	 */
	public static XLink create(Database db) {
		return new XLink();
	}

	/**
	 * Delegates to DBObject.insert and casts its result to XLink. An InsertFailedException from
	 * the superclass passes straight through to the caller.
	 */
	@Override
	public final XLink insert(Database db) throws InsertFailedException {
		return (XLink)super.insert(db);
	}

	/**
	 * Each scalar getter asks the state manager only when dnFlags is above zero, a manager is
	 * attached, and the field is not yet loaded. In every other case it returns the plain field,
	 * so getActuateDefault on a new instance gives "onRequest".
	 */
	public final String getType(){ return dnGettype(this); }
	public final String getShowDefault(){ return dnGetshowDefault(this); }
	public final Boolean getAccepted(){ return dnGetaccepted(this); }
	public final Boolean getModeratorOnly(){ return dnGetmoderatorOnly(this); }
	public final String getContentRole(){ return dnGetcontentRole(this); }
	public final String getContentTitle(){ return dnGetcontentTitle(this); }
	public final String getAuthorName(){ return dnGetauthorName(this); }
	public final String getAuthorEmail(){ return dnGetauthorEmail(this); }
	public final Date getDate(){ return dnGetdate(this); }
	public final String getActuateDefault(){ return dnGetactuateDefault(this); }
	public final Boolean getAuthorOnly(){ return dnGetauthorOnly(this); }
	public final String getExternalUserId(){ return dnGetexternalUserId(this); }
	public final String getProperties(){ return dnGetproperties(this); }
	public final Date getModifiedDate(){ return dnGetmodifiedDate(this); }
	public final Date getStatusChangedDate(){ return dnGetstatusChangedDate(this); }
	public final String getStatus(){ return dnGetstatus(this); }
	public final Date getAssignedDate(){ return dnGetassignedDate(this); }
	public final Date getDueDate(){ return dnGetdueDate(this); }
	public final String getPriority(){ return dnGetpriority(this); }

	/**
	 * These setters store the argument as given, so null stays null. On a managed instance with
	 * nonzero dnFlags the write goes to the state manager instead of the field.
	 */
	public final void setType(String newtype){ dnSettype(this, newtype); }
	public final void setAccepted(Boolean newAccepted){ dnSetaccepted(this, newAccepted); }
	public final void setModeratorOnly(Boolean newModeratorOnly){ dnSetmoderatorOnly(this, newModeratorOnly); }
	public final void setDate(Date newDate){ dnSetdate(this, newDate); }
	public final void setAuthorOnly(Boolean newAuthorOnly){ dnSetauthorOnly(this, newAuthorOnly); }
	public final void setModifiedDate(Date newModifiedDate){ dnSetmodifiedDate(this, newModifiedDate); }
	public final void setStatusChangedDate(Date newStatusChangedDate){ dnSetstatusChangedDate(this, newStatusChangedDate); }
	public final void setAssignedDate(Date newAssignedDate){ dnSetassignedDate(this, newAssignedDate); }
	public final void setDueDate(Date newDueDate){ dnSetdueDate(this, newDueDate); }
	/**
	 * The text setters from here through setPriority turn the empty string into null. For example,
	 * setShowDefault("") replaces the "new" default with null, while a blank " " or null itself is
	 * passed on unchanged.
	 */
	public final void setShowDefault(String newShowDefault){ if("".equals(newShowDefault)) dnSetshowDefault(this, null) ; else dnSetshowDefault(this, newShowDefault); }
	public final void setContentRole(String newContentRole){ if("".equals(newContentRole)) dnSetcontentRole(this, null) ; else dnSetcontentRole(this, newContentRole); }
	public final void setContentTitle(String newContentTitle){ if("".equals(newContentTitle)) dnSetcontentTitle(this, null) ; else dnSetcontentTitle(this, newContentTitle); }
	public final void setAuthorName(String newAuthorName){ if("".equals(newAuthorName)) dnSetauthorName(this, null) ; else dnSetauthorName(this, newAuthorName); }
	public final void setAuthorEmail(String newAuthorEmail){ if("".equals(newAuthorEmail)) dnSetauthorEmail(this, null) ; else dnSetauthorEmail(this, newAuthorEmail); }
	public final void setActuateDefault(String newActuateDefault){ if("".equals(newActuateDefault)) dnSetactuateDefault(this, null) ; else dnSetactuateDefault(this, newActuateDefault); }
	public final void setExternalUserId(String newExternalUserId){ if("".equals(newExternalUserId)) dnSetexternalUserId(this, null) ; else dnSetexternalUserId(this, newExternalUserId); }
	public final void setProperties(String newProperties){ if("".equals(newProperties)) dnSetproperties(this, null) ; else dnSetproperties(this, newProperties); }
	public final void setStatus(String newStatus){ if("".equals(newStatus)) dnSetstatus(this, null) ; else dnSetstatus(this, newStatus); }
	public final void setPriority(String newPriority){ if("".equals(newPriority)) dnSetpriority(this, null) ; else dnSetpriority(this, newPriority); }

	/**
	 * The helpers behind the Member getters ignore dnFlags. They ask the state manager whenever
	 * one is attached and the field is not loaded.
	 */
	public final Member getMember(){ return dnGetmember(this); }
	public final Member getModifiedBy(){ return dnGetmodifiedBy(this); }
	public final Member getStatusChangedBy(){ return dnGetstatusChangedBy(this); }
	public final Member getAssignedTo(){ return dnGetassignedTo(this); }

	/**
	 * With a state manager attached, these setters report the old and the new value to it even
	 * while dnFlags is 0, unlike the scalar setters above.
	 */
	public final void setMember(Member newmember){ dnSetmember(this, newmember); }
	public final void setModifiedBy(Member newmodifiedBy){ dnSetmodifiedBy(this, newmodifiedBy); }
	public final void setStatusChangedBy(Member newstatusChangedBy){ dnSetstatusChangedBy(this, newstatusChangedBy); }
	public final void setAssignedTo(Member newassignedTo){ dnSetassignedTo(this, newassignedTo); }

	/**
	 * These iterators walk the copies built by the matching ...Col methods. Removing through them
	 * changes only the copy, never the managed collection.
	 */
	public final Iterator<Content> getContents(){ return getContentsCol().iterator(); }
	public final Iterator<Arc> getArcs(){ return getArcsCol().iterator(); }
	public final Iterator<GroupForXLink> getGroupsForXLink(){ return getGroupsForXLinkCol().iterator(); }
	/**
	 * The filtered forms iterate whatever the matching ...Col(Object) query method returns.
	 */
	public final Iterator<Content> getContents(Object pred){ return getContentsCol(pred).iterator(); }
	public final Iterator<GroupForXLink> getGroupsForXLink(Object pred){ return getGroupsForXLinkCol(pred).iterator(); }

	/**
	 * Each call copies the managed collection into a new ArrayList, first loading it through the
	 * state manager if needed. Adding to or removing from the copy has no effect on persistence;
	 * the add and remove methods exist for that. A copy of a HashSet follows the set's iteration
	 * order, which is not fixed.
	 */
	public final java.util.Collection<Content> getContentsCol(){ return new ArrayList<Content>(dnGetcontents(this)); }
	public final java.util.Collection<GroupForXLink> getGroupsForXLinkCol(){ return new ArrayList<GroupForXLink>(dnGetgroupsForXLink(this)); }
	public final java.util.Collection<Arc> getArcsCol(){ return new ArrayList<Arc>(dnGetarcs(this)); }

	/**
	 * Builds a PSQuery over Content with a filter matching rows whose XLink id equals the
	 * parameter xlid, and passes pred on to PSQuery alongside that filter. xlid is declared as
	 * long and bound to this record's id.
	 */
	public final java.util.Collection<Content> getContentsCol(Object pred){
		try{
			PSQuery<Content> pq = new PSQuery<Content>(Content.class, "this.XLink.id == xlid", pred);
			pq.addParameter("long xlid", getId());
			return pq.execute();
		} catch (QueryFailedException ex) {
			DatabaseQuery.logDatabaseException(ex);
			return null;
		}
	}

	/**
	 * Same id filter and binding as getContentsCol(Object), applied to GroupForXLink rows.
	 */
	public final java.util.Collection<GroupForXLink> getGroupsForXLinkCol(Object pred){
		try{
			PSQuery<GroupForXLink> pq = new PSQuery<GroupForXLink>(GroupForXLink.class, "this.XLink.id == xlid", pred);
			pq.addParameter("long xlid", getId());
			return pq.execute();
		} catch (QueryFailedException ex) {
			DatabaseQuery.logDatabaseException(ex);
			return null;
		}
	}

	/**
	 * Adds the arc to the arc set and also points the arc back at this record, keeping both sides
	 * consistent in memory. Adding an equal Arc a second time leaves the set as it is, but
	 * setXLink is still called.
	 */
	@Deprecated
	public final void addArc(Arc newArc){ dnGetarcs(this).add(newArc); newArc.setXLink(this); }
	/**
	 * contents is a List, so adding the same Content twice stores it twice. Each call also sets
	 * the Content's back reference to this record.
	 */
	public final void addContents(Content newContents){ dnGetcontents(this).add(newContents); newContents.setXLink(this); }
	public final void addGroupsForXLink(GroupForXLink newGroupsForXLink){ dnGetgroupsForXLink(this).add(newGroupsForXLink); newGroupsForXLink.setXLink(this); }

	/**
	 * Removes only from this side: the removed Content keeps its own XLink reference. List.remove
	 * drops only the first equal entry, so a duplicate added earlier remains.
	 */
	public final void removeContents(Content oldContents){ dnGetcontents(this).remove(oldContents); }
	public final void removeGroupsForXLink(GroupForXLink oldGroupsForXLink){ dnGetgroupsForXLink(this).remove(oldGroupsForXLink); }


	/**
	 * The locator, replyTo and reply iterators also run over fresh copies rather than the managed
	 * collections.
	 */
	public final Iterator<LocatorForXLink> getLocatorsForXLink(){ return getLocatorsForXLinkCol().iterator(); }
	public final Iterator<XLink> getReplyTos(){ return getReplyTosCol().iterator(); }
	public final Iterator<XLink> getReplies(){ return getRepliesCol().iterator(); }
	public final Iterator<LocatorForXLink> getLocatorsForXLink(Object pred){ return getLocatorsForXLinkCol(pred).iterator(); }
	@Deprecated public final Iterator<XLink> getReplyTos(Object pred){ return getReplyTosCol(pred).iterator(); }
	@Deprecated public final Iterator<XLink> getReplies(Object pred){ return getRepliesCol(pred).iterator(); }

	/**
	 * Builds a copy the same way as getContentsCol does.
	 */
	public final java.util.Collection<LocatorForXLink> getLocatorsForXLinkCol(){ return new ArrayList<LocatorForXLink>(dnGetlocatorsForXLink(this));}
	public final java.util.Collection<XLink> getReplyTosCol(){ return new ArrayList<XLink>(dnGetreplyTos(this)); }
	/**
	 * Returns a copy like the ...Col getters, even though its name has no Col suffix.
	 */
	public final java.util.Collection<XLinkForAttachedXLink> getAttached(){ return new ArrayList<XLinkForAttachedXLink>(dnGetattached(this)); }
	public final java.util.Collection<XLink> getRepliesCol(){ return new ArrayList<XLink>(dnGetreplies(this)); }


	/**
	 * Same id filter and error handling as the contents query, over LocatorForXLink rows; pred is
	 * handed to PSQuery unchanged.
	 */
	public final java.util.Collection<LocatorForXLink> getLocatorsForXLinkCol(Object pred){
		try{
			PSQuery<LocatorForXLink> pq = new PSQuery<LocatorForXLink>(LocatorForXLink.class, "this.XLink.id == xlid", pred);
			pq.addParameter("long xlid", getId());
			return pq.execute();
		} catch (QueryFailedException ex) {
			DatabaseQuery.logDatabaseException(ex);
			return null;
		}
	}

	@Deprecated
	public final java.util.Collection<XLinkForAttachedXLink> getAttachedCol(Object pred){
		try{
			PSQuery<XLinkForAttachedXLink> pq = new PSQuery<XLinkForAttachedXLink>(XLinkForAttachedXLink.class, "this.xlink.id == xlid", pred);
			pq.addParameter("long xlid", getId());
			return pq.execute();
		} catch (QueryFailedException ex) {
			DatabaseQuery.logDatabaseException(ex);
			return null;
		}
	}
	@Deprecated
	public final java.util.Collection<XLink> getAttachedTosCol(Object pred){
		try{
			PSQuery<XLink> pq = new PSQuery<XLink>(XLink.class, "this.attached.contains(att) && att.attachedXLink == xl", pred);
			pq.addParameter("com.obvavik.db.model.XLink xl", this);
			return pq.execute();
		} catch (QueryFailedException ex) {
			DatabaseQuery.logDatabaseException(ex);
			return null;
		}
	}

	@Deprecated
	public final java.util.Collection<XLink> getReplyTosCol(Object pred){
		try{
			PSQuery<XLink> pq = new PSQuery<XLink>(XLink.class, "xl.replyTos.contains(this)", pred);
			pq.addParameter("com.obvavik.db.model.XLink xl", this);
			return pq.execute();
		} catch (QueryFailedException ex) {
			DatabaseQuery.logDatabaseException(ex);
			return null;
		}
	}

	@Deprecated
	public final java.util.Collection<XLink> getRepliesCol(Object pred){
		// Without a predicate no query runs, and the in-memory copy of replies is returned.
		if(pred == null) return getRepliesCol();

		// Only a Predicate whose name is predicateXLinkByGroups takes the group path. Any other
		// Predicate, or a non-Predicate object, falls through to the generic query below.
		if(pred instanceof com.obvavik.db.Predicate){
			com.obvavik.db.Predicate predicate = (com.obvavik.db.Predicate)pred;
			if("predicateXLinkByGroups".equals(predicate.getName())){
				// Parameters are looked up by their full declaration strings, so a predicate that
				// stored them under different key text yields null here. The cast to Boolean is
				// checked and throws ClassCastException for another type; the element type of
				// groups is not checked at this point.
				java.util.Collection<String> groups = (java.util.Collection<String>)predicate.getParameters().get("java.util.Collection groups");
				Boolean archived = (Boolean)predicate.getParameters().get("java.lang.Boolean archived");
				try {
					// accepted is fixed to false, and paging comes from the predicate. For
					// example, page 2 with page size 20 is passed on as those two numbers for
					// DatabaseQuery to apply.
					return DatabaseQuery.getRepliesByGroupsArchivedAccepted(predicate.getDatabase(), this, groups, archived, false, predicate.getPage(), predicate.getPageSize());
				} catch (QueryFailedException ex) {
					DatabaseQuery.logDatabaseException(ex);
					return null;
				}
			}
		}

		// Generic path: selects XLink rows held in the replies of xl, with this instance bound as
		// xl, and pred goes to PSQuery. Unlike the other query methods, the query object is built
		// outside the try, so only execute is covered by the catch.
		PSQuery<XLink> pq = new PSQuery<XLink>(XLink.class, "xl.replies.contains(this)", pred);
		pq.addParameter("com.obvavik.db.model.XLink xl", this);
		try{
			return pq.execute();
		} catch (QueryFailedException ex) {
			DatabaseQuery.logDatabaseException(ex);
			return null;
		}
	}

	/**
	 * Sets the locator's back reference to this record, as addContents does for Content.
	 */
	public final void addLocatorsForXLink(LocatorForXLink newLocatorsForXLink){ dnGetlocatorsForXLink(this).add(newLocatorsForXLink); newLocatorsForXLink.setXLink(this); }
	/**
	 * Reply links are updated on one side only. Adding B to A's replies does not add A to B's
	 * replyTos, so a caller who wants both sides must update both.
	 */
	public final void addReplyTos(XLink newReplyTos){ dnGetreplyTos(this).add(newReplyTos); }
	public final void addReplies(XLink newReplies){ dnGetreplies(this).add(newReplies); }

	/**
	 * Removal from the HashSet depends on the element's equals and hashCode. The locator's own
	 * reference to this record is left in place.
	 */
	public final void removeLocatorsForXLink(LocatorForXLink oldLocatorsForXLink){ dnGetlocatorsForXLink(this).remove(oldLocatorsForXLink); }
	@Deprecated public final void removeReplyTos(XLink oldReplyTos){ dnGetreplyTos(this).remove(oldReplyTos); }
	public final void removeReplies(XLink oldReplies){ dnGetreplies(this).remove(oldReplies); }

	public final URI getUri() { return dnGeturi(this); }
	public final void setUri(URI newuri) { dnSeturi(this, newuri); }

	/**
	 * Reads the raw id without involving the state manager. For example, id 42 gives "xlink:42",
	 * and an instance with no id yet gives "xlink:null".
	 */
	@Override
	public String toString(){ return "xlink:"+dnGetid(this); }


	/**************************************************************
	 * Data Nucleus stuff here
	 */


	/**
	 * The field names.
	 */
	private static final String[] dnFieldNames = {
		"accepted",
		"actuateDefault",
		"arcs",
		"assignedDate",
		"assignedTo",
		"attached",
		"authorEmail",
		"authorName",
		"authorOnly",
		"contentRole",
		"contentTitle",
		"contents",
		"date",
		"dueDate",
		"externalUserId",
		"groupsForXLink",
		"id",
		"locatorsForXLink",
		"member",
		"moderatorOnly",
		"modifiedBy",
		"modifiedDate",
		"priority",
		"properties",
		"replies",
		"replyTos",
		"showDefault",
		"status",
		"statusChangedBy",
		"statusChangedDate",
		"type",
		"uri"
	};

	/**
	 * The field types.
	 */
	private static final Class[] dnFieldTypes = {
		___dn$loadClass("java.lang.Boolean"),
		___dn$loadClass("java.lang.String"),
		___dn$loadClass("java.util.Collection"),
		___dn$loadClass("java.util.Date"),
		___dn$loadClass("com.obvavik.db.model.Member"),
		___dn$loadClass("java.util.Collection"),
		___dn$loadClass("java.lang.String"),
		___dn$loadClass("java.lang.String"),
		___dn$loadClass("java.lang.Boolean"),
		___dn$loadClass("java.lang.String"),
		___dn$loadClass("java.lang.String"),
		___dn$loadClass("java.util.List"),
		___dn$loadClass("java.util.Date"),
		___dn$loadClass("java.util.Date"),
		___dn$loadClass("java.lang.String"),
		___dn$loadClass("java.util.Collection"),
		___dn$loadClass("java.lang.Long"),
		___dn$loadClass("java.util.Collection"),
		___dn$loadClass("com.obvavik.db.model.Member"),
		___dn$loadClass("java.lang.Boolean"),
		___dn$loadClass("com.obvavik.db.model.Member"),
		___dn$loadClass("java.util.Date"),
		___dn$loadClass("java.lang.String"),
		___dn$loadClass("java.lang.String"),
		___dn$loadClass("java.util.Collection"),
		___dn$loadClass("java.util.Collection"),
		___dn$loadClass("java.lang.String"),
		___dn$loadClass("java.lang.String"),
		___dn$loadClass("com.obvavik.db.model.Member"),
		___dn$loadClass("java.util.Date"),
		___dn$loadClass("java.lang.String"),
		___dn$loadClass("com.obvavik.db.model.URI")
	};

	/**
	 * The field flags.
	 */
	private static final byte[] dnFieldFlags = {
		21,
		21,
		10,
		21,
		10,
		10,
		21,
		21,
		21,
		21,
		21,
		10,
		21,
		21,
		21,
		10,
		24,
		10,
		10,
		21,
		10,
		21,
		21,
		21,
		10,
		10,
		21,
		21,
		10,
		21,
		21,
		10
	};

	/**
	 * The related persistable superclass.
	 */
	private static final Class dnPersistableSuperclass = __dnPersistableSuperclassInit();

	/**
	 * Returns null because XLink has no persistable superclass, so no managed fields are inherited
	 * from DBObject.
	 */
	private static Class __dnPersistableSuperclassInit() {
		return null;
	}

	/**
	 * The field count of the superclass and its managed superclasses.
	 */
	private static final int dnInheritedFieldCount = __dnGetInheritedFieldCount();

	/**
	 * With zero inherited fields, absolute field numbers are the same as indices into
	 * dnFieldNames: index 16 is id and index 31 is uri.
	 */
	protected static int __dnGetInheritedFieldCount() {
		return (0);
	}

	/**
	 * The number of managed fields in this class, excluding managed
	 * fields in any superclasses.
	 */
	protected static int dnGetManagedFieldCount() {
		// Must equal the length of dnFieldNames, dnFieldTypes and dnFieldFlags (32 entries each)
		// and one more than the highest case in each switch.
		return (32);
	}

	static {
		// Java runs static initializers in textual order, so the three tables and
		// dnPersistableSuperclass declared above are already set when this call runs. Moving this
		// block above them would register nulls. The last argument is a sample instance built by
		// the ordinary constructor.
		EnhancementHelper.registerClass(___dn$loadClass("com.obvavik.db.model.XLink"), dnFieldNames, dnFieldTypes, dnFieldFlags, dnPersistableSuperclass, new XLink());
	}

	/**
	 * Load a java.lang.Class instance.
	 */
	public static Class ___dn$loadClass(String className) {
		try {
			// Resolves the class by name; the type table calls this method for each entry while
			// XLink is being initialized.
			return (Class.forName(className));
		} catch (ClassNotFoundException ex) {
			// Turns a missing class into NoClassDefFoundError. Because the type table calls this
			// during static initialization, an unknown name there makes initialization of XLink
			// itself fail.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * The state manager for this persistent-capable instance.
	 */
	protected transient StateManager dnStateManager;

	/**
	 * The bit-encoded persistent state of this instance.
	 */
	protected transient byte dnFlags;

	/**
	 * Create a new instance with the given state manager and the key fields of the given object id.
	 */
	public Persistable dnNewInstance(StateManager sm, Object oid) {
		// The instance gets the constructor defaults, dnFlags 1 and the given manager before the
		// key is copied. So id comes from oid while every other field keeps its default until the
		// state manager replaces it. An oid that is not a LongId throws ClassCastException.
		XLink result = new XLink();
		result.dnFlags = 1;
		result.dnStateManager = sm;
		result.dnCopyKeyFieldsFromObjectId(oid);
		return (result);
	}

	/**
	 * Copy the wanted fields from another instance with the same state manager.
	 */
	public void dnCopyFields(Object obj, int[] fieldNumbers) {
		// Both instances must share the same non-null state manager, and fieldNumbers must not be
		// null. Values are copied by reference, so collection fields end up shared between the two
		// objects.
		if (dnStateManager == null) {
			throw new IllegalStateException("state manager is null");
		}
		if (fieldNumbers == null) {
			throw new IllegalStateException("fieldNumbers is null");
		}
		if (!(obj instanceof XLink)) {
			throw new IllegalArgumentException("object is not an object of type com.obvavik.db.model.XLink");
		}
		XLink other = (XLink) obj;
		if (dnStateManager != other.dnStateManager) {
			throw new IllegalArgumentException("state managers do not match");
		};
		// Walks the numbers from last to first; for example {2, 16} copies id first and then arcs.
		// A number outside 0 to 31 makes dnCopyField throw partway through, after the entries
		// later in the array were already copied.
		for (int i = fieldNumbers.length - 1; i >= 0; i--) {
			dnCopyField(other, fieldNumbers[i]);
		};
	}

	/**
	 * Copy a single field from the input instance and store it in this instance.
	 */
	protected final void dnCopyField(XLink obj, int index) {
		// Case numbers follow the alphabetical order of dnFieldNames. Adding a field means
		// inserting it into every table and switch at its sorted place and shifting all later
		// numbers, including the literal numbers in the dnGet and dnSet helpers.
		switch (index) {
			case 0:
			this.accepted = obj.accepted;
			break;
			case 1:
			this.actuateDefault = obj.actuateDefault;
			break;
			case 2:
			this.arcs = obj.arcs;
			break;
			case 3:
			this.assignedDate = obj.assignedDate;
			break;
			case 4:
			this.assignedTo = obj.assignedTo;
			break;
			case 5:
			this.attached = obj.attached;
			break;
			case 6:
			this.authorEmail = obj.authorEmail;
			break;
			case 7:
			this.authorName = obj.authorName;
			break;
			case 8:
			this.authorOnly = obj.authorOnly;
			break;
			case 9:
			this.contentRole = obj.contentRole;
			break;
			case 10:
			this.contentTitle = obj.contentTitle;
			break;
			case 11:
			this.contents = obj.contents;
			break;
			case 12:
			this.date = obj.date;
			break;
			case 13:
			this.dueDate = obj.dueDate;
			break;
			case 14:
			this.externalUserId = obj.externalUserId;
			break;
			case 15:
			this.groupsForXLink = obj.groupsForXLink;
			break;
			case 16:
			this.id = obj.id;
			break;
			case 17:
			this.locatorsForXLink = obj.locatorsForXLink;
			break;
			case 18:
			this.member = obj.member;
			break;
			case 19:
			this.moderatorOnly = obj.moderatorOnly;
			break;
			case 20:
			this.modifiedBy = obj.modifiedBy;
			break;
			case 21:
			this.modifiedDate = obj.modifiedDate;
			break;
			case 22:
			this.priority = obj.priority;
			break;
			case 23:
			this.properties = obj.properties;
			break;
			case 24:
			this.replies = obj.replies;
			break;
			case 25:
			this.replyTos = obj.replyTos;
			break;
			case 26:
			this.showDefault = obj.showDefault;
			break;
			case 27:
			this.status = obj.status;
			break;
			case 28:
			this.statusChangedBy = obj.statusChangedBy;
			break;
			case 29:
			this.statusChangedDate = obj.statusChangedDate;
			break;
			case 30:
			this.type = obj.type;
			break;
			case 31:
			this.uri = obj.uri;
			break;
			default:
			throw new IllegalArgumentException ("out of field index :" + index);
		}
	}

	/**
	 * Replace the StateManager of this instance with the input StateManager.
	 */
	public final synchronized void dnReplaceStateManager(StateManager sm) {
		// When a manager is already attached, that manager decides the replacement through
		// replacingStateManager. Only the first attachment goes through
		// checkAuthorizedStateManager and sets dnFlags to 1, and the method is synchronized so two
		// threads cannot both take that branch at once.
		if (dnStateManager != null) {
			dnStateManager = dnStateManager.replacingStateManager(this, sm);
		} else {
			EnhancementHelper.checkAuthorizedStateManager(sm);
			dnStateManager = sm;
			dnFlags = 1;
		}
	}

	/**
	 * Whether this instance is detached; always false.
	 */
	public boolean dnIsDetached() {
		// Returns false in every state, so this class never reports itself as detached.
		return false;
	}

	/**
	 * Create a new instance of the associated persistence-capable class.
	 */
	public Persistable dnNewInstance(StateManager sm) {
		// Same as the oid form but without copying a key, so id stays null until the state manager
		// replaces field 16.
		XLink result = new XLink();
		result.dnFlags = 1;
		result.dnStateManager = sm;
		return (result);
	}

	/**
	 * The object identity.
	 */
	public final Object dnGetObjectId() {
		// Identity, version, execution context and the status checks below all delegate to the
		// state manager. An instance without one, such as one fresh from the constructor, gets
		// null or false.
		if (dnStateManager != null) {
			return (dnStateManager.getObjectId(this));
		} else {
			return (null);
		}
	}

	/**
	 * The version object.
	 */
	public final Object dnGetVersion() {
		if (dnStateManager != null) {
			return (dnStateManager.getVersion(this));
		} else {
			return (null);
		}
	}

	/**
	 * Pre-serialize.
	 */
	protected final void dnPreSerialize() {
		// Does nothing when no state manager is attached.
		if (dnStateManager != null) {
			dnStateManager.preSerialize(this);
		}
	}

	/**
	 * The ExecutionContext instance.
	 */
	public final ExecutionContextReference dnGetExecutionContext() {
		if (dnStateManager != null) {
			return (dnStateManager.getExecutionContext(this));
		} else {
			return (null);
		}
	}

	/**
	 * The transactional object identity.
	 */
	public final Object dnGetTransactionalObjectId() {
		if (dnStateManager != null) {
			return (dnStateManager.getTransactionalObjectId(this));
		} else {
			return (null);
		}
	}

	/**
	 * The deleted flag.
	 */
	public final boolean dnIsDeleted() {
		if (dnStateManager != null) {
			// Without a state manager the instance counts as not deleted, and likewise as not
			// dirty, new, persistent or transactional in the checks below.
			return (dnStateManager.isDeleted(this));
		} else {
		return (false);
		}
	}

	/**
	 * The dirty flag.
	 */
	public final boolean dnIsDirty() {
		if (dnStateManager != null) {
			return (dnStateManager.isDirty(this));
		} else {
			return (false);
		}
	}

	/**
	 * The new flag.
	 */
	public final boolean dnIsNew() {
		if (dnStateManager != null) {
			return (dnStateManager.isNew(this));
		} else {
			return (false);
		}
	}

	/**
	 * The persistence capable flag.
	 */
	public final boolean dnIsPersistent() {
		if (dnStateManager != null) {
			return (dnStateManager.isPersistent(this));
		} else {
			return (false);
		}
	}

	/**
	 * The transactional flag.
	 */
	public final boolean dnIsTransactional() {
		if (dnStateManager != null) {
			return (dnStateManager.isTransactional(this));
		} else {
			return (false);
		}
	}

	/**
	 * Mark this instance dirty.
	 */
	public void dnMakeDirty(String fieldName) {
		if (dnStateManager != null) {
			// Without a state manager the call is ignored, so marking a transient instance dirty
			// has no effect.
			dnStateManager.makeDirty(this, fieldName);
		}
	}

	/**
	 * Instantiate a new object identity instance.
	 */
	public Object dnNewObjectIdInstance() {
		// Builds a LongId for the runtime class from the current value of the id field.
		return (new LongId(getClass(), id));
	}

	/**
	 * Instantiate a new object identity instance from the input key object.
	 */
	public Object dnNewObjectIdInstance(Object key) {
		// A null key is rejected. A String such as "42" goes to LongId's String constructor; any
		// other type is cast to Long, so an Integer key throws ClassCastException.
		if (key == null) {
			throw new IllegalArgumentException("key is null");
		}
		if (key instanceof String) {
			return (new LongId(getClass(), (String) key));
		} else {
			return (new LongId(getClass(), (Long) key));
		}
	}

	/**
	 * Store the key field of the input object id in the ObjectIdFieldConsumer.
	 */
	public void dnCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fm, Object oid) {
		if (fm == null) {
			throw new IllegalArgumentException("ObjectIdFieldConsumer is null");
		}
		if (!(oid instanceof LongId)) {
			throw new ClassCastException("oid is not instanceof org.datanucleus.identity.LongId");
		}
		LongId o = (LongId) oid;
		// Passes the key to the consumer as field number 16, the position of id.
		fm.storeObjectField(16, o.getKey());
	}

	/**
	 * Not supported for single-field identity.
	 */
	public void dnCopyKeyFieldsToObjectId(Object oid) {
		// id is the only key field, so an identity is built from it with dnNewObjectIdInstance
		// instead of being copied into an existing identity object; this overload and the one
		// below both throw.
		throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
	}

	/**
	 * Not supported for single-field identity.
	 */
	public void dnCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fs, Object oid) {
		throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
	}

	/**
	 * Copy the primary key fields from the input object id instance.
	 */
	protected void dnCopyKeyFieldsFromObjectId(Object oid) {
		// Only a LongId is accepted, and a null oid also fails this instanceof test.
		if (!(oid instanceof LongId)) {
			throw new ClassCastException("key class is not org.datanucleus.identity.LongId or null");
		}
		LongId o = (LongId) oid;
		this.id = o.getKey();
	}

	/**
	 * Clone this instance without its state manager.
	 */
	private Object dnSuperClone()
		throws CloneNotSupportedException {
		// The clone starts with dnFlags 0 and no state manager, so its dnGet and dnSet helpers
		// read and write its fields directly.
		XLink o = (XLink) super.clone();
		o.dnFlags = 0;
		o.dnStateManager = null;
		return (o);
	}

	/**
	 * The kernel for replacing field values.
	 */
	public void dnReplaceField(int index) {
		// Takes the value for this index from the state manager and stores it straight into the
		// field. It bypasses the dnSet helpers, so the change is not reported back. String fields
		// use replacingStringField; all others use replacingObjectField followed by a cast.
		if (dnStateManager == null) {
			throw new IllegalStateException("state manager is null");
		}
		// A value of the wrong runtime type from the state manager fails on the cast, for example
		// a non-Boolean returned for index 0.
		switch (index) {
			case 0:
			this.accepted = (Boolean) dnStateManager.replacingObjectField(this, index);
			break;
			case 1:
			this.actuateDefault = dnStateManager.replacingStringField(this, index);
			break;
			case 2:
			this.arcs = (java.util.Collection) dnStateManager.replacingObjectField(this, index);
			break;
			case 3:
			this.assignedDate = (Date) dnStateManager.replacingObjectField(this, index);
			break;
			case 4:
			this.assignedTo = (Member) dnStateManager.replacingObjectField(this, index);
			break;
			case 5:
			this.attached = (java.util.Collection) dnStateManager.replacingObjectField(this, index);
			break;
			case 6:
			this.authorEmail = dnStateManager.replacingStringField(this, index);
			break;
			case 7:
			this.authorName = dnStateManager.replacingStringField(this, index);
			break;
			case 8:
			this.authorOnly = (Boolean) dnStateManager.replacingObjectField(this, index);
			break;
			case 9:
			this.contentRole = dnStateManager.replacingStringField(this, index);
			break;
			case 10:
			this.contentTitle = dnStateManager.replacingStringField(this, index);
			break;
			case 11:
			this.contents = (java.util.List) dnStateManager.replacingObjectField(this, index);
			break;
			case 12:
			this.date = (Date) dnStateManager.replacingObjectField(this, index);
			break;
			case 13:
			this.dueDate = (Date) dnStateManager.replacingObjectField(this, index);
			break;
			case 14:
			this.externalUserId = dnStateManager.replacingStringField(this, index);
			break;
			case 15:
			this.groupsForXLink = (java.util.Collection) dnStateManager.replacingObjectField(this, index);
			break;
			case 16:
			this.id = (Long) dnStateManager.replacingObjectField(this, index);
			break;
			case 17:
			this.locatorsForXLink = (java.util.Collection) dnStateManager.replacingObjectField(this, index);
			break;
			case 18:
			this.member = (Member) dnStateManager.replacingObjectField(this, index);
			break;
			case 19:
			this.moderatorOnly = (Boolean) dnStateManager.replacingObjectField(this, index);
			break;
			case 20:
			this.modifiedBy = (Member) dnStateManager.replacingObjectField(this, index);
			break;
			case 21:
			this.modifiedDate = (Date) dnStateManager.replacingObjectField(this, index);
			break;
			case 22:
			this.priority = dnStateManager.replacingStringField(this, index);
			break;
			case 23:
			this.properties = dnStateManager.replacingStringField(this, index);
			break;
			case 24:
			this.replies = (java.util.Collection) dnStateManager.replacingObjectField(this, index);
			break;
			case 25:
			this.replyTos = (java.util.Collection) dnStateManager.replacingObjectField(this, index);
			break;
			case 26:
			this.showDefault = dnStateManager.replacingStringField(this, index);
			break;
			case 27:
			this.status = dnStateManager.replacingStringField(this, index);
			break;
			case 28:
			this.statusChangedBy = (Member) dnStateManager.replacingObjectField(this, index);
			break;
			case 29:
			this.statusChangedDate = (Date) dnStateManager.replacingObjectField(this, index);
			break;
			case 30:
			this.type = dnStateManager.replacingStringField(this, index);
			break;
			case 31:
			this.uri = (URI) dnStateManager.replacingObjectField(this, index);
			break;
			default:
			throw new IllegalArgumentException ("out of field index :" + index);
		}
	}

	/**
	 * The kernel for replaceing the flags.
	 */
	public final void dnReplaceFlags() {
		if (dnStateManager != null) {
			// Asks the state manager for the current flag byte; without one, dnFlags keeps its
			// value.
			dnFlags = dnStateManager.replacingFlags(this);
		}
	}

	/**
	 * The kernel for providing a field for the state manager to manage.
	 */
	public void dnProvideField(int index) {
		// The reverse of dnReplaceField: hands the raw field value to the state manager under its
		// number, without loading anything first.
		if (dnStateManager == null) {
			throw new IllegalStateException("state manager is null");
		}
		switch (index) {
			case 0:
			dnStateManager.providedObjectField(this, index, this.accepted);
			break;
			case 1:
			dnStateManager.providedStringField(this, index, this.actuateDefault);
			break;
			case 2:
			dnStateManager.providedObjectField(this, index, this.arcs);
			break;
			case 3:
			dnStateManager.providedObjectField(this, index, this.assignedDate);
			break;
			case 4:
			dnStateManager.providedObjectField(this, index, this.assignedTo);
			break;
			case 5:
			dnStateManager.providedObjectField(this, index, this.attached);
			break;
			case 6:
			dnStateManager.providedStringField(this, index, this.authorEmail);
			break;
			case 7:
			dnStateManager.providedStringField(this, index, this.authorName);
			break;
			case 8:
			dnStateManager.providedObjectField(this, index, this.authorOnly);
			break;
			case 9:
			dnStateManager.providedStringField(this, index, this.contentRole);
			break;
			case 10:
			dnStateManager.providedStringField(this, index, this.contentTitle);
			break;
			case 11:
			dnStateManager.providedObjectField(this, index, this.contents);
			break;
			case 12:
			dnStateManager.providedObjectField(this, index, this.date);
			break;
			case 13:
			dnStateManager.providedObjectField(this, index, this.dueDate);
			break;
			case 14:
			dnStateManager.providedStringField(this, index, this.externalUserId);
			break;
			case 15:
			dnStateManager.providedObjectField(this, index, this.groupsForXLink);
			break;
			case 16:
			dnStateManager.providedObjectField(this, index, this.id);
			break;
			case 17:
			dnStateManager.providedObjectField(this, index, this.locatorsForXLink);
			break;
			case 18:
			dnStateManager.providedObjectField(this, index, this.member);
			break;
			case 19:
			dnStateManager.providedObjectField(this, index, this.moderatorOnly);
			break;
			case 20:
			dnStateManager.providedObjectField(this, index, this.modifiedBy);
			break;
			case 21:
			dnStateManager.providedObjectField(this, index, this.modifiedDate);
			break;
			case 22:
			dnStateManager.providedStringField(this, index, this.priority);
			break;
			case 23:
			dnStateManager.providedStringField(this, index, this.properties);
			break;
			case 24:
			dnStateManager.providedObjectField(this, index, this.replies);
			break;
			case 25:
			dnStateManager.providedObjectField(this, index, this.replyTos);
			break;
			case 26:
			dnStateManager.providedStringField(this, index, this.showDefault);
			break;
			case 27:
			dnStateManager.providedStringField(this, index, this.status);
			break;
			case 28:
			dnStateManager.providedObjectField(this, index, this.statusChangedBy);
			break;
			case 29:
			dnStateManager.providedObjectField(this, index, this.statusChangedDate);
			break;
			case 30:
			dnStateManager.providedStringField(this, index, this.type);
			break;
			case 31:
			dnStateManager.providedObjectField(this, index, this.uri);
			break;
			default:
			throw new IllegalArgumentException ("out of field index :" + index);
		}
	}

	/**
	 * The kernel for providing field values.
	 */
	public final void dnProvideFields(int[] fieldNumbers) {
		if (fieldNumbers == null) {
			throw new IllegalArgumentException("argment is null");
		}
		// Provides fields in reverse array order, the same walk as dnCopyFields.
		for (int i = fieldNumbers.length - 1; i >= 0; i--) {
			dnProvideField(fieldNumbers[i]);
		}
	}

	/**
	 * The kernel for replacing field values.
	 */
	public final void dnReplaceFields(int[] fieldNumbers) {
		if (fieldNumbers == null) {
			throw new IllegalArgumentException("argument is null");
		}
		// Replaces fields in array order, first to last, unlike the reverse walk of
		// dnProvideFields.
		int i = 0;
		for (int c = fieldNumbers.length; i < c; i++) {
			dnReplaceField(fieldNumbers[i]);
		}
	}

	/**
	 * Loads lazily only when dnFlags is positive, a manager is attached, and field 0 is not
	 * loaded. The value getObjectField returns is passed back to the caller without being stored
	 * in the field here.
	 */
	private static Boolean dnGetaccepted(XLink objPC)
	{
	  if (objPC.dnFlags > 0)
	  {
	    StateManager sm = objPC.dnStateManager;
	    if (sm != null)
	    {
	      if (!sm.isLoaded(objPC, 0))
	      {
	        return (Boolean)sm.getObjectField(objPC, 0, objPC.accepted);
	      }
	    }
	  }
	  return objPC.accepted;
	}

	/**
	 * Writes the field directly for an unmanaged instance (dnFlags 0 or no manager). Otherwise it
	 * hands field 0 with its old and new value to the state manager and leaves the field
	 * untouched.
	 */
	private static void dnSetaccepted(XLink objPC, Boolean val)
	{
	  if ((objPC.dnFlags == 0) || (objPC.dnStateManager == null))
	  {
	    objPC.accepted = val;
	    return;
	  }
	  objPC.dnStateManager.setObjectField(objPC, 0, objPC.accepted, val);
	}

	/**
	 * String fields use getStringField. The number 1 must match actuateDefault's position in
	 * dnFieldNames.
	 */
	private static String dnGetactuateDefault(XLink objPC)
	{
	  if (objPC.dnFlags > 0)
	  {
	    StateManager sm = objPC.dnStateManager;
	    if (sm != null) {
	      if (!sm.isLoaded(objPC, 1))
	      {
	        return sm.getStringField(objPC, 1, objPC.actuateDefault);
	      }
	    }
	  }
	  return objPC.actuateDefault;
	}

	private static void dnSetactuateDefault(XLink objPC, String val)
	{
	  if ((objPC.dnFlags == 0) || (objPC.dnStateManager == null))
	  {
	    objPC.actuateDefault = val;
	    return;
	  }
	  objPC.dnStateManager.setStringField(objPC, 1, objPC.actuateDefault, val);
	}

	/**
	 * Relation helpers skip the dnFlags test: any attached manager that has not loaded field 2 is
	 * asked for it, even while dnFlags is 0.
	 */
	private static Collection dnGetarcs(XLink objPC)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm != null)
	  {
	    if (!sm.isLoaded(objPC, 2))
	    {
	      return (Collection)sm.getObjectField(objPC, 2, objPC.arcs);
	    }
	  }
	  return objPC.arcs;
	}

	/**
	 * Only a missing manager allows a direct write; dnFlags plays no part in the relation setters.
	 */
	private static void dnSetarcs(XLink objPC, Collection val)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm == null) {
	    objPC.arcs = val;
	    return;
	  }
	  objPC.dnStateManager.setObjectField(objPC, 2, objPC.arcs, val);
	}

	/**
	 * Date fields follow the scalar pattern, with field 3 cast to Date from getObjectField.
	 */
	private static Date dnGetassignedDate(XLink objPC)
	{
	  if (objPC.dnFlags > 0)
	  {
	    StateManager sm = objPC.dnStateManager;
	    if (sm != null)
	    {
	      if (!sm.isLoaded(objPC, 3))
	      {
	        return (Date)sm.getObjectField(objPC, 3, objPC.assignedDate);
	      }
	    }
	  }
	  return objPC.assignedDate;
	}

	private static void dnSetassignedDate(XLink objPC, Date val)
	{
	  if ((objPC.dnFlags == 0) || (objPC.dnStateManager == null))
	  {
	    objPC.assignedDate = val;
	    return;
	  }
	  objPC.dnStateManager.setObjectField(objPC, 3, objPC.assignedDate, val);
	}

	/**
	 * Member reference at field 4, read through the relation pattern that ignores dnFlags.
	 */
	private static Member dnGetassignedTo(XLink objPC)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm != null)
	  {
	    if (!sm.isLoaded(objPC, 4))
	    {
	      return (Member)sm.getObjectField(objPC, 4, objPC.assignedTo);
	    }
	  }
	  return objPC.assignedTo;
	}

	private static void dnSetassignedTo(XLink objPC, Member val)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm == null) {
	    objPC.assignedTo = val;
	    return;
	  }
	  objPC.dnStateManager.setObjectField(objPC, 4, objPC.assignedTo, val);
	}

	/**
	 * The attachment collection is field 5; a copy of it is what getAttached returns.
	 */
	private static Collection dnGetattached(XLink objPC)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm != null)
	  {
	    if (!sm.isLoaded(objPC, 5))
	    {
	      return (Collection)sm.getObjectField(objPC, 5, objPC.attached);
	    }
	  }
	  return objPC.attached;
	}

	private static void dnSetattached(XLink objPC, Collection val)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm == null) {
	    objPC.attached = val;
	    return;
	  }
	  objPC.dnStateManager.setObjectField(objPC, 5, objPC.attached, val);
	}

	/**
	 * Field 6, read through the dnFlags-gated string path.
	 */
	private static String dnGetauthorEmail(XLink objPC)
	{
	  if (objPC.dnFlags > 0)
	  {
	    StateManager sm = objPC.dnStateManager;
	    if (sm != null) {
	      if (!sm.isLoaded(objPC, 6))
	      {
	        return sm.getStringField(objPC, 6, objPC.authorEmail);
	      }
	    }
	  }
	  return objPC.authorEmail;
	}

	private static void dnSetauthorEmail(XLink objPC, String val)
	{
	  if ((objPC.dnFlags == 0) || (objPC.dnStateManager == null))
	  {
	    objPC.authorEmail = val;
	    return;
	  }
	  objPC.dnStateManager.setStringField(objPC, 6, objPC.authorEmail, val);
	}

	private static String dnGetauthorName(XLink objPC)
	{
	  if (objPC.dnFlags > 0)
	  {
	    StateManager sm = objPC.dnStateManager;
	    if (sm != null) {
	      if (!sm.isLoaded(objPC, 7))
	      {
	        return sm.getStringField(objPC, 7, objPC.authorName);
	      }
	    }
	  }
	  return objPC.authorName;
	}

	private static void dnSetauthorName(XLink objPC, String val)
	{
	  if ((objPC.dnFlags == 0) || (objPC.dnStateManager == null))
	  {
	    objPC.authorName = val;
	    return;
	  }
	  objPC.dnStateManager.setStringField(objPC, 7, objPC.authorName, val);
	}

	/**
	 * Boolean fields use the generic object path with a cast. A stored null comes back as null,
	 * even though the constructor starts this value at false.
	 */
	private static Boolean dnGetauthorOnly(XLink objPC)
	{
	  if (objPC.dnFlags > 0)
	  {
	    StateManager sm = objPC.dnStateManager;
	    if (sm != null)
	    {
	      if (!sm.isLoaded(objPC, 8))
	      {
	        return (Boolean)sm.getObjectField(objPC, 8, objPC.authorOnly);
	      }
	    }
	  }
	  return objPC.authorOnly;
	}

	private static void dnSetauthorOnly(XLink objPC, Boolean val)
	{
	  if ((objPC.dnFlags == 0) || (objPC.dnStateManager == null))
	  {
	    objPC.authorOnly = val;
	    return;
	  }
	  objPC.dnStateManager.setObjectField(objPC, 8, objPC.authorOnly, val);
	}

	private static String dnGetcontentRole(XLink objPC)
	{
	  if (objPC.dnFlags > 0)
	  {
	    StateManager sm = objPC.dnStateManager;
	    if (sm != null) {
	      if (!sm.isLoaded(objPC, 9))
	      {
	        return sm.getStringField(objPC, 9, objPC.contentRole);
	      }
	    }
	  }
	  return objPC.contentRole;
	}

	private static void dnSetcontentRole(XLink objPC, String val)
	{
	  if ((objPC.dnFlags == 0) || (objPC.dnStateManager == null))
	  {
	    objPC.contentRole = val;
	    return;
	  }
	  objPC.dnStateManager.setStringField(objPC, 9, objPC.contentRole, val);
	}

	private static String dnGetcontentTitle(XLink objPC)
	{
	  if (objPC.dnFlags > 0)
	  {
	    StateManager sm = objPC.dnStateManager;
	    if (sm != null) {
	      if (!sm.isLoaded(objPC, 10))
	      {
	        return sm.getStringField(objPC, 10, objPC.contentTitle);
	      }
	    }
	  }
	  return objPC.contentTitle;
	}

	private static void dnSetcontentTitle(XLink objPC, String val)
	{
	  if ((objPC.dnFlags == 0) || (objPC.dnStateManager == null))
	  {
	    objPC.contentTitle = val;
	    return;
	  }
	  objPC.dnStateManager.setStringField(objPC, 10, objPC.contentTitle, val);
	}

	/**
	 * contents is typed as List, field 11, so the result is cast to List rather than Collection;
	 * getContentsCol relies on this helper before copying.
	 */
	private static List dnGetcontents(XLink objPC)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm != null)
	  {
	    if (!sm.isLoaded(objPC, 11))
	    {
	      return (List)sm.getObjectField(objPC, 11, objPC.contents);
	    }
	  }
	  return objPC.contents;
	}

	/**
	 * The direct-write branch replaces the whole list; callers in this class only change its
	 * elements through dnGetcontents.
	 */
	private static void dnSetcontents(XLink objPC, List val)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm == null) {
	    objPC.contents = val;
	    return;
	  }
	  objPC.dnStateManager.setObjectField(objPC, 11, objPC.contents, val);
	}

	private static Date dnGetdate(XLink objPC)
	{
	  if (objPC.dnFlags > 0)
	  {
	    StateManager sm = objPC.dnStateManager;
	    if (sm != null)
	    {
	      if (!sm.isLoaded(objPC, 12))
	      {
	        return (Date)sm.getObjectField(objPC, 12, objPC.date);
	      }
	    }
	  }
	  return objPC.date;
	}

	private static void dnSetdate(XLink objPC, Date val)
	{
	  if ((objPC.dnFlags == 0) || (objPC.dnStateManager == null))
	  {
	    objPC.date = val;
	    return;
	  }
	  objPC.dnStateManager.setObjectField(objPC, 12, objPC.date, val);
	}

	private static Date dnGetdueDate(XLink objPC)
	{
	  if (objPC.dnFlags > 0)
	  {
	    StateManager sm = objPC.dnStateManager;
	    if (sm != null)
	    {
	      if (!sm.isLoaded(objPC, 13))
	      {
	        return (Date)sm.getObjectField(objPC, 13, objPC.dueDate);
	      }
	    }
	  }
	  return objPC.dueDate;
	}

	private static void dnSetdueDate(XLink objPC, Date val)
	{
	  if ((objPC.dnFlags == 0) || (objPC.dnStateManager == null))
	  {
	    objPC.dueDate = val;
	    return;
	  }
	  objPC.dnStateManager.setObjectField(objPC, 13, objPC.dueDate, val);
	}

	private static String dnGetexternalUserId(XLink objPC)
	{
	  if (objPC.dnFlags > 0)
	  {
	    StateManager sm = objPC.dnStateManager;
	    if (sm != null) {
	      if (!sm.isLoaded(objPC, 14))
	      {
	        return sm.getStringField(objPC, 14, objPC.externalUserId);
	      }
	    }
	  }
	  return objPC.externalUserId;
	}

	private static void dnSetexternalUserId(XLink objPC, String val)
	{
	  if ((objPC.dnFlags == 0) || (objPC.dnStateManager == null))
	  {
	    objPC.externalUserId = val;
	    return;
	  }
	  objPC.dnStateManager.setStringField(objPC, 14, objPC.externalUserId, val);
	}

	/**
	 * Field 15; addGroupsForXLink and removeGroupsForXLink change the collection this helper
	 * returns.
	 */
	private static Collection dnGetgroupsForXLink(XLink objPC)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm != null)
	  {
	    if (!sm.isLoaded(objPC, 15))
	    {
	      return (Collection)sm.getObjectField(objPC, 15, objPC.groupsForXLink);
	    }
	  }
	  return objPC.groupsForXLink;
	}

	private static void dnSetgroupsForXLink(XLink objPC, Collection val)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm == null) {
	    objPC.groupsForXLink = val;
	    return;
	  }
	  objPC.dnStateManager.setObjectField(objPC, 15, objPC.groupsForXLink, val);
	}

	/**
	 * Returns the key field without any state manager involvement, unlike every other getter
	 * helper.
	 */
	private static Long dnGetid(XLink objPC)
	{
	  return objPC.id;
	}

	/**
	 * With a manager attached, a change of key goes through setObjectField as field 16.
	 */
	private static void dnSetid(XLink objPC, Long val)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm == null) {
	    objPC.id = val;
	    return;
	  }
	  objPC.dnStateManager.setObjectField(objPC, 16, objPC.id, val);
	}

	/**
	 * Field 17, the locator collection, read through the relation pattern.
	 */
	private static Collection dnGetlocatorsForXLink(XLink objPC)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm != null)
	  {
	    if (!sm.isLoaded(objPC, 17))
	    {
	      return (Collection)sm.getObjectField(objPC, 17, objPC.locatorsForXLink);
	    }
	  }
	  return objPC.locatorsForXLink;
	}

	private static void dnSetlocatorsForXLink(XLink objPC, Collection val)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm == null) {
	    objPC.locatorsForXLink = val;
	    return;
	  }
	  objPC.dnStateManager.setObjectField(objPC, 17, objPC.locatorsForXLink, val);
	}

	private static Member dnGetmember(XLink objPC)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm != null)
	  {
	    if (!sm.isLoaded(objPC, 18))
	    {
	      return (Member)sm.getObjectField(objPC, 18, objPC.member);
	    }
	  }
	  return objPC.member;
	}

	private static void dnSetmember(XLink objPC, Member val)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm == null) {
	    objPC.member = val;
	    return;
	  }
	  objPC.dnStateManager.setObjectField(objPC, 18, objPC.member, val);
	}

	/**
	 * Field 19; the constructor sets it to false, but a managed instance may return the stored
	 * value instead once loaded.
	 */
	private static Boolean dnGetmoderatorOnly(XLink objPC)
	{
	  if (objPC.dnFlags > 0)
	  {
	    StateManager sm = objPC.dnStateManager;
	    if (sm != null)
	    {
	      if (!sm.isLoaded(objPC, 19))
	      {
	        return (Boolean)sm.getObjectField(objPC, 19, objPC.moderatorOnly);
	      }
	    }
	  }
	  return objPC.moderatorOnly;
	}

	private static void dnSetmoderatorOnly(XLink objPC, Boolean val)
	{
	  if ((objPC.dnFlags == 0) || (objPC.dnStateManager == null))
	  {
	    objPC.moderatorOnly = val;
	    return;
	  }
	  objPC.dnStateManager.setObjectField(objPC, 19, objPC.moderatorOnly, val);
	}

	private static Member dnGetmodifiedBy(XLink objPC)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm != null)
	  {
	    if (!sm.isLoaded(objPC, 20))
	    {
	      return (Member)sm.getObjectField(objPC, 20, objPC.modifiedBy);
	    }
	  }
	  return objPC.modifiedBy;
	}

	private static void dnSetmodifiedBy(XLink objPC, Member val)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm == null) {
	    objPC.modifiedBy = val;
	    return;
	  }
	  objPC.dnStateManager.setObjectField(objPC, 20, objPC.modifiedBy, val);
	}

	/**
	 * Field 21, loaded lazily like the other dates.
	 */
	private static Date dnGetmodifiedDate(XLink objPC)
	{
	  if (objPC.dnFlags > 0)
	  {
	    StateManager sm = objPC.dnStateManager;
	    if (sm != null)
	    {
	      if (!sm.isLoaded(objPC, 21))
	      {
	        return (Date)sm.getObjectField(objPC, 21, objPC.modifiedDate);
	      }
	    }
	  }
	  return objPC.modifiedDate;
	}

	private static void dnSetmodifiedDate(XLink objPC, Date val)
	{
	  if ((objPC.dnFlags == 0) || (objPC.dnStateManager == null))
	  {
	    objPC.modifiedDate = val;
	    return;
	  }
	  objPC.dnStateManager.setObjectField(objPC, 21, objPC.modifiedDate, val);
	}

	private static String dnGetpriority(XLink objPC)
	{
	  if (objPC.dnFlags > 0)
	  {
	    StateManager sm = objPC.dnStateManager;
	    if (sm != null) {
	      if (!sm.isLoaded(objPC, 22))
	      {
	        return sm.getStringField(objPC, 22, objPC.priority);
	      }
	    }
	  }
	  return objPC.priority;
	}

	private static void dnSetpriority(XLink objPC, String val)
	{
	  if ((objPC.dnFlags == 0) || (objPC.dnStateManager == null))
	  {
	    objPC.priority = val;
	    return;
	  }
	  objPC.dnStateManager.setStringField(objPC, 22, objPC.priority, val);
	}

	private static String dnGetproperties(XLink objPC)
	{
	  if (objPC.dnFlags > 0)
	  {
	    StateManager sm = objPC.dnStateManager;
	    if (sm != null) {
	      if (!sm.isLoaded(objPC, 23))
	      {
	        return sm.getStringField(objPC, 23, objPC.properties);
	      }
	    }
	  }
	  return objPC.properties;
	}

	private static void dnSetproperties(XLink objPC, String val)
	{
	  if ((objPC.dnFlags == 0) || (objPC.dnStateManager == null))
	  {
	    objPC.properties = val;
	    return;
	  }
	  objPC.dnStateManager.setStringField(objPC, 23, objPC.properties, val);
	}

	/**
	 * Field 24. addReplies and removeReplies change the collection this helper returns, and
	 * getRepliesCol copies it.
	 */
	private static Collection dnGetreplies(XLink objPC)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm != null)
	  {
	    if (!sm.isLoaded(objPC, 24))
	    {
	      return (Collection)sm.getObjectField(objPC, 24, objPC.replies);
	    }
	  }
	  return objPC.replies;
	}

	private static void dnSetreplies(XLink objPC, Collection val)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm == null) {
	    objPC.replies = val;
	    return;
	  }
	  objPC.dnStateManager.setObjectField(objPC, 24, objPC.replies, val);
	}

	/**
	 * Field 25, replyTos, kept separate from replies with no automatic link between them.
	 */
	private static Collection dnGetreplyTos(XLink objPC)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm != null)
	  {
	    if (!sm.isLoaded(objPC, 25))
	    {
	      return (Collection)sm.getObjectField(objPC, 25, objPC.replyTos);
	    }
	  }
	  return objPC.replyTos;
	}

	private static void dnSetreplyTos(XLink objPC, Collection val)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm == null) {
	    objPC.replyTos = val;
	    return;
	  }
	  objPC.dnStateManager.setObjectField(objPC, 25, objPC.replyTos, val);
	}

	/**
	 * Field 26; the showDefault default of "new" is what this helper returns on an unmanaged
	 * instance until a setter changes it.
	 */
	private static String dnGetshowDefault(XLink objPC)
	{
	  if (objPC.dnFlags > 0)
	  {
	    StateManager sm = objPC.dnStateManager;
	    if (sm != null) {
	      if (!sm.isLoaded(objPC, 26))
	      {
	        return sm.getStringField(objPC, 26, objPC.showDefault);
	      }
	    }
	  }
	  return objPC.showDefault;
	}

	private static void dnSetshowDefault(XLink objPC, String val)
	{
	  if ((objPC.dnFlags == 0) || (objPC.dnStateManager == null))
	  {
	    objPC.showDefault = val;
	    return;
	  }
	  objPC.dnStateManager.setStringField(objPC, 26, objPC.showDefault, val);
	}

	private static String dnGetstatus(XLink objPC)
	{
	  if (objPC.dnFlags > 0)
	  {
	    StateManager sm = objPC.dnStateManager;
	    if (sm != null) {
	      if (!sm.isLoaded(objPC, 27))
	      {
	        return sm.getStringField(objPC, 27, objPC.status);
	      }
	    }
	  }
	  return objPC.status;
	}

	private static void dnSetstatus(XLink objPC, String val)
	{
	  if ((objPC.dnFlags == 0) || (objPC.dnStateManager == null))
	  {
	    objPC.status = val;
	    return;
	  }
	  objPC.dnStateManager.setStringField(objPC, 27, objPC.status, val);
	}

	private static Member dnGetstatusChangedBy(XLink objPC)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm != null)
	  {
	    if (!sm.isLoaded(objPC, 28))
	    {
	      return (Member)sm.getObjectField(objPC, 28, objPC.statusChangedBy);
	    }
	  }
	  return objPC.statusChangedBy;
	}

	private static void dnSetstatusChangedBy(XLink objPC, Member val)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm == null) {
	    objPC.statusChangedBy = val;
	    return;
	  }
	  objPC.dnStateManager.setObjectField(objPC, 28, objPC.statusChangedBy, val);
	}

	private static Date dnGetstatusChangedDate(XLink objPC)
	{
	  if (objPC.dnFlags > 0)
	  {
	    StateManager sm = objPC.dnStateManager;
	    if (sm != null)
	    {
	      if (!sm.isLoaded(objPC, 29))
	      {
	        return (Date)sm.getObjectField(objPC, 29, objPC.statusChangedDate);
	      }
	    }
	  }
	  return objPC.statusChangedDate;
	}

	private static void dnSetstatusChangedDate(XLink objPC, Date val)
	{
	  if ((objPC.dnFlags == 0) || (objPC.dnStateManager == null))
	  {
	    objPC.statusChangedDate = val;
	    return;
	  }
	  objPC.dnStateManager.setObjectField(objPC, 29, objPC.statusChangedDate, val);
	}

	/**
	 * Field 30, the type string, through the same dnFlags-gated path as the other text fields.
	 */
	private static String dnGettype(XLink objPC)
	{
	  if (objPC.dnFlags > 0)
	  {
	    StateManager sm = objPC.dnStateManager;
	    if (sm != null) {
	      if (!sm.isLoaded(objPC, 30))
	      {
	        return sm.getStringField(objPC, 30, objPC.type);
	      }
	    }
	  }
	  return objPC.type;
	}

	private static void dnSettype(XLink objPC, String val)
	{
	  if ((objPC.dnFlags == 0) || (objPC.dnStateManager == null))
	  {
	    objPC.type = val;
	    return;
	  }
	  objPC.dnStateManager.setStringField(objPC, 30, objPC.type, val);
	}

	private static URI dnGeturi(XLink objPC)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm != null)
	  {
	    if (!sm.isLoaded(objPC, 31))
	    {
	      return (URI)sm.getObjectField(objPC, 31, objPC.uri);
	    }
	  }
	  return objPC.uri;
	}

	/**
	 * Field 31 is the last valid number, and any higher index reaches the default branch of the
	 * switches above.
	 */
	private static void dnSeturi(XLink objPC, URI val)
	{
	  StateManager sm = objPC.dnStateManager;
	  if (sm == null) {
	    objPC.uri = val;
	    return;
	  }
	  objPC.dnStateManager.setObjectField(objPC, 31, objPC.uri, val);
	}
}
