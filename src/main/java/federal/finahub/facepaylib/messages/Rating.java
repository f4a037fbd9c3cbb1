/*
 * Wraps one verified address and renders it as a Rating element whose only content is the
 * verifiedAddress attribute.
 */
package federal.finahub.facepaylib.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Rating extends AbstractMessageElement {

  private String verifiedAddress;

  public Rating(String verifiedAddress) {
    super();
    this.verifiedAddress = verifiedAddress;
  }

  public String getVerifiedAddress() {
    return verifiedAddress;
  }

  @Override
  public Element getXMLElement(Document doc) {

    Element ele = doc.createElement("Rating");
    // Unlike the other elements here, this sets the attribute directly instead of going through
    // addAttribute.
    ele.setAttribute("verifiedAddress", verifiedAddress);

    return ele;
  }

  public void setVerifiedAddress(String verifiedAddress) {
    this.verifiedAddress = verifiedAddress;
  }
}
