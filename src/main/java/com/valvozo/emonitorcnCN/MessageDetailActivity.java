/*
 * Shows one message passed in the launching intent. Title and time appear as plain text and the
 * content is rendered from HTML. The back button finishes the activity, and page views are tracked
 * for analytics on resume and pause.
 */
package com.valvozo.emonitorcnCN;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvozo.emonitorcnCN.model.MessageBean;
import com.umeng.analytics.MobclickAgent;

/**
 * 消息详情Activity 显示单条消息
 */
public class MessageDetailActivity extends Activity {
	private Button backButton;
	private TextView titleView;
	private TextView timeView;
	private TextView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);

		initViews();
		Intent intent = this.getIntent();
		// Requires the launcher to put a MessageBean under "Message". initViews must already have
		// bound the views.
		MessageBean mBean  = (MessageBean)intent.getSerializableExtra("Message");
		titleView.setText(mBean.getTitle());
		timeView.setText(mBean.getTime());
		// Html.fromHtml turns the content's markup into styled text, so tags are not shown
		// literally.
		contentView.setText(Html.fromHtml(mBean.getContent()));
	}


	@Override
    protected void onResume() {
        super.onResume();

		MobclickAgent.onPageStart("MessageDetailActivity"); //统计页面
		MobclickAgent.onResume(MessageDetailActivity.this);
    }

	@Override
	protected void onPause() {
	    super.onPause();

	    MobclickAgent.onPageEnd("MessageDetailActivity"); 
	    MobclickAgent.onPause(MessageDetailActivity.this);
	}
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.message_title);
		timeView = (TextView) findViewById(R.id.message_time);
		contentView = (TextView) findViewById(R.id.message_content);
		backButton = (Button) findViewById(R.id.back_msg);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
