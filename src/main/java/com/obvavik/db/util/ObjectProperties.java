package com.obvavik.db.util;

import com.obvavik.db.model.XLink;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utilities to use with the properties of an object.
 *
 * <p>
 * This class manages the properties as String and List of Strings.
 */
public final class ObjectProperties {

  private ObjectProperties() {
  }

  /**
   * Returns the properties as a key/value pairs as a Map.
   *
   * @param properties The properties as String
   *
   * @return the corresponding Map.
   */
  public static Map<String, List<String>> toMap(String properties) {
    Map<String, List<String>> map = new HashMap<>();
    if (properties == null) return map;
    // Splits on a single '|' that is neither preceded by "/|" nor followed by another '|'. This
    // keeps the "/||" escape written by toString inside its value, e.g. "k=a/||b|" gives k ->
    // "a|b".
    for (String prop : properties.split("(?<!/\\|)\\|(?!\\|)")) {
      int eq = prop.indexOf('=');
      // Segments without '=' are skipped. The name ends at the first '=', so a value may itself
      // contain '='.
      if (eq != -1) {
        String name = prop.substring(0, eq);
        List<String> values = map.get(name);
        if (values == null) {
          values = new ArrayList<>();
          map.put(name, values);
        }
        // Values for a repeated name are collected in the order they appear.
        values.add(prop.substring(eq + 1).replaceAll("/\\|\\|", "|"));
      }
    }
    return map;
  }

  /**
   * Returns the properties as a String.
   *
   * @param properties The properties as a Map.
   *
   * @return the corresponding String
   */
  public static String toString(Map<String, List<String>> properties) {
    StringBuilder props = new StringBuilder();
    for (Map.Entry<String, List<String>> property : properties.entrySet()) {
      String name = property.getKey();
      List<String> values = property.getValue();
      // A null or empty list writes nothing, so that property disappears from the string.
      if (values != null && !values.isEmpty()) {
        for (String value : values) {
          // Each value gets its own name=value pair, e.g. two labels give "label=x|label=y|".
          // Entry order follows the HashMap.
          props.append(name).append('=');
          // Each '|' in a value becomes "/||", so a value holding '|' survives the round trip
          // through toMap.
          props.append(value.replaceAll("\\|", "/||"));
          props.append('|');
        }
      }
    }
    return props.toString();
  }

  /**
   * Update a specific property in an XLink object.
   *
   * @param xl The XLink to modify
   * @param propname The property name
   * @param propvalues The new property values - replaces properties which may exist currently.
   */
  public static void setXLinkProperty(XLink xl, String propname, List<String> propvalues) {
    if (xl == null || propname == null) return;
    Map<String, List<String>> existingProps = toMap(xl.getProperties());
    if (propvalues == null || propvalues.isEmpty()) {
      existingProps.remove(propname);
    } else {
      existingProps.put(propname, propvalues);
    }
    xl.setProperties(toString(existingProps));
    // The modified date is touched on every call, even when the serialized properties end up
    // unchanged.
    xl.setModifiedDate(new Date());
  }

}
