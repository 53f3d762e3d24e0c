/*
 * Shows live traffic for one router interface as text readouts and a two-line graph. onCreateView
 * builds the toolbar and graph, then starts AsynPing with a "/interface/monitor-traffic" command
 * for the interface named in kp. AsynPing runs that command on the device's ApiConnection and
 * keeps the returned tag in the fragment so cancelTraffic or AsynCancel can stop it later. Each
 * reply is parsed into the shared float fields and the counter i, then posted to the UI thread to
 * update the labels and append graph points. kp and device must both be set before the view is
 * created, because onCreateView dereferences both.
 */
package com.drarero.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.drarero.models.Device;
import com.drarero.models.TrafficTikTool;
import com.drarero.tiktool.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import libAPI.KeyParser;

import me.legrange.mikrotik.ApiConnection;
import me.legrange.mikrotik.MikrotikApiException;
import me.legrange.mikrotik.ResultListener;

public class FragmentTraffic extends Fragment implements Observer 
{
	/**
	 * Key map of the monitored interface; only its "name" value is read, to build the monitor
	 * command.
	 */
	KeyParser kp;
	
	
	
	public KeyParser getKp() {
		return kp;
	}

	public void setKp(KeyParser kp) {
		this.kp = kp;
	}


	public Device getDevice() {
		return device;
	}

	/**
	 * Must be called before onCreateView, which reads device.con without a null check.
	 */
	public void setDevice(Device device) {
		this.device = device;
	}

	TextView tvRxDropped;
    TextView tvRxErrors;
    TextView tvRxPacketRate;
    TextView tvRxRate;
    TextView tvTxDropped;
    TextView tvTxErrors;
    TextView tvTxPacketRate;
    TextView tvTxRate;
    
    private Handler handler;
    TrafficTikTool traffic;
    Device device;
    private LineGraphView graphView;
    private GraphViewSeries rxSerie;
    private GraphViewSeries txSerie;
    private GraphViewSeries exampleSeries;
    private String tag;
    private boolean ispause=true;
    /**
     * X coordinate for graph points, raised once per reply (and once per update call); it is
     * shared between the API listener thread and the UI runnable.
     */
    private int i=0;
    
    /**
     * Latest per-second counters from the router, written on the listener thread and read later on
     * the UI thread, so a run may show values from a newer reply than the one that posted it.
     */
    float rxDropped ;
    float txDropped  ;
    float rxErrors  ;
    float txErrors  ;
    float rxPacketsRate ;
    float txPacketsRate ;
    float rxRate ;
    float txRate ;
    /**
     * Connection taken from device at view creation; AsynPing runs the monitor command on it.
     */
    ApiConnection con;
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {   
    	
        // Inflated with a null parent, so the root view's layout params are not resolved against
        // the container.
        View v = inflater.inflate(R.layout.ragment_traffic_v2, null);
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setNavigationIcon(R.drawable.ic_action_back);
			toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
		
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					getActivity().onBackPressed();
										
				}
			});
			
					toolbar.setTitle("Monitor");

					// Toolbar menu handling: home is consumed without action, stop leaves the
					// screen, and any other item returns false so default handling can run.
					toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
						
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							 boolean handled = true;
							    switch (item.getItemId()) {
							        case android.R.id.home:
							            
							            break;
							        case R.id.action_stop:
							            getActivity().onBackPressed();
							            break;
							        default:
							            handled = false;
							    }
							    return handled;
						}
						});
					toolbar.inflateMenu(R.menu.menu_traffic);
			}
        
        tvRxDropped = (TextView)v.findViewById(R.id.tvRxDropped);
        tvRxErrors = (TextView)v.findViewById(R.id.tvRxErrors);
        tvRxPacketRate = (TextView)v.findViewById(R.id.tvRxPacketRate);
        tvRxRate = (TextView)v.findViewById(R.id.tvRxRate);
        tvTxDropped = (TextView)v.findViewById(R.id.tvtxDropped);
        tvTxErrors = (TextView)v.findViewById(R.id.tvTxErrors);
        tvTxPacketRate = (TextView)v.findViewById(R.id.tvTxPacketRate);
        tvTxRate= (TextView)v.findViewById(R.id.tvTxRate);
        
       
        // For an interface named ether1 this gives "/interface/monitor-traffic interface=ether1";
        // a null name yields "interface=null".
        String command=("/interface/monitor-traffic interface="+kp.getValue("name"));
        con=device.con;
        // Each series starts with one point at (1, 0), so the graph has data to draw before the
        // first reply arrives.
        GraphViewSeries.GraphViewSeriesStyle styltx = new GraphViewSeries.GraphViewSeriesStyle(Color.RED,8);
		txSerie = new GraphViewSeries("Tx",styltx,new GraphView.GraphViewData[] { new GraphView.GraphViewData(1, 0) });
		GraphViewSeries.GraphViewSeriesStyle styl1 = new GraphViewSeries.GraphViewSeriesStyle(Color.BLUE,8);
		rxSerie = new GraphViewSeries("Rx",styl1,new GraphView.GraphViewData[] { new GraphView.GraphViewData(1, 0) });
        graphView = new LineGraphView(getActivity(), "Traffic Monitor");
		graphView.setShowLegend(true);
		graphView.setLegendAlign(GraphView.LegendAlign.TOP);
		graphView.setLegendWidth(200);
		// Shows a window of 40 x-units starting at x 2; appending with scroll-to-end keeps the
		// newest samples visible.
		graphView.setViewPort(2, 40);
		graphView.setScrollable(true);
		graphView.setScalable(true);
		graphView.addSeries(txSerie);
		graphView.addSeries(rxSerie);
		graphView.getGraphViewStyle().setNumHorizontalLabels(5);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.graph1);
		layout.addView(graphView);
		
        // The task needs these views and series because its listener writes to them as each reply
        // arrives.
        new AsynPing(tvRxDropped, tvTxDropped, tvRxErrors, tvTxErrors, tvRxPacketRate, tvTxPacketRate, tvRxRate, tvTxRate,txSerie,rxSerie,graphView).execute(command); 
        return v;
    } 
 
   
   @Override
   public void onStart() {
       super.onStart();
		// Sets the screen name, sends an app view hit, then starts activity tracking, which onStop
		// ends with activityStop.
		Tracker easyTracker =  EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd","Fragmnet Traffic");
		easyTracker.send(MapBuilder.createAppView().build());
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
   }
   
   /**
    * Cancels the running monitor command by its tag on the calling thread, returning true on
    * success and false when the API throws; tag stays null until the execute call in AsynPing has
    * returned.
    */
   public Boolean cancelTraffic(){
	   Boolean cancels = null;
	 try
	 {
	 device.con.cancel(tag);
	 cancels=true;
	 } catch (MikrotikApiException e) 
     {
       e.printStackTrace();
       cancels=false;
     }
	return cancels; 
   }
   
  
   
  
   
   
   @Override
   public void onPause() {
	   super.onPause();
	   
	   
   }
   
   @Override
	public void update(Observable observable, Object data) {
		traffic.getCounts(1);
		traffic.getCounts(7);
		traffic.getCounts(2);
		traffic.getCounts(8);
		traffic.getCounts(3);
		traffic.getCounts(9);
		traffic.getCounts(4);
		traffic.getCounts(10);
		i++;
		
	}
   
   @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {  
		inflater.inflate(R.menu.menu_traffic         , menu);  
		super.onCreateOptionsMenu(menu, inflater);  
	}  	

	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			    boolean handled = true;
			    switch (item.getItemId()) {
			        // Unlike the toolbar listener, home here also goes back.
			        case android.R.id.home:
			           getActivity().onBackPressed();
			            break;
			        case R.id.action_stop:
			            getActivity().onBackPressed();
			            break;
			        default:
			            handled = false;
			    }
			    return handled;
		}
   
   
   @Override
public void onStop() {
	// Ends the analytics activity tracking started in onStart.
	super.onStop();
	EasyTracker.getInstance(getActivity()).activityStop(getActivity());					
}


   

/**
 * Performs the same tag-based cancel as cancelTraffic, but off the UI thread, and returns its
 * result as the task result.
 */
private class AsynCancel extends AsyncTask<String, Boolean,Boolean>{

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean cancels = null;
		 try
		 {
		 device.con.cancel(tag);
		 cancels=true;
		 } catch (MikrotikApiException e) 
	     {
	       e.printStackTrace();
	       cancels=false;
	     }
		return cancels;
	}
	}

/**
 * Starts the monitor command in the background; the results arrive through the listener rather
 * than through the task's return value.
 */
private class AsynPing extends AsyncTask<String, Void,ArrayList<String>>
{
	GraphViewSeries TargettxSerie;
	GraphViewSeries TargetrxSerie;
	GraphView TargetGraphview;
	TextView TargetRxDropped;
	TextView TargetTxDropped;
	TextView TargetRxErrors;
	TextView TargetTxErrors;
	TextView TargetRxPacketRate;
	TextView TargetTxPacketRate;
	TextView TargetRxRate;
	TextView TargetTxRate;
	
	
   
    /**
     * Stores the views and series the listener updates; the argument order puts rx before tx for
     * each metric.
     */
    public AsynPing(TextView Rxdro,TextView txdro,TextView rxer,TextView txer,TextView rxpc,TextView txpc,TextView rxra,TextView txra,GraphViewSeries tx,GraphViewSeries rx,GraphView gv) {
    	TargetRxDropped	=Rxdro;
    	TargetRxErrors	=	rxer;
		TargetRxPacketRate	=rxpc;
     	TargetRxRate	=rxra;
     	TargetTxDropped	=txdro;
    	TargetTxErrors	=txer;
     	TargetTxPacketRate	=txpc;
    	TargetTxRate	=txra;
    	TargettxSerie	=tx;
    	TargetrxSerie	=rx;
    	TargetGraphview	=gv;
   
    }
    
     
    @Override
    protected ArrayList<String> doInBackground(String... params) {
      
    	try {
    		// execute returns a tag at once, while receive is called once per reply for as long as
    		// the command runs; the tag is what a cancel needs.
    		tag=con.execute(params[0],new ResultListener() {

				
				@Override
				public void receive(Map<String, String> result) {
		    		// The local key parser shadows the fragment field, so each reply is read on
		    		// its own and kp keeps the interface data.
		    		KeyParser kp=new KeyParser();
		    		kp.setKeyMap(result);
		    		
		    		
					i++;
		    		
		    				// Each counter is parsed on its own, so a missing or non-numeric value
		    				// becomes 0 for that counter alone.
		    				try {
		    					 rxDropped = Float.parseFloat(kp.getValue("rx-drops-per-second"));
		    		 		} catch (Exception e) 
		    					{
		    		 				
		    		 			    rxDropped = 0;
		    		 			}
		    						
		    		 					try {
		    		 						rxErrors = Float.parseFloat(kp.getValue("rx-errors-per-second"));
		    								} catch (Exception e)
		    									{
		    								 
		    								    rxErrors = 0;}
		    								try {
		    								    
		    								    rxPacketsRate = Float.parseFloat(kp.getValue("rx-packets-per-second"));
		    									} catch (Exception e)
		    										{
		    											
		    											rxPacketsRate=0;
		    											
		    										}
		    									try {
		    										rxRate = Float.parseFloat(kp.getValue("rx-bits-per-second"));
		    										} catch (Exception e) 
		    											{
		    											
		    											rxRate=0;
		    											}
		    									try {
		    									txDropped = Float.parseFloat(kp.getValue("tx-drops-per-second"));
		    									} catch (Exception e) 
		    											{
		    											
		    											txDropped=0;
		    										}
		    								
		    										try {
		    											txErrors = Float.parseFloat(kp.getValue("tx-errors-per-second"));
		    											} catch (Exception e) 
					    									{
		    											
		    											txErrors=0;
		    											}
				    									try {
				    										txPacketsRate = Float.parseFloat(kp.getValue("tx-packets-per-second"));
				    										} catch (Exception e)
				    											{
				    											
					    											txPacketsRate=0;
				    											}
					    									try {
					    										txRate = Float.parseFloat(kp.getValue("tx-bits-per-second"));
					    										} catch (Exception e) 
					    											{
					    											
					    											txRate=0;
					    											}
		    					
		    								
			
		    				// receive runs off the UI thread, so all view updates are posted to
		    				// it. A reply that comes after the screen has left has nowhere to go.
		    				Activity activity = getActivity();
		    				if (activity == null) {
		    					return;
		    				}
		    				activity.runOnUiThread(new Runnable() {
		    					
		    					@Override
		    					public void run() {
		    						  // Rates are plotted in Mbps; for example 2,500,000 bits per
		    						  // second becomes a point at y = 2.5.
		    						  TargettxSerie.appendData(new GraphView.GraphViewData(i,txRate/1e6f), true);
		    							TargetrxSerie.appendData(new GraphView.GraphViewData(i,rxRate/1e6f), true);
		    							// Above 999,999 bits per second the label uses Mbps,
		    							// otherwise kbps: 2,500,000 shows "2.5 Mbps" and 500,000
		    							// shows "500.0 kbps".
		    							if (rxRate>999999)
		    							{TargetRxRate.setText(rxRate/1e6f+" Mbps");}
		    							else	
		    							{TargetRxRate.setText(rxRate/1000f+" kbps");}
		    							if (txRate>999999)
		    							{
			    							TargetTxRate.setText(txRate/1e6f+" Mbps");
		    								}
		    							else
		    							{TargetTxRate.setText(txRate/1000f+" kbps");}
			    						TargetRxPacketRate.setText(rxPacketsRate+" p/s");
			    						TargetTxPacketRate.setText(txPacketsRate+" p/s");
		    							TargetRxDropped.setText(rxDropped+" p/s");
		    							// Any nonzero drop or error rate turns its label red; zero
		    							// sets it back to gray, so the color follows the latest
		    							// reply.
		    							if (rxDropped > 0){
		    								
		    								TargetRxDropped.setTextColor(Color.RED);
		    							}
		    							else{
		    								
		    								tvRxDropped.setTextColor(Color.GRAY);
		    							}
			    						
		    							 TargetTxDropped.setText(txDropped+" p/s");
			    						if (txDropped > 0){
			    							
			    							TargetTxDropped.setTextColor(Color.RED);
			    						}	
			    						else{
			    						TargetTxDropped.setTextColor(Color.GRAY);
			    							
			    						}
			    							
		    									 TargetTxErrors.setText(txErrors+" p/s");
			    								if (txErrors > 0){
			    									
			    									TargetTxErrors.setTextColor(Color.RED);
			    								}	
			    								else{
			    									TargetTxErrors.setTextColor(Color.GRAY);
			    									
			    								}
			    								
		    											TargetRxErrors.setText(rxErrors+" p/s");
			    										if (rxErrors > 0){
			    											
			    											TargetRxErrors.setTextColor(Color.RED);
			    										}
			    										else{
			    											
			    											TargetRxErrors.setTextColor(Color.GRAY);
			    										}
		    					}
		    				});
		    				
		    	    		
				}
				
				// Errors and completion from the router are ignored, so after a failure the
				// readouts stay at their last values.
				@Override
				public void error(MikrotikApiException ex) {}
				@Override
				public void completed() {}
				});
			} 
    	catch (MikrotikApiException e) {
			
				e.printStackTrace();
			}
    
    	// Always returns null, because the readings are delivered through the listener.
    	return null;
    }
 
    @Override
    protected void onPostExecute(ArrayList<String> result) {
        super.onPostExecute(result);
    }
}



}
