/*
 * Holds the app's custom push-message permission name as a constant.
 */
package br.fenronia.heineken.delegates;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.fenronia.heineken.delegates.permission.C2D_MESSAGE";
    }
}
