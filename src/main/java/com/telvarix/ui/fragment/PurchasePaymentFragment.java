/*
 * Shows the payment page in a JavaScript-enabled WebView and turns the result the page reports
 * into app navigation. onActivityCreated sets up the view, registers a JavaScriptInterface under
 * the name JSInterface, shows a progress dialog and loads the payment page with eid and dc query
 * parameters. The page calls setValue or completePayment with a status string. When that string
 * equals PaymentStatus.ok's index and currentUrl is on the payment host, SuccessOperation opens
 * the course sessions screen. The static status field is shared by those callbacks and the
 * back-key listener.
 */
package com.telvarix.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.ui.activities.CourseSessionsActivity;
import com.telvarix.util.ServerAddress;
import com.telvarix.util.Telvarix;

public class PurchasePaymentFragment extends Fragment
{
	private Context mContext;
	private WebView webPurchasePayment;
	/**
	 * Last status string the page reported, or null. It is static, so every instance shares it and
	 * it outlives the fragment; the back-key listener reads it and clears it.
	 */
	public static String status;
	private TextView txvUlr;
	private ProgressDialog progressBar;
	/**
	 * Volatile because the JavaScript callbacks that read it run on a WebView thread rather than
	 * the UI thread that writes it.
	 */
	private volatile String currentUrl;

	public PurchasePaymentFragment()
	{
		
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_purchase_payment, container, false);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Offline the method returns right after the toast, so no WebView setup, JavaScript bridge
		// or page load happens.
		if (!Telvarix.IsConnected(getActivity()))
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
			return;
		}
		
		mContext = getActivity().getApplicationContext();
		webPurchasePayment = getView().findViewById(R.id.webPurchasePayment);
		txvUlr= getView().findViewById(R.id.txvUlr);
		final Activity activity = getActivity();
		final JavaScriptInterface jsi = new JavaScriptInterface(activity);
		webPurchasePayment.getSettings().setJavaScriptEnabled(true);
		webPurchasePayment.addJavascriptInterface(jsi, "JSInterface");

		webPurchasePayment.getSettings().setLoadWithOverviewMode(false);
		webPurchasePayment.getSettings().setUseWideViewPort(true);
		
		// A missing DiscountCode extra becomes an empty string, so the URL always carries dc, for
		// example ?eid=42&dc= when no code was passed.
		final String disCount = getActivity().getIntent().getStringExtra("DiscountCode") != null ? getActivity().getIntent().getStringExtra("DiscountCode") : "";

		webPurchasePayment.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				return false;
			}
		});

		progressBar = ProgressDialog.show(getActivity(), getResources().getString(R.string.loading), getResources().getString(R.string.connect_to_getway));

		webPurchasePayment.setWebViewClient(new WebViewClient()
		{
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				currentUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerAddress.of("http://ws.payments.example/test.aspx")));
				startActivity(myIntent);
				txvUlr.setText(url);
				return false;
			}

			public void onPageFinished(WebView view, String url)
			{
				currentUrl = url;
				if (progressBar.isShowing())
				{
					progressBar.dismiss();
				}
			}

		});
		webPurchasePayment.setFocusableInTouchMode(true);
		webPurchasePayment.requestFocus();
		webPurchasePayment.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// On back, ask the page for the payment status unless it was already reported
				if (keyCode == android.view.KeyEvent.KEYCODE_BACK)
				{
					// With no status known yet, the listener injects getStatus() so the page can
					// report back through JSInterface. If a status already arrived, it is cleared
					// instead, so the next back press asks the page again.
					if (status == null)
					{
						webPurchasePayment.loadUrl("javascript:getStatus();");
					}
					else
					{
						status = null;
					}
				}
				// Returning false leaves the key event unconsumed, so default back handling still
				// runs.
				return false;
			}
		});
		webPurchasePayment.loadUrl(Telvarix.PAYMENT_PAGE + "?eid=" + Telvarix.EnrolID + "&dc=" + disCount);
	}

	/**
	 * Only hosts are compared, case-insensitively, so any path on the payment host counts. A null
	 * url, or one with no host, gives false.
	 */
	private boolean isPaymentPage(String url)
	{
		if (url == null)
			return false;
		String host = Uri.parse(url).getHost();
		String paymentHost = Uri.parse(Telvarix.PAYMENT_PAGE).getHost();
		return host != null && host.equalsIgnoreCase(paymentHost);
	}

	public class JavaScriptInterface
	{
		private Activity activity;

		JavaScriptInterface(Activity activity)
		{
			this.activity = activity;
		}

		@JavascriptInterface
		public void setValue(String value)
		{
			// The status is stored before the check, so any reported value, failed or not, makes
			// the next back press clear it rather than query the page.
			status = value;
			if (value.equals(PaymentStatus.ok.index()) && isPaymentPage(currentUrl))
			{
				SuccessOperation();				
			}
		}

		@JavascriptInterface
		public void completePayment(String value)
		{
			status = value;
			if (value.equals(PaymentStatus.ok.index()) && isPaymentPage(currentUrl))
			{
				SuccessOperation();
			}
			// The activity finishes whatever the status, so a cancelled or failed payment also
			// closes the screen.
			activity.finish();
		}

		private void SuccessOperation()
		{
			if (Telvarix.IsConnected(mContext))
			{
				Toast.makeText(mContext, getString(R.string.successful_operation), Toast.LENGTH_LONG).show();
				MyCourseFragment.myCourseChanged = true;
				UserCourses.setStatusPayment(mContext);
				// The Course extra is taken from the activity's launch intent and forwarded
				// unchanged. getExtras returns null when the intent has no extras.
				Bundle bundle = getActivity().getIntent().getExtras();
				String course = bundle.getString("Course");
				Intent intent = new Intent(activity, CourseSessionsActivity.class);
				// If a CourseSessionsActivity is already in the task, the activities above it are
				// closed instead of another copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("Course", course);
				activity.startActivity(intent);
			}
			else
			{
				Toast.makeText(mContext, getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Maps outcomes to the strings the page sends: ok is "1" and cancel is "0".
	 */
	enum PaymentStatus
	{
		ok("1"), cancel("0");

		private String index;

		private PaymentStatus(String index)
		{
			this.index = index;
		}

		public String index()
		{
			return index;
		}
	}

}
