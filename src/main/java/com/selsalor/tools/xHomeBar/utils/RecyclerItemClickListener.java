package com.selsalor.tools.xHomeBar.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a tap on a RecyclerView row into an ItemClickCallback call with the row's adapter
 * position; the touch is not consumed, so the list still scrolls.
 */
public class RecyclerItemClickListener extends RecyclerView.SimpleOnItemTouchListener {
    private final ItemClickCallback callback;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, RecyclerView recyclerView, ItemClickCallback callback) {
        this.callback = callback;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            callback.onItemClick(recyclerView.getChildAdapterPosition(child));
        }
        return false;
    }

    public interface ItemClickCallback {
        void onItemClick(int position);
    }
}
