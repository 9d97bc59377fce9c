// Stand-in for the Tencent video player SDK (not served here): told when the full-screen button
// is pressed.
package com.tencent.qcload.playersdk.ui;

public interface UiChangeInterface {
    void OnChange();
}
