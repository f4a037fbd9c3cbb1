/*
 * Collects risk scores in insertion order and renders them as Score children of one RiskScores
 * element; an empty list gives an empty element.
 */
package federal.finahub.facepaylib.messages;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RiskScores extends AbstractMessageElement {

  private ArrayList<Score> scoreList;

  public RiskScores() {
    scoreList = new ArrayList<>();
  }

  public void addScore(String riskType, String value) {
    // The third Score argument is always passed as null here.
    Score score = new Score(riskType, value, null);
    scoreList.add(score);
  }

  @Override
  public Element getXMLElement(Document doc) {
    Element ele = doc.createElement("RiskScores");
    for (Score score : scoreList) {
      ele.appendChild(score.getXMLElement(doc));
    }

    return ele;
  }
}
