/*
 * Drives a metered PaywallService from TestPaywalls against a MutableClock and a temporary folder.
 * One test walks a two-article, one-day meter through counting, repeat reads, denial and the
 * period reset. The other shows that the count is stored in the folder and read back by a new
 * service built on the same folder. The service and the assertions share one clock, so computed
 * reset times can be compared exactly.
 */
package com.obdaro.paywall;

import static com.obdaro.paywall.PaywallResponse.Result.ALLOWED;
import static com.obdaro.paywall.PaywallResponse.Result.ALLOWED_BY_METER;
import static com.obdaro.paywall.PaywallResponse.Result.DENIED_BY_METER;
import static org.junit.Assert.assertEquals;

import com.obdaro.paywall.meter.MeterStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.threeten.bp.Duration;

/** The article meter as PaywallService applies it to a reader without a subscription. */
public class PaywallMeterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final TestPaywalls.MutableClock clock = new TestPaywalls.MutableClock();

    @Test
    public void countsNewItemsBlocksPastLimitAndResetsAfterPeriod() throws Exception {
        // Two articles per one-day period; the meter starts empty because the folder is new.
        PaywallService paywall = TestPaywalls.metered(2, 1, tmp.getRoot(), clock);

        assertEquals(ALLOWED_BY_METER, paywall.requestItemAccess("a").getRequestResult());
        assertEquals(ALLOWED_BY_METER, paywall.requestItemAccess("b").getRequestResult());
        // An item already counted is free; a new one past the limit is denied.
        assertEquals(ALLOWED, paywall.requestItemAccess("a").getRequestResult());
        PaywallResponse denied = paywall.requestItemAccess("c");
        assertEquals(DENIED_BY_METER, denied.getRequestResult());
        // The denied attempt is not counted, so the count stays at the limit of 2.
        assertEquals(2, denied.getMeterStatus().getCount());
        // The clock has not moved, so the reset lies exactly one day after the first counted read.
        assertEquals(clock.instant().plus(Duration.ofDays(1)), denied.getMeterStatus().getReset());

        // Still denied just before the period ends, counted again from zero once it has.
        clock.advance(Duration.ofDays(1).minusMillis(1));
        assertEquals(DENIED_BY_METER, paywall.requestItemAccess("c").getRequestResult());
        clock.advance(Duration.ofMillis(1));
        assertEquals(ALLOWED_BY_METER, paywall.requestItemAccess("c").getRequestResult());
        // After the reset, c is the only item counted in the new period.
        assertEquals(1, paywall.getStatus().getMeterStatus().getCount());
    }

    @Test
    public void meterSurvivesRestart() throws Exception {
        PaywallService paywall = TestPaywalls.metered(1, 30, tmp.getRoot(), clock);
        paywall.requestItemAccess("a");
        // Sleeping past the debounce lets the write reach the folder before the second service
        // reads it.
        Thread.sleep(1500); // the meter is written after a short debounce

        // The same folder and clock are passed in, so the new service loads the stored meter
        // instead of starting an empty one.
        PaywallService restarted = TestPaywalls.metered(1, 30, tmp.getRoot(), clock);
        MeterStatus status = restarted.getStatus().getMeterStatus();
        assertEquals(1, status.getCount());
        assertEquals(DENIED_BY_METER, restarted.requestItemAccess("b").getRequestResult());
        // a is among the stored items already counted, so reading it again is free even with the
        // limit reached.
        assertEquals(ALLOWED, restarted.requestItemAccess("a").getRequestResult());
    }
}
