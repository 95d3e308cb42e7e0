/*
 * Checks that a new XMLDocument named "n" starts with no root element, and that an element
 * appended to its DOM Document becomes its document element.
 */
package com.obvavik.db;

import static org.junit.Assert.*;

import org.junit.Test;
import org.w3c.dom.Element;

public class XMLDocumentTest {

  @Test
  public void newDocumentIsEmptyAndUsable() {
    XMLDocument xml = new XMLDocument("n");
    assertNull(xml.getDocumentElement());
    Element root = xml.getDocument().createElement("root");
    xml.getDocument().appendChild(root);
    assertSame(root, xml.getDocumentElement());
    assertEquals("n", xml.getName());
  }

}
