/*
 * Callback a host implements so the error screen can request a reload.
 */
package lorrivex.garsaro.Fragments.HelpFragments;

public interface ConnectionCommunicator {
    void onRetry(boolean refresh);
}
