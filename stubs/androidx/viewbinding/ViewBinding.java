// Stand-in for androidx.viewbinding:viewbinding: the interface every generated view binding implements.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
