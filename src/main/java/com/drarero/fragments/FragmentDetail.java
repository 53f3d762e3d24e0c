/*
 * Shows a device's settings as a sectioned list laid out by a JSON asset: the
 * "detailConfiguration" entry named by configuration lists sections and their rows. Each row reads
 * its values from kp, which holds the parent row's values, or from extraKp, which holds values
 * fetched by an extra command. The creator must call the setters, at least for file,
 * configuration, kp, device, Listparams and isFromItem, before the view is created, because
 * onCreateView reads them at once. onCreateView picks one of three modes (item, status or list),
 * builds rows and starts AsynExtraDataNewApi, whose result fills kp or extraKp and rebuilds the
 * rows. A row tap opens a nested FragmentDetail or FragmentTraffic, or calls ShowDialog, whose
 * Save button builds a command line and hands it to WriteSentence. WriteSentence runs
 * AsynSendCommand, which sends the command through device and, when no result entry reports an
 * error, writes the new value into the tapped row.
 */
package com.drarero.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.drarero.Adapters.TiktoolDetailSectioned;
import com.drarero.models.ActionParameters;
import com.drarero.models.Device;
import com.drarero.models.TikToolItemDetail;
import com.drarero.tiktool.ActivityStore;
import com.drarero.tiktool.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import libAPI.KeyParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDetail extends Fragment {

	/**
	 * Rows shown by the list, with each section header followed by its items. A tap's position
	 * indexes this list directly, so header rows count. getItems and AsynExtraDataNewApi replace
	 * the whole list, while AsynSendCommand replaces single rows in place.
	 */
	ArrayList<TikToolItemDetail> arrayitems;
	ListView list;
	/**
	 * Sends every command, both the extra-data fetch and the saves, and is handed unchanged to
	 * nested fragments.
	 */
	Device device;
	/**
	 * Values of the row this screen was opened from, set by the parent through setKp. Every saved
	 * command reads the row id from it as kp.getValue(parameterId). List mode replaces it with an
	 * empty parser and fills it from the command result.
	 */
	KeyParser kp;
	/**
	 * Values returned by the extra-data command, given to each row alongside kp. It starts empty
	 * in onCreateView so rows can be built before the fetch returns.
	 */
	KeyParser extraKp;
	/**
	 * Asset name read by AssetJSONFile.
	 */
	String file;
	/**
	 * Key of this screen's entry inside "detailConfiguration".
	 */
	String configuration;
	/**
	 * Parsed asset root. It stays an empty object if parsing throws, and getItems then finds no
	 * configuration.
	 */
	JSONObject jobject;
	JSONObject jsonObject;
	String stringJSon;
	String extraDataCommand;
	/**
	 * The entry's "extraDataParameters". In item mode "from" names the key used to match extra
	 * rows, and in status mode ".id" and "once" extend the command.
	 */
	JSONObject extraparameters;
	String command;
	public String title;
	/**
	 * Together with isFromItem this selects the mode: status mode runs when this is true and
	 * isFromItem is false.
	 */
	Boolean IsStatus=false;
	private String tag="tag=1";
	/**
	 * Switch state of the open boolean dialog, written by its listener and read by its Save
	 * button.
	 */
	Boolean forBooleanType;
	JSONArray jsonItems;
	/**
	 * Key of the row id sent with each command, taken from the dialog's "parameters". When that
	 * key is absent, the value from the previous dialog is kept, because its catch block leaves
	 * the field alone.
	 */
	private String parameterId;
	/**
	 * Key that the text dialogs read and write, taken from "keyParameter".
	 */
	private String keyParameter;
	/**
	 * Key whose value must match between kp and an extra-data row for that row to be chosen in
	 * item mode.
	 */
	private String from;
	ArrayList<String> extraData;

	/**
	 * Action parameters of the tap that opened this screen. In list mode its command runs when
	 * command is null.
	 */
	ActionParameters Listparams;
	/**
	 * Passed unchanged to every adapter this fragment creates.
	 */
	ActionParameters extraParams;
	/**
	 * Set by a parent screen to its own extraDataCommand.
	 */
	private String extracomand;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public ActionParameters getExtraParams() {
		return extraParams;
	}

	public void setExtraParams(ActionParameters extraParams) {
		this.extraParams = extraParams;
	}

	public String getExtracomand() {
		return extracomand;
	}

	public void setExtracomand(String extracomand) {
		this.extracomand = extracomand;
	}

	public Boolean getIsStatus() {
		return IsStatus;
	}

	public void setIsStatus(Boolean isStatus) {
		IsStatus = isStatus;
	}

	public Boolean getIsFromItem() {
		return isFromItem;
	}

	public void setIsFromItem(Boolean isFromItem) {
		this.isFromItem = isFromItem;
	}

	/**
	 * Must be set before onCreateView, because the mode test unboxes it and a null value throws
	 * NullPointerException.
	 */
	Boolean isFromItem;

	public KeyParser getKp() {
		return kp;
	}

	public void setKp(KeyParser kp) {
		this.kp = kp;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getConfiguration() {
		return configuration;
	}

	public void setConfiguration(String configuration) {
		this.configuration = configuration;
	}

	public ActionParameters getListparams() {
		return Listparams;
	}

	public void setListparams(ActionParameters listparams) {
		Listparams = listparams;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	/**
	 * The current adapter. It is replaced each time the rows are rebuilt, and AsynSendCommand
	 * notifies whichever adapter is current when it finishes.
	 */
	TiktoolDetailSectioned adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created here so the status and list modes can attach an adapter to an empty list before
		// their fetch returns.
		arrayitems = new ArrayList<TikToolItemDetail>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

			Bundle savedInstanceState) {
		// Needed so that onOptionsItemSelected receives the home item.
		setHasOptionsMenu(true);

		extraData = new ArrayList<String>();
		View view = inflater.inflate(R.layout.fragment_detail_list, null);

		list = (ListView) view.findViewById(R.id.list);
		// Created before any getItems call so every row gets a parser while extra data is still
		// pending.
		extraKp = new KeyParser();

		// Toolbar
		Toolbar myToolbar = (Toolbar) view.findViewById(R.id.toolbar);
		if (myToolbar != null) {

			myToolbar.setTitleTextColor(getResources().getColor(
					android.R.color.white));
			myToolbar.setNavigationIcon(R.drawable.ic_action_back);
			// The navigation icon acts like the system back button.
			myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					getActivity().onBackPressed();

				}
			});
		}

		/**
		 * Read the JSonFile
		 */
		String stringJSon = "";
		if (Listparams.getCommand() != null) {

		}
		try {
			// A read failure is only printed. If the parse below then throws, jobject keeps the
			// empty object.
			stringJSon = AssetJSONFile(file, getActivity());
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Assigned first so jobject is never null, even when the parse below throws.
		jobject = new JSONObject();
		try {
			jobject = new JSONObject(stringJSon);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		extraparameters = new JSONObject();

		try {
			// If any level of this chain is missing, extraparameters stays the empty object from
			// above, so later getString calls on it throw and are only printed.
			extraparameters = jobject.getJSONObject("detailConfiguration")
					.getJSONObject(configuration)
					.getJSONObject("extraDataParameters");
		} catch (JSONException e) {

			e.printStackTrace();
		}

		try {
			// Stays null when the entry has no "extraDataCommand", and item mode then skips the
			// fetch.
			extraDataCommand = jobject.getJSONObject("detailConfiguration")
					.getJSONObject(configuration).getString("extraDataCommand");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Item mode needs the parent's kp at once and treats extra data as optional. Status and
		// list modes fill the list only after their fetch returns.
		if (isFromItem) {


			from = null;
			try {
				from = extraparameters.getString("from");
			} catch (JSONException e) {

				e.printStackTrace();
			}

			try {
				// Built right away from the parent's kp and the empty extraKp, so the screen shows
				// values before extra data arrives. The fetch result rebuilds the list later.
				arrayitems = getItems(
						jobject.getJSONObject("detailConfiguration"),
						configuration);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			adapter = new TiktoolDetailSectioned(getActivity(), arrayitems,
					extraParams);
			list.setAdapter(adapter);
			
			if (extraDataCommand != null) {
				AsynExtraDataNewApi asynExtra= new AsynExtraDataNewApi(extraDataCommand, getActivity());
				asynExtra.execute("");
				
			}

			/**
			 * Set the Title
			 */
			String Titlename = kp.getValue("name");
			if (Titlename != null) {
				myToolbar.setTitle(Titlename);
			}

		} else {
			if (title != null) {
				myToolbar.setTitle(title);
			}

			List<Map<String, String>> mresult = new ArrayList<Map<String, String>>();

			// Status mode: the list starts empty and is filled when the extra data returns.
			if (IsStatus) {
				adapter = new TiktoolDetailSectioned(getActivity(), arrayitems,
						extraParams);
				list.setAdapter(adapter);

				String Item=null;
				try {
					Item=extraparameters.getString(".id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String once=null;
				
				try {
					once=extraparameters.getString("once");
				} catch (JSONException e) {
				
					e.printStackTrace();
				}
				
				// Appends the row id and the "once" setting to the configured command. Example:
				// command "C", ".id" entry "id", kp value for id "7" and "once" entry "=yes" give
				// "C id=7 once=yes". The once value follows " once" with no separator.
				extraDataCommand=extraDataCommand+ " "+Item+"="
						+kp.getValue(Item)+" once"+once;
				
				AsynExtraDataNewApi asynExtra= new AsynExtraDataNewApi(extraDataCommand, getActivity());
				asynExtra.execute("");
				

			} else {
				// List mode: kp is cleared and then refilled from the command result before any
				// rows are built.
				kp = new KeyParser();
				adapter = new TiktoolDetailSectioned(getActivity(), arrayitems,
						extraParams);
				list.setAdapter(adapter);

				// A command set through setCommand takes precedence over the one in Listparams.
				if (command != null) {
					AsynExtraDataNewApi asynExtra= new AsynExtraDataNewApi(command, getActivity());
					asynExtra.execute("");
				} else {
					AsynExtraDataNewApi asynExtra= new AsynExtraDataNewApi(Listparams.getCommand(), getActivity());
					asynExtra.execute("");
				}
			}

		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				FragmentManager fm = getActivity().getSupportFragmentManager();

				// position counts header rows too, because arrayitems interleaves headers and
				// items.
				TikToolItemDetail item = arrayitems.get(position);
				// Both values default to "" so the equals tests below do not throw when a row
				// lacks the key. action and actionEdit are tested independently, so a row that has
				// both opens a screen and a dialog.
				String action = "";
				try {
					action = item.getObject().getString("action");
					Log.e("Action edit", action);
				} catch (JSONException e1) {
					
					e1.printStackTrace();
				}

				String actionedit = "";
				try {
					actionedit = item.getObject().getString("actionEdit");
					Log.e("Action edit", actionedit);
				} catch (JSONException e) {
					
					e.printStackTrace();
				}

				if (action.equals("detail")) {
					String title = null;
					try {
						title = item.getObject().getString("name");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					FragmentDetail fDetail = new FragmentDetail();

					fDetail.setDevice(device);

					// Falls back to an empty ActionParameters when the row has no
					// "actionParameters". getFile below must still return a non-null name, or the
					// replace call throws.
					ActionParameters parameter = new ActionParameters();
					try {
						parameter = new ActionParameters(item.getObject()
								.getJSONObject("actionParameters"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					fDetail.setListparams(parameter);

					// A row may name a ".plist" file, and the ".json" asset with the same base
					// name is loaded instead.
					String file = parameter.getFile().replace(".plist",
							".json");
					fDetail.setFile(file);
					fDetail.setConfiguration(parameter.getConfiguration());
					// The child shares this fragment's kp object rather than a copy.
					fDetail.setKp(kp);

					// Only the "InterfaceStatus.json" screen opens in status mode; every other
					// file opens in item mode.
					if (file.equals("InterfaceStatus.json")) {
						fDetail.setIsFromItem(false);
						fDetail.setIsStatus(true);

					} else {
						fDetail.setIsFromItem(true);
						fDetail.setIsStatus(false);

					}

					fDetail.setExtracomand(extraDataCommand);
					String itemName = null;
					try {
						itemName = item.getKp().getValue("name");
					} catch (Exception e) {

					}
					if (itemName != null) {
						fDetail.setTitle(itemName);
					} else {
						try {
							itemName = item.getExtrakp().getValue("name");
						} catch (Exception e) {

						}
						if (itemName != null) {
							fDetail.setTitle(itemName);
						}

					}
					fDetail.setTitle(item.getKp().getValue("name"));
					// Added to the back stack so the back button returns to this list.
					fm.beginTransaction().replace(R.id.content_frame, fDetail)
							.addToBackStack(null).commit();
				}

				if (action.equals("traffic")) {
					// Opens the traffic screen with the same device and row values.
					FragmentTraffic ft = new FragmentTraffic();
					ft.setDevice(device);
					ft.setKp(kp);
					fm.beginTransaction()
							.replace(R.id.content_frame, ft, "Traffic")
							.addToBackStack(null).commit();

				}

				// Each actionEdit value selects one dialog kind. For this kind, a missing
				// "actionEditParameters" still opens the dialog with an empty object, so its title
				// and prompt stay empty.
				if (actionedit.equals("booleanEdit")) {
					JSONObject actionEditparameters = new JSONObject();
					try {
						actionEditparameters = item.getObject()
								.getJSONObject("actionEditParameters");
					} catch (JSONException e) {

						e.printStackTrace();
					}

					ShowDialog(device, actionEditparameters, BOOLEANEDIT, item,
							position);

				}
				// Unlike the other kinds, ShowDialog runs inside the try here, so a missing
				// "actionEditParameters" opens no dialog at all.
				if (actionedit.equals("textViewEdit")) {
					JSONObject actionEditparameters = new JSONObject();

					try {
						actionEditparameters = item.getObject()
								.getJSONObject("actionEditParameters");

						ShowDialog(device, actionEditparameters, TEXTVIEWEDIT,
								item, position);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				if (actionedit.equals("textFieldEdit")) {
					JSONObject actionEditparameters = new JSONObject();
					try {
						actionEditparameters = item.getObject()
								.getJSONObject("actionEditParameters");
					} catch (JSONException e) {

						e.printStackTrace();
					}

					ShowDialog(device, actionEditparameters, TEXTFIELDEDIT,
							item, position);

				}

				if (actionedit.equals("comboEdit")) {
					JSONObject actionEditparameters = new JSONObject();
					try {
						actionEditparameters = item.getObject()
								.getJSONObject("actionEditParameters");
					} catch (JSONException e) {

						e.printStackTrace();
					}

					ShowDialog(device, actionEditparameters, COMBOEDIT, item,
							position);

				}
				if (actionedit.equals("checkEdit")) {
					JSONObject actionEditparameters = new JSONObject();
					try {
						actionEditparameters = item.getObject()
								.getJSONObject("actionEditParameters");
					} catch (JSONException e) {

						e.printStackTrace();
					}

					ShowDialog(device, actionEditparameters, CHECKEDIT, item,
							position);

				}

			}
		});

		return view;
	}

	/**
	 * Flattens the configuration's sections into one row list: a HEADER row for each section,
	 * followed by an ITEM row for each entry in its "items". Example: sections with 2 and 1 items
	 * give 5 rows, with headers at positions 0 and 3. Every row is built with the kp and extraKp
	 * current at call time, so the list must be rebuilt after either parser is replaced. A missing
	 * configuration or "sections" yields an empty list.
	 */
	private ArrayList<TikToolItemDetail> getItems(JSONObject jobject2,
			String conf) {

		ArrayList<TikToolItemDetail> list = new ArrayList<TikToolItemDetail>();
		JSONObject configjson = new JSONObject();
		try {
			configjson = jobject2.getJSONObject(conf);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray sections = new JSONArray();
		try {

			sections = configjson.getJSONArray("sections");

		} catch (JSONException e) {

			e.printStackTrace();
		}

		for (int i = 0; i < sections.length(); i++) {
			JSONObject section = new JSONObject();
			try {
				// A section that cannot be read still adds a header, built from an empty object.
				section = sections.getJSONObject(i);
			} catch (JSONException e) {

				e.printStackTrace();
			}

			TikToolItemDetail detailHeader = new TikToolItemDetail(
					TikToolItemDetail.HEADER, kp, section, extraKp);
			list.add(detailHeader);

			/**
			 * Items
			 */
			JSONArray items = new JSONArray();
			try {
				items = section.getJSONArray("items");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			for (int j = 0; j < items.length(); j++) {
				JSONObject jsItem = new JSONObject();
				try {
					jsItem = items.getJSONObject(j);
				} catch (JSONException e) {

					e.printStackTrace();
				}
				TikToolItemDetail detailItem = new TikToolItemDetail(
						TikToolItemDetail.ITEM, kp, jsItem, extraKp);
				list.add(detailItem);

			}
		}
		return list;
	}

	/**
	 * Method to open the content of a JSonFile on the assets folder
	 */
	public static String AssetJSONFile(String filename, Context context)
			throws IOException {
		// Sizes the buffer with available() and fills it with one read, then decodes the bytes
		// with the platform default charset. The caller handles IOException.
		AssetManager manager = context.getAssets();
		InputStream file = manager.open(filename);
		byte[] formArray = new byte[file.available()];
		file.read(formArray);
		file.close();

		return new String(formArray);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		// Only the home item is handled. Every other item returns false so the host can handle it.
		switch (item.getItemId()) {

		case android.R.id.home: {
			// app icon in action bar clicked; go back

			getActivity().onBackPressed();

			handled = true;

		}
		}

		return handled;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so tracking starts and stops with this fragment.
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	/**
	 * Dialog kinds passed to ShowDialog and WriteSentence. The row's actionEdit string selects one
	 * of them.
	 */
	public static final int BOOLEANEDIT = 0;
	public static final int TEXTVIEWEDIT = 1;
	public static final int TEXTFIELDEDIT = 2;
	public static final int COMBOEDIT = 3;
	public static final int CHECKEDIT = 4;

	// Method to show the alert Dialog
	protected void ShowDialog(Device device, JSONObject actionEditparams,
			int type, TikToolItemDetail item, int position) {

		// Reads the dialog settings into fields before opening one of five dialogs by type. The
		// Save and OK handlers read those fields later, so they see the values of the most
		// recently opened dialog.
		LayoutInflater inflater = getActivity().getLayoutInflater();
		String title = "";
		try {
			title = actionEditparams.getString("title");

		} catch (JSONException e) {

			e.printStackTrace();
		}
		String prompt = "";
		try {
			prompt = actionEditparams.getString("prompt");

		} catch (JSONException e) {

			e.printStackTrace();
		}
		// A row without "type" reads and writes its own kp, not an earlier row's type.
		typeExtra = "";
		try {
			typeExtra = item.getObject().getString("type");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		try {
			// Base command for the text dialogs. It keeps the previous value when "command" is
			// missing.
			ParameterCommand = actionEditparams.getString("command");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		JSONObject parameters = new JSONObject();
		try {
			parameters = actionEditparams.getJSONObject("parameters");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			parameterId = parameters.getString(".id");
		} catch (JSONException e) {
		}

		try {
			keyParameter = actionEditparams.getString("keyParameter");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		switch (type) {
		case BOOLEANEDIT:

			final View BooleanView = inflater.inflate(
					R.layout.fragment_edit_boolean, null);
			final Switch sw = (Switch) BooleanView.findViewById(R.id.swBoolean);
			TextView tw = (TextView) BooleanView.findViewById(R.id.tvTitle);

			try {
				// The value comes from the row's extrakp when its type is "extraData" and from its
				// kp otherwise. Boolean.parseBoolean returns true only for "true" in any letter
				// case, so a missing value starts the switch off.
				String source = item.getObject().getString("source");

				String valuestring;
				if (typeExtra.equals("extraData")) {
					valuestring = item.getExtrakp().getValue(source);
				} else {
					valuestring = item.getKp().getValue(source);
				}
				Boolean value = Boolean.parseBoolean(valuestring);
				forBooleanType = value;

				sw.setTextOn(actionEditparams.getString("trueText"));
				sw.setTextOff(actionEditparams.getString("falseText"));
				if (value) {
					sw.setChecked(true);
					sw.setTextOff(actionEditparams.getString("falseText"));
					sw.setTextOn(actionEditparams.getString("trueText"));

				} else {
					sw.setChecked(false);
					sw.setTextOff(actionEditparams.getString("falseText"));
					sw.setTextOn(actionEditparams.getString("trueText"));

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Keeps forBooleanType in step with the switch, so Save sends the state that is shown.
			sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0,
						boolean isChecked) {

					forBooleanType = isChecked;

				}
			});

			final AlertDialog.Builder builderBoolean = new AlertDialog.Builder(
					getActivity());

			builderBoolean.setView(BooleanView);
			builderBoolean.setTitle(title + ": " + prompt);

			builderBoolean.setPositiveButton("Save",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							String source = "";
							try {
								source = item.getObject().getString("source");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

							// When the matching true or false parameters object exists, its entry
							// for source is both sent and stored in the row. Example: trueCommand
							// "T", parameterId "id" with kp value "5", source "state" and
							// trueParameters {"state":"on"} send "T id=5 state=on" and store "on".
							// Without that object only "T id=5" is sent, and the stored value is
							// "true" or "false".
							if (forBooleanType) {

								String truecommand = "";

								try {
									truecommand = actionEditparams
											.getString("trueCommand");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								JSONObject trueParameters = null;

								try {
									trueParameters = actionEditparams
											.getJSONObject("trueParameters");
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								if (trueParameters != null) {

									String sourceValue = "";
									try {
										sourceValue = trueParameters
												.getString(source);
									} catch (JSONException e) {

										e.printStackTrace();
									}
									WriteSentence(BOOLEANEDIT, position,
											arrayitems, source, sourceValue,
											adapter, typeExtra, truecommand
													+ " "
													+ parameterId
													+ "="
													+ kp.getValue(parameterId)
													+ " "
													+ source
													+ "="
													+ sourceValue);

								} else {

									WriteSentence(BOOLEANEDIT, position,
											arrayitems, source,
											forBooleanType.toString(), adapter,
											typeExtra, truecommand + " "
													+ parameterId + "="
													+ kp.getValue(parameterId));
								}

							} else if (!forBooleanType) {

								String falsecommand = "";
								try {
									falsecommand = actionEditparams
											.getString("falseCommand");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								JSONObject falseParameters = null;
								try {
									falseParameters = actionEditparams
											.getJSONObject("falseParameters");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (falseParameters != null) {

									String sourceValue = "";
									try {
										sourceValue = falseParameters
												.getString(source);
									} catch (JSONException e) {

										e.printStackTrace();
									}
									WriteSentence(BOOLEANEDIT, position,
											arrayitems, source, sourceValue,
											adapter, typeExtra, falsecommand
													+ " "
													+ parameterId
													+ "="
													+ kp.getValue(parameterId)
													+ " "
													+ source
													+ "="
													+ sourceValue);
								} else {

									WriteSentence(BOOLEANEDIT, position,
											arrayitems, source,
											forBooleanType.toString(), adapter,
											typeExtra, falsecommand + " "
													+ parameterId + "="
													+ kp.getValue(parameterId));
								}
							}

						}
					});

			// Cancel button
			builderBoolean.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						// Cancel only closes the dialog; nothing is sent.
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			builderBoolean.show();

			break;

		case TEXTVIEWEDIT:

			final View textviewEditView = inflater.inflate(
					R.layout.fragment_edit_textview, null);

			final EditText etTextView = (EditText) textviewEditView
					.findViewById(R.id.etEdit);

			// This kind always reads from the row's kp, even for "extraData" rows, and uses its
			// own copy of "keyParameter".
			String keyparameter = "";
			try {
				keyparameter = actionEditparams.getString("keyParameter");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String text = item.getKp().getValue(keyparameter);

			etTextView.setText(text);

			final AlertDialog.Builder textviewEditBuilder = new AlertDialog.Builder(
					getActivity());

			textviewEditBuilder.setView(textviewEditView);
			textviewEditBuilder.setTitle(title + ": " + prompt);

			textviewEditBuilder.setPositiveButton("Save",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							String parametro = etTextView.getText().toString();

							// Wraps the edited text in quotes, with two spaces before the key.
							// Example: command "C", id "5", keyParameter "comment" and text hi
							// give "C id=5  comment='hi'". The row is updated with the
							// TEXTFIELDEDIT kind, which AsynSendCommand treats the same as every
							// other kind.
							ParameterCommand = ParameterCommand + " "
									+ parameterId + "="
									+ kp.getValue(parameterId) + "  "
									+ keyParameter + "='" + parametro + "'";

							String TexttoChange = etTextView.getText()
									.toString();

							WriteSentence(TEXTFIELDEDIT, position, arrayitems,
									keyParameter, TexttoChange, adapter,
									typeExtra, ParameterCommand);
						}
					});

			// Cancel button
			textviewEditBuilder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			textviewEditBuilder.show();

			break;
		case TEXTFIELDEDIT:

			final View textFieldEditView = inflater.inflate(
					R.layout.fragment_edit_textview, null);

			final EditText etTextFieldView = (EditText) textFieldEditView
					.findViewById(R.id.etEdit);

			String textField;
			// Uses the same source rule as the boolean dialog: extrakp for "extraData" rows and kp
			// otherwise.
			if (typeExtra.equals("extraData")) {
				textField = item.getExtrakp().getValue(keyParameter);
			} else {
				textField = item.getKp().getValue(keyParameter);
			}

			etTextFieldView.setText(textField);
			etTextFieldView.setSingleLine();

			final AlertDialog.Builder textFielEditBuilder = new AlertDialog.Builder(
					getActivity());

			textFielEditBuilder.setView(textFieldEditView);
			textFielEditBuilder.setTitle(title + ": " + prompt);

			textFielEditBuilder.setPositiveButton("Save",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							String TexttoChange = etTextFieldView.getText()
									.toString();
							String parametro = etTextFieldView.getText()
									.toString();

							// Builds the same command format as the text view dialog, and the
							// typed text is stored under keyParameter.
							ParameterCommand = ParameterCommand + " "
									+ parameterId + "="
									+ kp.getValue(parameterId) + "  "
									+ keyParameter + "='" + parametro + "'";

							WriteSentence(TEXTFIELDEDIT, position, arrayitems,
									keyParameter, TexttoChange, adapter,
									typeExtra, ParameterCommand);

						}
					});

			// Cancel button
			textFielEditBuilder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			textFielEditBuilder.show();

			break;

		case COMBOEDIT:
			JSONArray arrayText = new JSONArray();
			try {
				// "text" holds the labels shown and "value" holds the values sent, matched by
				// index. "value" needs at least as many entries as "text", or picking a later
				// label throws ArrayIndexOutOfBoundsException.
				arrayText = actionEditparams.getJSONArray("text");

			} catch (JSONException e) {

				e.printStackTrace();
			}
			JSONArray arrayValue = new JSONArray();
			try {
				arrayValue = actionEditparams.getJSONArray("value");

			} catch (JSONException e) {

				e.printStackTrace();
			}

			final String[] textitems = new String[arrayText.length()];
			final String[] textValues = new String[arrayValue.length()];
			for (int i = 0; i < arrayText.length(); i++) {
				try {
					textitems[i] = arrayText.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			for (int i = 0; i < arrayValue.length(); i++) {
				try {
					textValues[i] = arrayValue.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The first entry is shown as selected, so it is the value until the user picks another.
			valueCombo = textValues.length > 0 ? textValues[0] : null;
			final AlertDialog.Builder builderCombo = new AlertDialog.Builder(
					getActivity());
			builderCombo.setTitle(title + ": " + prompt);

			// Index 0 is pre-selected, matching the initial valueCombo.
			builderCombo.setSingleChoiceItems(textitems, 0,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							valueCombo = textValues[which];

						}
					});
			// Together with setCanceledOnTouchOutside(false) below, this lets only the buttons
			// close the dialog, so OK or Cancel always decides.
			builderCombo.setCancelable(false);

			builderCombo.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							String comboCommand = "";
							try {
								// Reads "command" afresh instead of ParameterCommand, then adds
								// the id and the chosen value. Example: "C" with id "5", source
								// "mode" and value "b" gives "C id=5 mode=b", and the row stores
								// "b".
								comboCommand = actionEditparams
										.getString("command");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

							String source = "";
							try {
								source = item.getObject().getString("source");
							} catch (JSONException e) {

								e.printStackTrace();
							}

							WriteSentence(COMBOEDIT, position, arrayitems,
									source, valueCombo, adapter, typeExtra,
									comboCommand + " " + parameterId + "="
											+ kp.getValue(parameterId) + " "
											+ source + "=" + valueCombo);

						}
					});

			// Cancel button
			builderCombo.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			AlertDialog dialogCombo = builderCombo.create();
			dialogCombo.setCanceledOnTouchOutside(false);
			dialogCombo.show();

			break;
		case CHECKEDIT:
			JSONArray arraycheckText = new JSONArray();
			try {
				arraycheckText = actionEditparams.getJSONArray("text");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONArray arraycheckValue = new JSONArray();
			try {
				arraycheckValue = actionEditparams.getJSONArray("value");

			} catch (JSONException e) {

				e.printStackTrace();
			}

			final String[] textcheckitems = new String[arraycheckText.length()];

			final String[] textcheckValues = new String[arraycheckValue
					.length()];
			for (int i = 0; i < arraycheckText.length(); i++) {
				try {
					textcheckitems[i] = arraycheckText.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			for (int i = 0; i < arraycheckValue.length(); i++) {
				try {
					textcheckValues[i] = arraycheckValue.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			final AlertDialog.Builder builderCheck = new AlertDialog.Builder(
					getActivity());
			builderCheck.setTitle(title + ": " + prompt);

			// Sized by the labels. As in the combo dialog, "value" must be at least as long.
			final boolean[] checkedItems = new boolean[arraycheckText.length()];

			String source = "";

			try {
				source = item.getObject().getString("source");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			// The current value is read only from kp and must be non-null for the split below.
			String sItems = item.getKp().getValue(source);

			// The current value is a comma-separated list of the values a save stores, and an
			// option is pre-checked when any part contains its value. Example: "a,bc" checks the
			// options with values "a", "b" and "bc". Matching is by substring, not by equality.
			String[] itemsyaslecionados = sItems.split(",");

			// Pre-check the options already present in the current value
			for (int i = 0; i < textcheckitems.length; i++) {
				for (int j = 0; j < itemsyaslecionados.length; j++) {
					if (itemsyaslecionados[j].contains(textcheckValues[i])) {
						checkedItems[i] = true;
						break;
					}
				}

			}

			builderCheck.setMultiChoiceItems(textcheckitems, checkedItems,
					new DialogInterface.OnMultiChoiceClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {

							// Mirrors the user's clicks into checkedItems, which the OK button
							// reads.
							if (!isChecked) {

								checkedItems[which] = false;

								
							} else {

								checkedItems[which] = true;

							}

						}
					});
			builderCheck.setCancelable(false);
			builderCheck.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							String comboCommand = "";
							try {
								comboCommand = actionEditparams
										.getString("command");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

							String source = "";
							try {
								source = item.getObject().getString("source");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

							// Unchecked options become "" and are skipped below, so only checked
							// values are sent.
							String datosEnviar[] = new String[checkedItems.length];
							for (int i = 0; i < checkedItems.length; i++) {

								if (checkedItems[i]) {
									datosEnviar[i] = textcheckValues[i];
								} else datosEnviar[i] = "";
							}
							
							String valuecheck="";
							
							comboCommand = comboCommand + " " + parameterId
									+ "=" + kp.getValue(parameterId);
							
							// Each checked value adds its own source=value pair and is appended to
							// the stored list with a comma. Example: values a, b and c with a and
							// c checked send "C id=5 src=a src=c" and store "a,c,".
							for (int j=0; j<datosEnviar.length; j++){
								if (!datosEnviar[j].equals("")) {
									
								
								comboCommand = comboCommand + " "+source+"="+datosEnviar[j];
								valuecheck=valuecheck+datosEnviar[j]+",";
								}
							}
							
							
							// Stored with the COMBOEDIT kind, which takes the same path as every
							// other kind.
							WriteSentence(COMBOEDIT, position, arrayitems,
									source, valuecheck,
									adapter, typeExtra, comboCommand);

						}
					});

			// Cancel button
			builderCheck.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			AlertDialog dialogCheck = builderCheck.create();
			dialogCheck.setCanceledOnTouchOutside(false);
			dialogCheck.show();

			break;

		default:
			break;
		}

	}

	/**
	 * Shared between ShowDialog and its button handlers: ParameterCommand holds the text dialogs'
	 * command, valueCombo holds the combo choice and typeExtra holds the row type.
	 */
	private String ParameterCommand;
	private String valueCombo;
	private String typeExtra;

	// Sends the command if the unlimited in-app purchase is active, otherwise offers the store
	private void WriteSentence(int type, int position,
			ArrayList<TikToolItemDetail> arraytarget, String paramsId,
			String change, TiktoolDetailSectioned adapter, String extratype,
			String... params) {

		String secureCode = getResources().getString(R.string.secure);
		final SharedPreferences Inapp = getActivity().getSharedPreferences(
				"In-App", Context.MODE_PRIVATE);
		// "Unlimited" defaults to false, so until it is stored as true every save shows the store
		// prompt and sends nothing. Only params[0] is sent.
		Boolean unlimited = Inapp.getBoolean("Unlimited", false);

		if (unlimited) {
			Log.w("COmando", params[0]);
			AsynSendCommand task = new AsynSendCommand(type, position,
					arraytarget, paramsId, change, adapter, extratype);
			task.execute(params);
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

			alert.setTitle("Beta Testers");
			alert.setMessage("For Beta Test you can only read in Tiktool");
			alert.setPositiveButton("Buy in App",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();

							// Opens ActivityStore, and no command is sent.
							Intent act = new Intent(getActivity(),
									ActivityStore.class);
							startActivity(act);

						}
					});
			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			alert.show();

		}

	}

	// AsynctaskClass to SendCommand
	private class AsynSendCommand extends
			AsyncTask<String, Void, List<Map<String, String>>> {
		/**
		 * Where, and with what value, the row is updated once the command succeeds.
		 */
		int type;
		int position;
		ArrayList<TikToolItemDetail> arrayKpTarget;
		String targetkeyParameter;
		String change;
		TiktoolDetailSectioned targetAdapter;
		String Targetextratype;

		public AsynSendCommand(int type, int position,
				ArrayList<TikToolItemDetail> arraytarget, String paramsId,
				String change, TiktoolDetailSectioned adapter,
				String extratype) {

			this.type = type;
			this.position = position;
			this.arrayKpTarget = arraytarget;
			this.targetkeyParameter = paramsId;
			this.change = change;
			this.targetAdapter = adapter;
			this.Targetextratype = extratype;

		}

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {

			// Only the first argument is sent, and the returned list of maps feeds onPostExecute.
			return device.sendComandnewApi(params[0], getActivity());

		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {

			Boolean hasError = false;
			// A null result changes nothing and shows no message.
			if (result != null) {

				// Each result map is wrapped in a KeyParser and scanned for an "error" key.
				for (int i = 0; i < result.size(); i++) {
					KeyParser parse = new KeyParser();
					Map<String, String> map;
					parse.setKeyMap(result.get(i));
					map = parse.getMap();
					for (Map.Entry<String, String> m : map.entrySet()) {
						// Any "error" entry keeps the row unchanged and shows its own toast.
						if (m.getKey().equals("error")) {

							hasError = true;
							Toast.makeText(getActivity(), m.getValue(),
									Toast.LENGTH_SHORT).show();
						}

					}
				}

				// Send to the correct KeyParser

				if (!hasError) {

					// Writes the new value into the tapped row's extrakp or kp map, then replaces
					// the row at the same index with a new item built from the same JSON, so the
					// list order is kept. The "extraData" branch pairs the row's extrakp with the
					// fragment's kp. Both branches use the fragment's current arrayitems and
					// adapter, not the copies passed to the constructor.
					if (Targetextratype.equals("extraData")) {
						KeyParser ekp = arrayitems.get(position).getExtrakp();
						JSONObject obj = arrayitems.get(position).getObject();
						ekp.getMap().put(targetkeyParameter, change);
						arrayitems.remove(position);
						TikToolItemDetail detailItem = new TikToolItemDetail(
								TikToolItemDetail.ITEM, kp, obj, ekp);
						arrayitems.add(position, detailItem);
						adapter.notifyDataSetChanged();
					} else {
						// This kp is the row's own parser and shadows the field. The rebuilt row
						// pairs it with the fragment's extraKp.
						KeyParser kp = arrayitems.get(position).getKp();
						JSONObject obj = arrayitems.get(position).getObject();
						kp.getMap().put(targetkeyParameter, change);
						arrayitems.remove(position);
						TikToolItemDetail detailItem = new TikToolItemDetail(
								TikToolItemDetail.ITEM, kp, obj, extraKp);
						arrayitems.add(position, detailItem);
						adapter.notifyDataSetChanged();
					}

					switch (type) {
					case BOOLEANEDIT:

						break;
					case TEXTVIEWEDIT:

						break;
					case TEXTFIELDEDIT:

						break;

					case COMBOEDIT:

						break;

					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Runs one command on the device in the background and routes the result into kp or extraKp
	 * according to the mode. It then rebuilds all rows from the configuration and installs a new
	 * adapter.
	 */
	private class AsynExtraDataNewApi extends AsyncTask<String, Integer, List<Map<String, String>>>{
		Context ctx;
		String paracommand;
		
		
		public AsynExtraDataNewApi(String command, Context ctx) {
			this.ctx=ctx;
			this.paracommand=command;
		}

		

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {

			// ctx is the activity captured in onCreateView.
			return device.sendComandnewApi(paracommand, ctx);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			
			Log.e("extra data", String.valueOf(result));
			


				// A null result leaves the list as it was.
				if (result != null) {

					if (isFromItem) {
						for (int i = 0; i < result.size(); i++) {

							// Each pass replaces extraKp with the next result row, and the break
							// below stops at the first match.
							extraKp = new KeyParser();
							extraKp.setKeyMap(result.get(i));

							// In item mode the loop stops at the first extra-data row whose "from"
							// value equals the parent row's value in kp. If no row matches,
							// extraKp is left empty.
							if (extraKp.getValue(from).equals(kp.getValue(from))) {
								break;
							}
						}
						// Without a match, extraKp still holds the last row, so it is reset to
						// empty here.
						if (!extraKp.getValue(from).equals(kp.getValue(from))) {
							extraKp = new KeyParser();
						}
						
					} else {
						// Status mode keeps only the last result row in extraKp, because each pass
						// replaces it.
						if (IsStatus) {
							for (int i = 0; i < result.size(); i++) {

								extraKp = new KeyParser();
								extraKp.setKeyMap(result.get(i));
							}
							
						} else {

							// List mode: a command set through setCommand fills kp, and the
							// Listparams command fills extraKp. In both cases only the last result
							// row is kept.
							if (command != null) {
								for (int i = 0; i < result.size(); i++) {

									kp = new KeyParser();
									kp.setKeyMap(result.get(i));

								}
								
							} else {

								for (int i = 0; i < result.size(); i++) {

									extraKp = new KeyParser();
									extraKp.setKeyMap(result.get(i));

								}
								
							}

						}
						
					}
					try {
						// Rows are rebuilt even in item mode, where they already exist, so that
						// they pick up the new extraKp. The new adapter becomes the one
						// AsynSendCommand notifies.
						arrayitems = getItems(
								jobject.getJSONObject("detailConfiguration"),
								configuration);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter = new TiktoolDetailSectioned(getActivity(),
							arrayitems, extraParams);
					list.setAdapter(adapter);
					
				}
				

		}

		

		
	}

}
