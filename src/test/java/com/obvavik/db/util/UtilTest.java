/*
 * JUnit 4 tests that pin down the db.util helpers by building model objects in memory and checking
 * both return values and the fields the helpers write back. Three private builders keep setup to a
 * line or two: an array shorthand, an XLink with role and status, and a URI with an optional host.
 * Each test creates its own objects, so no state is shared and the tests may run in any order.
 * Most helpers get a plain case plus an edge-case test for null, empty and duplicate input.
 */
package com.obvavik.db.util;

import static org.junit.Assert.*;

import com.obvavik.db.model.Group;
import com.obvavik.db.model.Host;
import com.obvavik.db.model.URI;
import com.obvavik.db.model.XLink;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UtilTest {

  /**
   * Varargs shorthand so expected label lists read as a("a", "b"), and a() gives the empty array
   * used for no-label results.
   */
  private static String[] a(String... s) {
    return s;
  }

  private static XLink xlink(String role, String status) {
    XLink xl = new XLink();
    xl.setContentRole(role);
    xl.setStatus(status);
    return xl;
  }

  /**
   * A null host leaves the URI without a Host, so the external flag is ignored and the mailto case
   * can be built from scheme and path alone.
   */
  private static URI uri(String scheme, String host, boolean external, Integer port, String path) {
    URI uri = new URI();
    uri.setScheme(scheme);
    if (host != null) {
      Host h = new Host();
      h.setName(host);
      h.setExternal(external);
      uri.setHost(h);
    }
    uri.setPort(port);
    uri.setPath(path);
    return uri;
  }

  @Test
  public void flagsAdd() {
    assertEquals("abc", Flags.add("ab", 'c'));
  }

  @Test
  public void flagsRemove() {
    assertEquals("bc", Flags.remove("abca", 'a'));
  }

  @Test
  public void flagsEdgeCases() {
    // A null flag string acts as empty, re-adding a present flag changes nothing, and removing an
    // absent one returns the input. A result that would be empty comes back null, so "aa" minus
    // 'a' is null.
    assertEquals("x", Flags.add(null, 'x'));
    assertEquals("ab", Flags.add("ab", 'a'));
    assertEquals("ab", Flags.remove("ab", 'z'));
    assertNull(Flags.remove("aa", 'a'));
    assertNull(Flags.remove(null, 'a'));
    assertNull(Flags.remove("", 'a'));
  }

  @Test
  public void labelsOnURI() {
    URI uri = new URI();
    Labels.setLabels(uri, a("a", "b"));
    Labels.addLabels(uri, a("b", "c"));
    assertArrayEquals(a("a", "b", "c"), Labels.getLabels(uri));
    Labels.removeLabels(uri, a("a"));
    // The URI stores its labels as one comma-joined string. Set {a,b}, add {b,c} and remove {a}
    // keep b once, leaving "b,c".
    assertEquals("b,c", uri.getLabels());
  }

  @Test
  public void labelsOnXLink() {
    XLink xl = new XLink();
    Labels.setLabels(xl, a("a", "b"));
    Labels.addLabels(xl, a("b", "c"));
    assertArrayEquals(a("a", "b", "c"), Labels.getLabels(xl));
    Labels.removeLabels(xl, a("a", "c"));
    assertArrayEquals(a("b"), Labels.getLabels(xl));
  }

  @Test
  public void labelsOfURIFallBackToItsXLink() {
    URI uri = new URI();
    XLink xl = new XLink();
    uri.setXLink(xl);
    Labels.setLabels(xl, a("x"));
    // With no labels of its own, the URI reports those of its XLink. Adding y then writes "x,y" on
    // the URI itself.
    assertArrayEquals(a("x"), Labels.getLabels(uri));
    Labels.addLabels(uri, a("y"));
    assertEquals("x,y", uri.getLabels());
    // removing all labels of the URI also clears those of its XLink
    Labels.removeLabels(uri, a("x", "y"));
    assertArrayEquals(a(), Labels.getLabels(uri));
    // Removal through the URI is expected to reach the XLink and leave its properties null, not an
    // empty string.
    assertNull(xl.getProperties());
    // A null owner of either type gives an empty array, never null.
    assertArrayEquals(a(), Labels.getLabels((URI) null));
    assertArrayEquals(a(), Labels.getLabels((XLink) null));
  }

  @Test
  public void propertiesRoundTrip() {
    Map<String, List<String>> map = new HashMap<>();
    // Values mix the | separator, doubled bars, = and slashes, so the round trip passes only if
    // toString encodes them and toMap decodes them exactly.
    map.put("a", Arrays.asList("1", "x|y", "p||q=", "chapters/", "a/|b", "/"));
    map.put("b", Arrays.asList("2"));
    assertEquals(map, ObjectProperties.toMap(ObjectProperties.toString(map)));
  }

  @Test
  public void propertiesEdgeCases() {
    assertTrue(ObjectProperties.toMap(null).isEmpty());
    // A segment without = is skipped and a trailing | adds nothing, so both strings parse to the
    // same single-entry map.
    assertEquals(ObjectProperties.toMap("b=2|"), ObjectProperties.toMap("junk|b=2"));
    Map<String, List<String>> map = new HashMap<>();
    map.put("a", Arrays.asList());
    // A key with an empty list is dropped, so this map serializes to "".
    assertEquals("", ObjectProperties.toString(map));
  }

  @Test
  public void setXLinkProperty() {
    XLink xl = new XLink();
    xl.setProperties("a=1|b=2|");
    ObjectProperties.setXLinkProperty(xl, "a", Arrays.asList("3"));
    assertEquals(Arrays.asList("3"), ObjectProperties.toMap(xl.getProperties()).get("a"));
    // Writing a property also stamps the modified date.
    assertNotNull(xl.getModifiedDate());
    ObjectProperties.setXLinkProperty(xl, "a", null);
    // Passing null removes the key, and the remaining pair keeps its "key=value|" form.
    assertEquals("b=2|", xl.getProperties());
  }

  @Test
  public void uriIsExternal() {
    assertFalse(URIs.isExternal(uri("http", "h", false, 80, "/ps/a.psml")));
    assertTrue(URIs.isExternal(uri("http", "h", true, 80, "/ps/a.psml")));
  }

  @Test
  public void uriIsExternalEdgeCases() {
    assertFalse(URIs.isExternal(null));
    // Even with the host flag false, each of these counts as external: a path outside /ps, https,
    // or no port.
    assertTrue(URIs.isExternal(uri("http", "h", false, 80, "/other")));
    assertTrue(URIs.isExternal(uri("https", "h", false, 80, "/ps/a")));
    assertTrue(URIs.isExternal(uri("http", "h", false, null, "/ps/a.psml")));
  }

  @Test
  public void uriString() {
    assertEquals("http://h.org:8080/a/b", URIs.getURIString(uri("http", "h.org", true, 8080, "/a/b")));
  }

  @Test
  public void uriStringEdgeCases() {
    // Port 443 is omitted for https, and a URI with no host is written as scheme:path without
    // slashes.
    assertEquals("https://h.org/a", URIs.getURIString(uri("https", "h.org", true, 443, "/a")));
    assertEquals("mailto:joe@h.org", URIs.getURIString(uri("mailto", null, false, null, "joe@h.org")));
  }

  @Test
  public void xlinksIsComment() {
    // A Release role counts as a comment only once it has a status; a Version role with a status
    // does not.
    assertTrue(XLinks.isComment(xlink("archive-Comment", null)));
    assertFalse(XLinks.isComment(xlink("Documentation-Release", null)));
    assertTrue(XLinks.isComment(xlink("Documentation-Release", "done")));
    assertFalse(XLinks.isComment(xlink("Documentation-Version", "done")));
  }

  @Test
  public void xlinksIsArchived() {
    assertTrue(XLinks.isArchived(xlink("archive-Workflow", null)));
    // Both the archive- prefix and a bare Archive role count as archived.
    assertTrue(XLinks.isArchived(xlink("Archive", null)));
    assertFalse(XLinks.isArchived(xlink("Comment", null)));
  }

  @Test
  public void xlinksIsDraft() {
    XLink xl = xlink(null, null);
    xl.setAccepted(false);
    xl.setAuthorOnly(true);
    // Draft means not accepted and author-only, and accepting the same XLink flips the result.
    assertTrue(XLinks.isDraft(xl));
    xl.setAccepted(true);
    assertFalse(XLinks.isDraft(xl));
  }

  @Test
  public void xlinksIsVersion() {
    assertTrue(XLinks.isVersion(xlink("Documentation-Version", null)));
    assertTrue(XLinks.isVersion(xlink("Documentation-Release", null)));
    // The archive- prefix excludes a role from the version check.
    assertFalse(XLinks.isVersion(xlink("archive-Documentation-Release", null)));
  }

  @Test
  public void xlinksIsWorkflow() {
    assertTrue(XLinks.isWorkflow(xlink("archive-Workflow", "open")));
    // A Workflow role alone is not enough; a status is also needed.
    assertFalse(XLinks.isWorkflow(xlink("Workflow", null)));
    assertFalse(XLinks.isWorkflow(xlink("Comment", "open")));
  }

  @Test
  public void xlinksNullIsFalse() {
    assertFalse(XLinks.isComment(null));
    assertFalse(XLinks.isArchived(null));
    assertFalse(XLinks.isDraft(null));
    assertFalse(XLinks.isVersion(null));
    assertFalse(XLinks.isWorkflow(null));
    assertFalse(XLinks.isArchived(xlink(null, null)));
  }

  @Test
  public void xlinksThreadRoot() {
    XLink reply = new XLink();
    XLink root = new XLink();
    reply.addReplyTos(root);
    reply.addReplyTos(new XLink());
    // The root is the first XLink added to replyTos, and an XLink with no replyTos is its own
    // root.
    assertSame(root, XLinks.getThreadRoot(reply));
    assertSame(root, XLinks.getThreadRoot(root));
  }

  @Test
  public void groupNames() {
    Group g1 = new Group();
    g1.setName("g1");
    Group g2 = new Group();
    g2.setName("g2");
    // Names come back in the order of the input list.
    assertEquals(Arrays.asList("g1", "g2"), Groups.getGroupNames(Arrays.asList(g1, g2)));
  }

}
