package federal.finahub.facepaylib.stubs;

import android.content.Intent;

import java.io.StringReader;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the UIDAI face RD app, a device service that is not rebuilt here: it answers the
 * capture intent's PidOptions with a PID block made from that request, in one result extra as the
 * RD app does. It has no camera and no UIDAI key: the Pid payload is only Base64-coded, the
 * session key is random. When no face is found it answers an error Resp and no biometric data.
 */
public class FaceRdApp {

    public static final String ACTION = "in.gov.uidai.rdservice.face.CAPTURE";

    public static Intent capture(Intent request, boolean faceFound) throws Exception {
        Document options = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(request.getStringExtra("request"))));
        String pidData = "<PidData><Resp errCode=\"730\" errInfo=\"No face found\"/></PidData>";
        if (faceFound) {
            String txnId = "";
            NodeList params = options.getElementsByTagName("Param");
            for (int i = 0; i < params.getLength(); i++) {
                Element param = (Element) params.item(i);
                if (param.getAttribute("name").equals("txnId")) txnId = param.getAttribute("value");
            }
            String env = options.getDocumentElement().getAttribute("env");
            String pidVer = ((Element) options.getElementsByTagName("Opts").item(0)).getAttribute("pidVer");
            String pid = "<Pid ts=\"" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date())
                    + "\" ver=\"" + pidVer + "\" txnId=\"" + txnId
                    + "\"><Bios><Bio type=\"FID\" posh=\"UNKNOWN\"/></Bios></Pid>";
            byte[] sessionKey = new byte[32];
            new SecureRandom().nextBytes(sessionKey);
            Base64.Encoder base64 = Base64.getEncoder();
            pidData = "<PidData><Resp errCode=\"0\" errInfo=\"Capture Success\"/>"
                    + "<DeviceInfo dpId=\"STANDIN\" rdsId=\"STANDIN.FACE." + env + "\" rdsVer=\"1.0\" mi=\"FACE\""
                    + " mc=\"" + base64.encodeToString(("stand-in device " + env).getBytes())
                    + "\" dc=\"" + UUID.nameUUIDFromBytes(env.getBytes()) + "\"/>"
                    + "<Skey ci=\"" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "\">"
                    + base64.encodeToString(sessionKey) + "</Skey>"
                    + "<Hmac>" + base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(pid.getBytes()))
                    + "</Hmac><Data type=\"X\">" + base64.encodeToString(pid.getBytes()) + "</Data></PidData>";
        }
        return new Intent().putExtra("PID_DATA", pidData);
    }
}
