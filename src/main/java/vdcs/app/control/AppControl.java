/*
 * Page controller that adds header-bar and footer-bar helpers, both built on the same activity and
 * application, to the base view and navigation helpers.
 */
package vdcs.app.control;

import vdcs.app.AppApplication;

public class AppControl<T> extends AppControlBase<T> {

    public int layoutID = 0;

    public AppControlHeadbar<T> headbar;
    public AppControlFootbar<T> footbar;

    public AppControl(T that, AppApplication application) {
        super(that, application);
        headbar = new AppControlHeadbar<T>(that, application);
        footbar = new AppControlFootbar<T>(that, application);
    }

    public void onCreateFilter() {}

}
