// Stand-in for ExoMedia's com.devbrackets.android.exomedia.core.video.scale.ScaleType.
package com.devbrackets.android.exomedia.core.video.scale;

public enum ScaleType {
    FIT_CENTER
}
