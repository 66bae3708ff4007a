/*
 * Drives an activity's header bar through views whose keys are built from ID_WRAP, for example
 * "headbar_back_shell". When the wrapper view is found during construction, the back shell is
 * bound to finish the activity. Title, caption and info text go through the base txtSet, so a null
 * value hides the view. Several controls come as a view plus a "_shell" view: the display methods
 * toggle both, while the click methods show and bind only the shell.
 */
package vdcs.app.control;

import android.app.Activity;
import android.view.View;

import vdcs.app.AppApplication;
import vdcs.app.AppCommon;

public class AppControlHeadbar<T> extends AppControlBase<T> {
    /**
     * The fields are public and not final, so reassigning ID_WRAP changes later lookups only for
     * its own key, because the derived keys were built from its first value.
     */
    public static String ID_WRAP = "headbar";
    public static String ID_TITLE = ID_WRAP + "_title";
    public static String ID_CAPTION = ID_WRAP + "_caption";
    public static String ID_CAPTION_SHELL = ID_WRAP + "_caption_shell";
    public static String ID_INFO = ID_WRAP + "_info";
    public static String ID_INFO_SHELL = ID_WRAP + "_info_shell";
    public static String ID_BACK = ID_WRAP + "_back";
    public static String ID_BACK_SHELL = ID_WRAP + "_back_shell";
    public static String ID_MORE = ID_WRAP + "_more";
    public static String ID_MORE_SHELL = ID_WRAP + "_more_shell";

    public static String ID_SEARCH = ID_WRAP + "_search";
    public static String ID_SEARCH_SHELL = ID_WRAP + "_search_shell";

    // set in initer(), which runs from the super constructor; no initializers so the values are kept
    public boolean isexist;
    public View oheadbar;

    public AppControlHeadbar(T that, AppApplication application) {
        super(that, application);
    }

    @Override
    public void initer() {
        // Runs from the base constructor; the String lookup logs when the layout has no header
        // bar.
        oheadbar = $(ID_WRAP);
        if (oheadbar != null) {
            isexist = true;
            // The back button is bound only when a header bar exists, so pages without one need no
            // back views.
            backBind();
        }
    }

    public void setTitle(String value) {
        txtSet(ID_TITLE, value);
    }

    public String getTitle() {
        // Needs the title view to exist, because txtGet dereferences it directly.
        return txtGet(ID_TITLE);
    }

    public void setCaption(String value) {
        txtSet(ID_CAPTION, value);
    }

    public void setInfo(String value) {
        txtSet(ID_INFO, value);
    }

    public String infoData(String key) {
        return dataGet(ID_INFO, key);
    }

    public void infoData(String key, String value) {
        dataSet(ID_INFO, key, value);
    }

    public void infoClick(String classname) {
        click(ID_INFO, classname);
    }

    public void infoClick(View.OnClickListener ol) {
        click(ID_INFO, ol);
    }

    public String backData(String key) {
        return dataGet(ID_BACK_SHELL, key);
    }

    public void backData(String key, String value) {
        dataSet(ID_BACK_SHELL, key, value);
    }

    public void backDisplay(boolean display) {
        // Both the inner view and its shell are toggled so that no empty touch area is left
        // showing.
        display(ID_BACK, display);
        display(ID_BACK_SHELL, display);
    }

    public void setBackClick(View.OnClickListener ocl) {
        // The back shell must exist and be an ImageButton, or the lookup cast or the call fails.
        imgbtn(ID_BACK_SHELL).setOnClickListener(ocl);
    }

    public void backBind() {
        // Binds to this control's own activity. The overload below lets another activity be
        // finished instead.
        backBind((Activity)that);
    }

    /**
     * The parameter that shadows the field, so the listener finishes the activity passed in.
     */
    public void backBind(final Activity that) {
        display(ID_BACK_SHELL, true);
        imgbtn(ID_BACK_SHELL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCommon.logi("backBind", that.getClass().getName());
                // Finishing the activity makes the header back button act like the system back key
                // for this page.
                that.finish();
            }
        });
    }

    public String searchData(String key) {
        return dataGet(ID_SEARCH_SHELL, key);
    }

    public void searchData(String key, String value) {
        dataSet(ID_SEARCH_SHELL, key, value);
    }

    public void searchDisplay(boolean display) {
        display(ID_SEARCH, display);
        display(ID_SEARCH_SHELL, display);
    }

    public void searchClick(String classname) {
        // Only the shell is shown and bound; the inner search view keeps whatever visibility it
        // had.
        display(ID_SEARCH_SHELL, true);
        click(ID_SEARCH_SHELL, classname);
    }

    public void searchClick(View.OnClickListener ol) {
        display(ID_SEARCH_SHELL, true);
        click(ID_SEARCH_SHELL, ol);
    }


    public String moreData(String key) {
        return dataGet(ID_MORE_SHELL, key);
    }

    public void moreData(String key, String value) {
        dataSet(ID_MORE_SHELL, key, value);
    }

    public void moreDisplay(boolean display) {
        display(ID_MORE, display);
        display(ID_MORE_SHELL, display);
    }

    public void moreClick(String classname) {
        // As with search, only the shell is revealed and bound here.
        display(ID_MORE_SHELL, true);
        click(ID_MORE_SHELL, classname);
    }

    public void moreClick(View.OnClickListener ol) {
        display(ID_MORE_SHELL, true);
        click(ID_MORE_SHELL, ol);
    }

}
