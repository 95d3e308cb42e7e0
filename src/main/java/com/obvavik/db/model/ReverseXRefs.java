package com.obvavik.db.model;

import com.obvavik.common.properties.GlobalSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A bean to hold reverse xrefs for a lot of documents
 * This limit the number of reverse xrefs by keeping a max
 * and ignore any references added after that
 *
 */
public final class ReverseXRefs {

  /**
   * Default number of reverse xrefs returned.
   */
  public static final int MAX_REVERSE_XREFS = 1000;

  /**
   * Maps each fragment key to the distinct xlids that refer to it.
   */
  private final Map<String, Collection<Long>> xrefs = new HashMap<>();

  private final int max;

  /**
   * Counts distinct (fragment, xlid) pairs across all fragments.
   */
  private int size = 0;

  /**
   * Fixed at construction from the requested size, not from what is added later.
   */
  private final boolean reachedMax;

  /**
   * Creates a bean to hold reverse xrefs,
   * limiting the max number according to the global properties
   *
   * @param size of entries requested
   */
  public ReverseXRefs(int size) {
    this.max = GlobalSettings.get("maxReverseXRefs", MAX_REVERSE_XREFS);
    // With the default max of 1000, a requested size of 1500 marks the limit as reached even
    // before any entry is added.
    this.reachedMax = size > this.max;
  }


  /**
   * Add one entry
   * @param frag uriid : fragment
   * @param xlid  the xlid it links to
   */
  public void addReverseXRef(String frag, Long xlid) {
    // Once max pairs are stored, any further pair is dropped silently, even for a known fragment.
    if (this.size >= this.max) return;
    Collection<Long> ids = xrefs.get(frag);
    if (ids == null) {
      ids = new ArrayList<>();
      this.xrefs.put(frag, ids);
    }
    if (!ids.contains(xlid)) {
      ids.add(xlid);
      this.size++;
    }
  }

  /**
   * @return the list of all referring document as xlids
   */
  public Collection<Long> getReverseXRefs(String frag) {
    // Null for an unknown fragment. Otherwise returns the stored list itself, not a copy.
    return this.xrefs.get(frag);
  }

  /**
   * @return true if limit has been reached
   */
  public boolean isLimitReached() {
    return this.reachedMax;
  }

}
