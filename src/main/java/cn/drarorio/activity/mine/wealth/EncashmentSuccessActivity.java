/*
 * Shows a fixed screen whose button closes the activity with a left-to-right slide, and loadData
 * only calls updateSuccessView without fetching anything.
 */
package cn.drarorio.activity.mine.wealth;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;

public class EncashmentSuccessActivity extends BaseActivity {

	private Button m_SuccessBtn;
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_encashment_success;
	}

	@Override
	protected void initVariables() {
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("\u73b0\u91d1\u63d0\u73b0");
		
		m_SuccessBtn = (Button) findViewById(R.id.success_btn);
		m_SuccessBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// overridePendingTransition is called right after finish so that the given
				// animations apply to this closing transition.
				EncashmentSuccessActivity.this.finish();
				EncashmentSuccessActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}
}
