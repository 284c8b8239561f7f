// Stand-in for the list-adapter library, written from the app's calls.
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getData().get(position).getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        // A type that was never registered gives 0 here, where the library returns its own
        // not-found marker.
        return layouts.get(viewType);
    }

    @SuppressWarnings("unchecked")
    public int expand(int position) {
        AbstractExpandableItem<?> item = (AbstractExpandableItem<?>) getData().get(position);
        if (item.isExpanded()) {
            return 0;
        }
        List<T> subItems = (List<T>) item.getSubItems();
        getData().addAll(position + 1, subItems);
        item.setExpanded(true);
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, subItems.size());
        return subItems.size();
    }

    public int collapse(int position) {
        AbstractExpandableItem<?> item = (AbstractExpandableItem<?>) getData().get(position);
        if (!item.isExpanded()) {
            return 0;
        }
        // Only the direct sub-items are removed here, while the library also collapses expanded
        // sub-items recursively.
        int count = item.getSubItems().size();
        getData().subList(position + 1, position + 1 + count).clear();
        item.setExpanded(false);
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, count);
        return count;
    }
}
