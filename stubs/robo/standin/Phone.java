// Stand-in: the start command's main (see README "Start"). It runs PhoneRun, the phone, under
// Robolectric through JUnit, and ends when its input ends or on "quit".
package standin;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Phone {
    private Phone() {}

    public static void main(String[] args) {
        Result result = new JUnitCore().run(PhoneRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("! the phone stopped: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
