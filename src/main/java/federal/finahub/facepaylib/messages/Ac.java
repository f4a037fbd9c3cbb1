/*
 * Builds an Ac element with an optional addrType attribute and one Detail child for each list
 * entry, appended in list order.
 */
package federal.finahub.facepaylib.messages;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Ac element with its Detail children in list order.
 */
public class Ac extends AbstractMessageElement {

  private String addrType;
  private List<Detail> detail;

  public List<Detail> getDetail() {
    return detail;
  }

  @Override
  public Element getXMLElement(Document doc) {
    Element ele = doc.createElement("Ac");
    addAttribute(ele, "addrType", addrType);
    // When the list is null, the element is written with no children.
    if (detail != null) {
      for (Detail d : detail) {
        ele.appendChild(d.getXMLElement(doc));
      }
    }
    return ele;
  }

  public void setAddrType(String addrType) {
    this.addrType = addrType;
  }

  public void setDetail(List<Detail> detail) {
    this.detail = detail;
  }
}
