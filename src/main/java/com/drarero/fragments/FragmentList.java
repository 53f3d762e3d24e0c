/*
 * Shows a searchable, sortable list of records that a background task fetches from the device by
 * running the command held in the action parameters. Each fetched row becomes a KeyParser and is
 * added to arrayitems when it passes the optional section filter. Tapping a row opens
 * FragmentDetail. When add parameters are set and an in-app preference allows it, the Add action
 * opens FragmentAdd, either directly or after a choice dialog built from a JSON asset. setParams
 * and setDevice must be called before the view is created, and setAddParams and setActionAdd
 * before Add is tapped. arrayitems is the one list shared by the adapter, both loaders, the sort
 * dialog and onDestroyView.
 */
package com.drarero.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.drarero.Adapters.TiktoolAddMenuAdapter;
import com.drarero.Adapters.TiktoolListItemAdapter;
import com.drarero.models.ActionAddParameters;
import com.drarero.models.ActionParameters;
import com.drarero.models.AddMenuItem;
import com.drarero.models.Device;
import com.drarero.tiktool.ActivityStore;
import com.drarero.tiktool.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import libAPI.KeyParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentList extends Fragment implements
		SearchView.OnQueryTextListener {

	/**
	 * Backing list handed to the adapter when the view is built; loaders append to it, the sort
	 * dialog reorders it in place and onDestroyView empties it, each followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<KeyParser> arrayitems;
	TiktoolListItemAdapter adapter;
	ListView list;
	private SearchView mSearchView;
	/**
	 * Supplies the command, title, section filter and column, and the nested action parameters
	 * read when a row is tapped; onCreateView dereferences it at once, so it must be set first.
	 */
	ActionParameters params;
	/**
	 * A non-null value makes the Add menu item visible; its file and configuration drive both add
	 * flows.
	 */
	ActionAddParameters addParams;
	/**
	 * Used on the loader's background thread to run the command, and passed on to FragmentAdd and
	 * FragmentDetail.
	 */
	Device device;
	/**
	 * Compared with "addItem" and "addItemMenu" when Add is tapped with the preference set; any
	 * other value does nothing after that check, and null throws.
	 */
	String actionAdd;
	String stringJSon;
	JSONArray jsonItems;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	public String getActionAdd() {
		return actionAdd;
	}

	public void setActionAdd(String actionAdd) {
		this.actionAdd = actionAdd;
	}

	public ActionParameters getParams() {
		return params;
	}

	public void setParams(ActionParameters params) {
		this.params = params;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public ActionAddParameters getAddParams() {
		return addParams;
	}

	public void setAddParams(ActionAddParameters addParams) {
		this.addParams = addParams;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment instance rather than per view, so the same list object
		// outlives view recreation and is refilled by the next load.
		arrayitems = new ArrayList<KeyParser>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Asks for onCreateOptionsMenu and onOptionsItemSelected callbacks; the layout's own
		// toolbar gets its menu separately below.
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_list, null);
		// Read before anything else, so a missing setParams call fails here with a
		// NullPointerException.
		String command = params.getCommand();
		ArrayList<String> results = new ArrayList<>();

		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

		// Search, Add and sort from the toolbar are wired only when the layout contains a toolbar;
		// the list, loader and row clicks below are set up either way.
		if (toolbar != null) {

			toolbar.inflateMenu(R.menu.menu_list);
			toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
			toolbar.setNavigationIcon(R.drawable.ic_action_back);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});

			String Titlename = params.getName();
			MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
			mSearchView = (SearchView) searchItem.getActionView();
			// Gives the search view the searchable configuration of the host activity; each text
			// change then goes to onQueryTextChange.
			SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
			mSearchView.setSearchableInfo(searchManager
					.getSearchableInfo(getActivity().getComponentName()));
			mSearchView.setOnQueryTextListener(this);

			MenuItem Additem = toolbar.getMenu().findItem(R.id.action_Add);
			// Same visibility rule as in onCreateOptionsMenu: Add shows only when add parameters
			// were supplied.
			if (addParams != null) {
				Additem.setVisible(true);
			} else {
				Additem.setVisible(false);

			}
			if (Titlename != null) {
				toolbar.setTitle(Titlename);
			}
			// Handles the same actions as onOptionsItemSelected with the same code, so a change to
			// one path normally belongs in the other as well.
			toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					switch (menuItem.getItemId()) {
						case android.R.id.home:
							getActivity().onBackPressed();
							return true;

						case R.id.action_Add: {
							String secure = getResources().getString(
									R.string.secure);
							// Add is unlocked only when the boolean "Unlimited" in the private
							// "In-App" preferences is true; it defaults to false, so without it
							// the purchase dialog appears.
							SharedPreferences prefSecurePreferences = getActivity()
									.getSharedPreferences("In-App", 0);
							Boolean unlimited = prefSecurePreferences.getBoolean(
									"Unlimited", false);
							if (unlimited) {
								String file = addParams.getFile();
								// Asset names are stored with a .plist extension and the JSON
								// sibling is what gets read, e.g. "list.plist" becomes
								// "list.json"; replace changes every occurrence.
								file = file.replace(".plist", ".json");
								String smenuobjet = "";
								// Direct add: an unnamed FragmentAdd gets the add configuration
								// and the whole asset text, which stays "" if the asset cannot be
								// read.
								if (actionAdd.equals("addItem")) {
									FragmentManager fm = getActivity()
											.getSupportFragmentManager();
									String Jsonfile = "";
									try {
										Jsonfile = AssetJSONFile(file,
												getActivity());
									} catch (IOException e1) {
										e1.printStackTrace();
									}
									FragmentAdd fadd = new FragmentAdd();
									fadd.setName("");
									fadd.setConfiguration(addParams
											.getConfiguration());
									fadd.setDevice(device);
									fadd.setJsonfile(Jsonfile);
									// Replacing content_frame and adding to the back stack lets
									// Back return here; this view is then destroyed and rebuilt,
									// so the list is cleared and loaded again.
									fm.beginTransaction()
											.replace(R.id.content_frame, fadd)
											.addToBackStack(null).commit();
								}

								// Menu add: the asset holds a "configuration" object keyed by
								// configuration name, and the entry for the add configuration maps
								// keys to objects that become the choices, e.g.
								// {"configuration":{"c":{"x":{…},"y":{…}}}} with configuration "c"
								// yields two choices.
								if (actionAdd.equals("addItemMenu")) {
									try {
										smenuobjet = AssetJSONFile(file,
												getActivity());
									} catch (IOException e1) {
										e1.printStackTrace();
									}
									// Each parse step below keeps an empty JSONObject when it
									// fails, so a missing asset, bad JSON or missing key ends in
									// an empty choice dialog instead of an exception.
									JSONObject menuObject = new JSONObject();
									try {
										menuObject = new JSONObject(
												smenuobjet);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									JSONObject confiObject = new JSONObject();
									try {
										confiObject = menuObject
												.getJSONObject("configuration");
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									JSONObject confArray = new JSONObject();
									try {
										confArray = confiObject
												.getJSONObject(addParams
														.getConfiguration());
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									final ArrayList<AddMenuItem> arrayAdditems;
									arrayAdditems = new ArrayList<AddMenuItem>();
									// Values that are not JSON objects throw in getJSONObject and
									// are skipped without a message.
									Iterator<String> iter = confArray.keys();
									while (iter.hasNext()) {
										String key = iter.next();
										try {
											JSONObject ob = confArray
													.getJSONObject(key);
											AddMenuItem value = new AddMenuItem(
													ob);
											arrayAdditems.add(value);
										} catch (JSONException e) {
										}
									}
									AlertDialog.Builder alertlistbuilder = new AlertDialog.Builder(
											getActivity());

									TiktoolAddMenuAdapter addAdapter = new TiktoolAddMenuAdapter(
											getActivity(), arrayAdditems);
									alertlistbuilder.setAdapter(addAdapter,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													// which is the tapped adapter position, used
													// directly as an index into arrayAdditems; the
													// chosen item's own file, name and configuration
													// then feed FragmentAdd as in the direct case.
													AddMenuItem item = arrayAdditems
															.get(which);
													FragmentManager fm = getActivity()
															.getSupportFragmentManager();
													String file = item
															.getFile();
													file = file
															.replace(
																	".plist",
																	".json");
													String Jsonfile = "";
													try {
														Jsonfile = AssetJSONFile(
																file,
																getActivity());
													} catch (IOException e) {
														e.printStackTrace();
													}
													FragmentAdd fadd = new FragmentAdd();
													fadd.setName(item.getName());
													fadd.setConfiguration(item
															.getConfiguration());
													fadd.setDevice(device);
													fadd.setJsonfile(Jsonfile);
													fm.beginTransaction()
															.replace(
																	R.id.content_frame,
																	fadd)
															.addToBackStack(
																	null)
															.commit();
												}

											});
									alertlistbuilder.show();
								}

							} else {
								// Without the preference, a dialog offers to open the store
								// activity or to cancel.
								AlertDialog.Builder alert = new AlertDialog.Builder(
										getActivity());

								alert.setTitle("Free app");
								alert.setMessage("with the free app version  you can only read in Tiktool,, please buy  an in-app for ");
								alert.setPositiveButton("Buy in App",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
												startActivity(new Intent(
														getActivity(),
														ActivityStore.class));
											}
										});

								alert.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// Canceled.
												dialog.dismiss();

											}
										});
								alert.show();
							}
						}
						break;
						// Sorts the shared list in place: choice 0 is name ascending, 1 the
						// reversed name order, 2 comment ascending, each compared lower-cased.
						case R.id.action_sortAl: {
							AlertDialog.Builder alertbuilder = new AlertDialog.Builder(
									getActivity());
							alertbuilder.setTitle("Sort by");
							alertbuilder
									.setItems(
											new CharSequence[] { "Name a-z",
													"Name z-a", "comment" },
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													switch (which) {
														case 0: {
															Collections.sort(arrayitems,
																	new KPnameComparator());
															adapter.notifyDataSetChanged();
														}
														break;

														case 1: {
															Collections.sort(arrayitems,
																	Collections
																			.reverseOrder(new KPnameComparator()));
															adapter.notifyDataSetChanged();
														}
														break;
														case 2: {
															Collections.sort(arrayitems,
																	new KPcommentComparator());
															adapter.notifyDataSetChanged();
														}
														break;
														default:
															break;
													}
												}
											});
							alertbuilder.show();
						}
						break;

						default:
							break;
					}
					// Only the home action reports the click as consumed; Add and sort fall
					// through to false even after acting.
					return false;
				}
			});
		}

		list = (ListView) view.findViewById(R.id.list);
		// The adapter is created and attached before the loader starts, so onPostExecute can
		// notify it when rows arrive.
		adapter = new TiktoolListItemAdapter(getActivity(), arrayitems, params);
		list.setAdapter(adapter);
		// The activity is the task's context for its progress dialog; the empty string argument is
		// not read by doInBackground.
		new AsynGetListNewApi(command, getActivity()).execute("");

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				// If the nested action parameters carry a configuration, it is used for every row;
				// otherwise each row's own "type" value is the configuration, and that path opens
				// the detail only when a file is set, with the status flag cleared.
				if (arrayitems.size() > 0) {
					KeyParser kpitem = arrayitems.get(position);
					FragmentManager fm = getActivity()
							.getSupportFragmentManager();
					String config = params.getActionParameters()
							.getConfiguration();
					if (config != null) {

						FragmentDetail fDetail = new FragmentDetail();
						fDetail.setDevice(device);
						fDetail.setListparams(params);
						String file = params.getActionParameters().getFile();
						file = file.replace(".plist", ".json");
						fDetail.setFile(file);
						fDetail.setConfiguration(params.getActionParameters()
								.getConfiguration());
						fDetail.setKp(kpitem);
						fDetail.setIsFromItem(true);
						fm.beginTransaction()
								.replace(R.id.content_frame, fDetail)
								.addToBackStack(null).commit();

					} else {
						String file = params.getActionParameters().getFile();

						if (file != null) {

							FragmentDetail fDetail = new FragmentDetail();
							fDetail.setDevice(device);
							fDetail.setListparams(params);
							file = file.replace(".plist", ".json");
							fDetail.setFile(file);
							fDetail.setConfiguration(kpitem.getValue("type"));
							fDetail.setKp(kpitem);
							fDetail.setIsFromItem(true);
							fDetail.setIsStatus(false);
							fm.beginTransaction()
									.replace(R.id.content_frame, fDetail)
									.addToBackStack(null).commit();
						}

					}

				}

			}
		});

		return view;

	}

	/**
	 * Loader that takes raw result strings from the device, parses each into a KeyParser and
	 * applies the same section filter as the map-based loader.
	 */
	private class AsynGetList extends
			AsyncTask<String, Void, ArrayList<String>> {
		String command;
		Context ctx;
		ProgressDialog pDialog;

		public AsynGetList(String command, Context ct) {
			this.command = command;
			this.ctx = ct;
			pDialog = new ProgressDialog(ctx);
		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {

			// When the device reports no connection the result is an empty list, so the loop below
			// adds nothing.
			return (device.isConnected() ? device.sendCommand(command,
					getActivity()) : new ArrayList<String>());

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.setMessage("Connecting...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.show();

		}

		@Override
		protected void onPostExecute(final ArrayList<String> items) {
			super.onPostExecute(items);

			Log.e("Items", items.toString());

			// A single result containing "failed" shows a connection-lost dialog whose button
			// finishes the host activity; with size 1 the loop bound is 0, so nothing is added.
			if (items.size() == 1 && items.get(0).contains("failed")) {
				AlertDialog.Builder aBuilder = new AlertDialog.Builder(ctx);
				aBuilder.setTitle("Error");
				aBuilder.setMessage("Connection lost");
				aBuilder.setPositiveButton("Disconect",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								getActivity().finish();

							}
						});
				aBuilder.show();
			}
			// The bound excludes the last string, e.g. ["a", "b", "!done"] parses only "a" and
			// "b"; an entry equal to "!done" elsewhere is also skipped.
			for (int i = 0; i < items.size() - 1; i++) {

				KeyParser kp = new KeyParser(items.get(i));
				// A row is kept when its value in the section column is contained in any filter's
				// list; the contains check on arrayitems, by KeyParser equality, stops a row
				// matched by several filters from being added twice.
				if (params.getSectionFilter().size() > 0) {
					for (int j = 0; j < params.getSectionFilter().size(); j++) {

						if (params.getSectionFilter().get(j).getFilter()
								.contains(kp.getValue(params.getSectionColumn()))
								&& !arrayitems.contains(kp)
								&& !items.get(i).equals("!done")) {
							arrayitems.add(kp);

						}
					}

				} else {
					if (!items.get(i).equals("!done")) {
						arrayitems.add(kp);
					}

				}

				if (i == items.size()) {
					arrayitems.remove(i);
				}

			}
			adapter.notifyDataSetChanged();
			pDialog.dismiss();

		}
	}

	/**
	 * Reads the whole asset into a buffer sized by available() and decodes it with the platform
	 * default charset; an IOException from open or read reaches the caller, which logs it and
	 * carries on with "".
	 */
	public static String AssetJSONFile(String filename, Context context)
			throws IOException {

		AssetManager manager = context.getAssets();

		InputStream file = manager.open(filename);

		byte[] formArray = new byte[file.available()];

		file.read(formArray);

		file.close();

		return new String(formArray);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Emptied in place, so the adapter and the loaders keep the list they hold; the next view
		// loads it again.
		arrayitems.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Same search and Add setup as the toolbar, applied to the menu the host passes in because of
	 * setHasOptionsMenu(true).
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.menu_list, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) searchItem.getActionView();
		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		mSearchView.setSearchableInfo(searchManager
				.getSearchableInfo(getActivity().getComponentName()));
		mSearchView.setOnQueryTextListener(this);
		MenuItem Additem = menu.findItem(R.id.action_Add);
		if (addParams != null) {
			Additem.setVisible(true);
		} else {
			Additem.setVisible(false);

		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	protected boolean isAlwaysExpanded() {

		return false;
	}

	/**
	 * Filtering is done by the adapter's Filter for each keystroke; returning false lets the
	 * search view also apply its default handling.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {

		adapter.getFilter().filter(newText);
		list.setAdapter(adapter);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		// Returning false leaves submit to the search view's default action.
		return false;
	}

	/**
	 * Action-bar counterpart of the toolbar listener, with identical Add and sort behaviour and
	 * the same return values.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				getActivity().onBackPressed();
				return true;

			case R.id.action_Add: {
				String secure = getResources().getString(R.string.secure);
				SharedPreferences prefSecurePreferences = getActivity()
						.getSharedPreferences("In-App", 0);
				Boolean unlimited = prefSecurePreferences.getBoolean(
						"Unlimited", false);
				// Same preference gate and asset handling as the toolbar path.
				if (unlimited) {
					String file = addParams.getFile();

					file = file.replace(".plist", ".json");
					String smenuobjet = "";
					if (actionAdd.equals("addItem")) {
						FragmentManager fm = getActivity()
								.getSupportFragmentManager();
						String Jsonfile = "";
						try {
							Jsonfile = AssetJSONFile(file, getActivity());
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						FragmentAdd fadd = new FragmentAdd();
						fadd.setName("");
						fadd.setConfiguration(addParams.getConfiguration());
						fadd.setDevice(device);
						fadd.setJsonfile(Jsonfile);
						fm.beginTransaction()
								.replace(R.id.content_frame, fadd)
								.addToBackStack(null).commit();
					}

					// Builds the choice dialog from the asset's "configuration" entry exactly as
					// the toolbar path does, with the same empty-object fallbacks.
					if (actionAdd.equals("addItemMenu")) {
						try {
							smenuobjet = AssetJSONFile(file, getActivity());
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						JSONObject menuObject = new JSONObject();
						try {
							menuObject = new JSONObject(smenuobjet);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						JSONObject confiObject = new JSONObject();
						try {
							confiObject = menuObject
									.getJSONObject("configuration");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						JSONObject confArray = new JSONObject();
						try {
							confArray = confiObject.getJSONObject(addParams
									.getConfiguration());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						final ArrayList<AddMenuItem> arrayAdditems;
						arrayAdditems = new ArrayList<AddMenuItem>();
						Iterator<String> iter = confArray.keys();
						while (iter.hasNext()) {
							String key = iter.next();
							try {
								JSONObject ob = confArray.getJSONObject(key);
								AddMenuItem value = new AddMenuItem(ob);
								arrayAdditems.add(value);
							} catch (JSONException e) {
							}
						}
						AlertDialog.Builder alertlistbuilder = new AlertDialog.Builder(
								getActivity());
						
						TiktoolAddMenuAdapter addAdapter = new TiktoolAddMenuAdapter(getActivity(), arrayAdditems);
						alertlistbuilder.setAdapter(addAdapter, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										AddMenuItem item = arrayAdditems
												.get(which);
										FragmentManager fm = getActivity()
												.getSupportFragmentManager();
										String file = item.getFile();
										file = file.replace(".plist", ".json");
										String Jsonfile = "";
										try {
											Jsonfile = AssetJSONFile(file,
													getActivity());
										} catch (IOException e) {
											e.printStackTrace();
										}
										FragmentAdd fadd = new FragmentAdd();
										fadd.setName(item.getName());
										fadd.setConfiguration(item
												.getConfiguration());
										fadd.setDevice(device);
										fadd.setJsonfile(Jsonfile);
										fm.beginTransaction()
												.replace(R.id.content_frame,
														fadd).addToBackStack(null)
												.commit();
									}

								});
						alertlistbuilder.show();
					}

				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							getActivity());

					alert.setTitle("Free app");
					alert.setMessage("with the free app version  you can only read in Tiktool,, please buy  an in-app for ");
					alert.setPositiveButton("Buy in App",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									startActivity(new Intent(getActivity(),
											ActivityStore.class));
								}
							});

					alert.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Canceled.
									dialog.dismiss();

								}
							});
					alert.show();
				}
			}
			break;
			// Same three sort choices as the toolbar path, all reordering arrayitems in place
			// before notifying the adapter.
			case R.id.action_sortAl: {
				AlertDialog.Builder alertbuilder = new AlertDialog.Builder(
						getActivity());
				alertbuilder.setTitle("Sort by");
				alertbuilder
						.setItems(
								new CharSequence[] { "Name a-z", "Name z-a",
										"comment" },
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
											case 0: {
												Collections.sort(arrayitems,
														new KPnameComparator());
												adapter.notifyDataSetChanged();
											}
											break;

											case 1: {
												Collections
														.sort(arrayitems,
																Collections
																		.reverseOrder(new KPnameComparator()));
												adapter.notifyDataSetChanged();
											}
											break;
											case 2: {
												Collections.sort(arrayitems,
														new KPcommentComparator());
												adapter.notifyDataSetChanged();
											}
											break;
											default:
												break;
										}
									}
								});
				alertbuilder.show();
			}
			break;

			default:
				break;
		}
		return false;

	}

	/**
	 * Case-insensitive order of the "name" values, obtained by lower-casing both sides;
	 * reverseOrder of it gives the z-a choice, and every row needs a non-null name.
	 */
	public class KPnameComparator implements Comparator<KeyParser> {
		@Override
		public int compare(KeyParser k1, KeyParser k2) {

			return k1.getValue("name").toLowerCase()
					.compareTo(k2.getValue("name").toLowerCase());
		}
	}

	/**
	 * Case-insensitive order of the "comment" values, so every row sorted this way needs a
	 * non-null comment.
	 */
	public class KPcommentComparator implements Comparator<KeyParser> {
		@Override
		public int compare(KeyParser k1, KeyParser k2) {

			return k1.getValue("comment").toLowerCase()
					.compareTo(k2.getValue("comment").toLowerCase());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Get Tracker
		Tracker easyTracker = EasyTracker.getInstance(getActivity());

		// Set screen name
		easyTracker.set("&cd", "Fragmnet List");

		// Send a screen view
		easyTracker.send(MapBuilder.createAppView().build());

		// End activity
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	/**
	 * The loader that onCreateView actually starts: the device returns one map per record, and
	 * each map is wrapped in a KeyParser with setKeyMap.
	 */
	private class AsynGetListNewApi extends
			AsyncTask<String, Void, List<Map<String, String>>> {
		String command;
		Context ctx;
		ProgressDialog pDialog;

		public AsynGetListNewApi(String command, Context ct) {
			this.command = command;
			this.ctx = ct;
			pDialog = new ProgressDialog(ctx);
		}

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {

			// No connection check here, so any null or empty result is left to onPostExecute.
			return device.sendComandnewApi(command, getActivity());

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.setMessage("Getting Data...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.show();

		}

		@Override
		protected void onPostExecute(final List<Map<String, String>> items) {
			super.onPostExecute(items);

			Log.e("Items", String.valueOf(items));

			// A null result leaves the list as it was; the progress dialog is dismissed either
			// way.
			if (items != null) {

				// Every returned map is considered, including the last one, unlike the
				// string-based loader.
				for (int i = 0; i < items.size(); i++) {

					KeyParser kp = new KeyParser();
					kp.setKeyMap(items.get(i));
					// Same section filter and duplicate check as the string-based loader, keyed on
					// the value in the section column.
					if (params.getSectionFilter().size() > 0) {
						for (int j = 0; j < params.getSectionFilter().size(); j++) {

							if (params.getSectionFilter().get(j).getFilter()
									.contains(kp.getValue(params.getSectionColumn()))
									&& !arrayitems.contains(kp)
									&& !items.get(i).equals("!done")) {
								arrayitems.add(kp);

							}
						}

					} else {
						if (!items.get(i).equals("!done")) {
							arrayitems.add(kp);
						}

					}

					if (i == items.size()) {
						arrayitems.remove(i);
					}

				}
				adapter.notifyDataSetChanged();
			}
			pDialog.dismiss();

		}
	}

}
