package com.obvavik.db;

import com.obvavik.db.model.DBObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jdo.JDOException;
import javax.jdo.Query;

/**
 * Collects clauses, declarations, parameters and subqueries, and builds a fresh JDO Query from
 * them on each toQuery() call.
 */
public class PSQuery<T extends DBObject> {
  /* ~~~~~~~~~~~~~~~~~~~~~~~~~~ INSTANCE VARIABLES ~~~~~~~~~~~~~~~~~~~~~~~~~~ */

  /** The class of resulting objects. */
  private final Class<? extends DBObject> queryClass;
  /** The database connection to execute the query on. */
  private final Database db;
  /** The query ordering. */
  private String ordering = null;
  /** The query result variable. */
  private String result = null;
  /** The query page size. */
  private int pageSize = -1;
  /** Whether or not to get page size plus 1 results. */
  private boolean pagePlusOne = false;
  /** The current query page. */
  private int page = 1;
  /** The query statements. */
  private List<String> queryClauses = null;
  /** The parameters declaration. */
  private List<String> paramDeclarations = null;
  /** The variables declaration. */
  private List<String> variables = null;
  /** The query parameters. */
  private Map<String, Object> params = null;
  /** The subqueries */
  private Map<String, PSQuery<? extends DBObject>> subqueries = null;
  /** The subqueries candidates. */
  private Map<PSQuery<? extends DBObject>, String> candidates = null;

  /* ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ CONSTRUCTORS ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ */

  /**
   * Creates a new query.
   * @param cl      The returned objects class.
   * @param clause  The query clause
   * @param pred    The query predicate.
   */
  public PSQuery(Class<? extends DBObject> cl, String clause, Object pred) {
    // Typed as Object, so the Predicate type is checked at run time.
    if (!(pred instanceof Predicate)) {
      throw new IllegalArgumentException("Predicate must be an instance of com.obvavik.db.Predicate class");
    }
    this.queryClass = cl;
    this.params = new HashMap<String, Object>();
    Predicate predicate = (Predicate)pred;
    this.db = predicate.getDatabase();
    // The given clause comes first and the predicate's clause second; both are ANDed together in
    // getQueryString.
    this.addClause(clause);
    this.addClause(predicate.getClause());
    this.setResult(predicate.getResult());
    this.setPaging(predicate.getPage(), predicate.getPageSize());
    this.setOrdering(predicate.getOrdering());
    // Predicate parameter keys go through addParameter, so each key must be a "Type name"
    // declaration, not a bare name.
    this.addParameters(predicate.getParameters());
    this.addVariables(predicate.getVariables());
    // Runs after the other settings. Each subquery variable is also declared through addVariable,
    // so it needs a space as well.
    this.addSubQueries(predicate);
	}

  /**
   * Creates a new query.
   * @param cl The returned objects class.
   * @param db The database connection
   */
  public PSQuery(Class<? extends DBObject> cl, Database db) {
    this.queryClass = cl;
    this.db = db;
    this.params = new HashMap<String, Object>();
  }

  /* ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ METHODS ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ */

  /**
   * @return The class for the method.
   */
  public Class<? extends DBObject> getQueryClass() {
    return this.queryClass;
  }

  /**
   * Set the paging values.
   * @param page The page required.
   * @param pagesize The pagesize to set.
   */
  public void setPaging(int page, int pagesize) {
    this.page = page;
    // A page size of -1 means no paging is applied in toQuery.
    this.pageSize = pagesize;
  }

  /**
   * Set the paging values.
   * @param page The page required.
   * @param pagesize The pagesize to set.
   * @param plusone Whether to get one more results as indicator of whether more pages
   */
  public void setPaging(int page, int pagesize, boolean plusone) {
    this.page = page;
    this.pageSize = pagesize;
    this.pagePlusOne = plusone;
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
    return page;
  }

  /**
   * Set the ordering.
   * @param order the order to set
   */
  public void setOrdering(String order) {
    this.ordering = order;
  }

  /**
   * @param res the result to set
   */
  public void setResult(String res) {
    this.result = res;
  }

  /**
   * @param clause The clause to add.
   */
  public void addClause(String clause) {
    if(clause == null || clause.length()==0) {
      return;
    }
    if (this.queryClauses == null) {
      this.queryClauses = new ArrayList<String>();
    }
    this.queryClauses.add(clause);
  }

  /**
   * @param vars The variables to add.
   */
  public void addVariables(List<String> vars) {
    if (vars == null) return;
    for (String variable : vars) {
      this.addVariable(variable);
    }
  }

  /**
   * Add a variable.
   * @param variable the variable to declare
   */
  public void addVariable(String variable) {
    if (this.variables == null) {
      this.variables = new ArrayList<String>();
    }
    // A declaration must have a type and a name separated by a space, e.g. "Item i".
    if (variable.indexOf(' ') == -1) {
      throw new IllegalArgumentException(variable+" is not a valid variable.");
    }
    this.variables.add(variable);
  }

  /**
   * Adds the parameters.
   * @param parameters The parameters to add.
   */
  public void addParameters(Map<String, Object> parameters) {
    if (parameters == null) return;
    for (Map.Entry<String, Object> entry : parameters.entrySet()) {
      this.addParameter(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Add a parameter.
   * @param declaration : parameter type + parameter variable
   *                       e.g.,  java.util.Date pNow
   * @param value : parameter value
   */
  public void addParameter(String declaration, Object value) {
    if (declaration == null) return;
    if (this.paramDeclarations == null) {
      this.paramDeclarations = new ArrayList<String>();
    }
    if (declaration.indexOf(' ') == -1) {
      throw new IllegalArgumentException(declaration+" is not a valid parameter declaration.");
    }
    this.paramDeclarations.add(declaration);
    // The text after the first space is the parameter name: "java.util.Date pNow" stores its value
    // under "pNow".
    String[] paramDetails = declaration.split(" ");
    // A null value for a String-typed parameter is stored as the four-letter text "null".
    if (value == null && paramDetails[0].endsWith("String")) value = "null";
    this.params.put(paramDetails[1], value);
  }

  /**
   * Adds a subquery.
   * @param subquery the subquery to add
   * @param variable the variable it is assigned to
   */
  public void addSubQuery(PSQuery<? extends DBObject> subquery, String variable) {
    this.addSubQuery(subquery, variable, null);
  }

  /**
   * Adds a subquery.
   * @param subquery  the subquery to add
   * @param variable  the variable it is assigned to
   * @param candidate the subquery candidate
   */
  public void addSubQuery(PSQuery<? extends DBObject> subquery, String variable, String candidate) {
    if (this.subqueries == null) this.subqueries = new HashMap<String, PSQuery<? extends DBObject>>();
    // Reusing a variable replaces the earlier subquery, but its declaration is added again.
    this.subqueries.put(variable, subquery);
    this.addVariable(variable);
    if (candidate != null) {
      if (this.candidates == null) this.candidates = new HashMap<PSQuery<? extends DBObject>, String>();
      // Keyed by the subquery instance itself; PSQuery does not override equals, so only the same
      // object matches.
      this.candidates.put(subquery, candidate);
    }
  }

  /**
   * Executes the query
   * @return the list of returned objects.
   * @throws QueryFailedException if fails to execute query.
   */
  @SuppressWarnings({"unchecked" })
  public List<T> execute() throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = this.toQuery();
      // The result is copied into a new list before closeAll in finally releases the query
      // results.
      return new ArrayList<T>((Collection<T>) q.executeWithMap(this.getParameters()));
    } catch (JDOException ex) {
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      long after = System.currentTimeMillis();
      long diff = after - before;
      // Only calls slower than DatabaseQuery.profiling milliseconds are printed; st[2] is the
      // caller of execute.
      if (diff > DatabaseQuery.profiling) {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        StackTraceElement current = st.length > 2? st[2] : null;
        System.out.println("DB-JDO: PS Query " + current + " ---> " + diff+"ms.");
      }
    }
  }

  /**
   * Executes a query that only returns a count.
   * @return the count returned by the query.
   * @throws QueryFailedException if fails to execute query.
   */
  public Long executeCount() throws QueryFailedException {
    long before = System.currentTimeMillis();
    // Saved so the finally block can restore the caller's result setting.
    String result = this.result;
    // set count
    if (this.result == null) {
      this.result = "COUNT(this)";
    } else if(!(this.result.toLowerCase().startsWith("count"))){
      this.result = "COUNT("+this.result+")";
    }
    // execute
    Query q = null;
    try {
      q = this.toQuery();
      // Overrides any paging range toQuery applied, so the count covers every match.
      q.setRange(0, Long.MAX_VALUE);
      // Assumes the count result comes back as a single Long.
      return (Long)q.executeWithMap(this.getParameters());
    } catch (JDOException ex) {
      throw new QueryFailedException(ex.getMessage());
    } finally {
      this.result = result;
      if (q != null) q.closeAll();
      long after = System.currentTimeMillis();
      long diff = after - before;
      if (diff > DatabaseQuery.profiling){
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        StackTraceElement current = st.length > 2? st[2] : null;
        System.out.println("DB-JDO: PS Query " + current + " ---> " + diff+"ms.");
      }
    }
  }

  /**
   * @return the JDO query for this PS Query.
   */
  @SuppressWarnings("unchecked")
  public Query toQuery() {
    // The filter string is rebuilt from the clauses on each call.
    Query q = this.db.getPersistenceManager().newQuery(queryClass, this.getQueryString());
    q.declareVariables(this.getVariablesDeclaration());
    q.declareParameters(this.getParametersDeclaration());
    if (this.ordering != null) q.setOrdering(this.ordering);
    if (this.result != null) q.setResult(this.result);
    if (this.subqueries != null) {
      if (!this.subqueries.isEmpty()) {
        for (String var : this.subqueries.keySet()) {
          PSQuery<? extends DBObject> pq = this.subqueries.get(var);
          String candidate = this.candidates == null? null : this.candidates.get(pq);
          // Each subquery is built recursively with its own parameter map.
          q.addSubquery(pq.toQuery(), var, candidate, pq.getParameters());
        }
      }
    }
    // set paging
    if (this.pageSize != -1) DatabaseQuery.setPaging(q, this.page, this.pageSize, this.pagePlusOne);
    return q;
  }

  /**
   * @return The query parameters
   */
  public Map<String, Object> getParameters() {
    return this.params;
  }

  /**
   * Adds the subqueries of the given predicate to this query.
   * @param pred the predicate holding the subqueries
   */
  private void addSubQueries(Predicate pred) {
    Map<String, PSQuery<? extends DBObject>> subqueries = pred.getSubQueries();
    if (subqueries == null) return;
    for (Map.Entry<String, PSQuery<? extends DBObject>> entry : subqueries.entrySet()) {
      String var = entry.getKey();
      PSQuery<? extends DBObject> query = entry.getValue();
      this.addSubQuery(query, var, pred.getCandidate(query));
    }

  }

  /**
   * @return declaration of all the query variables.
   */
  private String getVariablesDeclaration() {
    // Declarations are joined by "; "; with none, the empty string is declared.
    StringBuilder variablesString = new StringBuilder();
    if (this.variables != null) {
      Iterator<String> i = this.variables.iterator();
      while (i.hasNext()) {
        variablesString.append(i.next());
        if (i.hasNext()) {
          variablesString.append("; ");
        }
      }
    }
    return variablesString.toString();
  }

  /**
   * @return declaration of all the parameters.
   */
  private String getParametersDeclaration() {
    // Parameter declarations are joined by ", " in insertion order.
    StringBuilder parametersString = new StringBuilder("");
    if (this.paramDeclarations != null) {
      Iterator<String> i = this.paramDeclarations.iterator();
      while (i.hasNext()) {
        parametersString.append(i.next());
        if(i.hasNext()) {
          parametersString.append(", ");
        }
      }
    }
    return parametersString.toString();
  }


  /**
   * Return the query string representation.
   * @return the query string representation of the query clauses.
   */
  private String getQueryString() {
    StringBuilder queryString = new StringBuilder("");
    if (this.queryClauses != null) {
      Iterator<String> i = this.queryClauses.iterator();
      while (i.hasNext()) {
        String str = i.next();
        // A one-word clause is treated as a boolean field: ["x > 1", "active"] gives "(x > 1) &&
        // (active == true)". With no clauses the filter is empty.
        if (str.indexOf(' ') == -1) {
          str += " == true";
        }
        queryString.append("(").append(str).append(")");
        if (i.hasNext()) {
          queryString.append(" && ");
        }
      }
    }
    return queryString.toString();
  }

}
