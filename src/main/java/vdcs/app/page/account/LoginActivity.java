/*
 * Implements a login screen as an abstract base. The subclass's initID fills the id_ fields with
 * layout and view ids before super.onCreate runs; initView then looks the views up, and setOnClick
 * wires only the views it found. Submitting checks that both fields are filled, hashes the
 * password with a fresh hashcode and sends account.login. Success stores the session in ua, saves
 * the account and hashed password in the "account" preferences and navigates by the login-back
 * value. Failure or error drops the stored account and password and shows a message.
 */
package vdcs.app.page.account;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import vdcs.app.AppActivityi;
import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.AppUA;
import vdcs.app.lib.AppAssistUI;

abstract public class LoginActivity extends AppActivityi {

	protected EditText txtAccount, txtPassword;
	protected Button btnSubmit, btnRegister, btnForgotPassword, btnDevAccount;
	protected RadioGroup radioDevServer;
    protected String password_hash;
    protected SharedPreferences account_shared;

    /**
     * Resource ids set by the subclass in initID, which runs before super.onCreate, so every id,
     * id_layout included, is filled before any base-class code in onCreate runs.
     */
    protected int id_layout = 0;
	protected int id_account = 0;
	protected int id_password = 0;
	protected int id_submit = 0;
	protected int id_register = 0;
	protected int id_forgot_password = 0;
	protected int id_dev_server = 0;
	protected int id_dev_server_test = 0;
	protected int id_dev_server_dev = 0;
	protected int id_dev_account = 0;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	initID();
        super.onCreate(savedInstanceState);
        
        initView();
        setOnClick();
    }

	abstract protected void initID();
    public int getLayoutID()
    {
    	return id_layout;
    }
    protected void initView()
    {
    	txtAccount = (EditText) findViewById(id_account);
		txtPassword = (EditText) findViewById(id_password);
		btnSubmit = (Button) findViewById(id_submit);
		btnRegister = (Button) findViewById(id_register);
		btnForgotPassword = (Button) findViewById(id_forgot_password);
		radioDevServer = (RadioGroup) findViewById(id_dev_server);
		btnDevAccount = (Button) findViewById(id_dev_account);
		
		// The server chooser is hidden when AppCommon.serverDefault() is an empty string.
		if(AppCommon.serverDefault().equals(""))
			ctl.display("dev_server",false);
    }
    
    protected void setOnClick()
    {
    	// Each listener is attached only if its view was found, so a subclass layout may leave any
    	// of these buttons out.
    	if(btnSubmit != null)
    	{
    		btnSubmit.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					parse_submit();
				}
			});
    	}
    	
    	if(btnRegister != null)
    	{
    		btnRegister.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					go("register",true);
				}
			});
    	}
    	
    	if(btnForgotPassword != null)
    	{
    		btnForgotPassword.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					go("account.ForgotPasswordActivity",true);
				}
			});
    	}

    	if(btnDevAccount != null)
    	{
    		btnDevAccount.setOnClickListener(new android.view.View.OnClickListener() {
				
    			@Override
				public void onClick(View view) {
    				txtAccount.setText(AppCommon.getVar("test.account"));
    				txtPassword.setText(AppCommon.getVar("test.password"));
				}
			});
    	}
    	
    	if(radioDevServer != null)
    	{
    		radioDevServer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// A checked id matching neither the test id nor the dev id saves an empty
					// server name, for example serverSave("") for any other radio button.
					String server = "";
					if (checkedId == id_dev_server_test) {
						server = "test";
					} else if (checkedId == id_dev_server_dev) {
						server = "dev";
					}
					
					serverSave(server);
				}
			});
    	}
    }
    
    protected void serverSave(String server)
    {
    	Application().setServer(server);
    }
    
    protected void parse_submit()
    {
		final String account = txtAccount.getText().toString();
		final String password = txtPassword.getText().toString();
		// An empty field shows a tip and returns before any request is sent or the button is
		// changed.
		if (null == account || account.length() < 1) {
			tips("请输入账号");
			return;
		}
		if (null == password || password.length() < 1) {
			tips("请输入密码");
			return;
		}
		// A new hashcode is built for each attempt and sent alongside the password hashed with it,
		// so both must come from the same call.
		String hashcode = AppUA.buildHashcode();
		password_hash = AppUA.filterPassword(password, hashcode);

        // Stays unclickable until one of the three callbacks runs, which blocks repeat submissions
        // of the same login.
        btnSubmit.setClickable(false);
        AppRequest areq = requestAPI("account.login");
        areq.pushVar("account", account);
        areq.pushVar("password", password_hash);
        areq.pushVar("hashcode", hashcode);

        // request
        areq.request(new AppResponse.ListenerJ() {

            @Override
            public void onSucceed(AppDataI dataObj) {
                ua.setSID(dataObj.getString("sid"));
                ua.setAvatar(dataObj.getString("avatar"));
                ua.set("account", account);
                // ua keeps the typed password, while the preferences below get only the hashed
                // form.
                ua.set("password", password);
                ua.set("uid",dataObj.getString("uid"));

                account_shared = getSharedPreferences("account", MODE_PRIVATE);
                SharedPreferences.Editor editor = account_shared.edit();
                editor.putString("account", account);
                editor.putString("password", password_hash);
                editor.commit();

                Log.e("login===========","success");

                succeedHandle();
                btnSubmit.setClickable(true);
            }


            @Override
            public void onFailed(AppDataI dataObj) {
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
	
	protected void succeedHandle()
	{
		// A login-back of "continue" just closes this screen; any other value navigates to
		// succeedObject().
		if(ua.getLoginBack().equals("continue"))
			getActivity().finish();
        else
        {
        	go(succeedObject(), true);
        }

	}

	/**
	 * Falls back to the "my" page when the login-back value is null or empty, or names no class;
	 * for example, a login-back of "" yields getPageClass("my").
	 */
	protected Class<?> succeedObject()
	{
		String login_back = ua.getLoginBack();
		Class<?> page = null;
		if(login_back !=null && !login_back.equals(""))
		{
			page = AppCommon.getPageClass(login_back);
		}
		if(page == null)
		{
			page = AppCommon.getPageClass("my");
		}
		return page;
	}

}
