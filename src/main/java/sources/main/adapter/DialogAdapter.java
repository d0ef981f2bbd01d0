/*
 * Shows a list of plain strings, one TextView row each. getView reuses recycled rows through a
 * one-field ViewHolder tag and sets the text for the position on every call, so a reused row never
 * keeps an old string.
 */
package sources.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sources.main.R;

public class DialogAdapter extends BaseAdapter
{
    static class ViewHolder {
        public TextView txtViewTitle;
    }

	private Context context;
    private LayoutInflater inflater;
	/**
	 * Held by reference, not copied, so changes to the caller's list show up in this adapter's
	 * count and rows.
	 */
	private ArrayList<String>  dsItem;

	public DialogAdapter(Context aContext, ArrayList<String>  alAll)
	{
        context = aContext;
        inflater = LayoutInflater.from(context);
        dsItem = alAll;
	}

	public int getCount()
	{
		return dsItem.size();
	}

	public Object getItem(int position)
	{
		return dsItem.get(position);
	}

	public long getItemId(int position)
	{
		// Ids are positions, so they shift whenever the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
        ViewHolder viewHolder;
		getItemViewType(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.adapter_dialog_item, null);
            viewHolder.txtViewTitle = (TextView)convertView.findViewById(R.id.txtViewTitle);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.txtViewTitle.setText(dsItem.get(position));

        return convertView;
	}
}
