/*
 * Renders a Uses element with one child per flag. Every flag except bt starts as N, and the
 * setters override single values before getXMLElement is called.
 */
package federal.finahub.facepaylib.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Uses extends AbstractMessageElement {

  private String otp = "N";
  private String pin = "N";
  private String bt;
  private String pa = "N";
  private String pfa = "N";
  private String bio = "N";
  private String pi = "N";

  @Override
  public Element getXMLElement(Document doc) {
    Element ele = doc.createElement("Uses");
    addChildElement(doc, ele, "otp", otp);
    addChildElement(doc, ele, "pin", pin);
    // bt has no default, so unless setBt is called it is passed to addChildElement as null.
    addChildElement(doc, ele, "bt", bt);
    addChildElement(doc, ele, "pa", pa);
    // bio is written before pfa, which differs from the order in which the fields are declared.
    addChildElement(doc, ele, "bio", bio);
    addChildElement(doc, ele, "pfa", pfa);
    addChildElement(doc, ele, "pi", pi);
    return ele;
  }

  public void setBio(String bio) {
    this.bio = bio;
  }

  public void setBt(String bt) {
    this.bt = bt;
  }

  public void setOtp(String otp) {
    this.otp = otp;
  }

  public void setPa(String pa) {
    this.pa = pa;
  }

  public void setPfa(String pfa) {
    this.pfa = pfa;
  }

  public void setPi(String pi) {
    this.pi = pi;
  }

  public void setPin(String pin) {
    this.pin = pin;
  }

}
