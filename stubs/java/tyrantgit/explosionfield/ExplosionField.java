// Stand-in for tyrantgit ExplosionField: no particles; an exploded view is hidden.
package tyrantgit.explosionfield;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class ExplosionField {
    public static ExplosionField attach2Window(Activity activity) {
        return new ExplosionField();
    }

    public void explode(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    public void explode(Bitmap bitmap, Rect bound, long startDelay, long duration) {
    }
}
