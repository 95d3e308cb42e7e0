package com.obvavik.db;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A simple class to associate dom Documents to a name.
 */
public class XMLDocument {

  /** The dom document. */
  private Document doc;

  /**
   * @return the encapsulated DOM document object
   */
  public Document getDocument() {
    return this.doc;
  }

  /**
   * @return the document element
   */
  public Element getDocumentElement() {
    return this.doc.getDocumentElement();
  }

  /** The associated name. */
  private String name;

  /**
   * @return the document name
   */
  public String getName() {
    return this.name;
  }

  /**
   * Generates a new empty XML document
   * @param n the document name
   */
  public XMLDocument(String n) {
    DocumentBuilderFactory builderf = DocumentBuilderFactory.newInstance();
    try {
      DocumentBuilder builder = builderf.newDocumentBuilder();
      // If the builder cannot be configured, the error is only logged and doc stays null.
      // getDocumentElement would then throw NullPointerException.
      this.doc = builder.newDocument();
    } catch (ParserConfigurationException ex) {
      LoggerFactory.getLogger(XMLDocument.class).error("Unable to parse document", ex);
    }
    this.name = n;
  }

  /**
   * Create a new XML document from an existing dom document
   * @param d the document object
   * @param n the document name
   */
  public XMLDocument(Document d, String n) {
    // The given document is stored as is, not copied.
    this.doc = d;
    this.name = n;
  }

}
