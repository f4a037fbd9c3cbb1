/*
 * Writes a Device element with one Tag child for each list entry, in list order; an unset list
 * gives an empty Device element.
 */
package federal.finahub.facepaylib.messages;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Device element with its Tag children in list order.
 */
public class Device extends AbstractMessageElement {

  private List<Tag> tag;

  @Override
  public Element getXMLElement(Document doc) {
    Element ele = doc.createElement("Device");
    if (tag != null) {
      for (Tag t : tag) {
        ele.appendChild(t.getXMLElement(doc));
      }
    }
    return ele;
  }

  public void setTag(List<Tag> tag) {
    this.tag = tag;
  }
}
