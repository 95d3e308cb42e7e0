/*
 * Stand-in for the maker's XML writer library (org.obvavik.xmlwriter), which is not to be had here.
 * Only what this project calls: it writes XML attributes, escaped, to a java.io.Writer.
 */
package org.obvavik.xmlwriter;

import java.io.IOException;
import java.io.Writer;

public class XMLWriter {

  private final Writer writer;

  public XMLWriter(Writer writer) {
    this.writer = writer;
  }

  /**
   * Writes <code> name="value"</code>, with the value escaped for an attribute.
   */
  public void attribute(String name, String value) throws IOException {
    this.writer.write(' ');
    this.writer.write(name);
    this.writer.write("=\"");
    for (char c : value.toCharArray()) {
      switch (c) {
        case '&': this.writer.write("&amp;"); break;
        case '<': this.writer.write("&lt;"); break;
        case '"': this.writer.write("&quot;"); break;
        default: this.writer.write(c);
      }
    }
    this.writer.write('"');
  }

}
