package federal.finahub.facepaylib.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Data element: a type attribute and the encrypted PID as body text.
 */
public class Data extends AbstractMessageElement {

  private String text;
  private String type;

  @Override
  public Element getXMLElement(Document doc) {
    Element ele = doc.createElement("Data");
    addAttribute(ele, "type", type);
    ele.setTextContent(text);
    return ele;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setType(String type) {
    this.type = type;
  }
}
