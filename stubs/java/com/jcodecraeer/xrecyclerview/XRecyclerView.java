// Stand-in for XRecyclerView, which no registry serves: a RecyclerView whose adapter gets a refresh
// header at position 0, pulled down at the top to refresh, and that asks for more at its end.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class XRecyclerView extends RecyclerView {
    private static final int HEADER_TYPE = 10000;
    private final FrameLayout mHeader;
    private final int mRefreshHeight;
    private LoadingListener mLoadingListener;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private float mLastY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeight = (int) (56 * getResources().getDisplayMetrics().density);
        mHeader = new FrameLayout(context);
        mHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mHeader.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /**
     * The styles of the refresh and load-more indicators; the stand-in shows a plain ProgressBar.
     */
    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void refreshComplete() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    public void loadMoreComplete() {
        mLoadingMore = false;
    }

    private void setHeaderHeight(int height) {
        mHeader.getLayoutParams().height = Math.max(0, height);
        mHeader.requestLayout();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new WrapAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mLastY == -1) {
            // The down went to an item before the list took the gesture over.
            mLastY = e.getY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - mLastY;
                mLastY = e.getY();
                if (!mRefreshing && mHeader.getParent() != null && mHeader.getTop() >= 0
                        && (dy > 0 || mHeader.getHeight() > 0)) {
                    setHeaderHeight(mHeader.getLayoutParams().height + (int) (dy / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (!mRefreshing && mHeader.getLayoutParams().height > 0) {
                    if (mHeader.getLayoutParams().height >= mRefreshHeight && mLoadingListener != null) {
                        mRefreshing = true;
                        setHeaderHeight(mRefreshHeight);
                        mLoadingListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        LayoutManager layoutManager = getLayoutManager();
        if (state == SCROLL_STATE_IDLE && mLoadingListener != null && !mLoadingMore && !mRefreshing
                && layoutManager instanceof LinearLayoutManager && getAdapter() != null
                && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= getAdapter().getItemCount() - 1) {
            mLoadingMore = true;
            mLoadingListener.onLoadMore();
        }
    }

    /**
     * Shows the app's item p at position p + 1, under the header. The app's adapter already counts
     * the header in the positions it notifies, so its notifications pass on unchanged.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter mAdapter;

        WrapAdapter(Adapter adapter) {
            mAdapter = adapter;
            // Only onChanged and onItemRangeChanged are passed on. Inserts, removes and moves from
            // the app's adapter are not forwarded here, unlike XRecyclerView, whose observer
            // forwards those as well.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }
            });
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) layoutManager;
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return position == 0 ? grid.getSpanCount() : 1;
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? HEADER_TYPE : mAdapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == HEADER_TYPE) {
                return new ViewHolder(mHeader) {
                };
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position > 0) {
                mAdapter.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public int getItemCount() {
            // Only the refresh header is added to the count. XRecyclerView also appends a
            // load-more footer row, which this stub doesn't have, so onScrollStateChanged asks for
            // more as soon as the app's last item is visible.
            return mAdapter.getItemCount() + 1;
        }
    }
}
