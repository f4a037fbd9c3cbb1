package federal.finahub.facepaylib.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Tag element of a Device: a name and a value.
 */
public class Tag extends AbstractMessageElement {

  private String name;
  private String value;

  public Tag(String name, String value) {
    this.name = name;
    this.value = value;
  }

  @Override
  public Element getXMLElement(Document doc) {
    Element ele = doc.createElement("Tag");
    addAttribute(ele, "name", name);
    addAttribute(ele, "value", value);
    return ele;
  }
}
