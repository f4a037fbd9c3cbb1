package federal.finahub.facepaylib.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Payees element for ReqPay. It has no content, so this writes an empty Payees element.
 */
public class Payees extends AbstractMessageElement {

  @Override
  public Element getXMLElement(Document doc) {
    return doc.createElement("Payees");
  }
}
