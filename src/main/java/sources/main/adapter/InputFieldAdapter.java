/*
 * Draws an ordered form from a LinkedHashMap of keys to values: positions listed in dsSection
 * become header rows and every other position becomes a label with an EditText. Each position maps
 * to the key at that index in the map's insertion order, so header rows use up a key too, and
 * every label is the string SFHelper finds for the key. Typing writes the new text back into
 * dsStep and reports it through the callback, while clicks on a value field report the position
 * when canEdit is true. Rows are inflated again on every bind.
 */
package sources.main.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.TreeSet;

import sources.main.R;
import sources.main.utility.SFHelper;

public class InputFieldAdapter extends BaseAdapter {
	
	private static final int Type_item = 0;
    private static final int Type_section = 1;

	public LinkedHashMap<String, String> dsStep = new LinkedHashMap<String, String>();
	/**
	 * Positions here index the key order of dsStep; a position in this set is drawn as a header
	 * and its value is never shown.
	 */
	public TreeSet<Integer> dsSection = new TreeSet<Integer>();
	private InputFieldAdapterCallback callback;
	/**
	 * Read on each bind, so a change only reaches rows that are bound again.
	 */
	public boolean canEdit;
	private int lastFocussedPosition = -1;
	private Handler handler = new Handler();
	
	public void setCallback(InputFieldAdapterCallback callback) {
	        this.callback = callback;
	}
	
	private Context context;
	private LayoutInflater inflater;
	
	public InputFieldAdapter(Context context, LinkedHashMap<String, String> dsStep, TreeSet<Integer> dsSection) {
		this.context = context;
		this.dsStep = dsStep;
		this.dsSection = dsSection;
		inflater = LayoutInflater.from(context);
		canEdit = true;
	}
	
	@Override
	public int getItemViewType(int position) {
		return dsSection.contains(position) ? Type_section : Type_item;
	}
	
	@Override
	public int getCount() {
		return dsStep.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Copies the key set into a list on each call to index it, a cost that grows with the map
		// size.
		ArrayList<String> tSteps = new ArrayList<>(dsStep.keySet());
		return tSteps.get(position);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		View itemView = null;
		// Because a new row is inflated on every bind, the TextWatcher added below is the only one
		// on its EditText.
		ViewHolder holder = new ViewHolder();
		
		switch (type) {
		case Type_item:
			itemView = inflater.inflate(R.layout.adapter_inputfield_item, parent, false);
			holder.txtViewTitle = (TextView)itemView.findViewById(R.id.txtViewTitle);
			holder.editTxtValue = (EditText)itemView.findViewById(R.id.editTxtValue);
			break;
			
		case Type_section:
			itemView = inflater.inflate(R.layout.adapter_inputfield_section, parent, false);
			holder.txtViewTitle = (TextView)itemView.findViewById(R.id.txtViewSection);
			break;
		}
		
		itemView.setTag(holder) ;
		
		ArrayList<String> tSteps = new ArrayList<>(dsStep.keySet());
		// Section rows get a key too, and their header text comes from that key.
		final String key = tSteps.get(position);
		holder.txtViewTitle.setText(SFHelper.getStringByKey(context, key));
		
		switch (type) {
		case Type_item:
			holder.editTxtValue.setText(dsStep.get(key));
			// these fields are filled through a picker, not by typing
			if
			(key.equals("sex") || key.equals("birthday") || key.equals("country_name") 
			|| key.equals("university_name") || key.equals("studylevel") || key.equals("majorarea") || key.equals("majorarea2")
			|| key.equals("cansupport") || key.equals("sendmail") || key.equals("schoolName"))
			{
				// Without focus the field takes no typing; its value changes only through the
				// picker that the click callback opens.
				holder.editTxtValue.setFocusable(false);
			}
			else {
				holder.editTxtValue.setFocusable(true);
			}
			
			// The watcher is added after setText, so filling the field does not fire it or call
			// the callback.
			holder.editTxtValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                	// put on an existing key keeps its place in a LinkedHashMap, so positions stay
                	// the same after edits.
                	dsStep.put(key, s.toString());
                	if (callback != null) {
                		callback.afterEdtitTxtValueChanged(key, s.toString());
                    }
                }
            });
			
             // When editable, the click handler set here opens the pickers; the focus choice above
             // stays, so picker fields take no typing.
             if (canEdit) {
            	 holder.editTxtValue.setOnClickListener(new View.OnClickListener() {
     				@Override
     				public void onClick(View v) {
     					if (callback != null) {
     						callback.editTxtValueClicked(position);
     					}
     				}
     			});
            	             	 
             }
             else {
            	 // Read-only mode clears clicks and focus on every field, typed ones included.
            	 holder.editTxtValue.setOnClickListener(null);
            	 holder.editTxtValue.setFocusable(false);
             }
             
             // Only the last position gets Done; with 5 entries, position 4 gets Done and
             // positions 0 to 3 get Next. If the last entry is a section, no field gets Done.
             if (position == dsStep.size() - 1) {
            	 holder.editTxtValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
             }
             else {
            	 holder.editTxtValue.setImeOptions(EditorInfo.IME_ACTION_NEXT);
             }

			break;
			
		case Type_section:
			// Header rows have no value field, so only the title is set.
			holder.editTxtValue = null;
			break;
		}
		
		return itemView;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Matches the two constants above, which are the only values getItemViewType returns.
		return 2;
	}
	
	static class ViewHolder {
		TextView txtViewTitle;
		EditText editTxtValue;
	}
	
	public interface InputFieldAdapterCallback {
		/**
		 * pos is the adapter position of the clicked field, and its key is the one at that index
		 * in dsStep.
		 */
		public void editTxtValueClicked(int pos);
		/**
		 * Called after dsStep has been updated with newValue.
		 */
		public void afterEdtitTxtValueChanged(String key, String newValue);
		
	}
}
