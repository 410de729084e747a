/*
 * Inflates the about-us screen and shows one underlined web address that opens in whichever app
 * handles a view intent when tapped.
 */
package com.aldaRel.ipc.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.aldaRel.ipc.BaseFragment;
import com.aldaRel.ipc.R;

/**
 * {@link FragmentAboutUs} show "about us"
 */
public class FragmentAboutUs extends BaseFragment{
	private WebView chuango_about_us_webview;
	private TextView chuango_net;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about_us_chuango, container, false);
		chuango_net = (TextView) view.findViewById(R.id.chuango_net);
		// Wrapping the text in an underline tag and passing it through Html.fromHtml gives the
		// plain text view a link-like look.
		chuango_net.setText(Html.fromHtml("<u>http://www.vendor.example</u>"));
		chuango_net.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This address is separate from the displayed text, so a change must be made in
				// both places to keep them matching.
				String url = "http://www.vendor.example";
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		return view;
	}
}
