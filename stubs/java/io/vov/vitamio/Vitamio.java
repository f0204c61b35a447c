// Stand-in for Vitamio's Vitamio: the stand-in player needs no initialisation.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static boolean isInitialized(Context ctx) {
        return true;
    }
}
