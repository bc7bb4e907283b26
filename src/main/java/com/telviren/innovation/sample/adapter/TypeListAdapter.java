/*
 * ListView adapter that shows one row per TypeModel with an icon and a title, bold when the type
 * is supported. A tap on the row or its select button goes to handleItemClick. Positions above 4
 * go to the caller's listener, supported types are posted as a sticky EventBus event before
 * SelectVersionActivity opens, and unsupported ones show a message dialog through the hosting
 * SelectTypeActivity. The context given to the constructor must be that activity.
 */
package com.telviren.innovation.sample.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telviren.innovation.sample.R;
import com.telviren.innovation.sample.activity.SelectTypeActivity;
import com.telviren.innovation.sample.activity.SelectVersionActivity;
import com.telviren.innovation.sample.model.TypeModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TypeListAdapter extends ArrayAdapter<TypeModel> {
    /**
     * Inflated for each new row and must contain the four view ids ViewHolder looks up.
     */
    private int layoutId;
    private OnRestrictedItemClickListener listener;
    private List<TypeModel> types;
    /**
     * Cast once in the constructor, so any other context type throws ClassCastException when the
     * adapter is built.
     */
    private SelectTypeActivity activity;

    public TypeListAdapter(@NonNull Context context, int layoutId, @NonNull List<TypeModel> types,
                           OnRestrictedItemClickListener listener) {
        super(context, layoutId, types);
        this.layoutId = layoutId;
        this.types = types;
        this.listener = listener;
        this.activity = (SelectTypeActivity) getContext();
    }

    private void handleItemClick(int position) {
        // Positions 5 and above skip the model check and go only to the listener, so position 5
        // never opens the version screen even when its type is supported.
        if (position > 4) {
            listener.onRestrictedItemClick(position);
        } else {
            // A null item at this position ignores the click.
            if (getItem(position) == null) return;
            if (getItem(position).isbSupport()) {
                // The chosen TypeModel is handed over through EventBus before the version
                // screen starts.
                EventBus.getDefault().postSticky(getItem(position));
                Intent intent = new Intent(getContext(), SelectVersionActivity.class);
                getContext().startActivity(intent);
            } else {
                if (activity != null) {
                    activity.showToast(getContext().getString(R.string.str_chuc_nang_dang_duoc_phat_trien));
                }
            }
        }
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of a NullPointerException.
        if (types != null) return types.size();
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled, and a new view is inflated and tagged with its ViewHolder only when
        // ListView offers none to reuse.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutId, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A binding failure, such as a null item, is printed and leaves the row partly bound
        // instead of stopping the list.
        try {
            viewHolder.icon.setImageResource(getItem(position).getImageId());
            viewHolder.titleText.setText(getItem(position).getValue());
            // The else branch resets the typeface because a recycled view may still be bold from
            // another row.
            if (getItem(position).isbSupport()) {
                viewHolder.titleText.setTypeface(viewHolder.titleText.getTypeface(), Typeface.BOLD);
            } else
                viewHolder.titleText.setTypeface(Typeface.create(viewHolder.titleText.getTypeface(), Typeface.NORMAL));
            viewHolder.titleText.setTextColor(getContext().getResources().getColor(R.color.md_white));
            // Both listeners are set again on every bind so a recycled row reports its current
            // position, not the one it was built for.
            viewHolder.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleItemClick(position);
                }
            });
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleItemClick(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    private class ViewHolder {

        RelativeLayout itemLayout;
        ImageView icon;
        ImageButton selectButton;
        TextView titleText;

        public ViewHolder(View v) {
            itemLayout = v.findViewById(R.id.item_select_type);
            icon = v.findViewById(R.id.img_label);
            selectButton = v.findViewById(R.id.img_select);
            titleText = v.findViewById(R.id.tv_type);
        }

    }

    /**
     * Receives the clicked position for rows past index 4.
     */
    public interface OnRestrictedItemClickListener {
        void onRestrictedItemClick(int position);
    }

}
