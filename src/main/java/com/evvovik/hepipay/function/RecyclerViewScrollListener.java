package com.evvovik.hepipay.function;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled to within a few rows of its end. Page 1 is the
 * caller's first load, so the first onLoadMore asks for page 2. A new page is asked for only after
 * the previous one has added rows.
 */
public abstract class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 3;

    private LinearLayoutManager layoutManager;
    private int currentPage = 1;
    private int previousTotal = 0;
    private boolean loading = true;

    public RecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && totalItemCount > 0 && lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = true;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    public abstract void onLoadMore(int current_page);
}
