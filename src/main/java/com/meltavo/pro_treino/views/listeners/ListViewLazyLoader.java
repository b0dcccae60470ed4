package com.meltavo.pro_treino.views.listeners;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list's last row comes into view, once per list size: scrolling
 * on at the end does not ask again until the list has changed size.
 */
public abstract class ListViewLazyLoader implements AbsListView.OnScrollListener {

    private int totalPedido = -1;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        if (totalCount > 0 && totalCount != totalPedido && firstVisible + visibleCount >= totalCount) {
            totalPedido = totalCount;
            loadMore(view, firstVisible, visibleCount, totalCount);
        }
    }

    public abstract void loadMore(AbsListView view, int firstVisible, int visibleCount, int totalCount);
}
