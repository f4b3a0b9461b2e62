package unnamed;

import android.view.View;

/**
 * Entry point of the property-animation builder: ViewAnimations.animate(view)...start().
 */
public class ViewAnimations {

    public static ViewAnimationBuilder animate(View view) {
        return new ViewAnimationBuilder(view);
    }
}
