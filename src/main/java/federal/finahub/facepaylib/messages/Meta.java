/*
 * Writes a Meta element whose attributes describe the capture device; Creds.init fills dpId,
 * rdsId, rdsVer, dc, mi and mc from the PID block's DeviceInfo element.
 */
package federal.finahub.facepaylib.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Meta element with the capture device's details as attributes.
 */
public class Meta extends AbstractMessageElement {

  private String dc;
  private String dpId;
  private String mc;
  private String mi;
  private String rdsId;
  private String rdsVer;
  private String udc;

  @Override
  public Element getXMLElement(Document doc) {
    Element ele = doc.createElement("Meta");
    // udc is the only attribute Creds.init does not set, so it is written only when a caller sets
    // it.
    addAttribute(ele, "udc", udc);
    addAttribute(ele, "dpId", dpId);
    addAttribute(ele, "rdsId", rdsId);
    addAttribute(ele, "rdsVer", rdsVer);
    addAttribute(ele, "dc", dc);
    addAttribute(ele, "mi", mi);
    addAttribute(ele, "mc", mc);
    return ele;
  }

  public void setDc(String dc) {
    this.dc = dc;
  }

  public void setDpId(String dpId) {
    this.dpId = dpId;
  }

  public void setMc(String mc) {
    this.mc = mc;
  }

  public void setMi(String mi) {
    this.mi = mi;
  }

  public void setRdsId(String rdsId) {
    this.rdsId = rdsId;
  }

  public void setRdsVer(String rdsVer) {
    this.rdsVer = rdsVer;
  }

  public void setUdc(String udc) {
    this.udc = udc;
  }
}
