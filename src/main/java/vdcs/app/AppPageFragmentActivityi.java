/*
 * Fragment activity base whose doAuth is empty, so no login check runs.
 */
package vdcs.app;

abstract public class AppPageFragmentActivityi extends AppPageFragmentActivity {

    //非登录
    @Override
    public void doAuth(){

    }
    
}
