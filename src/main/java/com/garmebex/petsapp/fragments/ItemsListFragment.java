/*
 * Shows a paged two-column item list whose request depends on fragment arguments: category id,
 * owner user id, list type (favorites, own items, a user's items, search, or the default
 * "sublist"), search query and city. onCreateView reads the arguments and sets the title, and
 * onActivityCreated builds the list, adapter and endless-scroll listener and requests page 1.
 * After that the scroll listener, the search view and the shared reload button all call loaddata
 * with the current subcid and getpage. loadmore tells loaddata and its callback whether to use the
 * small in-list spinner or the full-screen overlay, and it is reset when a response or failure
 * comes in.
 */
package com.garmebex.petsapp.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.garmebex.petsapp.helpers.EndlessRecyclerViewScrollListener;
import com.garmebex.petsapp.models.ItemData;
import com.garmebex.petsapp.models.MiscData;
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
import static com.garmebex.petsapp.models.Constants.ITEMS_L_TYPE;
import static com.garmebex.petsapp.models.Constants.ITEMS_TYPE;
import static com.garmebex.petsapp.models.Constants.LOGOUT;
import static com.garmebex.petsapp.models.Constants.SUCCESS;

public class ItemsListFragment extends Fragment implements View.OnClickListener {
	private AppSharedPreference apppref;
	private Call<ServerResponse> response;
	private ArrayList<ItemData> data;
	private RecyclerView recyclerView;
	private ItemsListAdapter adapter;
	private GridLayoutManager gridLayoutManager;
	private AdView mAdView;
	/**
	 * Sent to the server as the category id; it is 8000 when the arguments carry no "cid".
	 */
	private int subcid;
	private int cityid;
	private int userid;
	private String subcname;
	private String type;
	/**
	 * When non-null it is added to the request and restored into the search view when the menu is
	 * built.
	 */
	private String searchq;

	private LinearLayout loading_overlay;
	private ProgressBar progress;
	private ProgressBar recyprogress;
	private AppCompatButton btn_reload;
	private TextView load_msg;
	/**
	 * True while a page requested by scrolling is loading; it selects the in-list spinner instead
	 * of the overlay.
	 */
	private boolean loadmore = false;
	/**
	 * Page to request next: the scroll listener increments it, and a new search, a collapsed
	 * search or a fresh start sets it back to 1.
	 */
	private int getpage = 1;
	private EndlessRecyclerViewScrollListener scrollListener;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (response != null && response.isExecuted()) {
			response.cancel();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu is never called, so the search menu
		// would not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		((GenralActivity) getActivity()).Uncheckmenuitem();
		((GenralActivity) getActivity()).disableFabadd();
		((GenralActivity) getActivity()).disableFabhome();
		((GenralActivity) getActivity()).disableCollapse();
		apppref = new AppSharedPreference(getActivity().getApplicationContext());
		// All arguments arrive as strings and numeric ones go through Integer.valueOf, which
		// throws on non-numeric text; without a Bundle the fields keep their Java defaults (0 and
		// null).
		Bundle arguments = getArguments();
		if (arguments != null) {
			if (arguments.getString("cname") != null)
				subcname = arguments.getString("cname");
			if (arguments.getString("cid") != null)
				subcid = Integer.valueOf(arguments.getString("cid"));
			else subcid = 8000;
			if (arguments.getString("userid") != null)
				userid = Integer.valueOf(arguments.getString("userid"));
			else userid = 0;
			// The favorite and myitems types override any title taken from "cname", and a missing
			// type becomes "sublist".
			if (arguments.getString("type") != null) {
				type = arguments.getString("type");

				if ("favorite".equals(type)) {
					subcname = getString(R.string.favorite);
					((GenralActivity) getActivity()).CheckMenuitem(R.id.fav);
				} else if ("myitems".equals(type)) {
					subcname = getString(R.string.mylocations);
					((GenralActivity) getActivity()).CheckMenuitem(R.id.profile);
				} else if ("useritems".equals(type)) {
					((GenralActivity) getActivity()).CheckMenuitem(R.id.profile);
				}
			} else type = "sublist";

			// This check runs after the type check, so a search query always wins the title: with
			// both "favorite" and a query the title is search_for.
			if (arguments.getString("searchq") != null) {
				searchq = arguments.getString("searchq");
				subcname = getString(R.string.search_for);
				((GenralActivity) getActivity()).CheckMenuitem(R.id.search);
			} else {
				searchq = null;
			}
			// Without a "cityid" argument the city saved in preferences is used.
			if (arguments.getString("cityid") != null) {
				cityid = Integer.valueOf(arguments.getString("cityid"));
			} else cityid = apppref.GetCity();

		}
		View view = inflater.inflate(R.layout.fragment_items_list, container,
				false);
		getActivity().setTitle(subcname);
		mAdView = (AdView) view.findViewById(R.id.adViewitems);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		initViews(view);
		return view;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_search, menu);
		// If any step of the search view setup throws, the stack trace is printed and the menu
		// stays only partly set up.
		try {
			SearchManager searchManager = (SearchManager) getActivity()
					.getSystemService(Context.SEARCH_SERVICE);
			final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
			final SearchView mSearchView = (SearchView) MenuItemCompat
					.getActionView(searchMenuItem);
			mSearchView.setSearchableInfo(searchManager
					.getSearchableInfo(getActivity().getComponentName()));
			if (searchq != null) {
				MenuItemCompat.expandActionView(searchMenuItem);
				mSearchView.setQuery(searchq, true);
			}
			MenuItemCompat.setOnActionExpandListener(searchMenuItem,
					new MenuItemCompat.OnActionExpandListener() {
						@Override
						public boolean onMenuItemActionCollapse(MenuItem item) {
							// For lists opened as "search", collapsing goes back to SearchFragment
							// and adds that step to the back stack; otherwise it clears the query
							// and reloads page 1 of the unfiltered list.
							if ("search".equals(type)) {
								Fragment search = new SearchFragment();
								FragmentTransaction ft = getFragmentManager()
										.beginTransaction();
								ft.replace(R.id.fragment_frame, search);
								ft.addToBackStack("search");
								ft.commit();
							} else {
								data.clear();
								adapter.notifyDataSetChanged();
								searchq = null;
								getpage = 1;
								loaddata(subcid, getpage);
							}
							return true;
						}

						@Override
						public boolean onMenuItemActionExpand(MenuItem item) {
							return true;
						}
					});
			mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String s) {
					// A submitted query empties the list and restarts at page 1, so the results
					// are not mixed with earlier pages.
					searchq = s;
					data.clear();
					adapter.notifyDataSetChanged();
					getpage = 1;
					loaddata(subcid, getpage);
					return true;
				}

				@Override
				public boolean onQueryTextChange(String s) {
					return true;
				}
			});
			// Clearing focus stops the search field from grabbing input and opening the keyboard
			// when the menu is built.
			mSearchView.clearFocus();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list, adapter and scroll listener are built here because recyclerView was already
		// bound by initViews in onCreateView.
		data = new ArrayList<ItemData>();
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		recyclerView.setLayoutManager(gridLayoutManager);
		adapter = new ItemsListAdapter(getActivity(), data, type);
		recyclerView.setAdapter(adapter);
		// The listener's own page argument is ignored and getpage is counted here: after page 1
		// has loaded, the first onLoadMore requests page 2, the next page 3.
		scrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				// Triggered only when new data needs to be appended to the list
				getpage++;
				loadmore = true;
				loaddata(subcid, getpage);
			}
		};
		recyclerView.addOnScrollListener(scrollListener);
		getpage = 1;
		loaddata(subcid, getpage);

	}

	private void initViews(View view) {
		loading_overlay = (LinearLayout) getActivity().findViewById(
				R.id.loading_overlay);
		progress = (ProgressBar) getActivity().findViewById(R.id.progBar);
		recyprogress = (ProgressBar) view.findViewById(R.id.recyprogress);
		load_msg = (TextView) getActivity().findViewById(R.id.load_msg);
		btn_reload = (AppCompatButton) getActivity().findViewById(
				R.id.btn_reload);
		btn_reload.setOnClickListener(this);
		recyclerView = (RecyclerView) view.findViewById(R.id.card_recycler_view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_reload:
				// Reload asks again for the current getpage; if page 3 failed, page 3 is requested
				// again, and since onFailure reset loadmore the full overlay is shown.
				loaddata(subcid, getpage);
				break;
		}
	}

	/**
	 * scat is sent as the category id and page as the page number, together with the type, owner
	 * id, city and optional query held in fields.
	 */
	private void loaddata(Integer scat, Integer page) {
		try {
			// A scroll-triggered load shows only the small spinner at the list, while first loads
			// and reloads cover the screen and hide the reload button.
			if (loadmore) {
				recyprogress.setVisibility(View.VISIBLE);
			} else {
				loading_overlay.setVisibility(View.VISIBLE);
				progress.setVisibility(View.VISIBLE);
				load_msg.setText(getString(R.string.loading));
				btn_reload.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// ignore
		}
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(BASE_URL)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		RequestInterface requestInterface = retrofit
				.create(RequestInterface.class);
		UserData user = new UserData();
		MiscData misc = new MiscData();
		user.setUId(apppref.GetUserid());
		user.setUserName(apppref.GetUseruname());
		user.setPassword(apppref.GetUserpass());
		user.setLangcode(apppref.GetLang());
		// The user's saved city goes in the user data, while misc carries cityid, which may come
		// from the arguments.
		user.setCity(apppref.GetCity());
		misc.setSubcid(scat);
		misc.setPage(page);
		misc.setType(type);
		misc.setItemUserid(userid);
		misc.setCity(cityid);
		// The query is set only when present, so an unfiltered list sends none.
		if (searchq != null)
			misc.setSearchq(searchq);
		ServerRequest request = new ServerRequest();
		request.setOperation(DATA_OPRTATION);
		request.setParent(ITEMS_TYPE);
		request.setSubType(ITEMS_L_TYPE);
		request.setUser(user);
		request.setMisc(misc);
		response = requestInterface.operation(request);
		response.enqueue(new Callback<ServerResponse>() {
			@Override
			public void onResponse(Call<ServerResponse> call,
								   Response<ServerResponse> response) {
				ServerResponse resp = response.body();
				String result = resp == null ? null : resp.getResult();
				try {
					if (result != null) {
						if (resp.getResult().equals(SUCCESS)) {
							if (loadmore) {
								recyprogress.setVisibility(View.GONE);
							} else {
								loading_overlay.setVisibility(View.GONE);
							}
							// New items are always appended; callers that restart at page 1 empty
							// the list first, so page 1 with 10 items followed by page 2 with 10
							// items leaves 20 in the list.
							if (data.size() < 1)
								data.clear();
							data.addAll(Arrays
									.asList(resp.getItemsListing()));
							adapter.notifyDataSetChanged();
						} else if (resp.getResult().equals(LOGOUT)) {
							((GenralActivity) getActivity())
									.Logout();
						} else {
							// Any other result code keeps the overlay up with the server message
							// and the progress bar hidden.
							loading_overlay.setVisibility(View.VISIBLE);
							progress.setVisibility(View.GONE);
							load_msg.setText(resp.getMessage());
						}
						// Cleared after success, logout or server message, so the next load uses
						// the overlay unless scrolling sets the flag again.
						loadmore = false;
					} else {
						// A missing body or result is handled like a network failure.
						onFailure(call, null);
					}
				} catch (Exception e) {
					// Exceptions while handling the response, such as a null item array or a
					// detached activity, fall back to the failure screen.
					onFailure(call, e);
				}
			}

			@Override
			public void onFailure(Call<ServerResponse> call,
								  Throwable t) {
				try {
					loading_overlay.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					load_msg.setText(getString(R.string.internetcheck));
					btn_reload.setVisibility(View.VISIBLE);
					// Resetting the flag makes the reload retry show the full overlay instead of
					// the in-list spinner.
					loadmore = false;
				} catch (Exception e) {
					// ignore
				}
			}
		});
	}


}
