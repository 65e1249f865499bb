// Stand-in for Google Play services' map UiSettings: no controls are shown; flags are ignored.
package com.google.android.gms.maps;

/**
 * Play services' UiSettings also has getters such as isCompassEnabled; this stub has none.
 */
public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
