/*
 * Shows payment accounts as a single-choice list of bank names, with a check mark on the chosen
 * row. A tap stores the row position and redraws the list. getView records that row's bank name
 * and card number when it binds the row, and the two getters return them.
 */
package com.qualarel.smh.client.function.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.mine.bean.PaymentInfo;

import java.util.List;

public class SupplierCommandAdapter extends BaseAdapter {

    private List<PaymentInfo> commands;
    private Context context;
    /**
     * Both stay empty until getView has bound the selected row; the tap itself does not fill them.
     */
    private String selectedName = "", selectedCode = "";
    /**
     * -1 means no row is selected, so no row shows the check mark.
     */
    private int selectedPosition = -1;

    public SupplierCommandAdapter(Context context, List<PaymentInfo> commands) {
        this.context = context;
        this.commands = commands;
    }

    @Override
    public int getCount() {
        return commands.size();
    }

    @Override
    public Object getItem(int position) {
        return commands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommandViewHolder holder;
        if (convertView == null) {
            holder = new CommandViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_supplier_command_list, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.supplier_command_pop_tv);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.supplier_command_pop_sel);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.supplier_command_pop_rl);
            convertView.setTag(holder);
        } else {
            holder = (CommandViewHolder) convertView.getTag();
        }
        // The selection is captured here, not in the click handler, so the getters change only
        // once the redraw binds the selected row. For example, tapping row 2 sets selectedPosition
        // to 2, and the next getView(2) stores that entry's bank name and card number.
        if (selectedPosition == position) {
            holder.nameText.setSelected(true);
            holder.checkIcon.setVisibility(View.VISIBLE);
            selectedName = commands.get(position).getBankName();
            selectedCode = commands.get(position).getCardNo();
        } else {
            holder.nameText.setSelected(false);
            holder.checkIcon.setVisibility(View.GONE);
        }
        holder.nameText.setText(commands.get(position).getBankName());
        // Rebound on every getView so that a recycled view selects the position it now shows.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class CommandViewHolder {
        TextView nameText;
        ImageView checkIcon;
        RelativeLayout rootLayout;
    }

    /**
     * Empty until a selected row has been drawn at least once.
     */
    public String getSelectedName() {
        return selectedName;
    }

    public String getSelectedCode() {
        return selectedCode;
    }
}
