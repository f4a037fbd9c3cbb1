/*
 * Builds the Payer element from values given through its setters: the addr, name, seqNum and code
 * attributes first, then the child elements, with each null part left out. init fills in the
 * credentials from a captured PID block.
 */
package federal.finahub.facepaylib.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Payer element for ReqBioAuth, with children Device, Ac, Creds and Amount. Unset parts are left
 * out.
 */
public class Payer extends AbstractMessageElement {

  private Ac ac;
  private String addr;
  private Amount amount;
  private String code;
  private Creds creds;
  private Device device;
  private String name;
  private String seqNum;

  public Ac getAc() {
    return ac;
  }

  /**
   * Call this only after setAmount with a non-null Amount: amount is not checked here, so an unset
   * amount throws NullPointerException.
   */
  public String getAmountValue() {
    return amount.getValue();
  }

  public Creds getCreds() {
    return creds;
  }

  @Override
  public Element getXMLElement(Document doc) {
    Element ele = doc.createElement("Payer");
    addAttribute(ele, "addr", addr);
    addAttribute(ele, "name", name);
    addAttribute(ele, "seqNum", seqNum);
    addAttribute(ele, "code", code);

    // Children are appended in the order of these blocks, so this order sets the child order in
    // the XML, and reordering them changes the output.
    if (device != null) {
      ele.appendChild(device.getXMLElement(doc));
    }
    if (ac != null) {
      ele.appendChild(ac.getXMLElement(doc));
    }
    if (creds != null) {
      ele.appendChild(creds.getXMLElement(doc));
    }
    if (amount != null) {
      ele.appendChild(amount.getXMLElement(doc));
    }
    return ele;
  }

  /**
   * Fills the Creds from the PID block, creating them if unset, and sets the Auth's txn to refId.
   */
  public void init(String refId, String nat, String credXML, String ip) {
    // A Creds already given through setCreds is reused and refilled here rather than replaced.
    if (creds == null) {
      creds = new Creds();
    }
    creds.init(nat, credXML, ip, null);
    // This runs after creds.init, so init cannot overwrite the txn set here.
    creds.getCred().getAuth().setTxn(refId);
  }

  public void setAc(Ac ac) {
    this.ac = ac;
  }

  public void setAddr(String addr) {
    this.addr = addr;
  }

  public void setAmount(Amount amount) {
    this.amount = amount;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setCreds(Creds creds) {
    this.creds = creds;
  }

  public void setDevice(Device device) {
    this.device = device;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSeqNum(String seqNum) {
    this.seqNum = seqNum;
  }
}
