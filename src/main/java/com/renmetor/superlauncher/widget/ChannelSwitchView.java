/*
 * Displays a channel-switch prompt. The layout is inflated in the constructor and a fixed demand
 * line is filled from StringManager, while setChannelInfoText updates the main prompt with a
 * channel name.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmetor.superlauncher.util.StringManager;
import com.renmetor.videoplayer.R;

public class ChannelSwitchView extends LinearLayout {

	private TextView mPromptText;
	private TextView mPromptDemandText;
	private Context mContext;

	public ChannelSwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater =LayoutInflater.from(context);
		inflater.inflate(R.layout.channel_switch, this);
		mPromptText = (TextView) findViewById(R.id.prompt_text);
		mPromptDemandText = (TextView) findViewById(R.id.prompt_demand_text);
		mPromptDemandText.setText(StringManager.getText(getContext(), "channel_switch_prompt_demand"));
		mContext=context;
	}

	public ChannelSwitchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChannelSwitchView(Context context) {
		this(context, null);
	}

	/**
	 * 设置频道显示信息
	 * 
	 * @param channelName
	 */
	public void setChannelInfoText(String channelName) {
		// Null becomes an empty string, so the prompt still formats when there is no name.
		if (channelName == null) {
			channelName = "";
		}
		String temp = mContext.getString(R.string.prompt_text);
		// The channel name fills the format specifier in the prompt_text resource.
		String target=String.format(temp, channelName);
		mPromptText.setText(target);
	}
}
