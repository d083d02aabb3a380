package com.ralneria.coolplay.map;

import com.amap.api.track.query.model.HistoryTrackResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.QueryTrackResponse;

/**
 * OnTrackListener with empty callbacks, so a caller overrides only the answers it handles.
 */
public class SimpleOnTrackListener implements OnTrackListener {

    @Override
    public void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse) {
    }

    @Override
    public void onQueryTrackCallback(QueryTrackResponse queryTrackResponse) {
    }
}
