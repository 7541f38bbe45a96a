// Stand-in for the Nativo SDK's net.nativo.sdk.ntvadtype.NtvBaseInterface (not served by Maven
// Central): the common type of the views an ad is built into.
package net.nativo.sdk.ntvadtype;

public interface NtvBaseInterface {
}
