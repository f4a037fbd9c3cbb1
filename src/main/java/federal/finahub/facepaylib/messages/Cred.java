/*
 * Writes a Cred element with type and subType attributes fixed at construction, and the Auth, if
 * set, as its only child.
 */
package federal.finahub.facepaylib.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Cred element with type and subType, holding the Auth.
 */
public class Cred extends AbstractMessageElement {

  private Auth auth;
  private String subType;
  private String type;

  /**
   * When Creds.init has to create the Cred, it passes AADHAAR and AADHAAR-BIO-FACE here.
   */
  public Cred(String type, String subType) {
    this.type = type;
    this.subType = subType;
  }

  public Auth getAuth() {
    return auth;
  }

  @Override
  public Element getXMLElement(Document doc) {
    Element ele = doc.createElement("Cred");
    addAttribute(ele, "type", type);
    addAttribute(ele, "subType", subType);
    if (auth != null) {
      ele.appendChild(auth.getXMLElement(doc));
    }
    return ele;
  }

  public void setAuth(Auth auth) {
    this.auth = auth;
  }
}
