/*
 * Writes an Identity element with id, type and verifiedName attributes fixed by the constructor;
 * InfoForReqPay places it first in its Info element.
 */
package federal.finahub.facepaylib.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Identity element with id, type and verifiedName attributes.
 */
public class Identity extends AbstractMessageElement {

  private String id;
  private String type;
  private String verifiedName;

  public Identity(String id, String type, String verifiedName) {
    this.id = id;
    this.type = type;
    this.verifiedName = verifiedName;
  }

  @Override
  public Element getXMLElement(Document doc) {
    Element ele = doc.createElement("Identity");
    // A null constructor argument leaves that attribute off.
    addAttribute(ele, "id", id);
    addAttribute(ele, "type", type);
    addAttribute(ele, "verifiedName", verifiedName);
    return ele;
  }
}
