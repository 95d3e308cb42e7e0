/*
 * Base for the stored model classes, giving them a total ordering and insert and delete operations
 * through the JDO PersistenceManager returned by Database.getPersistenceManager. Subclasses supply
 * only getId, which the ordering uses.
 */
package com.obvavik.db.model;

import com.obvavik.db.Database;
import com.obvavik.db.DeleteFailedException;
import com.obvavik.db.InsertFailedException;

import javax.jdo.JDOException;

public abstract class DBObject implements Comparable<DBObject> {

    @Override
    public int compareTo(DBObject o) {
        // Two objects of one class are ordered by id, so ids 3 and 7 compare negative. Objects of
        // different classes are grouped by fully qualified class name.
        if (o == null) {
            // non-null is always greater than null
            return 1;
        } else if (o.getClass() != this.getClass()) {
            // if the classes differ, compare their names
            return this.getClass().getName().compareTo(o.getClass().getName());
        } else {
            return this.getId().compareTo(o.getId());
        }
    }

    public abstract Long getId();

    /**
     * Any JDOException becomes a DeleteFailedException carrying only its message.
     */
    public void delete(Database db) throws DeleteFailedException {
        try {
            db.getPersistenceManager().deletePersistent(this);
        } catch (JDOException ex) {
            throw new DeleteFailedException("Exception: "+ex.getMessage());
        }
    }

    /**
     * Returns this object so that creation and insert can be chained; failures are wrapped like
     * those in delete.
     */
    public DBObject insert(Database db) throws InsertFailedException {
        try {
            db.getPersistenceManager().makePersistent(this);
            return this;
        } catch (JDOException ex) {
            throw new InsertFailedException("Exception: "+ex.getMessage());
        }
    }

}
