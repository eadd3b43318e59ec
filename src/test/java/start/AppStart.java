package start;

import java.util.Arrays;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * README's start command: starts the stand-in content server on loopback and runs the app from its
 * launcher under Robolectric. Arguments: device kind (tv or phone), channel, then key presses
 * (DPAD_DOWN, ENTER, BACK ...) or click:Text, e.g. `tv netfly DPAD_DOWN,ENTER`.
 */
public class AppStart {

    public static void main(String[] args) throws Exception {
        Device.serve();
        System.setProperty("start.kind", args.length > 0 ? args[0] : "tv");
        if (args.length > 1) {
            System.setProperty("app.channel", args[1]);
        }
        System.setProperty("start.actions", args.length > 2 ? String.join(",", Arrays.copyOfRange(args, 2, args.length)) : "");
        Result result = JUnitCore.runClasses(Device.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
