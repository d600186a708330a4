/*
 * Exposes one shared Otto bus that accepts posts from any thread. Both post overloads forward only
 * the message.
 */
package norvomex.antivirus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BusProvider {

    public static final Bus bus = new Bus(ThreadEnforcer.ANY);

    public static void post(int actionCode, Object message) {
        bus.post(message);
    }

    public static void post(Object message) {
        bus.post(message);
    }
}
