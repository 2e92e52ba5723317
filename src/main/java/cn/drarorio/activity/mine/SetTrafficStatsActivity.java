/*
 * Shows data usage as all-time and today's figures, each split into received and transmitted
 * bytes, all read from CMTool. The two totals are the sums of the received and transmitted counts,
 * formatted by CMTool.GetFormatTraffic. The values are read once in initViews, so they stay as
 * they were when the screen was created.
 */
package cn.drarorio.activity.mine;

import android.os.Bundle;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.utils.CMTool;

/**
 * 设置流量统计
 */
public class SetTrafficStatsActivity extends BaseActivity{
	@Override
	public int getMainLayout() {
		return R.layout.activity_set_traffic_stats;
	}

	@Override
	protected void initVariables() {

	}

	private TextView m_textAll;
	private TextView m_textToday;
	private TextView m_textAllTx;
	private TextView m_textTodayTx;
	private TextView m_textAllRx;
	private TextView m_textTodayRx;
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("流量统计");
		m_textAll = (TextView) findViewById(R.id.text_all);
		m_textToday = (TextView) findViewById(R.id.text_today);
		m_textAllTx = (TextView) findViewById(R.id.text_all_tx);
		m_textTodayTx = (TextView) findViewById(R.id.text_today_tx);
		m_textAllRx = (TextView) findViewById(R.id.text_all_rx);
		m_textTodayRx = (TextView) findViewById(R.id.text_today_rx);

		// A single read of each counter keeps every total equal to the sum of the two figures
		// shown beside it.
		long ulRx = CMTool.GetAllTrafficRxBytes(this);
		long ulTx = CMTool.GetAllTrafficTxBytes(this);

		long ulTodayRx = CMTool.GetTodayTrafficRxBytes(this);
		long ulTodayTx = CMTool.GetTodayTrafficTxBytes(this);

		m_textAll.setText(CMTool.GetFormatTraffic(ulRx + ulTx));
		m_textAllRx.setText(CMTool.GetFormatTraffic(ulRx));
		m_textAllTx.setText(CMTool.GetFormatTraffic(ulTx));


		m_textToday.setText(CMTool.GetFormatTraffic(ulTodayRx + ulTodayTx));
		m_textTodayRx.setText(CMTool.GetFormatTraffic(ulTodayRx));
		m_textTodayTx.setText(CMTool.GetFormatTraffic(ulTodayTx));
	}

	@Override
	protected void loadData() {
		// There is no asynchronous loading here, so the screen switches straight to its success
		// state.
		updateSuccessView();
	}

}
