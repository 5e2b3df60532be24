package QualaTix.com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Builds one row view per item for a LinearLayoutForListView: the resource inflated, each of its
 * TextViews in to filled from the key at the same place in from.
 */
public class AdapterForLinearLayout {
	private final LayoutInflater inflater;
	private final List<? extends Map<String, ?>> data;
	private final int resource;
	private final String[] from;
	private final int[] to;

	public AdapterForLinearLayout(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
	}

	public int getCount() {
		return data.size();
	}

	public View getView(int position) {
		View row = inflater.inflate(resource, null);
		Map<String, ?> item = data.get(position);
		for (int i = 0; i < from.length; i++) {
			Object value = item.get(from[i]);
			// A CharSequence keeps a Spanned text's images
			((TextView) row.findViewById(to[i])).setText(value instanceof CharSequence ? (CharSequence) value : String.valueOf(value));
		}
		return row;
	}
}
