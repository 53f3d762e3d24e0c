/*
 * Builds an editing screen from a JSON description, lets the user set values row by row in
 * dialogs, and sends one command to a device. The host sets the JSON text, the configuration key
 * and the device before the view is created. onCreateView parses the JSON, and getItems turns the
 * chosen configuration into header and item rows that all share two KeyParser objects. A tap on a
 * row opens ShowDialog, whose Save or OK handler calls WriteSentence to store the new value in the
 * row and redraw it. The Add action, from the toolbar or the options menu, joins the base command
 * with every pair in kp's map and sends it through AsynSendCommand, which goes back unless the
 * reply carries an error.
 */
package com.drarero.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.drarero.models.Device;
import com.drarero.models.TikToolItemDetail;
import com.drarero.tiktool.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import libAPI.KeyParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields below are written when a dialog opens and read later by its Save or OK handler,
 * so they hold the values of the most recent ShowDialog call.
 */
public class FragmentAdd extends Fragment{
	String name;
	String configuration;
	/**
	 * Root object parsed from Jsonfile in onCreateView; it stays empty when the text is not valid
	 * JSON.
	 */
	private JSONObject jobject;
	/**
	 * Object under the root's "configuration" key; getItems looks up the chosen configuration
	 * inside it.
	 */
	private JSONObject configjson;
	private JSONObject configobject;
	/**
	 * Base command, set by getItems from the configuration's "command" string; the Add action puts
	 * it in front of every key/value pair, and it stays null if that key is missing.
	 */
	String command;
	/**
	 * Every row built in getItems receives this parser, and the Add action sends each entry of its
	 * map.
	 */
	private KeyParser kp;
	/**
	 * Second parser handed to every row; dialogs read the current value from it instead of kp when
	 * a row's "type" is "extraData".
	 */
	private KeyParser extraKp;
	/**
	 * Backing list of the adapter; clicked positions index straight into it, and WriteSentence
	 * replaces entries at those positions.
	 */
	private ArrayList<TikToolItemDetail> arrayitems;
	Device device;
	private TiktoolDetailSectioned adapter;
	/**
	 * Value picked in the combo dialog, read when OK is pressed.
	 */
	private String valueCombo;
	String Jsonfile;
	/**
	 * State of the boolean dialog's switch, seeded from the stored value and updated on each
	 * toggle, so Save sees what the user last saw.
	 */
	private Boolean forBooleanType;
	/**
	 * Command string taken from the dialog parameters in ShowDialog; the text dialogs' Save
	 * handlers extend it with the edited pair.
	 */
	private String ParameterCommand;
	/**
	 * Type codes for ShowDialog; onItemClick maps the actionEdit strings textViewEdit,
	 * textFieldEdit, comboEdit and checkEdit to codes 1 to 4.
	 */
	public static final int BOOLEANEDIT=0;
	public static final int TEXTVIEWEDIT=1;
	public static final int TEXTFIELDEDIT=2;
	public static final int COMBOEDIT=3;
	public static final int CHECKEDIT=4;
	/**
	 * keyParameter, parameterId and typeExtra are set in ShowDialog and read by the Save handlers
	 * of the dialog it opens.
	 */
	private String keyParameter;
	private String parameterId;
	private String typeExtra;
	private String extracomand;
	
	public Device getDevice() {
		return device;
	}

	/**
	 * Read by AsynSendCommand to send the command, so it must be set before the Add action runs.
	 */
	public void setDevice(Device device) {
		this.device = device;
	}

	public String getConfiguration() {
		return configuration;
	}

	/**
	 * Key of the configuration to show inside the root's configuration object; onCreateView reads
	 * it, so it must be set before the view is created.
	 */
	public void setConfiguration(String configuration) {
		this.configuration = configuration;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJsonfile() {
		return Jsonfile;
	}

	/**
	 * onCreateView parses this text, so it must be set before the view is created.
	 */
	public void setJsonfile(String jsonfile) {
		Jsonfile = jsonfile;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts empty so the list exists before onCreateView replaces it with the parsed rows.
		arrayitems=new ArrayList<TikToolItemDetail>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Lets the fragment add its own items to the host's options menu, handled in
		// onOptionsItemSelected.
		setHasOptionsMenu(true);
		View view=inflater.inflate(R.layout.fragment_detail_list, null);
		kp=new KeyParser();
		extraKp=new KeyParser();
		jobject=new JSONObject();
		// Each lookup falls back to an empty object when it fails, so bad or incomplete JSON gives
		// an empty list instead of a crash. For example, Jsonfile "{}" makes the "configuration"
		// lookup throw, configjson stays empty, and getItems finds no sections and returns no
		// rows.
		try {
			jobject= new JSONObject(Jsonfile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		configjson=new JSONObject();
		try {
			configjson=jobject.getJSONObject("configuration");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		configobject=new JSONObject();
		try {
			configobject=jobject.getJSONObject(configuration);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// getItems also sets the command field, which the Add action needs.
		arrayitems=getItems(configjson,configuration);
		// The adapter receives this same list object, which WriteSentence later changes in place
		// before notifying it.
		adapter=new TiktoolDetailSectioned(getActivity(), arrayitems,null);
		ListView list=(ListView)view.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,View arg1, int position, long arg3) {
				// Header rows are part of arrayitems, so the clicked position maps to it with no
				// offset.
				TikToolItemDetail item=arrayitems.get(position);
				// A row without "actionEdit" keeps the empty string, matches none of the branches
				// below, and ignores the tap.
				String actionedit="";
				try {
					actionedit=item.getObject().getString("actionEdit");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Each branch passes the row's "actionEditParameters" object, or an empty one if
				// it is missing; with an empty object the dialog title becomes just ": ".
				if (actionedit.equals("textViewEdit")) {
					JSONObject actionEditParams=new JSONObject();
					try {
						actionEditParams=item.getObject().getJSONObject("actionEditParameters");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ShowDialog( device, actionEditParams,TEXTVIEWEDIT,item,position);
				}
				if (actionedit.equals("textFieldEdit")) {
					JSONObject actionEditParams=new JSONObject();
					try {
						actionEditParams=item.getObject().getJSONObject("actionEditParameters");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					ShowDialog( device, actionEditParams,TEXTFIELDEDIT,item,position);
				}
				if (actionedit.equals("comboEdit")) {
					JSONObject actionEditParams=new JSONObject();
					try {
						actionEditParams=item.getObject().getJSONObject("actionEditParameters");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ShowDialog( device, actionEditParams,COMBOEDIT,item,position);
				}
				if (actionedit.equals("checkEdit")) {
					JSONObject actionEditParams=new JSONObject();
					try {
						actionEditParams=item.getObject().getJSONObject("actionEditParameters");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ShowDialog( device, actionEditParams,CHECKEDIT,item,position);
				}
				
			}
		});
		// The toolbar is optional in the layout; without it only the options menu offers back and
		// Add.
		Toolbar toolbar= (Toolbar) view.findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
			toolbar.setNavigationIcon(R.drawable.ic_action_back);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
			toolbar.setTitle("New");
			toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					boolean res=false;
					switch (menuItem.getItemId()) {
					case R.id.action_add:
						// Add action: builds a "command key=value ..." string from kp's map and
						// hands it to a background task.
						Map<String, String> map = kp.getMap();
						// Example: command "add" with a map holding name → x gives "add name='x'";
						// pairs follow the map's iteration order and each value is wrapped in
						// single quotes.
						String commandAEnviar=command;
						for (Map.Entry<String, String> entry : map.entrySet()) {
						    System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
						    commandAEnviar=commandAEnviar+" "+entry.getKey()+"='"+entry.getValue()+"'";
						}
						String[] sendcomand={commandAEnviar};
						// The send runs off the UI thread, and its reply decides whether the
						// screen goes back.
						new AsynSendCommand().execute(sendcomand);
						res=true;
						break;

					default:
						break;
					}
					return res;
				}
			});
			// Of this menu's items only action_add is handled by the listener above.
			toolbar.inflateMenu(R.menu.devices);
			
			
		}
		return view;
	}
	


	@Override
	public void onStart() {
		super.onStart();
	    // Ties an analytics activity session to the fragment's start and stop; activityStart here
	    // and activityStop in onStop must stay paired.
	    EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
	    easyTracker.activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
	    EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}


	/**
	 * Reads jobject[conf], sets the command field, and flattens each section into one HEADER row
	 * followed by one ITEM row per entry of its "items" array. For example, two sections with 3
	 * and 1 items give 6 rows: header, 3 items, header, 1 item. Each lookup falls back to an empty
	 * object or array, so a missing key yields fewer rows instead of an exception. The parameter
	 * jobject and the local configjson hide the fields of the same names.
	 */
	private ArrayList<TikToolItemDetail> getItems(JSONObject jobject,String conf) {
		ArrayList<TikToolItemDetail> list=new ArrayList<TikToolItemDetail>();
		JSONObject configjson=new JSONObject();
		try {
			configjson=jobject.getJSONObject(conf);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			command=configjson.getString("command");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray sections=new JSONArray();
		try {
			sections=configjson.getJSONArray("sections");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A section that fails to read still yields a header row, built from an empty object.
		for (int i = 0; i < sections.length(); i++) {
			JSONObject section=new JSONObject();
			try {
				section=sections.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Every row, header or item, gets the fragment's kp and extraKp.
			TikToolItemDetail detailHeader=new TikToolItemDetail(TikToolItemDetail.HEADER, 
					kp,section,extraKp);
			list.add(detailHeader);
			JSONArray items=new JSONArray();
			try {
				items=section.getJSONArray("items");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			for (int j = 0; j < items.length(); j++) {
				JSONObject jsItem=new JSONObject();
				try {
					jsItem=items.getJSONObject(j);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				TikToolItemDetail detailItem=new TikToolItemDetail(TikToolItemDetail.ITEM, 
						kp, jsItem,extraKp);
				list.add(detailItem);
			}
		}
		return list;
	}
	
	
	/**
	 * Reads the settings shared by all dialog kinds from actionEditparams into fields first, then
	 * builds an AlertDialog for the given type. Each Save or OK handler composes a command of the
	 * form "<command> <parameterId>=<kp value of parameterId> <key>=<new value>" and passes the
	 * new value to WriteSentence. Cancel does nothing. Missing title and prompt show as empty
	 * strings.
	 */
	protected void ShowDialog(Device device, JSONObject actionEditparams,int type, TikToolItemDetail item,final int position) {
		LayoutInflater inflater=getActivity().getLayoutInflater();
		String title="";
		try {
			title=actionEditparams.getString("title");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String prompt="";
		try {
			prompt=actionEditparams.getString("prompt");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// A row without "type" reads and writes its own parser, not an earlier row's type.
		typeExtra="";
		try {
			typeExtra=item.getObject().getString("type");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		try {
			ParameterCommand=actionEditparams.getString("command");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		JSONObject parameters=new JSONObject();
		try {
			parameters=actionEditparams.getJSONObject("parameters");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// ".id" is optional: this lookup alone swallows its exception without printing a trace.
		try {
			parameterId=parameters.getString(".id");
		} catch (JSONException e3) {
		}
		try {
			keyParameter=actionEditparams.getString("keyParameter");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Codes other than the five constants open no dialog.
		switch (type) {
		case BOOLEANEDIT:
			View BooleanView=inflater.inflate(R.layout.fragment_edit_boolean, null);
			Switch switchBoolean=(Switch) BooleanView.findViewById(R.id.swBoolean);
			TextView TVdescription=(TextView) BooleanView.findViewById(R.id.tvTitle);
			try {
				String source=item.getObject().getString("source");
				String valuestring;
				// "extraData" rows keep their values in the extra parser, the others in kp.
				if (typeExtra.equals("extraData")) {
					valuestring=item.getExtrakp().getValue(source);
				}else {
					valuestring=item.getKp().getValue(source);
				}
				
				// parseBoolean gives true only for "true" in any letter case; null or "yes" gives
				// false, so the switch starts off.
				Boolean value=Boolean.parseBoolean(valuestring);
				forBooleanType=value;
				switchBoolean.setTextOn(actionEditparams.getString("trueText"));
				switchBoolean.setTextOff(actionEditparams.getString("falseText"));
				if (value) {
					switchBoolean.setChecked(true);
					switchBoolean.setTextOff(actionEditparams.getString("falseText"));
					switchBoolean.setTextOn(actionEditparams.getString("trueText"));
				}else {
					switchBoolean.setChecked(false);
					switchBoolean.setTextOff(actionEditparams.getString("falseText"));
					switchBoolean.setTextOn(actionEditparams.getString("trueText"));
				}
			} catch (JSONException e3) {
				e3.printStackTrace();
			}
			switchBoolean.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					forBooleanType=arg1;
					
				}
			});
			AlertDialog.Builder builderBoolean=new AlertDialog.Builder(getActivity());
			builderBoolean.setView(BooleanView);
			builderBoolean.setTitle(title+": "+prompt);
			
			builderBoolean.setPositiveButton("Save", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
					String source="";
					try {
						source=item.getObject().getString("source");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Each branch tries "trueParameters" or "falseParameters". When present, its
					// value for source is added as a source=value pair and stored in the row. When
					// absent, the command carries only the id pair and the row stores "true" or
					// "false". Example: trueCommand "enable", parameterId "id" with kp value "7",
					// and no trueParameters give "enable id=7", and the row stores "true".
					if (forBooleanType) {
						String truecommand="";
						try {
							truecommand=actionEditparams.getString("trueCommand");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// getJSONObject throws instead of returning null for a missing key, so
						// null here means the object is absent.
						JSONObject trueParameters = null;
						try {
							trueParameters=actionEditparams.getJSONObject("trueParameters");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (trueParameters!=null) {
							String sourceValue="";
							try {
								sourceValue=trueParameters.getString(source);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String[] params={truecommand
									+ " " + parameterId + "="
									+ kp.getValue(parameterId)+ " " + source
									+ "="+sourceValue};
							WriteSentence(BOOLEANEDIT, position, arrayitems, source,sourceValue, adapter,typeExtra,params);
						}else{
							String[] params={truecommand
									+ " " + parameterId + "="
									+ kp.getValue(parameterId)};
							WriteSentence(BOOLEANEDIT, position, arrayitems, source,forBooleanType.toString(), adapter,typeExtra,params);
						}
						
					}else if (!forBooleanType) {
						String falsecommand="";
						try {
							falsecommand=actionEditparams.getString("falseCommand");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						JSONObject falseParameters = null;
						try {
							falseParameters=actionEditparams.getJSONObject("falseParameters");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (falseParameters!=null) {
							String sourceValue="";
							try {
								sourceValue=falseParameters.getString(source);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String[] params={falsecommand
									+ " " + parameterId + "="
									+ kp.getValue(parameterId)+ " " + source
									+ "="+sourceValue};
							WriteSentence(BOOLEANEDIT, position, arrayitems, source,sourceValue, adapter,typeExtra,params);
						}else{
							String[] params={falsecommand
									+ " " + parameterId + "="
									+ kp.getValue(parameterId)};
							WriteSentence(BOOLEANEDIT, position, arrayitems, source,forBooleanType.toString(), adapter,typeExtra,params);
						}
					}
				}
			});
			builderBoolean.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builderBoolean.show();
			break;
		case TEXTVIEWEDIT:
			View textviewEditView=inflater.inflate(R.layout.fragment_edit_textview, null);
			EditText etTextView=(EditText)textviewEditView.findViewById(R.id.etEdit); 
			// This dialog always pre-fills from the row's kp, whatever the row's type.
			String keyparameter="";
			try {
				keyparameter=actionEditparams.getString("keyParameter");
			} catch (JSONException e3) {
				e3.printStackTrace();
			}
			String text=item.getKp().getValue(keyparameter);
			etTextView.setText(text);
			AlertDialog.Builder textviewEditBuilder=new AlertDialog.Builder(getActivity());
			textviewEditBuilder.setView(textviewEditView);
			textviewEditBuilder.setTitle(title+": "+prompt);
			textviewEditBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Example: command "set", parameterId "id" with value "7", keyParameter
					// "comment" and text "hi" give "set id=7 comment=hi"; unlike the Add action,
					// values are not quoted.
					ParameterCommand=ParameterCommand+" "+parameterId+"="+kp.getValue(parameterId)+" "+keyParameter+"="+etTextView.getText().toString();
					String TexttoChange=etTextView.getText().toString();
					String[] params={ParameterCommand};
					// The edited text is stored in the row under keyParameter with the
					// TEXTFIELDEDIT tag.
					WriteSentence(TEXTFIELDEDIT, position, arrayitems, keyParameter,TexttoChange, adapter,typeExtra,params);
					}
				
			});
			textviewEditBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			textviewEditBuilder.show();
			break;
		case TEXTFIELDEDIT:
			View textFieldEditView=inflater.inflate(R.layout.fragment_edit_textview, null);
			final EditText etTextFieldView=(EditText)textFieldEditView.findViewById(R.id.etEdit);
			String textField="";
			// The current value comes from the extra parser or kp depending on the row's type, as
			// in the boolean dialog.
			if (typeExtra.equals("extraData")) {
				textField=item.getExtrakp().getValue(keyParameter);
			}else {
				textField=item.getKp().getValue(keyParameter);
			};
			etTextFieldView.setText(textField);
			// Single-line input is the only visible difference from the text-view dialog.
			etTextFieldView.setSingleLine();
			AlertDialog.Builder textFielEditBuilder=new AlertDialog.Builder(getActivity());
			textFielEditBuilder.setView(textFieldEditView);
			textFielEditBuilder.setTitle(title+": "+prompt);
			textFielEditBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String TexttoChange=etTextFieldView.getText().toString();
					ParameterCommand=ParameterCommand+" "+parameterId+"="+kp.getValue(parameterId)+" "+keyParameter+"="+etTextFieldView.getText().toString();
					String[] params={ParameterCommand};
					WriteSentence(TEXTFIELDEDIT, position, arrayitems, keyParameter,TexttoChange, adapter,typeExtra,params);
				}
			});
			textFielEditBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			textFielEditBuilder.show();
			break;
		case COMBOEDIT:
			JSONArray arrayText=new JSONArray();
			try {
				arrayText=actionEditparams.getJSONArray("text");
			} catch (JSONException e3) {
				e3.printStackTrace();
			}
			JSONArray arrayValue=new JSONArray();
			try {
				arrayValue=actionEditparams.getJSONArray("value");
			} catch (JSONException e3) {
				e3.printStackTrace();
			}
			// Parallel arrays: label i in "text" stands for value i in "value"; a missing array
			// leaves zero entries.
			final String[] textitems=new String[arrayText.length()];
			final String[] textValues=new String[arrayValue.length()];
			for (int i = 0; i < arrayText.length(); i++) {
				try {
					textitems[i]=arrayText.getString(i);
				} catch (JSONException e3) {
					e3.printStackTrace();
				}
			}
			for (int i = 0; i < arrayValue.length(); i++) {
				try {
					textValues[i]=arrayValue.getString(i);
				} catch (JSONException e3) {
					e3.printStackTrace();
				}
			}
			// the first entry is shown as selected, so it is the value until the user picks another
			valueCombo=textValues.length>0 ? textValues[0] : null;
			AlertDialog.Builder builderCombo=new AlertDialog.Builder(getActivity());
			builderCombo.setTitle(title+": "+prompt);
			builderCombo.setSingleChoiceItems(textitems, 0, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the index of the tapped label; tapping only selects, and the
					// command is built when OK is pressed.
					valueCombo=textValues[which];
				}
			});
			// The back key and outside touches cannot dismiss the dialog, so only OK and Cancel
			// close it.
			builderCombo.setCancelable(false);
			builderCombo.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
					String comboCommand="";
					try {
						comboCommand=actionEditparams.getString("command");
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					String source="";
					try {
						source=item.getObject().getString("source");
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					// Example: values ["a","b"], the second label tapped and source "mode" give
					// "<command> id=7 mode=b", and the row stores "b".
					comboCommand=comboCommand + " " + parameterId + "="+ kp.getValue(parameterId)+ " "+source+"="+valueCombo;
					String[] params={comboCommand};
					WriteSentence(COMBOEDIT, position, arrayitems, source,valueCombo, adapter,typeExtra,params);
				}
			});
			builderCombo.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
				}
			});
			AlertDialog dialogCombo = builderCombo.create();
			dialogCombo.setCanceledOnTouchOutside(false);
			dialogCombo.show();
			break;
			
		case CHECKEDIT:
			JSONArray arraycheckText=new JSONArray();
			try {
				arraycheckText=actionEditparams.getJSONArray("text");
			} catch (JSONException e3) {
				e3.printStackTrace();
			}
			JSONArray arraycheckValue=new JSONArray();
			try {
				arraycheckValue=actionEditparams.getJSONArray("value");
			} catch (JSONException e3) {
				e3.printStackTrace();
			}
			final String[] textcheckitems=new String[arraycheckText.length()];
			final String[] textcheckValues=new String[arraycheckValue.length()];
			for (int i = 0; i < arraycheckText.length(); i++) {
				try {
					textcheckitems[i]=arraycheckText.getString(i);
				} catch (JSONException e3) {
					e3.printStackTrace();
				}
			}
			for (int i = 0; i < arraycheckValue.length(); i++) {
				try {
					textcheckValues[i]=arraycheckValue.getString(i);
				} catch (JSONException e3) {
					e3.printStackTrace();
				}
			}
			AlertDialog.Builder builderCheck=new AlertDialog.Builder(getActivity());
			builderCheck.setTitle(title+": "+prompt);
			
			// One flag per label, filled from the current value before the dialog opens and then
			// kept in step by the click listener.
			final boolean[] checkedItems=new boolean[arraycheckText.length()];
			String source="";
			try {
				source=item.getObject().getString("source");
			} catch (JSONException e3) {
				e3.printStackTrace();
			}
			// An option starts checked when any comma-separated piece of the current value
			// contains that option's value, which is what a save stores. The match is by
			// substring, not equality. For example, the current value "read,write" checks the
			// options whose values are "read" and "write".
			String sItems=item.getKp().getValue(source);
			// split drops trailing empty strings, so the trailing comma that OK leaves on the
			// stored value adds no extra piece.
			String[] itemsyaslecionados=sItems.split(",");
			for (int i = 0; i < textcheckitems.length; i++) {
				for (int j = 0; j < itemsyaslecionados.length; j++) {
					if (itemsyaslecionados[j].contains(textcheckValues[i])) {
						checkedItems[i]=true;
						break;
					}
				}
			}
			builderCheck.setMultiChoiceItems(textcheckitems, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					// Keeps checkedItems in step with the ticks; OK reads only this array.
					if (!isChecked) {
						checkedItems[which]=false;
						
					} else {
						checkedItems[which]=true;
					}
				}
			});
			builderCheck.setCancelable(false);
			builderCheck.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String comboCommand="";
					try {
						comboCommand=actionEditparams.getString("command");
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					String source="";
					try {
						source=item.getObject().getString("source");
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					// Unchecked options become empty strings and are skipped below.
					String[] datosEnviar=new String[checkedItems.length];
					for (int i = 0; i < checkedItems.length; i++) {
						if (checkedItems[i]) {
							datosEnviar[i]=textcheckValues[i];
						}else {
							datosEnviar[i]="";
						}
					}
					String valuecheck="";
					// Each checked option adds its own source=value pair, so the key can repeat,
					// and the stored value joins them with a trailing comma. Example: values
					// ["read","write","test"] with the first and third checked give "<command>
					// id=7 policy=read policy=test" and store "read,test,". With nothing checked
					// only the id pair is sent and "" is stored.
					comboCommand=comboCommand+ " " + parameterId + "="+ kp.getValue(parameterId);
					for (int j = 0; j < datosEnviar.length; j++) {
						if (!datosEnviar[j].equals("")) {
							comboCommand=comboCommand+" "+source+"="+datosEnviar[j];
							valuecheck=valuecheck+datosEnviar[j]+",";
						}
					}
					
					String[] params={comboCommand};
					// Stored with the COMBOEDIT tag, the same as the combo dialog.
					WriteSentence(COMBOEDIT, position, arrayitems, source,valuecheck, adapter,typeExtra,params);
				}
			});
			builderCheck.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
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
	 * Puts change under TargetkeyParameter in the clicked row's key parser, then swaps the row for
	 * a new ITEM built from that parser, the row's original JSON object and the fragment's
	 * extraKp, and tells the adapter to redraw. Removing and inserting at the same index keeps the
	 * list size and every other row's position. The local kp hides the field of the same name.
	 */
	private void WriteSentence(int type, int position, ArrayList<TikToolItemDetail> TargetarrayKp,final String TargetkeyParameter,
			String change, TiktoolDetailSectioned targetAdapter,
			String targetextratype,String[] params) {
		KeyParser kp= arrayitems.get(position).getKp();
		JSONObject obj=arrayitems.get(position).getObject();
		kp.getMap().put(TargetkeyParameter, change);
		arrayitems.remove(position);
		TikToolItemDetail detailItem=new TikToolItemDetail(TikToolItemDetail.ITEM, 
				kp, obj,extraKp);
		arrayitems.add(position, detailItem);
		this.adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds the devices menu to the host's options menu as well as to the toolbar.
		inflater.inflate(R.menu.devices, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	
	
	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		boolean res=false;
		switch (item.getItemId()) {
		
		// The action bar's home button goes back, like the toolbar's navigation icon.
		case android.R.id.home:
			getActivity().onBackPressed();
			res=true;
			break;

		case R.id.action_add:
			// Same command building as the toolbar's Add handler; the two must stay in step.
			Map<String, String> map = kp.getMap();
			String commandAEnviar=command;
			for (Map.Entry<String, String> entry : map.entrySet()) {
			    System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
			    commandAEnviar=commandAEnviar+" "+entry.getKey()+"='"+entry.getValue()+"'";
			}
			String[] sendcomand={commandAEnviar};
			new AsynSendCommand().execute(sendcomand);
			res=true;
			break;
		default:
			break;
		}
		return res;
		}
	
	/**
	 * Sends one command string on a background thread and handles the reply on the UI thread.
	 */
	private class AsynSendCommand extends AsyncTask<String, Void, List<Map<String, String>>>{
		int type;
		int position;
		ArrayList<TikToolItemDetail> arrayKpTarget;
		String targetkeyParameter;
		String change;
		TiktoolDetailSectioned targetAdapter;
		String Targetextratype;

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			// Only params[0] is sent; the call returns a list of key/value maps.
			return device.sendComandnewApi(params[0],getActivity());
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			Boolean hasError=false;
			// Each map is wrapped in a KeyParser and scanned for an "error" key. Any error keeps
			// the screen open; otherwise the fragment goes back. An empty list has no errors, so
			// it also goes back.
			if (result != null) {
				for (int i = 0; i < result.size(); i++) {
					KeyParser parse=new KeyParser();
					parse.setKeyMap(result.get(i));
					Map<String, String> map = parse.getMap();
					for (Map.Entry<String, String> entry : map.entrySet()) {
						if (entry.getKey().equals("error")) {
							hasError=true;
							// Each "error" entry shows its value as a toast when it is found, and
							// keeps the screen open.
							Toast.makeText(getActivity(), entry.getValue(), Toast.LENGTH_SHORT).show();
							
						}
					}
				}
				if (!hasError) {
					getActivity().onBackPressed();
				}
			}else{
				// A null result also goes back, the same as a reply without errors.
				getActivity().onBackPressed();
			}
		}

		
	}

}
