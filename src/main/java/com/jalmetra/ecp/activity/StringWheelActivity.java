/*
 * Shows a list of strings on a scrolling wheel in a window that is 70% of the display height and
 * full width, pinned to the bottom of the screen. InitialLayout reads the caller's extras, builds
 * the wheel through initWheelByDuration, wires the three buttons and can hide the clear button;
 * onConfigurationChanged runs it again. onClick ends the activity with one result code per button.
 * For Done, the wheel index is looked up in m_alDuration, so that list and the adapter must keep
 * the same length and order.
 */
package com.jalmetra.ecp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmetra.ecp.R;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Bottom-anchored picker that shows the "duration" list on a wheel. It finishes with RESULT_OK
 * plus "duration" and "iSelIdx", with RESULT_CANCELED, or with RESULT_FIRST_USER for clear.
 */
public class StringWheelActivity extends Activity implements View.OnClickListener {

	// ----- String Wheel
	private ArrayList<String> m_alDuration = new ArrayList<String>(); // 列表项目
	private ArrayWheelAdapter<String> m_stringAdapter = null;
	private WheelView m_stringView = null; // 下拉式选单
	private Button m_btnClear = null; // 清除
	private Button m_btnDone = null; // 完成
	private Button m_btnCancel = null; // 取消
	private TextView m_tvTitle = null; // 标题

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 设置视图的资源文件
		InitialLayout();
	}

	/**
	 * Window size and gravity are set before the layout is inflated, and every findViewById below
	 * depends on setContentView having run here first.
	 */
	public void InitialLayout() {

		// 取得窗口属性
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		WindowManager.LayoutParams lp = getWindow().getAttributes();

		// 设置窗口高度为分辨率的70%
		lp.height = (int) (display.getHeight() * 0.7);

		// 设置窗口宽度为分辨率的100%
		lp.width = display.getWidth() * 1; // 设置宽度

		// 设定窗口位置 靠下方
		getWindow().setAttributes(lp);
		getWindow().setGravity(Gravity.BOTTOM);

		setContentView(R.layout.string_wheel_list);

		// 取得列表值
		String strTitle = "";
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle)
		{
			// Replaces the empty default list; the Done handler later reads from this same list by
			// wheel index.
			m_alDuration = bundle.getStringArrayList("duration");

			// 下拉式选单Reset
			int iSelIdx = bundle.getInt("selIdx"); // 要显示在中央的项目
			strTitle = bundle.getString("Title");
			// The wheel only gets an adapter when extras are present.
			initWheelByDuration(iSelIdx);
		}
		int iClearFlag = bundle.getInt("ClearFlag");

		// 标题
		m_tvTitle = (TextView) findViewById(R.id.tvTitle);
		m_tvTitle.setText(strTitle);

		// 完成按钮
		m_btnDone = (Button) findViewById(R.id.btnDone);
		m_btnDone.setOnClickListener(this);

		// 取消按钮
		m_btnCancel = (Button) findViewById(R.id.btnCancel);
		m_btnCancel.setOnClickListener(this);

		// 清除按钮
		m_btnClear = (Button) findViewById(R.id.btnClear);
		m_btnClear.setOnClickListener(this);

		// 1为隐藏清除按钮, 标题占满其空间
		int iclear = bundle.getInt("clearbtn");
		if (1 == iclear) {
			m_btnClear.setVisibility(View.GONE);

			LinearLayout ld = (LinearLayout) findViewById(R.id.linearTitle);
			// Width 0 with weight 6 lets the title block take the space the hidden clear button
			// leaves in its weighted row.
			LinearLayout.LayoutParams layoutparams1 = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, 6);
			ld.setLayoutParams(layoutparams1);

		}

	}

	@Override
	public void onConfigurationChanged(Configuration config) {

		// Re-inflates the layout and re-reads the extras, so the wheel returns to the caller's
		// selIdx rather than the position the user had scrolled to.
		InitialLayout();
		// 执行父类方法
		super.onConfigurationChanged(config);

	}

	private void initWheelByDuration(int iSelIdx) {

		// 将ArrayList转换为Array
		String[] arstrDuration = new String[m_alDuration.size()];
		m_alDuration.toArray(arstrDuration);

		// 建立Adapterin
		m_stringView = (WheelView) findViewById(R.id.stringWheel);
		m_stringAdapter = new ArrayWheelAdapter<String>(this, arstrDuration);
		m_stringAdapter.setItemResource(R.layout.wheel_text_item);
		m_stringAdapter.setItemTextResource(R.id.text);
		m_stringView.setViewAdapter(m_stringAdapter);

		// 选中指定项目
		m_stringView.setCurrentItem(iSelIdx);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btnDone: // 完成按钮

			// 将选中项目传回
			Bundle bundle = new Bundle();
			// The adapter was built from m_alDuration in the same order, so index 2 returns the
			// third string.
			int iIdx = m_stringView.getCurrentItem();
			String strSelItem = m_alDuration.get(iIdx);
			bundle.putString("duration", strSelItem);
			bundle.putInt("iSelIdx", iIdx);

			intent.putExtras(bundle);

			this.setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btnCancel: // 取消按钮
			// The intent carries no extras here or in the clear case.
			this.setResult(RESULT_CANCELED, intent);
			finish();
			break;
		case R.id.btnClear: // 清除按钮
			// RESULT_FIRST_USER (1) differs from RESULT_OK (-1) and RESULT_CANCELED (0).
			this.setResult(RESULT_FIRST_USER, intent);
			finish();
			break;
		}
	}

}
