package com.galvivan.activities.transceiver;

/**
 * Second page of the transceiver pager: the new anchors, shown like the radio stations.
 */
public class TransceiverPageFragment extends TransceiverListFragment {

    @Override
    protected void loadPage(int page) {
        presenter.unsubscribe(page);
    }
}
