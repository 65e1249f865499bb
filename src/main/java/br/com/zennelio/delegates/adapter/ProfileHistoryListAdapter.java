/*
 * Lists the points of sale the user visited, each row with name, address and visit date. Rows use
 * a view holder kept in the view's tag: it is built on first inflation and read back for reused
 * views. Each call then rebinds all three texts.
 */
package br.com.zennelio.delegates.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.zennelio.delegates.model.Pos;
import br.com.zennelio.delegates.util.CalendarUtil;
import br.fenronia.heineken.delegates.R;

import java.util.List;

public class ProfileHistoryListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<Pos> mPosList;

	public ProfileHistoryListAdapter(Context context,
			LayoutInflater layoutInflater, List<Pos> posList) {
		this.mContext = context;
		this.mPosList = posList;
		this.mLayoutInflater = layoutInflater;
	}

	@Override
	public int getCount() {
		return mPosList.size();
	}

	@Override
	public Object getItem(int i) {
		return mPosList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The Pos id narrowed to int; a Pos whose id is null throws NullPointerException here.
		return mPosList.get(i).getId().intValue();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final Pos pos = mPosList.get(i);

        if (view == null) {
			view = mLayoutInflater.inflate(R.layout.profile_pos_history_item, null);

			ViewHolder vh = new ViewHolder();
			vh.name = (TextView) view.findViewById(R.id.tv_name);
			vh.address = (TextView) view.findViewById(R.id.tv_address);
			vh.date = (TextView) view.findViewById(R.id.tv_date);

            view.setTag(vh);
		}

        ViewHolder vh = (ViewHolder) view.getTag();
		vh.name.setText(pos.getName());
		vh.address.setText(pos.getAddress());
		// The pattern gives a two-digit day and month and a four-digit year separated by slashes.
		vh.date.setText(CalendarUtil.format(pos.getVisitDate(), "dd/MM/yyyy"));

		return view;
	}

    static class ViewHolder {
        TextView name;
        TextView address;
        TextView date;
    }
}
