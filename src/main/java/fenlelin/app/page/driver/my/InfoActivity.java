/*
 * Lets the user edit their display name and gender. onCreate binds the header and fields, then
 * loads the current values through the "account.info" request. Those values fill the name box and,
 * for gender "2", select the woman button. Tapping the header's save item reads both fields back,
 * maps the checked button to a gender code and posts both values to "account.modify.info". The
 * screen closes once the save succeeds.
 */
package fenlelin.app.page.driver.my;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import fenlelin.app.R;
import fenlelin.app.style.MainColorSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import vdcs.app.AppActivity;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.UISystemBar;

/**
 * 更改基本资料
 */
public class InfoActivity extends AppActivity implements View.OnClickListener {
	String gendernum;
	String newname;
	EditText name;
	RadioGroup gender;
	RadioButton man;
	RadioButton woman;
	View systemBar,headbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// initViews must run first, because the response callback writes into the name and radio
		// button fields that initViews assigns.
		initData();
		if (UISystemBar.setSystemBarTransparent(getActivity())) {
			setSystemBarBg(findViewById(R.id.driver_personal_info_systembar));
		}
		setMainStyle();
	}

	@Override
	public int getLayoutID() {
		return R.layout.personal_my_settings_info;
	}

	private void initViews() {
		ctl.headbar.setTitle("个人资料");
		ctl.headbar.backDisplay(true);
		ctl.headbar.backBind();
		ctl.headbar.setInfo("保存");
		ctl.headbar.infoClick(this);
		name = (EditText) findViewById(R.id.newname);
		gender = (RadioGroup) findViewById(R.id.gender);
		man = (RadioButton) findViewById(R.id.man);
		woman = (RadioButton) findViewById(R.id.woman);
	}

	private void initData() {
		AppRequest areq = requestAPI("account.info");
		areq.request(new AppResponse.ListenerJ() {
			@Override
			public void onError() {

			}

			@Override
			public void onSucceed(AppDataI dataObj) {
				try {
					// The stored name arrives URL-encoded, so it is decoded as UTF-8 before
					// display; for example, a "+" in the value becomes a space.
					name.setText(URLDecoder.decode(
							dataObj.getString("names"), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Only code "2" changes the selection; any other value leaves the buttons as the
				// layout set them.
				if (dataObj.getString("gender").equals("2")) {
					woman.setChecked(true);
					man.setChecked(false);
				}
			}

			@Override
			public void onFailed(AppDataI dataObj) {
				tips(dataObj.getHead("message"));
			}
		});
	}
	public void setSystemBarBg(View systemBar) {
		// Adds the status bar height to the view's existing top padding so its content sits below
		// the transparent bar. onCreate calls this only when setSystemBarTransparent returns true.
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
	/**
	 * Collects the status bar strip and the header bar so that MainColorSettings can recolor both
	 * together.
	 */
	public ArrayList<View> setChangeColorViewList() {
		systemBar = $(R.id.driver_personal_info_systembar);
		headbar = $(R.id.headbar);

		ArrayList<View> list = new ArrayList<View>();
		list.add(systemBar);
		list.add(headbar);
		return list;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headbar_info:
			newname = name.getText().toString();

			// The gender code sent to the server is "1" for man, "2" for woman, and "0" when
			// neither button is checked.
			if (gender.getCheckedRadioButtonId() == R.id.man) {
				gendernum = "1";
			} else if (gender.getCheckedRadioButtonId() == R.id.woman) {
				gendernum = "2";
			} else {
				gendernum = "0";
			}

			AppRequest areq = requestAPI("account.modify.info");
			areq.pushPost("names", newname);
			areq.pushPost("gender", gendernum);
			areq.request(new AppResponse.ListenerJ() {
				@Override
				public void onError() {

				}

				@Override
				public void onSucceed(AppDataI dataObj) {
					// finish runs only on success; on failure the screen stays open and shows the
					// server's message.
					tips("保存成功！");
					InfoActivity.this.finish();
				}

				@Override
				public void onFailed(AppDataI dataObj) {
					tips(dataObj.getHead("message"));
				}
			});
			break;

		default:
			break;
		}
	}

}
