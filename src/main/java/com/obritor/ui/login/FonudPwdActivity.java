/*
 * Drives one screen for three flows chosen by the Bj extra: registration, login password recovery
 * and trade password setup. onClick validates the input and sends one request. nofityUpdate
 * handles each reply. For the two non-registration flows, nofityUpdate first confirms the captcha,
 * sets checked, then clicks submit again to send the password. code_id and checked carry progress
 * between the two methods.
 */
package com.obritor.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.LoginInfo;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;

/**
 * 注册 / 找回登录密码 / 设置交易密码 (extra "Bj": "注册", "找回密码", "交易密码").
 * 先获取验证码(返回 code_id), 再提交.
 */
@ViewInject(R.layout.ui_fonud_pwd)
public class FonudPwdActivity extends BaseActivity {

	@ViewInject(R.id.mobile)
	EditText mobile;
	@ViewInject(R.id.code)
	EditText code;
	@ViewInject(R.id.password)
	EditText password;
	@ViewInject(R.id.password2)
	EditText password2;
	@ViewInject(value = R.id.get_code, click = "onClick")
	TextView get_code;
	@ViewInject(value = R.id.submit, click = "onClick")
	TextView submit;

	/**
	 * bj falls back to 注册 when the extra is absent.
	 */
	String bj, code_id;
	// 找回密码 / 交易密码: 先校验验证码, 成功后再设置密码
	boolean checked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bj = getIntent().getStringExtra("Bj");
		if (bj == null)
			bj = "注册";
		setTitle("交易密码".equals(bj) ? "设置交易密码" : bj);
		if ("交易密码".equals(bj)) {
			// 交易密码属于当前账号
			mobile.setText(Config.getLoginInfo().getUsername());
			mobile.setEnabled(false);
		}
	}

	public void onClick(View v) {
		// Both buttons require an 11-digit mobile before anything else is checked.
		if (EmptyDeal.isEmpy(mobile) || mobile.getText().length() != 11) {
			UiUtils.shortM("请输入11位手机号");
			return;
		}
		if (v.getId() == R.id.get_code) {
			code_id = null; // 新的验证码, 其回复按"验证码已发送"处理
			if ("注册".equals(bj))
				ApiInterface.LOGINS.captcha(this, mobile);
			else
				ApiInterface.LOGINS.captchaForfoundPwd(this, mobile);
			// The button stays disabled after a successful send. Only a failed reply in
			// nofityUpdate enables it again.
			get_code.setEnabled(false);
			return;
		}
		// code_id is set only by the captcha reply, so submitting before that reply is refused.
		if (code_id == null) {
			UiUtils.shortM("请先获取验证码");
			return;
		}
		if (EmptyDeal.isEmpy(code) || EmptyDeal.isEmpy(password)) {
			UiUtils.shortM("请输入验证码和密码");
			return;
		}
		if (!password.getText().toString().equals(password2.getText().toString())) {
			UiUtils.shortM("两次输入的密码不一致");
			return;
		}
		// Outside registration, the first submit sends only checkCaptcha. The password request
		// goes out only after a successful reply has set checked.
		if ("注册".equals(bj))
			ApiInterface.LOGINS.register(this, mobile, password, code, code_id);
		else if (!checked)
			ApiInterface.LOGINS.checkCaptcha(this, mobile, code, code_id);
		else if ("交易密码".equals(bj))
			ApiInterface.LOGINS.setDealPassword(this, mobile, password, password2, code_id);
		else
			ApiInterface.LOGINS.setPassword(this, mobile, password, password2, code_id);
	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		super.nofityUpdate(requestCode, bean);
		// Any failed reply, whatever the request, shows its msg and re-enables get_code.
		if (bean.status != 1) {
			UiUtils.shortM(bean.msg);
			get_code.setEnabled(true);
			return;
		}
		// A reply with request code 2 arriving while code_id is still null is taken as the captcha
		// reply, and its Data becomes code_id.
		if (requestCode == 2 && code_id == null) {
			// 验证码已发送
			code_id = bean.Data();
			UiUtils.shortM("验证码已发送");
			return;
		}
		if (!"注册".equals(bj) && !checked) {
			checked = true;
			// performClick reruns onClick's validation, and with checked now true it sends the
			// password request.
			submit.performClick();
			return;
		}
		if ("交易密码".equals(bj)) {
			LoginInfo info = Config.getLoginInfo();
			// Marks the trade password as set in the saved login info.
			info.setIs_set("1");
			Config.putLoginInfo(info);
		}
		// Passing the bean shows the server's msg.
		UiUtils.shortM(bean);
		finish();
	}
}
