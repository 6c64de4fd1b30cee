/*
 * Adapts a list of data items, plus header and footer views, to the recycling list in the order
 * headers, data, footers. viewTypeOf gives header and footer rows a type encoded from their
 * position and gives data rows the hash of their cell-type value. onCreateViewHolder sends types
 * for which UnsignedIntUtil.isNegative holds to boundary holders, which decode the position back.
 * All other types become cells built by the host CellListView, sized by resolveHeight or
 * resolveWidth and bound by data index. Mutators change the data list, notify the recycling view
 * and log bad indexes to the provider's error handler.
 */
package com.evdavex.stable.listview;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptError;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.flex.FlexItem;
import com.evdavex.stable.layout.FlexItems;
import com.evdavex.stable.recycler.RecyclingView;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.util2.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class ListAdapter extends RecyclingView.Adapter<ListItemWrapper> {

  /**
   * Type id for cells whose item names no type; CellView starts with the same id.
   */
  final static int cellTypeId = StringUtils.hashOf("cell");

  private final List<ViewWrapper> headers;
  private final List<ViewWrapper> footers;

  /**
   * Maps each cell type id seen so far to its name, so typeNameAt can turn a view type back into a
   * name; it is seeded with "cell".
   */
  private final SparseArray<String> cellTypes;

  protected final RefererListener provider;

  private final CellListView host;

  /**
   * Null until setItems or insertItems first stores the caller's list itself; later mutations
   * change that list in place.
   */
  private List data;
  private ScriptObject cachedRenderer;
  /**
   * Read when a holder is created, not at click time.
   */
  private ListItemCallback listener;

  public ListAdapter(RefererListener provider, CellListView host) {
    this.host = host;
    this.provider = provider;
    headers = new ArrayList<>();
    footers = new ArrayList<>();
    cellTypes = new SparseArray<>();
    cellTypes.append(cellTypeId, "cell");
  }

  /**
   * Adding the same view at the same slot does nothing. A position outside the current headers
   * appends, and any other position replaces the header there. Headers are sized without the
   * host's default size.
   */
  public final void addHeader(ListHeader header, int position) {
    if (isHeaderView(header, position)) {
      return;
    }
    header.setFocusable(false);

    RecyclingView.LayoutParams layout;
    if (!isHorizontal()) {
      int size = resolveHeight(header, false);
      layout = new RecyclingView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
    } else {
      int size = resolveWidth(header, false);
      layout = new RecyclingView.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    header.setLayoutParams(layout);

    ViewWrapper wrapper = new ViewWrapper(header);
    if (position < 0 || position >= headers.size()) {
      headers.add(wrapper);
    } else {
      headers.set(position, wrapper);
    }
    notifyDataSetChanged();
  }

  public final int dataCount() {
    return data != null ? data.size() : 0;
  }

  @Override
  public final int getItemViewType(int position) {
    return viewTypeOf(position);
  }

  /**
   * The host builds the cell from the view type, and the holder gets no type name.
   */
  protected ListItemWrapper createCellHolder(ViewGroup parent, int cellType) {
    View cell = host.createCellView(cellType);
    return createHolder(cell, null);
  }

  /**
   * Returns the view type for a data index. With type key "kind" and item {"kind":"banner"}, the
   * result is hashOf("banner"), and cellTypes records "banner" under it. An empty key, a
   * non-JsonMap item or an empty value gives cellTypeId.
   */
  protected final int cellTypeAt(int position) {
    String cellType = typeKey();
    if (StringUtils.isEmpty(cellType)) {
      return cellTypeId;
    }
    Object item = dataAt(position);
    if (item instanceof JsonMap) {
      String type = ((JsonMap) item).optString(cellType);
      if (!StringUtils.isEmpty(type)) {
        int typeId = StringUtils.hashOf(type);
        cellTypes.append(typeId, type);
        return typeId;
      }
    }
    return cellTypeId;
  }

  /**
   * The footer index is the position minus headers and data: with 2 headers and 5 items, position
   * 8 is footer 1.
   */
  protected final ListItemWrapper createBoundaryHolder(int viewType) {
    int index = UnsignedIntUtil.decodeUnsigned(viewType);
    if (isHeaderPosition(index)) {
      return new ListItemWrapper(headers.get(index).view, null);
    } else {
      return new ListItemWrapper(footers.get(index - (headerCount() + dataCount())).view, null);
    }
  }

  protected final String typeNameAt(int typeId) {
    return cellTypes.get(typeId);
  }

  public final int footerCount() {
    return footers.size();
  }

  public final int headerCount() {
    return headers.size();
  }

  /**
   * Several positions are removed together and followed by a full refresh. A single position also
   * gets an item-removed notice at its adapter position. A null single position or an invalid
   * index removes nothing.
   */
  public final void removeItemsAt(List<Integer> positions) {
    if (positions == null || positions.isEmpty()) {
      return;
    }
    if (positions.size() > 1) {
      removeItems(positions);
      notifyDataSetChanged();
      return;
    }
    Integer position = positions.get(0);
    if (position == null) {
      return;
    }
    if (!removeItem(position)) {
      return;
    }
    notifyItemRemoved(position + headerCount());
    notifyDataSetChanged();
  }

  /**
   * Takes a data index, not an adapter position, and data must already be set.
   */
  protected final Object dataAt(int position) {
    return data.get(position);
  }

  /**
   * Looked up once from the provider's registry, then reused.
   */
  protected final ScriptObject getRenderer() {
    if (cachedRenderer == null) {
      cachedRenderer = provider.getRegistry().getSubscriptionsOf(host);
    }
    return cachedRenderer;
  }

  /**
   * A position of Integer.MIN_VALUE appends; otherwise the list goes in at that data index. The
   * first insert into a null list just stores the list and does a full refresh.
   */
  public final void insertItems(int position, List list) {
    if (list == null || list.size() == 0) {
      return;
    }
    int moveStart = Integer.MIN_VALUE;
    int startScrollPosition = Integer.MIN_VALUE;
    int startScrollY = Integer.MIN_VALUE;
    int gravity = Gravity.TOP;
    int count = list.size();
    if (data == null) {
      data = list;
    } else {
      int header = headerCount();
      // Inserting 2 items at 3 with 1 header gives moveStart 4 and a scroll target of 6. The
      // scroll offset is the height of the view at adapter position 3, the row just before the
      // insert.
      if (position > Integer.MIN_VALUE) {
        data.addAll(position, list);
        moveStart = position + header;
        startScrollPosition = position + count + header;
        View previous = host.findCellView(header + (position - 1));
        startScrollY = previous != null ? previous.getHeight() : Integer.MIN_VALUE;
      } else {
        data.addAll(list);
        // the appended items start where the old data ended
        moveStart = header + dataCount() - count;
        // Bottom gravity means appends get neither the extra full refresh nor the scroll below.
        gravity = Gravity.BOTTOM;
        startScrollPosition = Integer.MIN_VALUE;
      }
    }
    if (moveStart != Integer.MIN_VALUE) {
      // With insert refresh on, the new range is also marked changed and the scroll below is
      // skipped.
      boolean isFeatureEnable = host.isInsertRefreshEnabled();
      notifyItemRangeInserted(moveStart, count);
      if (isFeatureEnable) {
        notifyItemRangeChanged(moveStart, count);
      }
      if (gravity == Gravity.TOP) {
        notifyDataSetChanged();
      }
    } else {
      notifyDataSetChanged();
    }
    if (startScrollPosition != Integer.MIN_VALUE && !host.isInsertRefreshEnabled()) {
      host.scrollToPositionWithOffset(startScrollPosition, gravity, startScrollY, true);
    }
  }

  protected final boolean isFooterPosition(int index) {
    return index >= headerCount() + dataCount();
  }

  protected final boolean isHeaderPosition(int index) {
    return index < headerCount();
  }

  /**
   * True only when this exact view already sits in that header slot; identity is compared, not
   * equality.
   */
  private boolean isHeaderView(View child, int position) {
    if (position < 0 || position >= headers.size()) {
      return false;
    }
    ViewWrapper wrapper = headers.get(position);
    return wrapper != null && child == wrapper.view;
  }

  private boolean isFooterView(View child, int position) {
    if (position < 0 || position >= footers.size()) {
      return false;
    }
    ViewWrapper wrapper = footers.get(position);
    return wrapper != null && child == wrapper.view;
  }

  protected boolean isHorizontal() {
    return host.isHorizontal();
  }

  protected final boolean isRtlLayout() {
    return host.hasCells();
  }

  /**
   * Sizes the view with the host defaults as fallback and wires click listeners. A null view
   * yields a holder around a fresh CellView with no listeners.
   */
  protected final ListItemWrapper createHolder(View view, String type) {
    if (view != null) {
      view.setFocusable(false);
      RecyclingView.LayoutParams layout;
      if (!isHorizontal()) {
        int size = resolveHeight(view, true);
        layout = new RecyclingView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
      } else {
        int size = resolveWidth(view, true);
        layout = new RecyclingView.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT);
      }
      view.setLayoutParams(layout);
      ListItemWrapper holder  = new ListItemWrapper(view,type);
      attachListeners(holder);
      return holder;
    }
    return new ListItemWrapper(new CellView(provider), null);
  }

  @Override
  public final ListItemWrapper onCreateViewHolder(ViewGroup parent, int viewType) {
    // Types for which isNegative holds belong to headers and footers; all others are cell types.
    if (UnsignedIntUtil.isNegative(viewType)) {
      return createBoundaryHolder(viewType);
    }
    return createCellHolder(parent, viewType);
  }

  @Override
  public void onViewAttachedToWindow(ListItemWrapper holder) {
    super.onViewAttachedToWindow(holder);
    if (holder != null && holder.isContentView()) {
      holder.setFullSpan();
    }
  }

  @Override
  public final int getItemCount() {
    // Adapter positions run through headers, then data, then footers.
    return dataCount() + footerCount() + headerCount();
  }

  private boolean isValidIndex(int index) {
    return index >= 0 && index < dataCount();
  }

  public final void refreshRange(int position, int count) {
    // Only the start index is checked. The position is a data index, shifted past the headers.
    if (isValidIndex(position)) {
      notifyItemRangeChanged(position + headerCount(), count);
    } else {
      logInvalidIndex("refresh()", position);
    }
  }

  /**
   * Expects a data index; the item and that index are handed to the cell.
   */
  protected void bindCell(ListItemWrapper holder, int viewType, int position) {
    Object it = dataAt(position);
    CellView cellView = (CellView) holder.itemView;
    cellView.bindItem(position, it);
    int itemSize = itemSizeOf(it);
    // A negative size, such as WRAP_CONTENT from itemSizeOf, leaves the layout params as they are.
    if (itemSize >= 0) {
      // The item's itemHeight overrides the cell height, its itemWidth the width in horizontal
      // lists.
      if (isHorizontal()) {
        cellView.getLayoutParams().width = itemSize;
      } else {
        cellView.getLayoutParams().height = itemSize;
      }
    }
  }

  /**
   * Reads itemWidth in horizontal lists and itemHeight otherwise, converts it with
   * StyleManager.toPxFloat and truncates it to int. A missing key or a non-JsonMap item gives
   * WRAP_CONTENT.
   */
  protected final int itemSizeOf(Object it) {
    if (it instanceof JsonMap) {
      String itemSize = isHorizontal() ? "itemWidth" : "itemHeight";
      Float value = ((JsonMap) it).optFloat(itemSize);
      if (value != null) {
        return (int) StyleManager.toPxFloat(value);
      }
    }
    return ViewGroup.LayoutParams.WRAP_CONTENT;
  }

  protected final String typeKey() {
    return host.getCellType();
  }

  @Override
  public final void onBindViewHolder(ListItemWrapper holder, int position) {
    int type = getItemViewType(position);
    // Header and footer rows hold their own view and need no binding.
    if (UnsignedIntUtil.isNegative(type)) {
      return;
    }

    // From here on, the position is a data index.
    position -= headerCount();

    bindCell(holder, type, position);
  }

  @Override
  public final long getItemId(int position) {
    // Ids equal adapter positions, so an item's id changes when rows before it are added or
    // removed.
    return position;
  }

  protected final View findView(String ref) {
    return provider.getRegistry().findByRef(ref, View.class);
  }

  private void logInvalidIndex(String methodName, int wrongIndex) {
    // A delete at 7 on 5 items reports "list-view.delete() aborted, invalid index 7, size is 5".
    provider.getErrorHandler().onError(ScriptError.ofMessage("list-view." + methodName + " aborted, invalid index " + wrongIndex + ", size is " + dataCount()));
  }

  public final void setItem(int index, Object item) {
    if (isValidIndex(index)) {
      data.set(index, item);
      notifyDataSetChanged();
    } else {
      logInvalidIndex("update()", index);
    }
  }

  /**
   * Keeps the existing list object and replaces its contents; the first call adopts the caller's
   * list.
   */
  public final void setItems(List list) {
    if (data != null) {
      data.clear();
      data.addAll(list);
    } else {
      data = list;
    }
    notifyDataSetChanged();
  }

  /**
   * Indexes are collected first and then removed from the highest down, so earlier removals do not
   * shift later indexes.
   */
  private void removeItems(List<Integer> indexes) {
    TreeSet<Integer> delete = new TreeSet<>(Collections.reverseOrder());
    // Null entries are skipped and duplicates collapse in the set, so each index is removed once.
    for (Integer number : indexes) {
      if (number == null) {
        continue;
      }
      int i = number;
      if (isValidIndex(i)) {
        delete.add(i);
      } else {
        logInvalidIndex("delete()", i);
      }
    }
    for (int i : delete) {
      data.remove(i);
    }
  }

  public final void removeRange(int position, int count) {
    if (!isValidIndex(position)) {
      logInvalidIndex("delete()", position);
      return;
    }
    // A count of zero or less removes just the item at position.
    if (count <= 0) {
      if (!removeItem(position)) {
        return;
      }
      count = 1;
    } else {
      // Indexes run from position up to the smaller of position + count and the size: with 10
      // items, position 8 and count 5, items 8 and 9 are removed.
      int total = dataCount();
      List<Integer> indexes = new ArrayList<>();
      if (position + count < total) {
        total = position + count;
      }
      for (int i = position; i < total; ++i) {
        indexes.add(i);
      }
      removeItems(indexes);
    }
    // Reported in adapter positions, shifted past the headers, with a full refresh after.
    notifyItemRangeRemoved(headerCount() + position, count);
    notifyDataSetChanged();
  }

  private boolean removeItem(int index) {
    if (isValidIndex(index)) {
      data.remove(index);
      return true;
    } else {
      logInvalidIndex("delete()", index);
      return false;
    }
  }

  /**
   * Follows the same rules as addHeader: the same view in the same slot is ignored, an
   * out-of-range position appends, and sizing skips the host default.
   */
  public final void addFooter(ListFooter footer, int position) {
    if (isFooterView(footer, position)) {
      return;
    }

    footer.setFocusable(false);

    RecyclingView.LayoutParams layout;
    if (!isHorizontal()) {
      int size = resolveHeight(footer, false);
      layout = new RecyclingView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
    } else {
      int size = resolveWidth(footer, false);
      layout = new RecyclingView.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    footer.setLayoutParams(layout);

    ViewWrapper wrapper = new ViewWrapper(footer);
    if (position < 0 || position >= footers.size()) {
      footers.add(wrapper);
    } else {
      footers.set(position, wrapper);
    }
    notifyDataSetChanged();
  }

  /**
   * Starts from the flex item's layout height. A negative value, including when there is no flex
   * item, becomes the host's wrap-content size when defaultMatch is set. Anything still negative
   * becomes WRAP_CONTENT. Cells pass true; headers and footers pass false.
   */
  protected final int resolveHeight(View view, boolean defaultMatch) {
    FlexItem flex = FlexItems.of(view);
    int size = ViewGroup.LayoutParams.WRAP_CONTENT;
    if (flex != null) {
      size = flex.getLayoutParamsHeight();
    }
    if (size < 0 && defaultMatch) {
      size = host.getWrapContentSize();
    }
    return size >= 0 ? size : ViewGroup.LayoutParams.WRAP_CONTENT;
  }

  /**
   * Uses the same scheme for width, with MATCH_PARENT as both the starting value and the final
   * fallback and the host's match-parent size as the default.
   */
  protected final int resolveWidth(View view, boolean defaultMatch) {
    FlexItem flex = FlexItems.of(view);
    int size = ViewGroup.LayoutParams.MATCH_PARENT;
    if (flex != null) {
      size = flex.getLayoutParamsWidth();
    }
    if (size < 0 && defaultMatch) {
      size = host.getMatchParentSize();
    }
    return size >= 0 ? size : ViewGroup.LayoutParams.MATCH_PARENT;
  }

  /**
   * Rows at either end get their encoded adapter position; data rows get their cell type.
   */
  protected final int viewTypeOf(int position) {
    if (isHeaderPosition(position) || isFooterPosition(position)) {
      return UnsignedIntUtil.encodeUnsigned(position);
    }
    position -= headerCount();
    return cellTypeAt(position);
  }

  /**
   * Removes the first header wrapping this exact view; an unknown view changes nothing.
   */
  public final void removeHeader(View view) {
    int index = -1;
    for (int i = 0, count = headers.size(); i < count; ++i) {
      if (view == headers.get(i).view) {
        index = i;
        break;
      }
    }
    if (index < 0) {
      return;
    }

    headers.remove(index);
    notifyDataSetChanged();
  }

  public final void removeFooter(View view) {
    int index = -1;
    for (int i = 0, count = footers.size(); i < count; ++i) {
      if (view == footers.get(i).view) {
        index = i;
        break;
      }
    }
    if (index < 0) {
      return;
    }

    footers.remove(index);
    notifyDataSetChanged();
  }

  /**
   * The callback is captured now, so a later setItemListener does not reach existing holders.
   * Click listeners already on the view are kept.
   */
  private void attachListeners(final ListItemWrapper holder) {
    final View view = holder.itemView;
    final ListItemCallback callback = listener;
    if (!view.hasOnClickListeners()) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (callback != null) {
            // The callback receives the adapter position, headers included.
            int index = holder.getAdapterPosition();
            callback.onItemMoved(view, null, index);
          }
        }
      });
    }
    if (!view.isLongClickable()) {
      view.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          if (callback != null) {
            int index = holder.getAdapterPosition();
            callback.onItemBound(view, index);
          }
          // Returning false leaves the long click unconsumed.
          return false;
        }
      });
    }
  }

  public final void setItemListener(ListItemCallback listener) {
    this.listener = listener;
  }


}
