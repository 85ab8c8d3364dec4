/*
 * Shows SongInfo entries as RecyclerView rows with a track title and an artist, replacing a
 * missing value with the unknown string in angle brackets. The adapter keeps the list given to its
 * constructor, and updateSongs changes that list in place before redrawing.
 */
package com.selsalor.tools.xHomeBar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.model.SongInfo;

import java.util.ArrayList;

public final class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<SongInfo> songs;
    private Context context;

    public MusicListAdapter(ArrayList<SongInfo> mSongList, Context mContext) {
        songs = mSongList;
        context = mContext;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return songs == null ? 0 : songs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_music_normal, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MusicViewHolder viewHolder = (MusicViewHolder) holder;
        viewHolder.track.setText(songs.get(position).title);
        // TextUtils.isEmpty is true for null or "", so either case overwrites the title just set
        // with the bracketed unknown string; the artist below follows the same rule.
        if (TextUtils.isEmpty(songs.get(position).title)) {
            viewHolder.track.setText("<" + context.getString(R.string.unknown) + ">");
        }
        viewHolder.artist.setText(songs.get(position).artist);
        if (TextUtils.isEmpty(songs.get(position).artist)) {
            viewHolder.artist.setText("<" + context.getString(R.string.unknown) + ">");
        }
    }

    /**
     * Clears and refills the list passed to the constructor, so the caller's list object changes
     * too; notifyDataSetChanged then redraws every row.
     */
    public void updateSongs(ArrayList<SongInfo> songs) {
        this.songs.clear();
        this.songs.addAll(songs);
        notifyDataSetChanged();
    }

    final class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView track;
        public TextView artist;

        public MusicViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            track = (TextView) itemView.findViewById(R.id.track);
            artist = (TextView) itemView.findViewById(R.id.artist);
        }

        @Override
        public void onClick(View view) {
        }
    }

}
