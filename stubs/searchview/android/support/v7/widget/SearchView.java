// Stand-in for the support library's SearchView (no registry here serves it): the platform's SearchView
// under the support name, so that menus can inflate it and its listeners and setters are the platform's.
package android.support.v7.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {
    public SearchView(Context context) {
        super(context);
    }
}
