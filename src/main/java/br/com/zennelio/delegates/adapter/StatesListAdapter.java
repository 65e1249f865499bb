/*
 * Lists every State constant in declaration order and marks the one whose constant name matches
 * the selected string with a check image. Tapping a row writes that constant's name to the User
 * singleton, saves the user through UserDao, and finishes the activity. The selection therefore
 * lasts beyond this screen, and the list is never redrawn after a tap.
 */
package br.com.zennelio.delegates.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zennelio.delegates.dao.UserDao;
import br.com.zennelio.delegates.model.State;
import br.com.zennelio.delegates.model.User;
import br.fenronia.heineken.delegates.R;

public class StatesListAdapter extends BaseAdapter {
  private LayoutInflater mLayoutInflater;
  private Activity       mActivity;
  /**
   * Matched against State.name(), the constant's identifier. A null or unknown value marks no row.
   */
  private String         mSelectedState;

  public StatesListAdapter(Activity activity, String selectedState) {
    mActivity = activity;
    mSelectedState = selectedState;
  }

  @Override
  public int getCount() {
    // The row count is fixed by the State enum, so there is no data to set or refresh.
    return State.values().length;
  }

  @Override
  public Object getItem(int position) {
    return State.values()[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final State state = (State) getItem(position);
    if (convertView == null) {
      convertView = mActivity.getLayoutInflater().inflate(R.layout.states_card, null);

      ViewHolder viewHolder = new ViewHolder();
      viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
      viewHolder.selected = (ImageView) convertView.findViewById(R.id.iv_selected);

      convertView.setTag(viewHolder);
    }

    final ViewHolder holder = (ViewHolder) convertView.getTag();
    // The label uses the enum's name field, while selection and storage use name(). The two can
    // differ.
    holder.name.setText(state.name);

    if (state.name().equals(mSelectedState)) {
      holder.selected.setVisibility(View.VISIBLE);
    } else {
      // GONE rather than INVISIBLE is needed here, because a recycled row may still show the check
      // from its previous state.
      holder.selected.setVisibility(View.GONE);
    }

    // Rebound on every call so a recycled row saves the state it now displays.
    convertView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        mSelectedState = state.name();
        // The user is saved before finish, so the caller sees the new state when it resumes.
        User.getInstance().setState(mSelectedState);
        UserDao.getInstance().save(User.getInstance());
        mActivity.finish();
      }
    });

    return convertView;
  }

  static class ViewHolder {
    TextView  name;
    ImageView selected;
  }
}
