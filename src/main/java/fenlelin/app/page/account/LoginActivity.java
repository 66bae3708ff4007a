/*
 * Login screen built on the library LoginActivity: initID supplies the layout and view ids and
 * initView binds the fields from them. onCreate pads the status bar area, sets up three role
 * banners (bus, driver, administrator) of which only driver can be chosen, and prefills stored
 * credentials. When login succeeds, succeedHandle fetches account.info and stores profile fields
 * in ua. It then finishes when the login-back value is "continue", or opens the home activity for
 * the chosen type. autoLogin sends a password filtered with a fresh hashcode, and on failure or
 * error it clears the stored credentials.
 */
package fenlelin.app.page.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import fenlelin.app.App;
import fenlelin.app.R;
import fenlelin.app.page.bus.BusHomeActivity;
import fenlelin.app.page.driver.DriverHomeActivity;
import fenlelin.app.page.manage.ManageHomeActivity;

import java.util.ArrayList;
import java.util.List;

import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.AppUA;
import vdcs.app.lib.AppAssistUI;
import vdcs.app.ui.UISystemBar;
import vdcs.app.ui.UITableBanner;

public class LoginActivity extends vdcs.app.page.account.LoginActivity implements View.OnClickListener{
	UITableBanner btn_go_bus,btn_go_driver,btn_go_administrators;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (UISystemBar.setSystemBarTransparent(getActivity())) {
			setSystemBarBg(findViewById(R.id.account_login_systembar));
		}

		// addNewView must run before initWashChoice, which uses the banner fields it assigns;
		// otherwise it would hit a NullPointerException.
		addNewView();
		initPwdDatas();
		initWashChoice();
	}
	
	@Override
	protected void initView() {
		txtAccount = (EditText) findViewById(id_account);
		txtPassword = (EditText) findViewById(id_password);
		
		btnSubmit = (Button) findViewById(id_submit);
		btnRegister = (Button) findViewById(id_register);
		btnForgotPassword = (Button) findViewById(id_forgot_password);
		
		radioDevServer = (RadioGroup) findViewById(id_dev_server);
		btnDevAccount = (Button) findViewById(id_dev_account);
		
		// Hides the development server selector.
		ctl.display("dev_server", false);
	}

	public void setSystemBarBg(View view) {
		// The bar height is added on top of the existing padding, the same as in
		// FullScreenActivity.
		int h = UISystemBar.getSystembarHeight(getActivity());
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + h,
				view.getPaddingRight(), view.getPaddingBottom());
	}
	
	@Override
	protected void initID(){
		// These ids are read by the parent class to build and bind the screen.
		id_layout = R.layout.accout_login;

		id_submit = R.id.btn_submit;
		id_account = R.id.etxt_account;
		id_password = R.id.etxt_password;

		id_register = R.id.btn_register;
		id_forgot_password = R.id.btn_forgot_password;

		id_dev_server = R.id.dev_server;
		id_dev_server_test = R.id.dev_server_test;
		id_dev_server_dev = R.id.dev_server_dev;
		id_dev_account = R.id.dev_account;
	}
	
	private void addNewView() {
		ctl.headbar.backDisplay(false);
		ctl.headbar.setTitle("登录");

		ctl.headbar.moreDisplay(false);
		
		btn_go_bus = (UITableBanner)findViewById(R.id.btn_go_bus);
		btn_go_driver = (UITableBanner)findViewById(R.id.btn_go_driver);
		btn_go_administrators = (UITableBanner)findViewById(R.id.btn_go_administrators);
		
        btn_go_bus.setOnClickListener(this);
        btn_go_driver.setOnClickListener(this);
        btn_go_administrators.setOnClickListener(this);
		    
	}
	
	
	private void setDatas() {
		AppRequest areq = requestAPI("account.info");
		areq.progress_display = false;
		areq.request(new AppResponse.ListenerSucceed() {

			@Override
			public void onSucceed(AppDataI dataObj) {
				String names = dataObj.getString("names");
				String avatar = dataObj.getString("avatar");
				dataObj.getString("birthday");
				dataObj.getString("email");
				String registertim = dataObj.getString("tim");

				if (avatar.equals("")) {
					App.getVar("ua.avatar");
				}
				
				ua.set("isline",dataObj.getString("isline"));
				ua.set("names", names);
				ua.setAvatar(dataObj.get("avatar"));
				ua.set("loginstatus", "yes");

				ua.set("registertim", registertim);

				// "continue" returns to the previous screen by finishing; otherwise "driver" and
				// "bus" map to their home screens and any other type falls through to
				// ManageHomeActivity.
				if(ua.getLoginBack().equals("continue")){
					getActivity().finish();
				}else{
					if("driver".equals(type)){
						go(DriverHomeActivity.class, true);
					}else if("bus".equals(type)){
						go(BusHomeActivity.class, true);
					}else{
						go(ManageHomeActivity.class, true);
					}
				}

			}
		});
	}

	@Override
	protected void succeedHandle() {
		// Chains a successful login into the profile fetch in setDatas.
		setDatas();
	}

	/**
	 * Defaults to "driver", matching btn_go_driver.setPress(); only the driver case in onClick
	 * assigns it.
	 */
	String type = "driver";
	private void initPwdDatas() {
		// 加载密码
		String rememberPwd = ua.get("password");
		// With a remembered password, both fields are filled; otherwise the password is cleared
		// and only the stored account is shown.
		if (!rememberPwd.equals("")) {
			String account = ua.get("account");
			txtPassword.setText(rememberPwd);

			txtAccount.setText("" + account);
		} else {
			txtPassword.setText("");
			txtAccount.setText(ua.get("account"));
		}
	}

	private void autoLogin(final String account, final String rememberPwd) {
		// A new hashcode per request filters the password, and the same hashcode is sent alongside
		// the filtered value.
		String hashcode = AppUA.buildHashcode();
		password_hash = AppUA.filterPassword(rememberPwd, hashcode);

		AppRequest areq = requestAPI("account.login");
		areq.pushVar("account", account);
		areq.pushVar("password", password_hash);
		areq.pushVar("hashcode", hashcode);
		areq.request(new AppResponse.ListenerJ() {

			@Override
			public void onSucceed(AppDataI dataObj) {

				ua.setSID(dataObj.getString("sid"));
				ua.setAvatar(dataObj.getString("avatar"));
				ua.set("account", account);
				// The unfiltered password is kept in ua so initPwdDatas can prefill it next time.
				ua.set("password", rememberPwd);
				ua.set("uid", dataObj.getString("uid"));
				succeedHandle();
				// Each of the three outcomes makes the submit button clickable again.
				btnSubmit.setClickable(true);
			}

			@Override
			public void onFailed(AppDataI dataObj) {
				// Clearing both stored entries stops a rejected login from being prefilled again.
				ua.remove("password");
				ua.remove("account");
				AppAssistUI.tipsMessage(getActivity(), dataObj.getHead("message"));
				btnSubmit.setClickable(true);
			}

			@Override
			public void onError() {
				ua.remove("password");
				ua.remove("account");
				AppAssistUI.tips(getActivity(), AppRequest.messageError());
				btnSubmit.setClickable(true);
			}
		});
	}
	
	public void initWashChoice(){
		List<UITableBanner> list = new ArrayList<UITableBanner>();
        list.add(btn_go_bus);
        list.add(btn_go_driver);
        list.add(btn_go_administrators);
        // Each banner gets the same list of all three, linking them as one group.
        btn_go_bus.setTableBanner(list);
        btn_go_driver.setTableBanner(list);
        btn_go_administrators.setTableBanner(list);
        
        btn_go_bus.setOnClickListener(this);
        btn_go_driver.setOnClickListener(this);
        btn_go_administrators.setOnClickListener(this);
        // Driver starts pressed, in line with the default type.
        btn_go_driver.setPress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Bus and administrator only show a "not open yet" tip and leave type unchanged.
		case R.id.btn_go_bus:
			tips("暂未开放");
			break;
			
		case R.id.btn_go_driver:
			btn_go_driver.setPressStatus();
			type = "driver";
			break;
			
		case R.id.btn_go_administrators:
			tips("暂未开放");
			break;

		default:
			break;
		}
	}
	
}
