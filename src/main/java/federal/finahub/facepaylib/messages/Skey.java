/*
 * Renders an Skey element with the ci value as an attribute and the text field as its text
 * content.
 */
package federal.finahub.facepaylib.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Skey extends AbstractMessageElement {

  private String ci;
  private String text;

  @Override
  public Element getXMLElement(Document doc) {
    Element ele = doc.createElement("Skey");
    addAttribute(ele, "ci", ci);
    ele.setTextContent(text);
    return ele;

  }

  public void setCi(String ci) {
    this.ci = ci;
  }

  public void setText(String text) {
    this.text = text;
  }

}
