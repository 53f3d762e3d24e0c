/*
 * Renders detail rows for a list of TikToolItemDetail items, where each item's type picks one of
 * four layouts: 0 is a plain title and value, 1 and 2 add an arrow image, and 3 is a section
 * header. Each item carries a JSON object whose "name" gives the title and whose "source" names
 * the key whose value fills the detail line. That value comes from the item's own key parser or,
 * for types 0 and 2 when the JSON "type" is "extraData", from its extra key parser. Because
 * getItemViewType returns the item type, the list view only recycles a row into a position of the
 * same type, which lets getView trust the cached holder's layout.
 */
package com.drarero.Adapters;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarero.models.ActionParameters;
import com.drarero.models.TikToolItemDetail;
import com.drarero.tiktool.R;

import java.util.ArrayList;

import org.json.JSONException;

public class TiktoolDetailSectioned extends BaseAdapter {
 
    protected Activity activity;
    protected ArrayList<TikToolItemDetail> items;
    protected ActionParameters extraparms;
 
    public TiktoolDetailSectioned(Activity activity, ArrayList<TikToolItemDetail> items,ActionParameters parms) {
        this.activity = activity;
        this.items = items;
        this.extraparms=parms;
    }
 
    @Override
    public int getViewTypeCount() {
        // Must stay above the highest item type: getItemViewType returns the type directly, so
        // every item's type has to be 0, 1, 2 or 3.
        return 4;
    }
 
    @Override
    public int getItemViewType(int position) {
        
		return items.get(position).type;
    }
 
    @Override
    public int getCount() {
        return items.size();
    }
 
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
   
     
     
    static class SectionedViewHolder {
        TextView TvTitle;
        TextView TvDetail;
        View viewHeaderSeparation;
		ImageView imgFlecha;

        
    }

     
 
 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        final int type = items.get(position).type; //0 = Text view simple, 1 y 2 = Text View con arrow, 3 = Header
        final int section = items.get(position).section;
        SectionedViewHolder viewHolderSection;
         
        LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         
        if(convertView==null){

            viewHolderSection = new SectionedViewHolder();
             
            // Types 1 and 2 inflate the same layout and fill the same three views; they differ
            // only in how the detail value is chosen below.
            switch(type){
	           case 0:
	                    convertView = inf.inflate(R.layout.detail_row_style1, null);
	                    viewHolderSection.TvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
	                     viewHolderSection.TvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
	                    
	                    
	                    break;
	           case 1:
	        	   convertView = inf.inflate(R.layout.detail_row_style2, null);
	        	  
	                    viewHolderSection.TvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
	                    viewHolderSection.TvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
	                    viewHolderSection.imgFlecha = (ImageView) convertView.findViewById(R.id.imgArrow);
	                     
	                    
	                    break;
	           case 2:
	        	   convertView = inf.inflate(R.layout.detail_row_style2, null);
	                    viewHolderSection.TvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
	                    viewHolderSection.TvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
	                    viewHolderSection.imgFlecha = (ImageView) convertView.findViewById(R.id.imgArrow);
	                    
	                    break;
	           case 3:
	        	   // Header rows have no TvDetail or imgFlecha; only TvTitle and the separator
	        	   // line are cached for them.
	        	   convertView = inf.inflate(R.layout.detail_row_header, null);
		               
	        	   viewHolderSection.TvTitle = (TextView) convertView.findViewById(R.id.tvHeader);
	        	   viewHolderSection.viewHeaderSeparation = convertView.findViewById(R.id.viewHolding);
	        	   
	                   
	               
	                    break;
	           
            }
             
            convertView.setTag(viewHolderSection);
           
             
        }else{
            // The holder matches this row's layout because recycled views come only from rows of
            // the same view type.
            viewHolderSection = (SectionedViewHolder) convertView.getTag();
        }
         
        TikToolItemDetail item = items.get(position);
         
         
        if(item != null) {
            // Both strings start empty so that a missing "source" or "type" key, which throws
            // JSONException and is only printed, still leaves defined values: an empty key, and a
            // type that does not equal "extraData".
            String keyattr="";
            String type_normal="";
            try {
				type_normal=item.getObject().getString("type");
			} catch (JSONException e2) {e2.printStackTrace();
			}
            switch(item.type){
                case 0:
                	 try {
         				viewHolderSection.TvTitle.setText(item.getObject().getString("name"));
         			} catch (JSONException e) {
         				e.printStackTrace();
         			}
                	 try {
                   		keyattr=item.getObject().getString("source");
                		} catch (JSONException e1) {
         				e1.printStackTrace();
         			}
         			// Example: an item whose JSON has type "extraData" and source "uptime" shows
         			// getExtrakp().getValue("uptime"); any other type shows
         			// getKp().getValue("uptime").
         			if(type_normal.equals("extraData")){
         				viewHolderSection.TvDetail.setText(item.getExtrakp().getValue(keyattr));	
         			}else{
         				viewHolderSection.TvDetail.setText(item.getKp().getValue(keyattr));
         			}
         			
         			
         			break;
                    
                case 1:
                	try {
                   		keyattr=item.getObject().getString("source");
                		} catch (JSONException e1) {
        				e1.printStackTrace();
        			}
                	try {
         				viewHolderSection.TvTitle.setText(item.getObject().getString("name"));
         			       
         			} catch (JSONException e) {
         				e.printStackTrace();
         			}
         			// Unlike types 0 and 2, type 1 always reads the item's own key parser,
         			// whatever the JSON "type" says.
         			viewHolderSection.TvDetail.setText(item.getKp().getValue(keyattr));	
                   
                     
                    break;
                case 2:
                	try {
         				viewHolderSection.TvTitle.setText(item.getObject().getString("name"));
         			} catch (JSONException e) {
         				e.printStackTrace();
         			}
                	try {
                   		keyattr=item.getObject().getString("source");
                		} catch (JSONException e1) {
         				e1.printStackTrace();
         			}
         			// For type 2, any "type" other than extraData reads the item's own key parser.
         			if(type_normal.equals("extraData")){
         				viewHolderSection.TvDetail.setText(item.getExtrakp().getValue(keyattr));	
         			}else{
                	  viewHolderSection.TvDetail.setText(item.getKp().getValue(keyattr));	
         			}

                    break;
                 
                case 3:
                	String nameheader="";
                	try {
						nameheader=item.getObject().getString("name");
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
                	// An empty header name, including one whose "name" key was missing, draws only
                	// the separator line with no title.
                	if(nameheader.equals("")){
                		
                		viewHolderSection.TvTitle.setVisibility(View.GONE);
                		LinearLayout.LayoutParams fieldparams;
               		 	int pixelsmargintop=0;
               		 	// The line is 0.5dp tall: 1px at density 2.0. Below that it is kept at 1px,
               		 	// where the cast would truncate 0.5 to 0.
               		 	int pixelsY = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5F, activity.getResources().getDisplayMetrics()));
        					fieldparams = 	new LinearLayout.LayoutParams(
        					ViewGroup.LayoutParams.MATCH_PARENT,
        					pixelsY,0);
        					
        					// The first row gets no top margin so the list starts at the line;
        					// later nameless headers are pushed 15dp down from the row above, e.g.
        					// 45px at density 3.0.
        					if(position==0){
        						pixelsmargintop=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, activity.getResources().getDisplayMetrics());
        						
        					}else{
        					pixelsmargintop=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, activity.getResources().getDisplayMetrics());
        					}
        					fieldparams.setMargins(0, pixelsmargintop,0, 0);
       	   
        					// The params are set on each bind because a recycled header row may
        					// carry the margins and sizes of a titled header.
        					viewHolderSection.viewHeaderSeparation.setLayoutParams(fieldparams);
					}else{
						// A titled header puts a 5dp gap above the title (15px at density 3.0) and
						// lays the 0.5dp line directly under it with no margin.
						int pixelsmargintop=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics());
			        	   int pixelsY = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5F, activity.getResources().getDisplayMetrics()));
			        	   LinearLayout.LayoutParams fieldparams = new LinearLayout.LayoutParams(
			        			   ViewGroup.LayoutParams.MATCH_PARENT,
			        			   ViewGroup.LayoutParams.WRAP_CONTENT,
			        			   0);
			        	   fieldparams.setMargins(0, pixelsmargintop, 0, 0);
	        	   
			        	   LinearLayout.LayoutParams fieldparams2 = new LinearLayout.LayoutParams(
			        			   ViewGroup.LayoutParams.MATCH_PARENT,
	        					pixelsY,0);
			        	   fieldparams2.setMargins(0, 0,0, 0);
			        	   
			        	   
			        	   // Visibility is restored explicitly since this view may have been
			        	   // hidden when the row last showed a nameless header.
			        	   viewHolderSection.TvTitle.setVisibility(View.VISIBLE);
			        	   viewHolderSection.TvTitle.setLayoutParams(fieldparams);
			        	   viewHolderSection.viewHeaderSeparation.setLayoutParams(fieldparams2);
			        	   viewHolderSection.TvTitle.setText(nameheader);
					}
                    break;
            }
        }
         
        return convertView;
    }
    
    
    public interface OnItemPlus {
    	void onItemPlus();
    }
    
}
