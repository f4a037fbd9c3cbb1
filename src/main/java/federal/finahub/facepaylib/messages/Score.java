/*
 * Writes a Score element with provider, type and value attributes fixed at construction, each left
 * off when null.
 */
package federal.finahub.facepaylib.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Score element of RiskScores with provider, type and value attributes.
 */
public class Score extends AbstractMessageElement {

  private String provider;
  private String type;
  private String value;

  /**
   * The constructor takes type, value and provider in that order, which differs from the order the
   * attributes are written, so callers must follow this signature.
   */
  public Score(String type, String value, String provider) {
    this.type = type;
    this.value = value;
    this.provider = provider;
  }

  @Override
  public Element getXMLElement(Document doc) {
    Element ele = doc.createElement("Score");
    addAttribute(ele, "provider", provider);
    addAttribute(ele, "type", type);
    addAttribute(ele, "value", value);
    return ele;
  }
}
