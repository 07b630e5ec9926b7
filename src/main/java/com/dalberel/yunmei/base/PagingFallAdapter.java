/*
 * Contract for RecyclerView adapters fed by the paging bases: replaceData takes a first page,
 * updateData appends another page, and getData returns the item at a position.
 */
package com.dalberel.yunmei.base;

import android.support.v7.widget.RecyclerView;

import com.lanritor.android.application.support.views.refrechview.PullLoadMoreRecyclerView;

import org.json.JSONArray;

public abstract class PagingFallAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    public abstract int updateData(JSONArray ja);

    public abstract int replaceData(JSONArray ja);

    public abstract void setOnItemClickListener(PullLoadMoreRecyclerView.OnItemClickListener onItemClickListener);

    public abstract Object getData(int dex);
}
