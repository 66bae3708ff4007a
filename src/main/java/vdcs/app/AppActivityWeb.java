package vdcs.app;

/**
 * WebView的Activity
 * 
 *
 */
public abstract class AppActivityWeb extends AppPageActivityWeb{

}
