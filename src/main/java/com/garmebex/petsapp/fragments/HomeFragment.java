/*
 * Shows the latest items in a one-column list inside GenralActivity, loading them with one
 * Retrofit call when the view is built and again when the shared reload button is pressed.
 * onCreateView sets up the activity's toolbar, drawer and buttons, loads a banner ad and calls
 * initViews, which binds the overlay widgets and starts loadlatestitems. A successful response
 * replaces the list contents and schedules a runnable that asks the activity for an interstitial,
 * at most once per fragment lifetime because adshown guards it. onPause and onDestroy remove that
 * runnable, and onDestroy also cancels the pending call.
 */
package com.garmebex.petsapp.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garmebex.petsapp.GenralActivity;
import com.garmebex.petsapp.R;
import com.garmebex.petsapp.adapter.ItemsListAdapter;
import com.garmebex.petsapp.api.RequestInterface;
import com.garmebex.petsapp.api.ServerRequest;
import com.garmebex.petsapp.api.ServerResponse;
import com.garmebex.petsapp.helpers.AppSharedPreference;
import com.garmebex.petsapp.helpers.UtilitesHelper;
import com.garmebex.petsapp.models.ItemData;
import com.garmebex.petsapp.models.UserData;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.garmebex.petsapp.models.Constants.BASE_URL;
import static com.garmebex.petsapp.models.Constants.DATA_OPRTATION;
import static com.garmebex.petsapp.models.Constants.ITEMS_H_TYPE;
import static com.garmebex.petsapp.models.Constants.ITEMS_TYPE;
import static com.garmebex.petsapp.models.Constants.LOGOUT;
import static com.garmebex.petsapp.models.Constants.SUCCESS;

public class HomeFragment extends Fragment implements View.OnClickListener {
	private AppSharedPreference apppref;
	private UtilitesHelper utilites;
	/**
	 * Holds the most recent request so onDestroy can cancel it if it is still in flight.
	 */
	private Call<ServerResponse> response;
	private ArrayList<ItemData> data;
	private RecyclerView recyclerView;
	private ItemsListAdapter adapter;
	private AdView mAdView;
	private LinearLayout loading_overlay;
	private ProgressBar progress;
	private AppCompatButton btn_reload;
	private TextView load_msg;
	/**
	 * Becomes true once the interstitial has been requested, so neither the repeating runnable nor
	 * later successful loads request another; onDestroy resets it.
	 */
	private boolean adshown = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		adshown = false;
		// isExecuted is true once enqueue has run, so only a call that was actually sent gets
		// cancelled.
		if (response != null && response.isExecuted()) {
			response.cancel();
		}
		// Drops any pending interstitial post so the runnable cannot reach getActivity after the
		// fragment is destroyed.
		handler.removeCallbacks(runnable);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(runnable);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		apppref = new AppSharedPreference(getActivity().getApplicationContext());
		((GenralActivity) getActivity()).getCollapsingToolbar().setVisibility(
				View.VISIBLE);
		((GenralActivity) getActivity()).Uncheckmenuitem();
		((GenralActivity) getActivity()).CheckMenuitem(R.id.home);
		((GenralActivity) getActivity()).getSupportActionBar().show();
		((GenralActivity) getActivity()).disableCollapse();
		((GenralActivity) getActivity()).disableFabhome();
		((GenralActivity) getActivity()).enableFabadd();
		DrawerLayout mDrawer = (DrawerLayout) getActivity().findViewById(
				R.id.drawer_layout);
		mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		getActivity().setTitle(getString(R.string.home));
		mAdView = (AdView) view.findViewById(R.id.adViewhome);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		((GenralActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		initViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Marks in preferences that back navigation is allowed from this screen, writing only when
		// the flag is not already set.
		if (!apppref.CanGoBack())
			apppref.setCanBack(true);
	}

	private void initViews(View view) {
		utilites = new UtilitesHelper(getActivity().getApplicationContext());
		// The overlay, progress bar, message and reload button are looked up in the activity's
		// layout, not in this fragment's view, so they are shared with other screens and this
		// fragment takes over the reload click.
		loading_overlay = (LinearLayout) getActivity().findViewById(
				R.id.loading_overlay);
		progress = (ProgressBar) getActivity().findViewById(R.id.progBar);
		load_msg = (TextView) getActivity().findViewById(R.id.load_msg);
		btn_reload = (AppCompatButton) getActivity().findViewById(
				R.id.btn_reload);
		btn_reload.setOnClickListener(this);
		recyclerView = (RecyclerView) view.findViewById(R.id.card_recycler_view);
		recyclerView.setHasFixedSize(true);
		RecyclerView.LayoutManager layoutManager = new GridLayoutManager(
				getActivity(), 1);
		recyclerView.setLayoutManager(layoutManager);
		data = new ArrayList<ItemData>();
		// The adapter keeps this same list instance, so later loads change data in place and call
		// notifyDataSetChanged instead of replacing it.
		adapter = new ItemsListAdapter(getActivity(), data, "latestitems");
		recyclerView.setAdapter(adapter);
		loadlatestitems();

	}

	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		public void run() {
			showInterstal();
			// Reposts itself every 5000 ms; after the first run showInterstal does nothing because
			// adshown is true, yet the loop keeps ticking until onPause or onDestroy removes it.
			handler.postDelayed(this, 5000);
		}
	};

	private void showInterstal() {
		if (adshown == false) {
			adshown = true;
			((GenralActivity) getActivity()).showInterstitial();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_reload:
				loadlatestitems();
				break;
		}
	}

	private void loadlatestitems() {
		// The UI updates are wrapped so that an exception from them does not stop the request from
		// being sent.
		try {
			((GenralActivity) getActivity()).disableFabadd();
			loading_overlay.setVisibility(View.VISIBLE);
			progress.setVisibility(View.VISIBLE);
			load_msg.setText(getString(R.string.loading));
			btn_reload.setVisibility(View.GONE);
		} catch (Exception e) {
			// ignore
		}
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(BASE_URL)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		RequestInterface requestInterface = retrofit
				.create(RequestInterface.class);
		// The stored user id, name, password and language go with the request.
		UserData user = new UserData();
		user.setUId(apppref.GetUserid());
		user.setUserName(apppref.GetUseruname());
		user.setPassword(apppref.GetUserpass());
		user.setLangcode(apppref.GetLang());
		ServerRequest request = new ServerRequest();
		request.setOperation(DATA_OPRTATION);
		request.setParent(ITEMS_TYPE);
		request.setSubType(ITEMS_H_TYPE);
		request.setUser(user);
		// Kept in the field so onDestroy can cancel this call.
		response = requestInterface.operation(request);
		response.enqueue(new Callback<ServerResponse>() {
			@Override
			public void onResponse(Call<ServerResponse> call,
								   Response<ServerResponse> response) {
				ServerResponse resp = response.body();
				// Retrofit gives a null body for non-2xx responses, and a missing body or result
				// is treated like a network failure.
				String result = resp == null ? null : resp.getResult();
				try {
					if (result != null) {
						if (resp.getResult().equals(SUCCESS)) {
							((GenralActivity) getActivity()).enableFabadd();
							loading_overlay.setVisibility(View.GONE);
							// Clearing first makes a reload replace the list rather than append to
							// it.
							data.clear();
							data.addAll(Arrays.asList(resp.getItemsListing()));
							adapter.notifyDataSetChanged();
							// The first successful load schedules the interstitial check 1000 ms
							// later; the flag stops this from happening again.
							if (adshown == false)
								handler.postDelayed(runnable, 1000);
						} else if (resp.getResult().equals(
								LOGOUT)) {
							((GenralActivity) getActivity())
									.Logout();
						} else {
							// Any other result code hides the overlay and writes the server's
							// message into load_msg.
							loading_overlay.setVisibility(View.GONE);
							progress.setVisibility(View.GONE);
							load_msg.setText(resp.getMessage());
						}
					} else {
						onFailure(call, null);
					}
				} catch (Exception e) {
					// Any exception while handling the response is shown as a connection failure
					// with the reload button, for example a null item array or a detached
					// activity.
					onFailure(call, e);
				}
			}

			@Override
			public void onFailure(Call<ServerResponse> call,
								  Throwable t) {
				try {
					// Shows the overlay with the connectivity message and the reload button, so
					// the user can retry.
					loading_overlay.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					load_msg.setText(getString(R.string.internetcheck));
					btn_reload.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					// ignore
				}
			}
		});
	}

}
