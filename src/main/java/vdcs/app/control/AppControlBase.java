/*
 * Base page helper tied to one activity, held as the generic that and cast to Activity wherever it
 * is used, plus the application object. The constructor stores both, copies the opening intent's
 * extras into bundle, then calls the initer hook. Because that hook runs inside the super
 * constructor, subclass overrides run before the subclass's own field initializers and constructor
 * body. Views are reached from string keys through AppCommon.Rid and findViewById, and the text,
 * button, data, display and click helpers all build on that lookup. Navigation starts activities
 * that carry bundle forward and can finish the current one.
 */
package vdcs.app.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import vdcs.app.AppApplication;
import vdcs.app.AppCommon;
import vdcs.app.lib.AppAssistUI;
import vdcs.app.ui.UICommon;

public class AppControlBase<T> {

    /**
     * Must be an Activity at runtime, because init, find, getActivity and go_intent cast it; any
     * other type fails with ClassCastException.
     */
    public T that;
    public AppApplication application;
    /**
     * Extras of the intent that opened this page, or null when it had none; go(Class, boolean)
     * copies them into every next intent, so they pass down a chain of pages.
     */
    public Bundle bundle;

    public Activity getActivity() {
        return (Activity)that;
    }

    public AppControlBase(T that, AppApplication application) {
        init(that, application);
    }

    public void init(T that, AppApplication application) {
        this.that = that;
        this.application = application;

        this.bundle = ((Activity)this.that).getIntent().getExtras();

        // Called last, once that, application and bundle are set, so overrides can already use
        // find and bundle.
        initer();
    }

    public void initer() {

    }

    ////////////////////////////////////////////////////////////////////////////////
    // 　◆◆◆            Resource Find 　
    ////////////////////////////////////////////////////////////////////////////////

    public <T> T $(int id) {
        // The method's own T shadows the class parameter and is inferred from the caller's target
        // type. The cast is unchecked, so a view of the wrong class fails with ClassCastException
        // at the caller's assignment; an unknown id gives null.
        return find(id);
    }

    public <T> T $(String idkey) {
        return find(idkey);
    }

    public <T> T find(int id) {
        return (T)((Activity)that).findViewById(id);
    }

    public <T> T find(String idkey) {
        T obj = find(AppCommon.Rid(idkey));
        // Null means the key resolved to no view in the current layout; it is logged but still
        // returned, so callers must check it.
        if (obj == null) {
            AppCommon.logi("AppControl.find", "["+idkey+"] is noexist!!!");
        }
        return obj;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // 　◆◆◆                         DATA
    ////////////////////////////////////////////////////////////////////////////////

    public View dataSet(String idkey, String key, String value) {
        // The looked-up view is passed to UICommon even when it is null.
        View obj = find(idkey);
        UICommon.dataSet(obj, key, value);
        return obj;
    }

    public String dataGet(String idkey, String key) {
        View obj = find(idkey);
        return UICommon.dataGet(obj, key);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // 　◆◆◆                         TXTGET / TXTSET
    ////////////////////////////////////////////////////////////////////////////////

    public TextView txt(int id) {
        return $(id);
    }

    public TextView txt(String idkey) {
        // Goes through Rid and txt(int) instead of find(String), so a missing view comes back as
        // null without the log line.
        return txt(AppCommon.Rid(idkey));
    }

    public String txtGet(String idkey) {
        // Requires the view to exist, because the result is dereferenced at once.
        return txt(idkey).getText().toString();
    }

    public TextView txtSet(String idkey, String value) {
        TextView obj = txt(idkey);
        if (obj != null) {
            // A null value hides the view with INVISIBLE, which keeps its layout space and leaves
            // the old text in place; any other value, even an empty string, is set and shown.
            if (value == null) {
                obj.setVisibility(View.INVISIBLE);
            }
            else {
                obj.setText(value);
                obj.setVisibility(View.VISIBLE);
            }
        }
        return obj;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // ◆◆◆                         Button
    ////////////////////////////////////////////////////////////////////////////////

    public Button btn(int id) {
        return $(id);
    }

    public Button btn(String idkey) {
        return btn(AppCommon.Rid(idkey));
    }

    public ImageButton imgbtn(int id) {
        return $(id);
    }

    public ImageButton imgbtn(String idkey) {
        return imgbtn(AppCommon.Rid(idkey));
    }

    ////////////////////////////////////////////////////////////////////////////////
    // 　　　               Display / Click
    ////////////////////////////////////////////////////////////////////////////////

    public View display(String idkey, boolean display) {
        View obj = $(idkey);
        if (obj != null) {
            // false gives INVISIBLE rather than GONE, so the surrounding views do not shift.
            obj.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
        }
        return obj;
    }

    public View click(String idkey, View.OnClickListener ol) {
        View obj = $(idkey);
        if (obj != null) {
            obj.setOnClickListener(ol);
            // Binding a listener also reveals the view, so a hidden control shows up once it is
            // made clickable.
            obj.setVisibility(View.VISIBLE);
        }
        return obj;
    }

    public View click(String idkey, final String classname) {
        return click(idkey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close flag is read from the clicked view at click time, not when the
                // listener is bound; only "true" or "yes" finishes this page after the next one
                // starts.
                String data_close = UICommon.dataGet(v, "close");
                boolean close = data_close.equals("true") || data_close.equals("yes");
                go(classname, close);
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////
    // 　　　            Tips / Navigation
    ////////////////////////////////////////////////////////////////////////////////

    public void tips(String msg) {
        AppAssistUI.tips(getActivity(), msg);
    }

    public void go(String next) {
        go(next, false);
    }

    public void go(String next, boolean close) {
        AppCommon.logi("go", next);
        // The page name is turned into an activity class by AppCommon.getPageClass.
        go(AppCommon.getPageClass(next), close);
    }

    public void go(Class<?> next) {
        go(next, false);
    }

    public void go(Class<?> next, boolean close) {
        Intent intent = new Intent(getActivity(), next);
        if (this.bundle != null) {
            intent.putExtras(this.bundle);
        }
        go_intent(intent, close);
    }

    public void go_intent(Intent intent, boolean close) {
        ((Activity)this.that).startActivity(intent);
        // The next activity starts first; finishing this one afterwards keeps the back key from
        // returning to it.
        if (close) {
            ((Activity)this.that).finish();
        }
    }

    public void setLoginBack(String classname) {
        this.application.setLoginBack(classname);
    }

    public void goLogin() {
        // The runtime class name of the current page is saved in the application as the return
        // target, then the page closes and the login page opens.
        String classname = this.that.getClass().getName();
        AppCommon.logi("goLogin.classname", classname);
        setLoginBack(classname);
        getActivity().finish();
        go("login");
    }

}
