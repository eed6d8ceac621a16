/*
 * Shows a course's price and starts payment for it. Once the activity exists, the course is read
 * as JSON from the host intent's "Course" extra, the price views are filled and the pay button is
 * wired. A click asks the course REST service what the current enrolment and typed discount code
 * must pay. The reply is either a discount status code or semicolon-separated amounts. A valid
 * reply opens a PaymentDialog. Confirming it either opens the payment web page or, when the server
 * marks the course unpayable, registers the purchase directly and finishes the activity with
 * RESULT_OK.
 */
package com.telvarix.ui.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.Discount;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.data.rest.CourseRestService;
import com.telvarix.ui.activities.SignInActivity;
import com.telvarix.util.Telvarix;
import com.telvarix.util.Utils;
import com.google.gson.Gson;
import com.view.TelvarixTextViewRegular;
import com.view.dialog.ConfirmDialog;
import com.view.dialog.PaymentDialog;

public class PaymentFragment extends Fragment
{
	private Context mContext;

	/**
	 * Formatted fee followed by the currency unit, set in initView; it is reused as the amount
	 * shown when the server answers that the course needs no payment.
	 */
	private String CourseFee;

	/**
	 * Kept in a field so the dismiss listener can ask the dialog whether it was cancelled.
	 */
	private PaymentDialog paymentDialog;

	private TextView txvPrevCourseTitle;
	private TextView txvPrevOldCourseFeeIntro;
	private TextView txvPrevCourseFee;
	private TextView txvPrevCourseLength;
	private EditText edtDiscoutnCode1;
	private Button btnPaymentMellat;

	public PaymentFragment()
	{

	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_payment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The application context is used for toasts, price formatting and local lookups, and it
		// outlives the fragment's attachment to the activity.
		mContext=getActivity().getApplicationContext();
		GetCourse();
	}

	private void initView(UserCourses Course)
	{
		// These ids must be TelvarixTextViewRegular in the layout or the casts throw. The fields and
		// the pay button listener are set only here, so nothing is wired when the "Course" extra
		// is absent.
		txvPrevCourseTitle =  (TelvarixTextViewRegular) getView().findViewById(R.id.txvPrevCourseTitle);
		txvPrevCourseLength = (TelvarixTextViewRegular) getView().findViewById(R.id.txvPrevCourseLength);
		txvPrevCourseFee = getView().findViewById(R.id.txvPrevCourseFee);
		txvPrevOldCourseFeeIntro = getView().findViewById(R.id.txvPrevOldCourseFeeIntro);
		edtDiscoutnCode1 = getView().findViewById(R.id.edtDiscoutnCode1);

		txvPrevCourseTitle.setText(Course.Name);
		txvPrevCourseLength.setText(Html.fromHtml(Course.getCourseLength(mContext)));

		// For a discountable course the old fee is shown struck through, and the current fee is
		// drawn in red at a smaller size; otherwise the old-fee view is hidden.
		if (Course.Discountable){
			String OldFee=Utils.formatPrice(String.valueOf(Course.OldCourseFee),mContext);
			txvPrevOldCourseFeeIntro.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			txvPrevOldCourseFeeIntro.setText(OldFee);
			txvPrevOldCourseFeeIntro.setVisibility(View.VISIBLE);
			txvPrevCourseFee.setTextColor(getResources().getColor(R.color.red));
			txvPrevCourseFee.setTextSize(getResources().getDimension(R.dimen.text_size_xsmall));
		}
		else
			txvPrevOldCourseFeeIntro.setVisibility(View.GONE);

		// The text is the formatted price, two spaces, then the currency-unit string.
		CourseFee=Utils.formatPrice(String.valueOf(Course.CourseFee)) + "  " + getString(R.string.currency_unit);
		txvPrevCourseFee.setText(CourseFee);

		btnPaymentMellat = getView().findViewById(R.id.btnPaymentMellat);
		btnPaymentMellat.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				GetCoursePayment();
			}
		});
	}

	protected void GetCoursePayment()
	{
		if (Telvarix.IsConnected(getActivity()))
		{
			// A non-positive enrolment id means none is cached yet, so it is looked up locally
			// from the selected course and user before the request that needs it.
			if (Telvarix.EnrolID<=0)
				Telvarix.EnrolID = new UserCourses(mContext).GetEnrolID(Telvarix.SelectedCourse, Telvarix.UserID);

			// The request sends the enrolment id and the discount code as typed at click time; the
			// answer arrives in onCoursePaymentReady.
			CourseRestService courseRestService=new CourseRestService(getActivity());
			courseRestService.getCoursePayment(new CourseRestService.CoursesPaymentReady()
			{
				// Each click builds a new callback, so this flag starts false on every request. It
				// is set when the server says the course is unpayable, and later it chooses
				// between the payment web page and the direct purchase.
				private boolean UnPayable=false;

				@Override
				public void success(String Result){}

				@Override
				public void unAuthorized()
				{
					// the user left the screen before the reply
					if (!isAdded())
						return;
					Intent intent = new Intent(getActivity(), SignInActivity.class);
					startActivity(intent);
				}

				@Override
				public void error(int err_code)
				{
					if (!isAdded())
						return;
					Toast.makeText(mContext, getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
				}

				@Override
				public void onCoursePaymentReady(String Result)
				{
					if (!isAdded())
						return;
					// An unpayable status is swapped for the local fee string, so it skips the
					// status checks below and reaches the dialog path like a normal amount.
					if(Result.equals(Discount.DiscountCodeStatus.UnPayable.index()))
					{
						Result=CourseFee;
						UnPayable=true;
					}

					// Invalid and locked codes share one message, and a used code gets its own.
					if (Result.equals(Discount.DiscountCodeStatus.Invalid.index()) || Result.equals(Discount.DiscountCodeStatus.Lock.index()))
					{
						ConfirmDialog invalidDiscount = new ConfirmDialog(getActivity(), getString(R.string.invalid_input), getString(R.string.discount_code_invalid));
						invalidDiscount.setCancelable(true);
						invalidDiscount.show();
					}
					else
					{
						if (Result.equals(Discount.DiscountCodeStatus.Used.index()))
						{
							ConfirmDialog usedDiscount = new ConfirmDialog(getActivity(), getString(R.string.invalid_input), getString(R.string.discount_code_used));
							usedDiscount.setCancelable(true);
							usedDiscount.show();
						}
						else
						{
							// Amounts arrive as semicolon-separated fields. Three fields fill the
							// dialog's three slots in order. One field, such as "250000", fills
							// both the first and the third slot, with zero in the middle.
							String[] items = Result.split(";");
							int itemCount = items.length;

							// For an unpayable course the single field is the local fee string,
							// and the other two slots show zero.
							if (UnPayable)
								paymentDialog = new PaymentDialog(getActivity(), items[0], "0  "+"ریال "  , "0  " + "ریال ");
							else
							{
								if (itemCount == 3)
									paymentDialog = new PaymentDialog(getActivity(), items[0], items[1], items[2]);
								else
								{
									if (itemCount == 1)
										paymentDialog = new PaymentDialog(getActivity(), items[0], "0  "+"ریال "  , items[0]);
								}
							}

							DialogInterface.OnDismissListener DialogDismiss_Listener;
							DialogDismiss_Listener = new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface dialogInterface)
								{
									// A cancelled dialog does nothing; only a confirmed one goes
									// on to payment or purchase.
									if (!paymentDialog.getIsCancel())
									{
										if(!UnPayable)
										{

											// The discount code is read again at dismiss time and
											// sent as dc, with the enrolment id sent as eid.
											String payment_url = Telvarix.PAYMENT_PAGE + "?eid=" + Telvarix.EnrolID + "&dc=" + edtDiscoutnCode1.getText().toString();

											try
											{
												Intent intent = new Intent();
												// Naming the component makes startActivity throw
												// when that app is absent, and that throw is what
												// leads to the fallback below.
												ComponentName comp = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
												intent.setComponent(comp);
												intent.setAction("android.intent.action.VIEW");
												intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
												// NO_HISTORY keeps the browser activity off the back
												// stack once the user leaves it.
												intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
												intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
												intent.setData(Uri.parse(payment_url));
												startActivity(intent);
											}
											catch (Exception ax)
											{
												// Stock browser not available: let the system pick one
												Intent intent = new Intent();
												intent.setAction("android.intent.action.VIEW");
												intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
												intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
												intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
												intent.setData(Uri.parse(payment_url));
												startActivity(intent);
											}
										}
										else
											PurchaseUnPayable();
									}
								}
							};

							paymentDialog.setOnDismissListener(DialogDismiss_Listener);
							paymentDialog.show();
						}
					}
				}

				// Reached only from a confirmed dialog after an unpayable reply. It asks the
				// server to register the enrolment as bought, passing the same enrolment id and
				// discount code.
				private void PurchaseUnPayable()
				{
					CourseRestService courseRestService=new CourseRestService(getActivity());
					courseRestService.PurchaseUnpayableEnrol(new CourseRestService.PurchaseUnPayableEnrollReady()
					{
						@Override
						public void success(String Result){}

						@Override
						public void unAuthorized()
						{
							if (!isAdded())
								return;
							Intent intent = new Intent(getActivity(), SignInActivity.class);
							startActivity(intent);
						}

						@Override
						public void error(int err_code)
						{
							if (!isAdded())
								return;
							Toast.makeText(mContext, getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
						}

						@Override
						public void onPurchaseUnPayableEnrollReady(String Result)
						{
							// The server reports success with the string "1"; any other reply
							// shows a generic error toast.
							if(Result.equals("1"))
								CompeleteOperation();
							else
								Toast.makeText(mContext,mContext.getString(R.string.error_occurred),Toast.LENGTH_LONG).show();
						}
					},Telvarix.EnrolID,edtDiscoutnCode1.getText().toString());
				}
			},Telvarix.EnrolID,edtDiscoutnCode1.getText().toString());
		}
		else
			Toast.makeText(mContext, getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
	}

	/**
	 * Raises the change flags so course lists reload. It returns RESULT_OK to the caller and
	 * closes this screen, if the user has not left it already.
	 */
	private void CompeleteOperation()
	{
		Toast.makeText(mContext, mContext.getString(R.string.successful_operation), Toast.LENGTH_LONG).show();
		MyCourseFragment.myCourseChanged=true;
		Telvarix.Changed=true;
		UserCourses.setStatusPayment(mContext);
		FragmentActivity activity=getActivity();
		if (activity == null)
			return;
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	private void GetCourse()
	{
		// getExtras() must return non-null here; only a missing "Course" string is tolerated.
		String courseJson = getActivity().getIntent().getExtras().getString("Course");

		if (courseJson != null)
		{
			UserCourses Course=new Gson().fromJson(courseJson, UserCourses.class);
			initView(Course);
		}
	}
}
