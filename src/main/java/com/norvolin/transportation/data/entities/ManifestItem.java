/*
 * An Item with one extra flag, handled, which starts false until it is set.
 */
package com.norvolin.transportation.data.entities;

public final class ManifestItem extends Item {

    private boolean handled;

    public final boolean getHandled() {
        return this.handled;
    }

    public final void setHandled(boolean handled) {
        this.handled = handled;
    }

}
