// Stand-in for the Nativo SDK's net.nativo.sdk.ntvutils.NtvAppSettings (not served by Maven
// Central): the SDK's developer-log switch.
package net.nativo.sdk.ntvutils;

public final class NtvAppSettings {
    private static final NtvAppSettings INSTANCE = new NtvAppSettings();

    private boolean devLogsEnabled;

    private NtvAppSettings() {}

    public static NtvAppSettings getInstance() { return INSTANCE; }

    public boolean isDevLogsEnabled() { return devLogsEnabled; }

    public void enableDevLogs(boolean enabled) { devLogsEnabled = enabled; }
}
