package com.obvavik.db;

import com.obvavik.db.model.DBObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The predicates must be used as parameters for query methods in DatabaseQuery.
 * They generate the right conditions for a typically lengthy query quickly and cleanly.
 */
public class Predicate {

  /**
   * The predicate name,  useful for debugging
   */
  private String name = null;

  /**
   * The query that is being worked on.
   */
  private String clause = null;

  /**
   * The query parameters and their values.
   */
  private Map<String, Object> parameters = null;

  /**
   * The query ordering
   */
  private String ordering = null;

  /**
   * The query page size
   */
  private int pageSize = -1;

  /**
   * The query page
   */
  private int page = 1;

  /**
   * The query result
   */
  private String result = null;

  /**
	 * The variables to declare.
	 */
	private List<String> variables = null;

	/**
	 * The query subqueries
	 */
	private Map<String, PSQuery<? extends DBObject>> subqueries = null;

	/**
	 * The subqueries candidates
	 */
	private Map<PSQuery<? extends DBObject>, String> candidates = null;

  /** The database this predicate should apply to. */
  private final Database database;

  /* ========================= CONSTRUCTORS ========================= */

  /**
   * Builds a new predicate instance.
   * Name is usually the name of the query
   *
   * @param db The database this predicate applies to.
   */
  public Predicate(Database db) {
    // Passes a null name; the name is used only when merging predicates.
    this(db, null);
  }

  /**
   * Builds a new predicate instance.
   * Name is usually the name of the query
   *
   * @param n The name of this predicate.
   * @param db The database this predicate applies to.
   */
  public Predicate(Database db, String n) {
    this.database = db;
    this.name = n;
  }

  /* ========================= GETTERS AND SETTERS ========================= */

  public final String getName() {
  	return this.name;
  }

  /**
   * Set the paging values.
   * @param p The page required.
   * @param ps The pagesize to set.
   * @return The predicate (to cascade calls).
   */
  public final Predicate setPaging(int p, int ps) {
    // Paging stays off while pageSize is -1.
    this.page = p;
    this.pageSize = ps;
    return this;
  }

  /**
   * @return The pageSize.
   */
  public final int getPageSize() {
    return pageSize;
  }

  /**
   * @return The page.
   */
  public final int getPage() {
    return this.page;
  }

  /**
   * Sets the clause string contents of this typically long object
   *
   * @param clause The clause string to set.
   */
  public final void setClause(String clause) {
    this.clause = clause;
  }

  /**
   * Set the ordering string.
   * @param order the order to set
   */
  public final void setOrdering(String order) {
    this.ordering = order;
  }

  /**
   * Set the result string.
   * @param res the result to set
   */
  public final void setResult(String res) {
    this.result = res;
  }

  /**
   * @return The database this predicate applies to.
   */
  public final Database getDatabase() {
    return this.database;
  }

  /**
   * @return The query string.
   */
  public final String getClause() {
    return this.clause;
  }

  /**
   * @return The query order or null if none
   */
  public final String getOrdering() {
    return this.ordering;
  }

  /**
   * @return the query resulting
   */
  public final String getResult() {
	    return this.result;
	  }

  /**
   * Adds a parameter to a parameters hashtable.
   * @param param The parameter name
   * @param value The parameter value
   */
  public final void addParam(String param, Object value) {
    // For use by PSQuery, param must be a "Type name" declaration, e.g. "java.util.Date pNow".
    if(this.parameters == null)
      this.parameters = new HashMap<String, Object>();
    this.parameters.put(param, value);
  }

  /**
   * @return the complete parameters hashtable
   */
  public final Map<String, Object> getParameters() {
    // The internal map itself is returned, or null when no parameter was added.
    return this.parameters;
  }

  /**
   * @return the list of variables
   */
  public final List<String> getVariables() {
    return this.variables;
  }

  /**
   * Adds a variable to the list of variables.
   * @param variable The variable name
   */
  public final void addVariable(String variable) {
    if (this.variables == null) {
      this.variables = new ArrayList<String>();
    }
    this.variables.add(variable);
  }

  /* ========================= OTHER METHODS ========================= */

  /**
   * @return the complete subqueries map
   */
  public final Map<String, PSQuery<? extends DBObject>> getSubQueries() {
    return this.subqueries;
  }

  /**
   * @return Return the subquery candidate
   */
  public final String getCandidate(PSQuery<? extends DBObject> query) {
  	return this.candidates == null ? null : this.candidates.get(query);
  }

  /**
   * Add a subquery
   * @param subquery the subquery to add
   * @param variable the variable to bind to the subquery
   */
  public final void addSubQuery(PSQuery<? extends DBObject> subquery, String variable) {
    this.addSubQuery(subquery, variable, null);
  }

  /**
   * Add a subquery
   * @param subquery the subquery to add
   * @param variable the variable to bind to the subquery
   * @param candidate the object the subquery applies to
   */
  public final void addSubQuery(PSQuery<? extends DBObject> subquery, String variable, String candidate) {
    if (this.subqueries == null) {
      this.subqueries = new HashMap<String, PSQuery<? extends DBObject>>();
    }
    // A repeated variable replaces the earlier subquery.
    this.subqueries.put(variable, subquery);
    if (candidate != null) {
      if (this.candidates == null) {
        this.candidates = new HashMap<PSQuery<? extends DBObject>, String>();
      }
      this.candidates.put(subquery, candidate);
    }
  }

  /**
   * Adds the name, clause, parameters and properties of a predicate to this
   * predicate.
   *
   * @param pred The predicate to add.
   */
  public final void addPredicate(Predicate pred) {
    if(pred == null)
      return;
    // copy all the stuff from the added predicate
    // name
    if(pred.getName() != null || this.name != null) {
    	// Name merges only if either side has one, e.g. "a + unkownPredicate".
    	this.name = (this.name == null ? "unkownPredicate" : this.name)
    			+ " + "
    			+ (pred.getName() == null ? "unkownPredicate" : pred.getName());
    }
    // clause
    this.clause = (this.clause == null || this.clause.isEmpty()) ? pred.getClause() :
    		(pred.getClause() == null || pred.getClause().isEmpty()) ? this.clause :
            	"(" + this.clause + ") && (" + pred.getClause() + ")";
    // ordering
    if (this.ordering == null) {
      this.setOrdering(pred.getOrdering());
    }
    //result
    if (this.result == null) {
      this.setResult(pred.getResult());
    }
    // parameters
    if (this.parameters == null) {
      // The maps are copied so later additions here do not change pred. On duplicate keys, pred's
      // value wins.
      this.parameters = pred.getParameters() == null ? null : new HashMap<String, Object>(pred.getParameters());
    } else {
      if (pred.getParameters() != null) {
        this.parameters.putAll(pred.getParameters());
      }
    }
    // variables
    if (this.variables == null) {
    	// Variables are appended without removing duplicates.
    	this.variables = pred.getVariables() == null ? null : new ArrayList<String>(pred.getVariables());
    } else {
    	if (pred.getVariables() != null) {
    		this.variables.addAll(pred.getVariables());
    	}
    }
    // paging
    if (this.pageSize == -1) {
      this.setPaging(pred.getPage(), pred.getPageSize());
    }
    // subqueries
    Map<String, PSQuery<? extends DBObject>> predSubqueries = pred.getSubQueries();
    if (predSubqueries != null) {
      for (Map.Entry<String, PSQuery<? extends DBObject>> entry : predSubqueries.entrySet()) {
        String key = entry.getKey();
        PSQuery<? extends DBObject> pq = entry.getValue();
        // Subqueries are re-added with their candidates, so same-named variables are replaced by
        // pred's.
        this.addSubQuery(pq, key, pred.getCandidate(pq));
      }
    }
  }

  @Override
  public String toString() {
    return this.clause + (this.parameters == null || this.parameters.isEmpty()? "" :" (" + this.parameters.size() + " params)");
  }
}
