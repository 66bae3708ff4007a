package vdcs.app.control;

import android.view.View;

import vdcs.app.AppApplication;

/**
 * Footbar helper; isexist is true only when the layout has a view named footbar.
 */
public class AppControlFootbar<T> extends AppControlBase<T> {
    public static String ID_WRAP = "footbar";
    public static String ID_CAPTION = ID_WRAP + "_caption";

    // set in initer(), which runs from the super constructor; no initializers so the values are kept
    public boolean isexist;
    public View ofootbar;

    public AppControlFootbar(T that, AppApplication application) {
        super(that, application);
    }

    @Override
    public void initer() {
        ofootbar = $(ID_WRAP);
        if (ofootbar != null) {
            isexist = true;
        }
    }

    public void footbarTitle(String title) {
        if (isexist == false) return;
    }

}
