/*
 * Feeds a list view from the history that HistoryStore keeps: refresh loads the items, getView
 * fills and recycles rows, and a list of selected positions drives both the row backgrounds and
 * getSelectedItems. The selection is stored as positions into items, so it only stays meaningful
 * while items keep their order; removeItems and removeAll clear it, while refresh and updateItem
 * leave it as it is. Selecting a row goes through toggleSelection, which repaints only the row
 * passed in.
 */
package m1;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.filesecure.android.lite.intune.R;

import java.text.DateFormat;
import java.util.ArrayList;

import model.IntentItem;
import util.HistoryStore;

/**
 * The rows of the recently viewed list, newest first: each item's name and viewed date. Selected
 * rows are highlighted.
 */
public class RecentDocumentsAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty so getCount and hasItems work before the first refresh; refresh swaps in a new
     * list rather than filling this one.
     */
    private ArrayList<IntentItem> items = new ArrayList<>();
    /**
     * Positions into items, in the order they were selected; setSelectedPositions replaces this
     * list with the caller's own list object.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();
    private SelectionListener selectionListener;

    /**
     * Implemented by the screen that shows the list.
     */
    public interface SelectionListener {
    }

    public RecentDocumentsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reads the list again from the history.
     */
    public void refresh() {
        // Replaces the whole list; the positions in selectedPositions then point into the new
        // order.
        items = HistoryStore.load(context);
        notifyDataSetChanged();
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public IntentItem getIntentItem(int position) {
        return items.get(position);
    }

    /**
     * The selected items, in the order they were selected.
     */
    public ArrayList<IntentItem> getSelectedItems() {
        ArrayList<IntentItem> selected = new ArrayList<>();
        // Walks the positions, not the items, so the result follows selection order: selecting
        // rows 3 then 0 gives item 3 first.
        for (Integer position : selectedPositions) {
            selected.add(items.get(position));
        }
        return selected;
    }

    public ArrayList<Integer> getSelectedPositions() {
        // The live list, not a copy; a caller that changes it changes the selection.
        return selectedPositions;
    }

    public void setSelectedPositions(ArrayList<Integer> positions) {
        selectedPositions = positions;
    }

    /**
     * Selects the row, or unselects it, and returns how many rows stay selected.
     */
    public int toggleSelection(View view, int position) {
        // Passing an Integer picks remove(Object); remove(int) would drop the entry at that index
        // instead. An absent position is appended, so toggling 2 on [5] gives [5, 2] and toggling
        // it again gives [5].
        if (!selectedPositions.remove(Integer.valueOf(position))) {
            selectedPositions.add(position);
        }
        // Only the given row is repainted; other visible rows keep their look until getView binds
        // them again.
        showSelection(view, position);
        return selectedPositions.size();
    }

    public void clearSelection() {
        selectedPositions.clear();
    }

    /**
     * Stores the item's change in the history; the item moves to the top.
     */
    public void updateItem(IntentItem item) {
        // The list is reloaded rather than edited in place, so the order is whatever
        // HistoryStore.load returns after the save.
        HistoryStore.save(context, item);
        refresh();
    }

    public void removeItems(ArrayList<IntentItem> removed) {
        for (IntentItem item : removed) {
            // Items are matched through HistoryStore.indexOf rather than by position, so an item
            // no longer in the list is skipped.
            int index = HistoryStore.indexOf(items, item);
            if (index >= 0) {
                items.remove(index);
            }
        }
        // Removing rows shifts later positions, so the old positions would point at other items;
        // the selection is dropped.
        selectedPositions.clear();
    }

    public void removeAll() {
        items.clear();
        selectedPositions.clear();
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when the list is reloaded in
        // another order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // convertView is a recycled row; a new one is inflated only when none is given, with
        // attachToRoot false since the list adds the row itself.
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_document_row, parent, false);
        }
        IntentItem item = items.get(position);
        ((TextView) row.findViewById(R.id.documentName)).setText(item.getName());
        // Medium date with short time in the device's locale; an item never viewed gets an empty
        // text so a recycled row does not keep the previous date.
        String viewed = item.getViewedDate() != null
                ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(item.getViewedDate()) : "";
        ((TextView) row.findViewById(R.id.documentViewedDate)).setText(viewed);
        // Needed on every bind because a recycled row may still carry another position's
        // highlight.
        showSelection(row, position);
        return row;
    }

    private void showSelection(View row, int position) {
        boolean selected = selectedPositions.contains(position);
        // Unselected rows are set transparent explicitly, for the same recycling reason.
        row.setBackgroundColor(selected ? context.getColor(R.color.selected_row_color) : Color.TRANSPARENT);
    }
}
