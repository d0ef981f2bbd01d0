/*
 * Builds a side menu from titles appended one at a time, marking the indexes added through
 * addSectionHeaderItem as section headers. Each change calls notifyDataSetChanged so the list
 * redraws. getView recycles rows by view type, creating them in initLayout. Item rows hide their
 * separator line before a header or at the end of the list, and show a red dot on the
 * latest-push-news entry while SFHelper reports the red point state as "show".
 */
package sources.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

import sources.main.R;
import sources.main.utility.SFHelper;

public class MenuAdapter extends BaseAdapter {
    public MenuAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	private ArrayList<String> titleArrayList = new ArrayList<String>();
    /**
     * Holds indexes into titleArrayList; they stay right because titles are only ever appended.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
    private Context context;
    private LayoutInflater inflater;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    public void addItem(final String title) {
    	titleArrayList.add(title);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final String title) {
    	titleArrayList.add(title);
    	// The header's index is the one just added; after three items, a header added next is
    	// recorded as 3.
    	sectionHeader.add(titleArrayList.size() - 1);
        notifyDataSetChanged();
    }
    
    /**
     * Only redraws, so each item row reads the red point state again.
     */
    public void refreshRedPointState() {
    	notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
    	return titleArrayList.size();
    }

    @Override
    public Object getItem(int position) {
    	return titleArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	int type = getItemViewType(position);

        // A ListView hands back only rows of the same view type for reuse, so a recycled row's
        // holder matches this type.
        if (convertView == null) {
        	convertView = initLayout(position, type, parent);
        }
        
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.txtViewTitle.setText(titleArrayList.get(position));
        
        if (type == TYPE_ITEM) {
        	// no separator line under the last item or before a section header
        	if (position == titleArrayList.size() - 1 || getItemViewType(position + 1) == TYPE_SEPARATOR) {
        		holder.llSeperator.setVisibility(View.INVISIBLE);
    		}
        	else holder.llSeperator.setVisibility(View.VISIBLE);
        	
        	// check red point state
        	if (titleArrayList.get(position).equalsIgnoreCase(context.getString(R.string.menu_latest_push_news)) 
        			&& SFHelper.getRedPointState(context).equalsIgnoreCase("show")) 
        	{
        		// Shown only when the title matches the localized latest-push-news string,
        		// ignoring case.
        		holder.iv_red_point.setVisibility(View.VISIBLE);
        	}
        	else holder.iv_red_point.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Inflates the layout for the given type and tags it with a holder; a header holder has only
     * its title, and its other fields stay null.
     */
    private View initLayout(int position, final int type, final ViewGroup parent) {
		View reuseView = null;
		ViewHolder holder = null;
		
		holder = new ViewHolder();
		
		switch (type) {
            case TYPE_ITEM:
            			reuseView = inflater.inflate(R.layout.adapter_menu_item, parent, false);
            			holder.txtViewTitle = (TextView)reuseView.findViewById(R.id.txtViewMenuTitle);
            			holder.llSeperator = (LinearLayout)reuseView.findViewById(R.id.llSeperator);	
            			holder.iv_red_point = (ImageView)reuseView.findViewById(R.id.iv_red_point);
            			
	                    break;
            case TYPE_SEPARATOR:
            			reuseView = inflater.inflate(R.layout.adapter_menu_section, parent, false);
            			holder.txtViewTitle = (TextView)reuseView.findViewById(R.id.txtViewSep);
            			
	                    break;
        }
		
        reuseView.setTag(holder) ;
        
		return reuseView;
	}

	static class ViewHolder {
    	TextView txtViewTitle;
    	LinearLayout llSeperator;
    	ImageView iv_red_point;
    }
}
