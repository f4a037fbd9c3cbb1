/*
 * Writes an Amount element whose value and curr attributes come from the setters; an unset one is
 * left off.
 */
package federal.finahub.facepaylib.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Amount element with value and currency attributes.
 */
public class Amount extends AbstractMessageElement {

  private String curr;
  private String value;

  public String getValue() {
    return value;
  }

  @Override
  public Element getXMLElement(Document doc) {
    Element ele = doc.createElement("Amount");
    // Payer.getAmountValue reads this same string back through getValue.
    addAttribute(ele, "value", value);
    addAttribute(ele, "curr", curr);
    return ele;
  }

  public void setCurr(String curr) {
    this.curr = curr;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
