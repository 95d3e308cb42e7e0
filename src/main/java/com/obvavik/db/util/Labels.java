/*
 * Labels are read, set, added and removed on URI and XLink records, with each kind keeping them in
 * a different place. A URI keeps them as one comma-joined string in its labels field. An XLink
 * keeps them as repeated "label" entries in its properties string, which ObjectProperties encodes
 * and decodes. Add and remove read the current labels with getLabels, merge or filter them in a
 * list, and write the result back through the matching setLabels.
 */
package com.obvavik.db.util;

import com.obvavik.common.util.Strings;
import com.obvavik.db.model.GroupForURI;
import com.obvavik.db.model.URI;
import com.obvavik.db.model.XLink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class Labels {

  private Labels() {
  }

  public static void setLabels(URI uri, String[] labels) {
    if (uri == null) return;
    // A null or empty array is stored as null.
    uri.setLabels(labelsToCommaSeparated(labels));
  }

  public static void setLabels(XLink xl, String[] labels) {
    if (xl == null) return;
    // A null or empty array drops the "label" entry; setXLinkProperty also sets the modified date.
    ObjectProperties.setXLinkProperty(xl, "label", labels == null? null : Arrays.asList(labels));
  }

  public static void addLabels(URI uri, String[] labels) {
    if (uri == null || labels == null || labels.length == 0) return;
    // When the URI's own field is null, these come from its XLink, but the merged result is
    // written to the URI field.
    String[] existing = getLabels(uri);
    String[] toSet;
    if (existing == null || existing.length == 0) {
      toSet = labels;
    } else {
      List<String> labs = new ArrayList<>();
      for (String label : existing) {
        labs.add(label);
      }
      for (String label : labels) {
        // Existing order is kept and only unseen labels are appended, so existing [a,b] plus [b,c]
        // gives [a,b,c].
        if (!labs.contains(label)) {
          labs.add(label);
        }
      }
      toSet = labs.toArray(new String[] {});
    }
    setLabels(uri, toSet);
  }

  public static void addLabels(XLink xl, String[] labels) {
    if (xl == null || labels == null || labels.length == 0) return;
    String[] existing = getLabels(xl);
    String[] toSet;
    if (existing == null || existing.length == 0) {
      toSet = labels;
    } else {
      List<String> labs = new ArrayList<>();
      for (String label : existing) {
        labs.add(label);
      }
      for (String label : labels) {
        if (!labs.contains(label)) {
          labs.add(label);
        }
      }
      toSet = labs.toArray(new String[] {});
    }
    setLabels(xl, toSet);
  }

  public static void removeLabels(URI uri, String[] labels) {
    if (uri == null || labels == null || labels.length == 0) return;
    String[] existing = getLabels(uri);
    if (existing == null || existing.length == 0)
      return;

    List<String> toremove = Arrays.asList(labels);

    List<String> newlabs = new ArrayList<>();
    for (String label : existing) {
      if (!toremove.contains(label)) {
        newlabs.add(label);
      }
    }
    // If every label was removed, the empty array makes setLabels store null.
    setLabels(uri, newlabs.toArray(new String[] {}));
  }

  public static void removeLabels(XLink xl, String[] labels) {
    if (xl == null || labels == null || labels.length == 0) return;
    String[] existing = getLabels(xl);
    if (existing == null || existing.length == 0)
      return;

    List<String> toremove = Arrays.asList(labels);

    List<String> newlabs = new ArrayList<>();
    for (String label : existing) {
      if (!toremove.contains(label)) {
        newlabs.add(label);
      }
    }
    // An empty result removes the "label" property entirely.
    setLabels(xl, newlabs.toArray(new String[] {}));
  }

  public static String labelsToCommaSeparated(String[] labels) {
    if (labels == null || labels.length == 0) return null;
    // For example, [a,b] becomes "a,b", which getLabels(URI) splits back.
    return Strings.join(labels, ',');
  }
  
  public static String[] getLabels(XLink xl) {
    if (xl == null) return new String[] {};
    return getLabels(xl.getProperties()).toArray(new String[] {});
  }
  
  public static String[] getLabels(GroupForURI gfu) {
    if (gfu == null || gfu.getLabels() == null) return new String[0];
    return gfu.getLabels().split(",");
  }

  public static String[] getLabels(URI uri) {
    if (uri == null) return new String[] {};
    // XLink properties are only consulted when the URI field is null.
    if (uri.getLabels() != null) return uri.getLabels().split(",");
    return getLabels(uri.getXLink());
  }

  private static List<String> getLabels(String props) {
    List<String> labels = new ArrayList<>();
    if (props == null) return labels;
    // Only the "label" key is kept, with one entry per stored value.
    Map<String, List<String>> properties = ObjectProperties.toMap(props);
    List<String> values = properties.get("label");
    if (values != null) {
      labels.addAll(values);
    }
    return labels;
  }

  public static boolean labelsAreDifferent(String[] oldLabels, String[] newLabels) {

    // saved set null
    if (oldLabels == null) {
      // A null set counts as empty, so null against [] is not different.
      return newLabels != null && newLabels.length > 0;
    }
    // new set null
    if (newLabels == null) {
      return oldLabels.length > 0;
    }
    // different lengths
    if (oldLabels.length != newLabels.length) {
      return true;
    }

    // check if new labels in old ie. if any new label not in old they are different

    for (int i = 0; i < newLabels.length; i++) {
      boolean labelExists = false;
      for (int j = 0; j < oldLabels.length; j++) {
        if (newLabels[i].equals(oldLabels[j])) {
          labelExists = true;
          break;
        }
      }
      if (!labelExists) {
        return true;
      }
    }
    return false;
  }
}
