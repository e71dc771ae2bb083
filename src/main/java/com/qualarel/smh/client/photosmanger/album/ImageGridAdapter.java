/*
 * Shows a list of ImageItem entries as grid cells, each with a thumbnail, a check icon and a
 * caption, and lets the user toggle an item's selection by tapping its thumbnail. On each tap, the
 * cell's click listener flips the item's selected flag and redraws the icon and caption
 * background. It also updates selectedCount and the selectedPaths map, then reports the new count
 * to the optional SelectionListener. New selections are accepted only while
 * AlbumState.selectedPaths.size() plus selectedCount is below ImageGridActivity.maxPicNumber. A
 * tap that would pass that limit instead posts a message with what 0 to the Handler given to the
 * constructor.
 */
package com.qualarel.smh.client.photosmanger.album;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.imgloader.ImageLoader;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter implements AbsListView.OnScrollListener {


    /**
     * Receives the running count of items selected through this adapter after every toggle; paths
     * already held in AlbumState.selectedPaths are not part of this count.
     */
    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    private int scrollState = 0;
    private SelectionListener listener = null;
    final String tag = getClass().getSimpleName();
    /**
     * Paths selected in this adapter, keyed by position + 1, so the first cell uses key 1.
     * LinkedHashMap keeps them in the order they were tapped, and deselecting removes the same
     * key.
     */
    Map<Integer, String> selectedPaths = new LinkedHashMap<>();
    Context context;
    List<ImageItem> items;
    BitmapCache bitmapCache;
    private Handler handler;
    /**
     * Items switched on through this adapter; it is added to AlbumState.selectedPaths.size() for
     * every limit check.
     */
    private int selectedCount = 0;


    BitmapCache.BitmapCacheListener loadListener = new BitmapCache.BitmapCacheListener() {

    };

    /**
     * The items list is kept by reference, so selected flags changed here are visible to whoever
     * owns the list. The handler must be non-null for the over-limit message, because sendToTarget
     * needs a target.
     */
    public ImageGridAdapter(Context context, List<ImageItem> items,  Handler handler) {
        this.context = context;
        this.items = items;
        bitmapCache = new BitmapCache();
        this.handler = handler;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell inflates the layout and stores its three child views in a ViewHolder set as
        // the cell's tag; a recycled cell reuses that holder instead of calling findViewById
        // again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_image_grid, null);
            holder.thumbView = (ImageView) convertView.findViewById(R.id.image);
            holder.selectedView = (ImageView) convertView.findViewById(R.id.isselected);
            holder.titleView=(TextView)convertView.findViewById(R.id.item_image_grid_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ImageItem item = items.get(position);
        holder.thumbView.setTag(item.path);
        // The placeholder is set before loading so that a recycled cell does not keep showing the
        // previous item's picture.
        holder.thumbView.setImageResource(R.drawable.image_browse_default_img);
        ImageLoader.load(context, item.path, holder.thumbView);

        // Selection visuals are rebuilt from item.selected on every bind, because a recycled cell
        // may still show the check mark of the item it held before.
        if (!item.selected) {
            holder.selectedView.setImageResource(0);
            holder.titleView.setBackgroundColor(0);

        }else{
            holder.selectedView.setImageResource(R.drawable.guolen);
            holder.titleView.setBackgroundResource(R.drawable.bgd_relatly_line);
        }
        final ViewHolder holderRef=holder;
        // A new listener replaces the recycled cell's old one on every bind, so the closure always
        // refers to this position, item and holder.
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = items.get(position).path;
                // Example: with maxPicNumber 9, three paths in AlbumState and five selected here,
                // 3 + 5 = 8 < 9 and the tap toggles freely. Selecting a sixth makes 3 + 6 = 9, so
                // the next tap takes the at-limit branch below.
                if (AlbumState.selectedPaths.size() + selectedCount  < ImageGridActivity.maxPicNumber) {
                    //未超出最大显示位置
                    item.selected = !item.selected;
                    if (item.selected) {
                        holderRef.selectedView.setImageResource(R.drawable.guolen);
                        holderRef.titleView.setBackgroundResource(R.drawable.bgd_relatly_line);
                        selectedCount++;
                        if (listener != null) {
                            listener.onSelectionChanged(selectedCount);
                        }
                        // The key is one-based; remove below must use the same position + 1.
                        selectedPaths.put(position + 1, path);
                    } else if (!item.selected) {
                        holderRef.selectedView.setImageResource(0);
                        holderRef.titleView.setBackgroundResource(0);
                        selectedCount--;
                        if (listener != null) {
                            listener.onSelectionChanged(selectedCount);
                        }
                        selectedPaths.remove(position+1);
                    }
                }else if(AlbumState.selectedPaths.size() + selectedCount >= ImageGridActivity.maxPicNumber){
                    if (item.selected) {
                        // This branch is entered only when selected is true, so the flag always
                        // becomes false here.
                        item.selected = item.selected ? false : true;
                        holderRef.selectedView.setImageResource(0);
                        holderRef.titleView.setBackgroundResource(0);
                        selectedCount--;
                        if (listener != null) {
                            listener.onSelectionChanged(selectedCount);
                        }
                        selectedPaths.remove(position + 1);
                    }else{
                        Message.obtain(handler, 0).sendToTarget();
                    }
                }

            }
        });

        return convertView;
    }

    /**
     * Converts the AbsListView constants to the stored codes; an unknown value keeps the previous
     * state.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // stored codes: idle 0, fling 1, touch scroll 2
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                this.scrollState = 0;
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                this.scrollState = 2;
                break;
            case SCROLL_STATE_FLING:
                this.scrollState = 1;
                break;
            default:
                break;
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


    /**
     * Holds a cell's thumbnail, check icon and caption views, attached to the cell as its tag.
     */
    class ViewHolder{
        private ImageView thumbView;
        private ImageView selectedView;
        private TextView titleView;
    }
}
