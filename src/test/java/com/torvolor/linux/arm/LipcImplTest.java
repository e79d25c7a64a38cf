/*
 * Tests the in-process message bus by opening two or more named handles on one LipcImpl.
 * Properties registered by one handle are reached by another through the owner's service name,
 * values set through one are read through another, events posted by a publisher reach subscribers
 * on the event queue thread, and methodCall routes a request by its type. Helpers supply an echo
 * provider, a fixed request and checks that a call throws LipcException.
 */
package com.torvolor.linux.arm;

import static org.junit.Assert.*;

import com.amazon.kindle.util.lipc.LipcException;
import com.amazon.kindle.util.lipc.LipcPropertyProvider;
import com.amazon.kindle.util.lipc.LipcPropertyProviderNew;
import com.amazon.kindle.util.lipc.LipcRequest;
import com.amazon.kindle.util.lipc.LipcRequestType;
import com.amazon.kindle.util.lipc.impl.LipcEventHandler;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LipcImplTest {
    /**
     * JUnit builds one test object per method, so each test gets its own bus.
     */
    private final LipcImpl lipc = new LipcImpl();

    private static List list(Object a, Object b) {
        return Arrays.asList(new Object[] {a, b});
    }

    private static LipcPropertyProviderNew echo() {
        return new LipcPropertyProviderNew() {
            // Answers a list of the property name and the input, so a result shows which property
            // was called and with what data.
            public List accessHashArrayProperty(String property, List in) {
                return list(property, in);
            }
        };
    }

    /**
     * Passes only if reading the property throws LipcException.
     */
    private void noAccess(long h, String dst, String prop) {
        try {
            lipc.accessProperty(h, dst, prop, null);
            fail(prop);
        } catch (LipcException e) {
        }
    }

    /**
     * Passes only if the request makes methodCall throw LipcException.
     */
    private void fails(long h, LipcRequest r) {
        try {
            lipc.methodCall(h, r);
            fail(String.valueOf(r.getType()));
        } catch (LipcException e) {
        }
    }

    private static LipcRequest req(final LipcRequestType type, final String target, final String prop,
            final Object data) {
        return new LipcRequest() {
            public LipcRequestType getType() { return type; }
            // The sender matches the handle name opened in methodCallDispatchesByType.
            public String getSender() { return "t.mc.a"; }
            public String getTargetServiceName() { return target; }
            public String getPropertyName() { return prop; }
            public boolean isDynamic() { return false; }
            public Object getData() { return data; }
        };
    }

    @Test
    public void propertyFiledByOneIsAccessedByAnother() throws Exception {
        long a = lipc.open("t.prop.a"), b = lipc.open("t.prop.b");
        lipc.registerProperty(a, "p", echo(), 0, 0);
        // A provider registered through the older interface type must still be reachable, here as
        // a dynamic property.
        lipc.registerProperty(a, "q", (LipcPropertyProvider) echo(), 0, 0);
        List in = list("k", "v");
        assertEquals(list("p", in), lipc.accessProperty(b, "t.prop.a", "p", in));
        assertEquals(list("q", in), lipc.accessDynamicProperty(b, "t.prop.a", "q", in));
        // An unknown name, a removed property and every property of a closed handle must all
        // throw.
        noAccess(b, "t.prop.a", "r");
        lipc.unregisterProperty(a, "p");
        noAccess(b, "t.prop.a", "p");
        lipc.close(a);
        noAccess(b, "t.prop.a", "q");
    }

    @Test
    public void valuesSetThroughOneAreReadThroughAnother() throws Exception {
        long a = lipc.open("t.val.a"), b = lipc.open("t.val.b");
        // Values are set on the target's service name, t.val.b, and the plain and dynamic variants
        // must reach the same store.
        lipc.setProperty(a, "t.val.b", "n", 7);
        lipc.setDynamicProperty(a, "t.val.b", "s", "x");
        assertEquals(7, lipc.getDynamicIntProperty(b, "t.val.b", "n"));
        assertEquals("x", lipc.getStringProperty(b, "t.val.b", "s"));
        // Reading a string value as int must throw, and so must a name never set.
        try {
            lipc.getIntProperty(b, "t.val.b", "s");
            fail();
        } catch (LipcException e) {
        }
        try {
            lipc.getStringProperty(b, "t.val.b", "m");
            fail();
        } catch (LipcException e) {
        }
    }

    @Test
    public void subscriberGetsPostedEventsOnQueueThread() throws Exception {
        final List got = new ArrayList();
        // An array so the anonymous handler can update it; it stays true only if every delivery
        // ran on the event thread.
        final boolean[] onQueue = {true};
        LipcEventHandler h = new LipcEventHandler() {
            public void fireRawEvent(List event) {
                synchronized (got) {
                    onQueue[0] &= lipc.isLipcEventThread();
                    got.add(event);
                    got.notifyAll();
                }
                // a failing handler must not stop later events
                if (event.contains("1")) {
                    throw new IllegalStateException("1");
                }
            }
        };
        long pub = lipc.open("t.ev.pub"), sub = lipc.open("t.ev.sub");
        // The alias gives the publisher a second name that a later subscription can use.
        lipc.requestAlias(pub, "t.ev.alias");
        lipc.subscribeTo(sub, "e", "t.ev.pub", h);
        // Event 1 must arrive, event 2 is posted while nobody is subscribed and must be dropped,
        // and event 3 arrives through the alias subscription.
        lipc.postEvent(pub, "e", list("x", "1"));
        lipc.unsubscribeFrom(sub, "e", "t.ev.pub");
        lipc.postEvent(pub, "e", list("x", "2"));
        lipc.subscribeTo(sub, "e", "t.ev.alias", h);
        lipc.postEvent(pub, "e", list("x", "3"));
        synchronized (got) {
            long end = System.currentTimeMillis() + 2000;
            // Waits in total about 2 s for two events, checking again after each notify.
            while (got.size() < 2 && System.currentTimeMillis() < end) {
                got.wait(2000);
            }
        }
        // Each delivery begins with the publisher's own name and the event name before the posted
        // data; subscribing by alias does not change the sender shown.
        assertEquals(Arrays.asList(new Object[] {Arrays.asList(new Object[] {"t.ev.pub", "e", "x", "1"}),
                Arrays.asList(new Object[] {"t.ev.pub", "e", "x", "3"})}), got);
        assertTrue(onQueue[0]);
        // The test thread itself must not count as the event thread.
        assertFalse(lipc.isLipcEventThread());
    }

    @Test
    public void methodCallDispatchesByType() throws Exception {
        long a = lipc.open("t.mc.a");
        lipc.registerProperty(a, "p", echo(), 0, 0);
        List in = list("k", "v");
        // Set requests answer null, get requests return what was set on the target, and
        // ACCESS_HASHARRAY calls the registered provider.
        assertNull(lipc.methodCall(a, req(LipcRequestType.SET_INT, "t.mc.a", "n", new Integer(5))));
        assertNull(lipc.methodCall(a, req(LipcRequestType.SET_STRING, "t.mc.a", "s", "x")));
        assertEquals(new Integer(5), lipc.methodCall(a, req(LipcRequestType.GET_INT, "t.mc.a", "n", null)));
        assertEquals("x", lipc.methodCall(a, req(LipcRequestType.GET_STRING, "t.mc.a", "s", null)));
        assertEquals(list("p", in), lipc.methodCall(a, req(LipcRequestType.ACCESS_HASHARRAY, "t.mc.a", "p", in)));
        // Data of the wrong type for the request must throw: a String for SET_INT, null for
        // SET_STRING, a String where a List is needed.
        fails(a, req(LipcRequestType.SET_INT, "t.mc.a", "n", "5"));
        fails(a, req(LipcRequestType.SET_STRING, "t.mc.a", "s", null));
        fails(a, req(LipcRequestType.ACCESS_HASHARRAY, "t.mc.a", "p", "x"));
        // Builds a request type outside the known constants through its private String
        // constructor; methodCall must answer null for it rather than fail.
        Constructor c = LipcRequestType.class.getDeclaredConstructor(new Class[] {String.class});
        c.setAccessible(true);
        assertNull(lipc.methodCall(a, req((LipcRequestType) c.newInstance(new Object[] {"OTHER"}), "t.mc.a", "p", in)));
    }
}
