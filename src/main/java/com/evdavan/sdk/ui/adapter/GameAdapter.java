/*
 * List adapter that draws each Game as a row inflated from lib_item_game. It fills the name view
 * and, when the game has an icon URL, asks the shared ImageLoader to load the icon into the row's
 * icon view. Layouts and views are found by resource name through ResourceUtil, and rows are
 * recycled through convertView.
 */
package com.evdavan.sdk.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.bean.Game;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.image.ImageLoader;

import java.util.List;

/**
 * Recently played games: icon and name, one view per game (layout lib_item_game).
 */
public class GameAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Game> mGames;

    public GameAdapter(Context context, List<Game> games) {
        mContext = context;
        mGames = games;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return mGames == null ? 0 : mGames.size();
    }

    @Override
    public Object getItem(int position) {
        return mGames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are stable only while the list does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a new row is inflated.
        if (convertView == null) {
            // attachToRoot is false because the list view adds the row itself; the parent still
            // supplies the layout parameters.
            convertView = LayoutInflater.from(mContext).inflate(
                    ResourceUtil.getLayoutId(mContext, "lib_item_game"), parent, false);
        }
        Game game = mGames.get(position);
        ((TextView) convertView.findViewById(ResourceUtil.getViewId(mContext, "lib_game_name")))
                .setText(game.getGameName());
        // Without an icon URL, no image load is started.
        if (!TextUtils.isEmpty(game.getIconUrl())) {
            ImageLoader.getInstance(mContext).displayImage(
                    (ImageView) convertView.findViewById(ResourceUtil.getViewId(mContext, "lib_game_icon")),
                    game.getIconUrl());
        }
        return convertView;
    }
}
