/*
 * Lists points of sale by name and address, each row with a rate button whose clicks all go to one
 * OnRateButtonClick. getView inflates a row only when no recycled view is passed in, then rebinds
 * the texts on every call. The list is the caller's own object, and clear empties it and refreshes
 * the view.
 */
package br.com.zennelio.delegates.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import br.com.zennelio.delegates.model.Pos;
import br.fenronia.heineken.delegates.R;

import java.util.ArrayList;
import java.util.List;

public class PosListAdapter extends BaseAdapter implements View.OnClickListener{
	private Context mContext;
	/**
	 * This empty list is replaced by the constructor's argument.
	 */
	private List<Pos> mPointSaleList = new ArrayList<Pos>();
	private OnRateButtonClick mOnRateButtonClick;

	public PosListAdapter(Context context, List<Pos> list, OnRateButtonClick onRateButtonClick) {
		mContext = context;
		mOnRateButtonClick = onRateButtonClick;
		this.mPointSaleList = list;
	}

	public void clear() {
		// Empties the same list object the caller passed in, then redraws the now empty list.
		mPointSaleList.clear();
        notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPointSaleList.size();
	}

	@Override
	public Object getItem(int i) {
		return mPointSaleList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.pos_list_item_layout, null);
		}

		Pos pos = mPointSaleList.get(i);

		TextView tvName = (TextView) view.findViewById(R.id.pos_item_text_name);
		tvName.setText(pos.getName());

		TextView tvDescription = (TextView) view.findViewById(R.id.pos_item_text_address);
		tvDescription.setText(pos.getAddress());

        Button button = (Button) view.findViewById(R.id.pos_item_button_avaliar);
        // Every row's button shares this adapter as listener, so the callback receives only the
        // clicked button, with no position or Pos attached by this adapter.
        button.setOnClickListener(this);

		return view;
	}

    @Override
    public void onClick(View view) {
        // Clicks are dropped when no listener was given.
        if(mOnRateButtonClick != null){
            mOnRateButtonClick.onRateClick(view);
        }
    }

    public interface OnRateButtonClick{
        public void onRateClick(View v);
    }
}
