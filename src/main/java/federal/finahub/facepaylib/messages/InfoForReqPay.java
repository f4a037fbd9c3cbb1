package federal.finahub.facepaylib.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Info element for ReqPay's Payer, with children Identity and Rating. Unset parts are left out.
 */
public class InfoForReqPay extends AbstractMessageElement {

  private Identity identity;
  private Rating rating;

  @Override
  public Element getXMLElement(Document doc) {
    Element ele = doc.createElement("Info");
    if (identity != null) {
      ele.appendChild(identity.getXMLElement(doc));
    }
    if (rating != null) {
      ele.appendChild(rating.getXMLElement(doc));
    }
    return ele;
  }

  public void setIdentity(Identity identity) {
    this.identity = identity;
  }

  public void setRating(Rating rating) {
    this.rating = rating;
  }
}
