package federal.finahub.facepaylib.stubs;

import java.nio.file.Path;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start: runs the AEPS server stand-in on 127.0.0.1, points FacePayActivity's server setting
 * at it, and runs one FacePaySession under Robolectric with the payer's inputs given as
 * name=value arguments (see README).
 */
public class FacePayStart {

    public static void main(String[] args) throws Exception {
        Result result;
        try (AepsServer server = new AepsServer(Path.of("stubs/banks.json"))) {
            System.setProperty("facepay.server", server.url());
            for (String arg : args) {
                int equals = arg.indexOf('=');
                System.setProperty("start." + arg.substring(0, equals), arg.substring(equals + 1));
            }
            result = new JUnitCore().run(FacePaySession.class);
        }
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
