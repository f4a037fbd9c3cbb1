/*
 * Holds the payer side of a payment request and turns it into a Payer DOM element. Five string
 * fields become attributes, and up to five nested message objects become child elements, each left
 * out when null. Callers fill it through the setters. They may call init to pass credential inputs
 * down to the Creds object, then call getXMLElement while building the whole request document.
 */
package federal.finahub.facepaylib.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PayerForReqPay extends AbstractMessageElement {

  private Ac ac;
  private String addr;
  private Amount amount;
  private String code;
  private Creds creds;
  private Device device;
  private InfoForReqPay info;
  private String name;
  private String seqNum;
  private String type;

  public Ac getAc() {
    return ac;
  }

  public Amount getAmount() {
    return amount;
  }

  /**
   * Reads the value straight from the Amount object, so setAmount must be called first or this
   * throws a NullPointerException.
   */
  public String getAmountValue() {
    return amount.getValue();
  }

  public Creds getCreds() {
    return creds;
  }

  public Device getDevice() {
    return device;
  }

  @Override
  public Element getXMLElement(Document doc) {
    Element ele = doc.createElement("Payer");
    addAttribute(ele, "addr", addr);
    addAttribute(ele, "name", name);
    addAttribute(ele, "type", type);
    addAttribute(ele, "seqNum", seqNum);
    addAttribute(ele, "code", code);

    // Children go in the fixed order Info, Device, Ac, Creds, Amount, and a null field leaves its
    // element out.
    if (info != null) {
      ele.appendChild(info.getXMLElement(doc));
    }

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
   * Hands all four arguments unchanged to the Creds object, so setCreds must come before this
   * call.
   */
  public void init(String nat, String credXML, String ip, String location) {
    creds.init(nat, credXML, ip, location);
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

  public void setInfo(InfoForReqPay info) {
    this.info = info;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSeqNum(String seqNum) {
    this.seqNum = seqNum;
  }

  public void setType(String type) {
    this.type = type;
  }
}
