/*
 * Adapts a Cursor to RecyclerView: each position-based framework call first moves the cursor to
 * that row, then hands the positioned cursor to the two abstract hooks. swapCursor is the only
 * place the cursor and the cached _id column index change, and the constructor goes through it, so
 * the index always matches the current cursor.
 */
package com.quavovo.hsing.media.picker.adapter;

import android.database.Cursor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter over a Cursor: one row per cursor row, ids from the _id column. Subclasses
 * bind the row the cursor has been moved to.
 */
public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Cursor cursor;
    /**
     * Index of the _id column in the current cursor, or -1 when there is no cursor or the column
     * is absent; getItemId then falls back to the position.
     */
    private int rowIdColumn = -1;

    protected RecyclerViewCursorAdapter(Cursor cursor) {
        // Stable ids let RecyclerView keep views across notifyDataSetChanged, and they rely on
        // getItemId returning the row's _id.
        setHasStableIds(true);
        swapCursor(cursor);
    }

    protected abstract void onBindViewHolder(VH holder, Cursor cursor);

    protected abstract int getItemViewType(int position, Cursor cursor);

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Replaces the cursor and redraws the list. The old cursor is not closed here: its loader owns
     * it. The same cursor again does nothing.
     */
    public void swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return;
        }
        if (newCursor != null) {
            cursor = newCursor;
            rowIdColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            notifyDataSetChanged();
        } else {
            // The count must be taken before cursor is cleared, because getItemCount reads the
            // cursor and would return 0 afterwards.
            int count = getItemCount();
            cursor = null;
            rowIdColumn = -1;
            notifyItemRangeRemoved(0, count);
        }
    }

    private boolean isDataValid(Cursor c) {
        return c != null && !c.isClosed();
    }

    @Override
    public final void onBindViewHolder(@NonNull VH holder, int position) {
        if (!isDataValid(cursor)) {
            throw new IllegalStateException("Cannot bind view holder when cursor is in invalid state.");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position + " when trying to bind view holder");
        }
        onBindViewHolder(holder, cursor);
    }

    @Override
    public final int getItemViewType(int position) {
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position + " when trying to get item view type.");
        }
        return getItemViewType(position, cursor);
    }

    @Override
    public int getItemCount() {
        // A closed cursor counts as empty, so the list shows no rows instead of reading from it.
        return isDataValid(cursor) ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (!isDataValid(cursor)) {
            return RecyclerView.NO_ID;
        }
        if (!cursor.moveToPosition(position)) {
            return RecyclerView.NO_ID;
        }
        return rowIdColumn >= 0 ? cursor.getLong(rowIdColumn) : position;
    }
}
