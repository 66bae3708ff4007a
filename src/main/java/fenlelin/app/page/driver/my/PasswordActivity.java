/*
 * Changes the account password using three fields: the current password and the new one typed
 * twice. The header's done item sends them to "account.modify.password" once all three are
 * non-empty. It closes the screen on success and otherwise shows the server's message or a network
 * tip. A tap on the row flips the shared isnomal flag, swaps the eye button image and, through
 * changestatus, switches every field between masked and visible text. A text watcher reapplies the
 * same state after each edit.
 */
package fenlelin.app.page.driver.my;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import fenlelin.app.R;
import fenlelin.app.style.MainColorSettings;

import java.util.ArrayList;

import vdcs.app.AppActivity;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.UISystemBar;

/**
 * 修改密码
 */
public class PasswordActivity extends AppActivity implements View.OnClickListener {
	EditText passEditText;
	EditText newpassEditText;
	EditText newpassEditText2;
	LinearLayout linepassword;
	Button changepwbutton;
	LinearLayout mRl;
	View systemBar;
	/**
	 * true means the passwords are masked. Only taps on the rl_change_pw row flip it.
	 */
	boolean isnomal = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		if (UISystemBar.setSystemBarTransparent(getActivity())) {
			setSystemBarBg(findViewById(R.id.driver_info_password_systembar));
		}
		setMainStyle();
	}

	@Override
	public int getLayoutID() {
		return R.layout.personal_my_settings_password;
	}

	private void initViews() {
		ctl.headbar.setTitle("修改密码");
		ctl.headbar.backDisplay(true);
		ctl.headbar.backBind();
		ctl.headbar.setInfo("完成");
		ctl.headbar.infoClick(this);
		passEditText = (EditText) findViewById(R.id.edit_nowpass);
		newpassEditText = (EditText) findViewById(R.id.edit_newpass);
		newpassEditText2 = (EditText) findViewById(R.id.edit_newpass2);
		linepassword = (LinearLayout) findViewById(R.id.la_modifyp);
		changepwbutton = (Button) findViewById(R.id.changepwbutton);

		mRl = (LinearLayout) findViewById(R.id.rl_change_pw);
		// The whole row, not just changepwbutton, receives the show or hide tap.
		mRl.setOnClickListener(this);

		// One watcher is shared by all three fields, so typing in any of them reapplies the
		// current masking to all three.
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				changestatus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		passEditText.addTextChangedListener(watcher);
		newpassEditText.addTextChangedListener(watcher);
		newpassEditText2.addTextChangedListener(watcher);
	}
	
	public void setSystemBarBg(View systemBar) {
		int top = UISystemBar.getSystembarHeight(getActivity());
		systemBar.setPadding(systemBar.getPaddingLeft(),
				systemBar.getPaddingTop() + top, systemBar.getPaddingRight(),
				systemBar.getPaddingBottom());
	}
	public void setMainStyle() {
		setMainStyle(0);
	}
	public void setMainStyle(int operation_type) {
		MainColorSettings.initMainColor(operation_type,
				setChangeColorViewList());
	}
	public ArrayList<View> setChangeColorViewList() {
		systemBar = $(R.id.driver_info_password_systembar);

		ArrayList<View> list = new ArrayList<View>();
		list.add(systemBar);
		return list;
	}
	/**
	 * Sets the input type of every field from isnomal, keeping each cursor where it was (a new
	 * input type would move it). This keeps the masking state the same across all three fields.
	 */
	private void changestatus() {

		int sel = passEditText.getSelectionEnd();
		int sel1 = newpassEditText.getSelectionEnd();
		int sel2 = newpassEditText2.getSelectionEnd();
		if (!isnomal) {
			passEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			newpassEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			newpassEditText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			passEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			newpassEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			newpassEditText2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
		}
		passEditText.setSelection(sel);
		newpassEditText.setSelection(sel1);
		newpassEditText2.setSelection(sel2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headbar_info:
			final String password = passEditText.getText().toString();
			final String newpassword = newpassEditText.getText().toString();
			final String newpassword2 = newpassEditText2.getText().toString();

			// Only emptiness is checked before sending. The old password and both new entries are
			// sent as typed, with vcode fixed to "password".
			if (password.isEmpty() || newpassword.isEmpty()
					|| newpassword2.isEmpty()) {
				tips("请完整信息");
			} else {
				AppRequest areq = requestAPI("account.modify.password");
				areq.pushVar("vcode", "password");
				areq.pushVar("oldpassword", password);
				areq.pushVar("password", newpassword);
				areq.pushVar("password2", newpassword2);
				areq.request(new AppResponse.ListenerJ() {

					@Override
					public void onSucceed(AppDataI dataObj) {
						tips("修改成功");
						finish();
					}

					@Override
					public void onFailed(AppDataI dataObj) {
						tips(dataObj.getHead("message"));
					}

					@Override
					public void onError() {
						// Unlike the name screen, a request error here gives the user a tip to
						// check the network.
						tips("请检查网络");
					}
				});
			}
			break;
		case R.id.rl_change_pw:
			// The flag and the button image change together so the icon matches the mode that
			// changestatus then applies. For example, the first tap from the start state sets
			// pwpress and makes all three fields visible.
			if (isnomal) {
				changepwbutton.setBackgroundResource(R.drawable.pwpress);
				isnomal = false;
			} else {
				changepwbutton.setBackgroundResource(R.drawable.pwnomal);
				isnomal = true;
			}
			changestatus();
			break;
		default:
			break;
		}
	}
}
