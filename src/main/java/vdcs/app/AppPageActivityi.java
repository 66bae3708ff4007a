/*
 * Page base with an empty doAuth, so no login check runs.
 */
package vdcs.app;

abstract public class AppPageActivityi extends AppPageActivity {

    //非登录
    @Override
    public void doAuth(){

    }
    
}
