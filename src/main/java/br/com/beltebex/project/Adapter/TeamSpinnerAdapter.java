/*
 * Spinner adapter over a list of Team. Count, item and id come straight from the list, with the
 * Team's own id as the item id. Each row is a platform dropdown TextView that shows the team's
 * name.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.beltebex.project.POJO.Team;

import java.util.List;

/**
 * A spinner of Team names; position i is the list's i-th Team.
 */
public class TeamSpinnerAdapter extends BaseAdapter {
    private List<Team> mList;
    private LayoutInflater mInflater;

    public TeamSpinnerAdapter(List<Team> list, Context context) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Team getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The spinner's getSelectedItemId therefore gives this Team id, not the position.
        return mList.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; the cast holds because only
        // simple_spinner_dropdown_item rows are made here.
        TextView view = (TextView) (convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false));
        view.setText(getItem(position).name);
        return view;
    }
}
