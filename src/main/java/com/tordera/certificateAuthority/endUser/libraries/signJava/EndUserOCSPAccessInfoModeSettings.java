/*
 * Holds one mutable on/off flag; only classes in this package can construct it, but any caller can
 * read or change it.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserOCSPAccessInfoModeSettings {
    private boolean enabled;

    EndUserOCSPAccessInfoModeSettings(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean GetEnabled() {
        return enabled;
    }

    public void SetEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
