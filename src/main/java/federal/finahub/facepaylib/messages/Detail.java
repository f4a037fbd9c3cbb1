/*
 * Writes a Detail element with name and value attributes taken from the constructor; Ac appends
 * one for each list entry.
 */
package federal.finahub.facepaylib.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Detail element of an Ac: a name and a value.
 */
public class Detail extends AbstractMessageElement {

  private String name;
  private String value;

  public Detail(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  @Override
  public Element getXMLElement(Document doc) {
    Element ele = doc.createElement("Detail");
    addAttribute(ele, "name", name);
    // A null name or value is left off rather than written as empty.
    addAttribute(ele, "value", value);
    return ele;
  }
}
