package federal.finahub.facepaylib.messages;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the message parts. Each part writes its own element, and null values are left out.
 */
public abstract class AbstractMessageElement {

  protected void addAttribute(Element ele, String name, String value) {
    if (value != null) {
      ele.setAttribute(name, value);
    }
  }

  /**
   * Appends {@code <name>value</name>} to parent, after any children already there.
   */
  protected void addChildElement(Document doc, Element parent, String name, String value) {
    if (value != null) {
      Element child = doc.createElement(name);
      child.setTextContent(value);
      parent.appendChild(child);
    }
  }

  /**
   * The current time in the default zone, e.g. 2024-03-05T14:07:00.123+05:30.
   */
  public String getTimeStamp() {
    String ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
    return ts.substring(0, ts.length() - 2) + ":" + ts.substring(ts.length() - 2);
  }

  public abstract Element getXMLElement(Document doc);
}
