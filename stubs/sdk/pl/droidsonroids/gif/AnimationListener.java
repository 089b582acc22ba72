// Stand-in for android-gif-drawable's loop callback (pl.droidsonroids.gif.AnimationListener), in the older no-argument form.
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted();
}
