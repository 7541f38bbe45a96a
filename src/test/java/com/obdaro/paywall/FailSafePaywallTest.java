/*
 * Tests FailSafePaywall, which wraps another Paywall, along two routes. The first wraps a working
 * metered PaywallService and switches it into fail-through mode; the second wraps a reflection
 * proxy whose every method throws. In both cases the wrapper must answer as if no paywall were
 * present rather than pass the failure on.
 */
package com.obdaro.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The failure path of FailSafePaywall: a broken provider never blocks or crashes reading. */
public class FailSafePaywallTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deniesNormallyUntilFailThroughThenStopsGatingWithoutUsingTheMeter() {
        FailSafePaywall paywall = new FailSafePaywall(
                TestPaywalls.metered(1, 30, tmp.getRoot(), new TestPaywalls.MutableClock()));
        // The meter allows one article, so reading a uses it up and b is past the limit.
        paywall.requestItemAccess("a");

        // An ordinary meter denial does not trip the wrapper.
        assertEquals(PaywallResponse.Result.DENIED_BY_METER, paywall.requestItemAccess("b").getRequestResult());
        assertTrue(paywall.getStatus().isPaywallEnabled());

        // From here the wrapper stops gating: the status reports the paywall disabled and new
        // items are allowed.
        paywall.triggerFailThroughMode();
        assertFalse(paywall.getStatus().isPaywallEnabled());
        assertEquals(PaywallResponse.Result.ALLOWED, paywall.requestItemAccess("c").getRequestResult());
        // The count is still 1, from a, so c was let through without reaching the meter.
        assertEquals(1, paywall.getStatus().getMeterStatus().getCount());
    }

    @Test
    public void delegateExceptionsAreAnsweredPermissively() {
        // The dynamic proxy implements every Paywall method by throwing, so each wrapper method
        // meets a failure on its first delegate call.
        Paywall broken = (Paywall) Proxy.newProxyInstance(Paywall.class.getClassLoader(),
                new Class<?>[]{Paywall.class}, (proxy, method, args) -> {
                    throw new IllegalStateException("provider broken");
                });
        FailSafePaywall paywall = new FailSafePaywall(broken);

        assertFalse(paywall.getStatus().isPaywallEnabled());
        assertFalse(paywall.isActiveUserAuthorized());
        assertEquals(PaywallResponse.Result.ALLOWED, paywall.requestItemAccess("a").getRequestResult());
        // logout has no result, so this passes as long as it does not throw.
        paywall.logout();
    }
}
