/*
 * Feeds a list of calendar events into an AdapterView, one row per Event, styled by the event's
 * type. Rows are recycled: getView inflates the layout only when no convertView is given and keeps
 * its four child views in a ViewHolder tag. setViewHolderByEvent then overwrites the text, colors
 * and background for the current event. refreshDS swaps the whole backing list and asks the view
 * to redraw.
 */
package sources.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import sources.main.R;
import sources.main.entity.Event;
import sources.main.utility.SFHelper;

public class CalendarAdapter extends BaseAdapter
{
    /**
     * Child views of one inflated row, stored as that row's tag so a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder {
        public TextView txtViewTitle;
        public TextView txtViewTime;
        public LinearLayout llSeperator;
        public FrameLayout flCalBG;
    }

	private Context context;
    private LayoutInflater inflater;
	/**
	 * Held by reference, so the caller's list and this adapter share the same items until
	 * refreshDS replaces it.
	 */
	private ArrayList<Event> dsItems;

	public CalendarAdapter(Context aContext, ArrayList<Event> dsAllItems)
	{
        context = aContext;
        inflater = LayoutInflater.from(context);
        dsItems = dsAllItems;
	}
	
	/**
	 * Replaces the list reference instead of copying items, then notifies observers so the visible
	 * rows are rebound from the new data.
	 */
	public void refreshDS(ArrayList<Event> dsAll)
	{
		dsItems = dsAll;
		notifyDataSetChanged();
	}
	
	public int getCount()
	{
		return dsItems.size();
	}

	public Object getItem(int position)
	{
		return dsItems.get(position);
	}
	
	/**
	 * Ids are plain positions, so after refreshDS the same id can name a different event.
	 */
	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
        ViewHolder viewHolder;
		getItemViewType(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_calendar_item, parent, false);

            viewHolder.txtViewTitle = (TextView)convertView.findViewById(R.id.txtViewTitle);
            viewHolder.txtViewTime = (TextView)convertView.findViewById(R.id.txtViewTime);
            viewHolder.llSeperator = (LinearLayout)convertView.findViewById(R.id.llSeperator);
            viewHolder.flCalBG = (FrameLayout)convertView.findViewById(R.id.flCalBG);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        setViewHolderByEvent(position, viewHolder);

        // The separator sits under every row except the last. Both branches set visibility because
        // a recycled last row can be reused in the middle of the list.
        if(position == (dsItems.size()-1)) {
            viewHolder.llSeperator.setVisibility(View.GONE);
        } else {
            viewHolder.llSeperator.setVisibility(View.VISIBLE);
        }
        return convertView;
	}

    /**
     * Each branch sets the title text and color, the time text and color, and the background.
     * Nothing from the event a recycled row showed before survives. The event type must be
     * non-null for the equals check.
     */
    private void setViewHolderByEvent(int position, ViewHolder viewHolder)
    {
        Event event = dsItems.get(position);

        // Holidays show the localized name and start date in white on the holiday background.
        // Every other type shows its name and a time range.
        if(event.getType().equals("Holiday")) {
            viewHolder.txtViewTitle.setText(SFHelper.getObjectLocaleValue(event, "Name"));

            viewHolder.txtViewTitle.setTextColor(Color.WHITE);
            viewHolder.txtViewTime.setText(event.getDateStart());
            viewHolder.txtViewTime.setTextColor(Color.WHITE);
            viewHolder.flCalBG.setBackgroundColor(context.getResources().getColor(R.color.calendarTB_HolidayBGColor));
        }
        else {
            viewHolder.txtViewTitle.setText(event.getName());
            viewHolder.txtViewTitle.setTextColor(context.getResources().getColor(R.color.calItemTitile));

            String strTimeRang = "" ;
            // The time text depends on which ends are present. Start 09:00 with end 10:00 gives
            // "09:00 - 10:00". Only a start gives "09:00", only an end gives that end, and neither
            // gives "---".
            if (StringUtils.isNotEmpty(event.getTimeStart()) && StringUtils.isNotEmpty(event.getTimeEnd())) {
                strTimeRang = event.getTimeStart() + " - " + event.getTimeEnd() ;
                viewHolder.txtViewTime.setText(strTimeRang);
            }
            else if (StringUtils.isNotEmpty(event.getTimeStart())) {
                viewHolder.txtViewTime.setText(event.getTimeStart());
            }
            else if (StringUtils.isNotEmpty(event.getTimeEnd())) {
                viewHolder.txtViewTime.setText(event.getTimeEnd());
            }
            else {
                viewHolder.txtViewTime.setText("---");
            }

            viewHolder.txtViewTime.setTextColor(context.getResources().getColor(R.color.calItemTime));
            viewHolder.flCalBG.setBackgroundColor(context.getResources().getColor(R.color.calendarTBBGColor));
        }
    }
}
