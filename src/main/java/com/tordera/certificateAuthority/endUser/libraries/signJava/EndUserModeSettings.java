/*
 * Holds one mutable offline-mode flag, which is set by the package-private constructor and can be
 * changed through SetOfflineMode.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

/** Класс, описывающий режим работы библиотеки */
public class EndUserModeSettings {
    private boolean offlineMode;

    EndUserModeSettings(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public void SetOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }
}
