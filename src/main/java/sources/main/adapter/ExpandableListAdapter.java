/*
 * Backs a two-level expandable list of event categories with subscribe checkboxes. Each group is a
 * section category, and its children are the categories stored in dsCell under that section's ID.
 * Group and child rows are recycled through SectionViewHolder and CellViewHolder tags. Names come
 * from getName when the configured language is "cn" and from SFHelper's locale lookup otherwise.
 * Within a section, the first child's subscription state controls whether the later children's
 * checkboxes are shown.
 */
package sources.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import sources.main.R;
import sources.main.entity.EventCategory;
import sources.main.global.SFConfigure;
import sources.main.utility.SFHelper;

public class ExpandableListAdapter extends BaseExpandableListAdapter
{
    static class SectionViewHolder
    {
        public TextView txtViewSection;
        public ImageView imgArrow;
    }

    static class CellViewHolder
    {
        public TextView txtViewCell;
        public CheckBox chkBxSubscribe;
        public LinearLayout llSeperator;
    }

	private Context context;
	private ArrayList<EventCategory> dsSection;
    /**
     * Children for each section, keyed by the section's ID. A section with no entry has zero
     * children.
     */
    private HashMap<String, ArrayList<EventCategory>> dsCell;

	public ExpandableListAdapter(Context aContext, ArrayList<EventCategory> dsAllSections, HashMap<String, ArrayList<EventCategory>> dsAllCell)
	{
        context = aContext;
        dsSection = dsAllSections;
        dsCell = dsAllCell;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// Throws if the section's ID has no list. Children are requested only up to the count that
		// getChildrenCount reports, and that count is 0 in that case.
		return dsCell.get(dsSection.get(groupPosition).getID()).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
        CellViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new CellViewHolder();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_subscribe_cell, parent, false);
            viewHolder.txtViewCell = (TextView)convertView.findViewById(R.id.txtViewCell);
            viewHolder.chkBxSubscribe = (CheckBox)convertView.findViewById(R.id.chkBxSubscribe);
            viewHolder.llSeperator = (LinearLayout)convertView.findViewById(R.id.llSeperator);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CellViewHolder)convertView.getTag();
        }

        EventCategory categoryIsSectionTitle = (EventCategory) getGroup(groupPosition);
        // Non-null here, because getChildrenCount returns 0 for a section without a list, so no
        // child row is built for it.
        ArrayList<EventCategory> childrenList = dsCell.get(categoryIsSectionTitle.getID());
        EventCategory childItem = childrenList.get(childPosition);
        String strName = childItem.getName();

        String strLang = SFConfigure.getInstance().language;
        // Any language other than "cn" takes the localized name. The configured language must be
        // non-null.
        if (!strLang.equals("cn")) {
            strName = SFHelper.getObjectLocaleValue(childItem, "Name");
        }

        viewHolder.txtViewCell.setText(strName);

        setCellCheckBoxStatus(childPosition, viewHolder, childrenList, childItem);

        // The separator is hidden only under the last child of its section, and shown otherwise so
        // that recycled rows reset.
        if(childPosition == (childrenList.size() - 1)) {
            viewHolder.llSeperator.setVisibility(View.GONE);
        } else {
            viewHolder.llSeperator.setVisibility(View.VISIBLE);
        }

        return convertView;
	}

    /**
     * Subscribed means the exact string "1"; any other value unchecks the box. For example, if
     * child 0 is "1", children 1 to n keep their own checked state but turn INVISIBLE and still
     * take layout space. Child 0's checkbox is always visible. Both visibility branches are set so
     * that recycled rows reset.
     */
    private void setCellCheckBoxStatus(int childPosition, CellViewHolder viewHolder, ArrayList<EventCategory> childrenList, EventCategory childItem)
    {
        if (childItem.getIsSubscribed().equals("1")) {
            viewHolder.chkBxSubscribe.setChecked(true);
        }
        else {
            viewHolder.chkBxSubscribe.setChecked(false);
        }

        if (childPosition > 0) {
            EventCategory allCellCategory = childrenList.get(0);
            if (allCellCategory.getIsSubscribed().equals("1")) {
                viewHolder.chkBxSubscribe.setVisibility(View.INVISIBLE);
            }
            else {
                viewHolder.chkBxSubscribe.setVisibility(View.VISIBLE);
            }
        }
        else {
            viewHolder.chkBxSubscribe.setVisibility(View.VISIBLE);
        }
    }

	@Override
	public int getChildrenCount(int groupPosition)
	{
        // getGroup throws for a position outside dsSection, so groupPosition must be below
        // getGroupCount.
        EventCategory categoryIsSectionTitle = (EventCategory) getGroup(groupPosition);

        ArrayList<EventCategory> childrenList = dsCell.get(categoryIsSectionTitle.getID());
        if(childrenList != null)
            return childrenList.size();
        else
            return 0;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return dsSection.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return dsSection.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
        SectionViewHolder sectionViewHolder;

        if (convertView == null) {
            sectionViewHolder = new SectionViewHolder();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_subscribe_section, parent, false);
            sectionViewHolder.txtViewSection = (TextView)convertView.findViewById(R.id.txtViewSection);
            sectionViewHolder.imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);

            convertView.setTag(sectionViewHolder);
        } else {
            sectionViewHolder = (SectionViewHolder)convertView.getTag();
        }

        EventCategory categoryIsSectionTitle = (EventCategory) getGroup(groupPosition);

        String strName = categoryIsSectionTitle.getName();
        String strLang = SFConfigure.getInstance().language;
        if (!strLang.equals("cn")) {
            strName = SFHelper.getObjectLocaleValue(categoryIsSectionTitle, "Name");
        }

        sectionViewHolder.txtViewSection.setText(strName);
        return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		// False because group and child ids are positions, which change meaning when the data
		// changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Every child row can be selected, including rows whose checkbox is hidden.
		return true;
	}
}
