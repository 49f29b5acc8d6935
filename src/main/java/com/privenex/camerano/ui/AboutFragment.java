/*
 * Builds the About screen, which shows the app title and version and offers rating, email
 * feedback, license notices and a privacy-consent reset. onCreate keeps the host activity as the
 * context and turns on options-menu callbacks. onCreateView then inflates the layout and wires the
 * buttons in initView, and onActivityCreated sets the action bar title. The privacy button clears
 * consent, posts a sticky restart event and finishes the activity. The options menu is cleared so
 * this screen shows no menu items.
 */
package com.privenex.camerano.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.privenex.camerano.App;
import com.privenex.camerano.BuildConfig;
import com.privenex.camerano.R;
import com.privenex.camerano.ad.UMPManager;
import com.privenex.camerano.events.RestartAppEvent;
import com.privenex.camerano.pro.ProHelper;
import com.privenex.taflib.helpers.FeedbackHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MarketHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.ui.windows.TafBaseDialog;
import com.privenex.taflib.ui.windows.WebDialog;

import org.greenrobot.eventbus.EventBus;

public class AboutFragment extends Fragment {
	
	public static  String TAG = AboutFragment.class.getSimpleName();
	

	/**
	 * Set in onCreate from getActivity, which runs before onCreateView, so initView and every
	 * click listener can rely on it.
	 */
	private Context mContext;
	

	private void init()
	{
		// Without this, onCreateOptionsMenu is never called, so the menu.clear() there would not
		// run.
		setHasOptionsMenu(true);
	}


	private void initView(View view) {
		TextView appTitleTv = view.findViewById(R.id.app_title);
		Button rateBtn = view.findViewById(R.id.btn_rate);
		Button sendEmailBtn = view.findViewById(R.id.btn_sendEmail);		
		Button legalNoticesBtn = view.findViewById(R.id.btn_legalNotices);
		TextView versionTv = view.findViewById(R.id.tv_version);
		// The same getAppTitle value is also passed to the feedback email below.
		appTitleTv.setText(ProHelper.getAppTitle(mContext));
		versionTv.setText(BuildConfig.VERSION_NAME);
		setupPrivacySetting(view);

		rateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MarketHelper.showProductPage(mContext);
			}
		});

		sendEmailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The vendor address and the app title are passed to the feedback helper when it
				// builds the email view.
				FeedbackHelper.showSendEmailView(mContext, App.VENDOR_EMAIL, ProHelper.getAppTitle(mContext));
			}
		});


		legalNoticesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLegalNotices();
			}
		});


	}


	private void setupPrivacySetting(View rootView){

		Button gdprButton = rootView.findViewById(R.id.gdpr);
		// Visible by default, then hidden if any condition holds. For example, a non-pro user who
		// does not ignore UMP and whose consent is required or obtained keeps the button.
		gdprButton.setVisibility(View.VISIBLE);
		if(App.isPro() || App.prefHelper().getIgnoreUmp() || !UMPManager.isConsentRequiredOrObtained(mContext))
			gdprButton.setVisibility(View.GONE);

		gdprButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Consent is reset first, then a sticky event is posted; EventBus keeps sticky
				// events for subscribers that register later, so a restart handler can still
				// receive it after this activity finishes.
				UMPManager.reset(mContext);
				EventBus.getDefault().postSticky(new RestartAppEvent());
				getActivity().finish();

			}
		});

	}


	private void showLegalNotices() {
		String dlgTitle = ResHelper.getResString(mContext, R.string.about_legalNotices_windowTitle);
		// The dialog loads licenses.html from the app's assets, as SRC_TYPE_ASSET selects.
		TafBaseDialog dialog = new WebDialog(mContext, 
							dlgTitle, 
							"licenses.html", 
							WebDialog.SRC_TYPE_ASSET);

		// The dialog needs the activity's fragment manager, so it is shown only while the fragment
		// is attached.
		if(getActivity() != null) {
			dialog.show(getActivity().getSupportFragmentManager());
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.about_pageTitle));
		// Runs here because getView() returns the inflated root only after onCreateView.
		ViewHelper.fixViewGroupRtl(mContext, getView());
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		LogHelper.log(TAG, "onCreate");
		mContext = getActivity();
		init();

	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Removes every item, including any the host activity added, so none appear while this
		// fragment is shown.
		menu.clear();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		initView(view);

		return view;
	}

	

}
