// Stand-in for the Baidu navigation SDK's IBNRouteGuideManager: the guide screen's content, which the
// guide activity shows and forwards its lifecycle to.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.View;

public interface IBNRouteGuideManager {
    /** The view to show: start, end and straight-line distance of the last planned route. */
    View onCreate(Activity activity, Object listener);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    /** The flag is taken for the SDK's shape; the stand-in only lets go of the activity. */
    void onDestroy(boolean flag);

    /** Ends the guidance and finishes the activity; with confirm, after the user agrees. */
    void onBackPressed(boolean confirm);
}
