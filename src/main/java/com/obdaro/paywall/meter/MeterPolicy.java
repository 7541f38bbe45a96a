/*
 * Value class built through Builder that PaywallMeter reads for the view limit and the period
 * length. A count of Integer.MAX_VALUE is the unlimited marker checked by isUnlimited, whatever
 * the period.
 */
package com.obdaro.paywall.meter;

/**
 * How many articles a reader without a subscription may open per period, e.g.
 * {"meterArticleCount":10,"meterPeriodInDays":30}.
 */
public class MeterPolicy {
    /**
     * Never limits; used by the disabled paywall.
     */
    public static final MeterPolicy UNLIMITED_POLICY =
            newBuilder().meterArticleCount(Integer.MAX_VALUE).meterPeriodInDays(0).build();

    private int meterArticleCount;
    private long meterPeriodInDays;

    private MeterPolicy(Builder builder) {
        this.meterArticleCount = builder.meterArticleCount;
        this.meterPeriodInDays = builder.meterPeriodInDays;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getMeterArticleCount() {
        return meterArticleCount;
    }

    public long getMeterPeriodInDays() {
        return meterPeriodInDays;
    }

    public boolean isUnlimited() {
        // Only the exact sentinel counts; a count of Integer.MAX_VALUE - 1 is still metered.
        return meterArticleCount == Integer.MAX_VALUE;
    }

    public static final class Builder {
        private int meterArticleCount;
        private long meterPeriodInDays;

        private Builder() {
        }

        public Builder meterArticleCount(int val) {
            meterArticleCount = val;
            return this;
        }

        public Builder meterPeriodInDays(long val) {
            meterPeriodInDays = val;
            return this;
        }

        public MeterPolicy build() {
            return new MeterPolicy(this);
        }
    }
}
