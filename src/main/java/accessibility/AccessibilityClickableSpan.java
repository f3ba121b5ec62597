/*
 * Clickable text span that forwards a click to an accessibility node. It puts its span id in a
 * Bundle under ACCESSIBILITY_CLICKABLE_SPAN_ID and asks the owner node to perform the stored
 * action with that bundle.
 */
package accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityClickableSpan extends ClickableSpan {
    /**
     * Sent as the bundle's only entry, so the owner node's action can tell which span was clicked.
     */
    private final int spanId;
    private final AccessibilityNodeInfo owner;
    private final int actionId;

    public AccessibilityClickableSpan(int spanId, AccessibilityNodeInfo owner, int actionId) {
        this.spanId = spanId;
        this.owner = owner;
        this.actionId = actionId;
    }

    @Override // android.text.style.ClickableSpan
    public void onClick(View widget) {
        Bundle bundle = new Bundle();
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        this.owner.performAction(this.actionId, bundle);
    }
}
