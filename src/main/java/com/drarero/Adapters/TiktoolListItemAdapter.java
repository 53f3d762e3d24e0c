/*
 * Shows KeyParser records in list_row rows whose text fields are chosen by an ActionParameters
 * object, which names the keys for the label, comment, detail text and a boolean status column. A
 * cell-view name of "FirewallFilterRuleCell" adds action, protocol and source and destination port
 * lines read from fixed keys. The adapter is Filterable: its NameFilter keeps the first list it
 * sees as the full set and replaces items with the rows whose "name" contains the typed text, so
 * getCount, getItem and getView then work on the filtered list.
 */
package com.drarero.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarero.models.ActionParameters;
import com.drarero.tiktool.R;

import java.util.ArrayList;

import libAPI.KeyParser;

public class TiktoolListItemAdapter extends BaseAdapter implements Filterable
{

    protected Context ctx ;
    private final Object mLock=new Object();
    protected ArrayList<KeyParser> items;
    protected ActionParameters params;
    protected ArrayList<KeyParser> newitems;
    public NameFilter filter;
    public TiktoolListItemAdapter(Context context, ArrayList<KeyParser> items,ActionParameters params)
    {
    	this.items = items;
    	this.ctx = context;
    	this.params=params;
    }

    @Override
    public int getCount()
    {
    	return this.items.size();
    }

    @Override
    public Object getItem(int position)
    {
    	return this.items.get(position);

    }

    @Override
    public long getItemId(int position)
    {
    	return position;
    }

    static class ViewHolder
    {
    	public TextView textLabel;
    	public TextView tvComment;
    	public ImageView imgBooleanColumn;
        public TextView tvDetail;
        public TextView tvAction;
        public TextView tvprotocol;
        public TextView tvSrcPort;
        public TextView tvDstPort;
       

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	View cell = convertView;
        // Read on every bind, so a change to the params' cell view shows on the next refresh.
        String cellview=this.params.getCellView();
        ViewHolder viewholder=null;

    	if(cell==null){

    		LayoutInflater inf = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		cell = inf.inflate(R.layout.list_row, null);
    		viewholder=new ViewHolder();
    		viewholder.textLabel=(TextView) cell.findViewById(R.id.tvtextLabel);
    		viewholder.tvComment=(TextView) cell.findViewById(R.id.tvcomment);
    		viewholder.imgBooleanColumn=(ImageView) cell.findViewById(R.id.imgBoolean);
    		viewholder.tvDetail=(TextView) cell.findViewById(R.id.tvDetailText);
            viewholder.tvAction=(TextView) cell.findViewById(R.id.tvAction);
            viewholder.tvprotocol=(TextView) cell.findViewById(R.id.tvProtocol);
            viewholder.tvSrcPort=(TextView) cell.findViewById(R.id.tvSrc);
            viewholder.tvDstPort=(TextView) cell.findViewById(R.id.tvDsc);

    		cell.setTag(viewholder);
    	}
    	else{

    		viewholder=(ViewHolder)cell.getTag();
    	}
        // The four firewall fields are hidden up front so a recycled row that last showed a
        // firewall rule does not keep them when this item is null or not a firewall rule.
        viewholder.tvAction.setVisibility(View.GONE);
        viewholder.tvprotocol.setVisibility(View.GONE);
        viewholder.tvSrcPort.setVisibility(View.GONE);
        viewholder.tvDstPort.setVisibility(View.GONE);
    	KeyParser object=this.items.get(position);

    	if (object!=null){
    		String stringbol=object.getValue(this.params.getBooleanColumn());
    		// Boolean.valueOf(String) yields true only for "true" in any case; any other text,
    		// such as "yes" or "1", gives false and so the disconnected icon below.
    		Boolean bol = Boolean.valueOf(stringbol);
    		String scomment=object.getValue(this.params.getCommentLabel());
    		viewholder.textLabel.setText(object.getValue(this.params.getTextLabel()));
    		viewholder.tvComment.setText(scomment);
            viewholder.tvDetail.setText(object.getValue(this.params.getDetailTextLabel()));
            if(cellview!=null){
                if(cellview.equals("FirewallFilterRuleCell")) {
                    viewholder.tvAction.setVisibility(View.VISIBLE);
                    viewholder.tvprotocol.setVisibility(View.VISIBLE);
                    viewholder.tvSrcPort.setVisibility(View.VISIBLE);
                    viewholder.tvDstPort.setVisibility(View.VISIBLE);
                    viewholder.tvprotocol.setText("Protocol: "+object.getValue("protocol"));
                    viewholder.tvAction.setText("Action: "+object.getValue("action"));
                    viewholder.tvSrcPort.setText("Src. Port: "+object.getValue("src-port"));
                    viewholder.tvDstPort.setText("    Dst. Port:   "+object.getValue("dst-port"));

                }else{
                    viewholder.tvAction.setVisibility(View.GONE);
                    viewholder.tvprotocol.setVisibility(View.GONE);
                    viewholder.tvSrcPort.setVisibility(View.GONE);
                    viewholder.tvDstPort.setVisibility(View.GONE);
                }

            }else{
                viewholder.tvAction.setVisibility(View.GONE);
                viewholder.tvprotocol.setVisibility(View.GONE);
                viewholder.tvSrcPort.setVisibility(View.GONE);
                viewholder.tvDstPort.setVisibility(View.GONE);
            }


            // A missing or empty value hides the status icon altogether instead of showing it as
            // false.
            if(stringbol==null||stringbol.equals("")){
    			viewholder.imgBooleanColumn.setVisibility(View.GONE);
    		}else{
    			if(bol!= null){
    				viewholder.imgBooleanColumn.setVisibility(View.VISIBLE);
    				if(bol){
    					String mDrawableName = "conected";
    					String resourcename="com.drarero.tiktool:drawable/"+mDrawableName ;
    					// The icon is resolved by name at run time from the app's drawable
    					// resources, using the same "conected" and "disconected" names as the
    					// device list.
    					int resourceId = this.ctx.getResources().getIdentifier(resourcename, null, null);
    				    viewholder.imgBooleanColumn.setBackgroundResource(resourceId);
    				}
    				else{
    					String mDrawableName = "disconected";
						String resourcename="com.drarero.tiktool:drawable/"+mDrawableName ;
						int resourceId = this.ctx.getResources().getIdentifier(resourcename, null, null);
    				    viewholder.imgBooleanColumn.setBackgroundResource(resourceId);
    				}

    			}else{viewholder.imgBooleanColumn.setVisibility(View.GONE);}
    		}
    	}
    	return cell;
    }
    
    @Override
	public Filter getFilter() {
		  // One filter instance is reused so its saved full list in newitems survives between
		  // searches.
		  if (filter == null){
              filter = new NameFilter();
          }
          return filter;
	}
    public  class NameFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			Filter.FilterResults Result = new Filter.FilterResults();
			// The first call stores the full list; because publishResults then replaces items,
			// every later search runs over this saved list rather than the previous result.
			if (newitems == null) { //saves the original data in newitems
                newitems = items;
            }

            // An empty or null query returns the saved full list, which brings back all rows.
            if (constraint == null || constraint.length() == 0) {
                // set the Original result to return
                Result.values = newitems;
                Result.count = newitems.size();
             }else{
                // Both sides are lowercased, so matching is a case-insensitive substring test:
                // query "ETH" keeps a row named "ether1" but not "bridge".
                constraint = constraint.toString().toLowerCase();
                ArrayList<KeyParser> Filtered_Names = new ArrayList<KeyParser>();

                 for (int i = 0; i < newitems.size(); i++) {
                    String filterableString =  newitems.get(i).getValue("name");
                    if (filterableString.toLowerCase().contains(constraint.toString())) {
                    	Filtered_Names.add(newitems.get(i));
                    }
                 }
                 Result.values = Filtered_Names;
                 Result.count = Filtered_Names.size();

             }
			return Result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Swapping items here is what makes getCount, getItem and getView show only the
			// matches.
			items = (ArrayList<KeyParser>) results.values;
            notifyDataSetChanged();

		}

    }

}
