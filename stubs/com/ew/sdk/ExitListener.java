// Stand-in for the ad SDK's exit dialog callback (not served by any registry).
package com.ew.sdk;

public interface ExitListener {
    void onExit();

    void onNo();
}
