/*
 * Shows agent-type records in a RecyclerView by binding ContactInfo fields into each row, and lets
 * the user delete a type by swiping a row to reveal a delete view. When attached, the adapter
 * registers a SwipeTouchListener on the RecyclerView and acts as its callback. It supplies the
 * swipe width and hit-testing through the stored recyclerView reference. Tapping the delete view
 * sends a delete request for the supplier and type. Only on success is the item removed from the
 * shared list and the list redrawn; on failure the list is left as it was.
 */
package com.qualarel.smh.client.function.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.mine.bean.ContactInfo;
import com.qualarel.smh.client.function.mine.supplier.SupplierApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.views.TipsToast;
import com.qualarel.smh.client.views.ViewUtil.SwipeTouchListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 供应商－我的代理商
 */

public class AgentTypeManageAdapter extends RecyclerView.Adapter<AgentTypeManageAdapter.AgentTypeViewHolder> implements SwipeTouchListener.SwipeDeleteCallback {

    private Context context;
    private LayoutInflater inflater;
    private List<ContactInfo> items;
    /**
     * Set in onAttachedToRecyclerView. getChildViewHolder and findChildViewUnder dereference it,
     * so the adapter must be attached before the swipe listener calls them.
     */
    private RecyclerView recyclerView;
    SupplierApi supplierApi;
    private String supplierId;

    public AgentTypeManageAdapter(List<ContactInfo> items, Context context, SupplierApi supplierApi,
                                  String supplierId) {
        this.items = items;
        this.context = context;
        this.supplierApi = supplierApi;
        this.supplierId = supplierId;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public AgentTypeViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.adapter_agent_type_manage, null);
        AgentTypeViewHolder holder = new AgentTypeViewHolder(view);
        return holder;
    }

    class AgentTypeViewHolder extends RecyclerView.ViewHolder {
        public TextView typeText;
        public TextView noteText;
        public TextView numberText;
        public TextView timeText;
        public TextView deleteButton;

        /**
         * Looks up the row's views once per holder; tv_delete is the view the swipe reveals.
         */
        public AgentTypeViewHolder(View view) {
            super(view);
            typeText = (TextView) view.findViewById(R.id.agent_type);
            noteText = (TextView) view.findViewById(R.id.agent_note);
            numberText = (TextView) view.findViewById(R.id.agent_number);
            timeText = (TextView) view.findViewById(R.id.agent_time);
            deleteButton = (TextView) view.findViewById(R.id.tv_delete);
        }
    }

    @Override
    public void onBindViewHolder(final AgentTypeViewHolder holder, int i) {
        // The type view shows the phone field, the time view the address, the count view the zip
        // code inside the agent-count text, and the note view the email.
        final ContactInfo item = items.get(i);
        holder.typeText.setText(item.getPhone());
        holder.timeText.setText(item.getAddress());
        holder.numberText.setText("含"+ item.getZipCode()+"个代理商");
        holder.noteText.setText(item.getEmail());
        // A new listener is set on each bind, so the captured item always matches the row's
        // current data after recycling.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAgentType(item);
            }
        });
    }

    private void deleteAgentType(final ContactInfo contact) {
        Map<String, String> map = new HashMap<>();
        map.put("supplier_id", supplierId);
        // The type id sent to the server is taken from the contact's name field.
        map.put("type_id", contact.getName());
        supplierApi.deleteAgentType(map).enqueue(new DialogCallback<ResultBean>(context, true) {
            @Override
            public void onSuccess(ResultBean result) {
                TipsToast.showTips(context,"删除成功", Toast.LENGTH_LONG);
                // Removes by object, the first element equal to contact, rather than by position.
                // The right row is dropped even if positions shifted while the request was
                // pending.
                items.remove(contact);
                notifyDataSetChanged();
            }

            @Override
            public void onFail(ResultBean result) {

            }
        });
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The RecyclerView saved here is the one every swipe callback below uses. Each attach adds
        // another SwipeTouchListener to it.
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        this.recyclerView.addOnItemTouchListener(new SwipeTouchListener(this.recyclerView.getContext(), this));
    }

    // width of the second child of the item row, the area revealed by swiping
    @Override
    public int getSwipeWidth(RecyclerView.ViewHolder viewHolder) {
        // Only a LinearLayout row with exactly two children has a swipe area; any other shape
        // gives 0. The value is the declared layout width of the second child, not a measured one.
        // It is a pixel size only when the layout fixes it; MATCH_PARENT and WRAP_CONTENT come
        // back as -1 and -2.
        if (viewHolder.itemView instanceof LinearLayout) {
            ViewGroup itemGroup = (ViewGroup) viewHolder.itemView;
            if (itemGroup.getChildCount() == 2) {
                return itemGroup.getChildAt(1).getLayoutParams().width;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getChildViewHolder(View view) {
        // This and findChildViewUnder delegate to the attached RecyclerView, so the swipe listener
        // can map touch coordinates to a row and its holder.
        return recyclerView.getChildViewHolder(view);
    }

    @Override
    public View findChildViewUnder(float v, float v1) {
        return recyclerView.findChildViewUnder(v, v1);
    }
}
