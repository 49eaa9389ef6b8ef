/*
 * Shows a paged list of albums for the dissertation id passed in the intent, using
 * FrameBaseActivity's load page. loadMainRun asks SpecialAlbumPresenter for the current page. The
 * presenter answers through showAlbums or showError, which pick a page state and show the page.
 * setupList, called from both onCreateSuccessView and refreshOrLoadView, rebuilds the list from
 * presenter.mergeAlbums. Pull-to-refresh resets the page to 1 and load-more increments it, and
 * both restart loading through loadPage.showState. Tapping an album opens its detail screen.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.album.AlbumDetailActivity;
import com.galvivan.adapter.SpecialAlbumAdapter;
import com.galvivan.entity.Album;
import com.galvivan.customview.FrameLoadLayout.PageState;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullToRefreshLayout.OnRefreshListener;
import com.galvivan.customview.PullableListView;
import com.galvivan.presenters.SpecialAlbumPresenter;
import com.galvivan.presenters.album.AlbumListView;

import java.util.List;

/**
 * 专辑列表
 */
public class SpecialAlbumActivity extends FrameBaseActivity implements
		AlbumListView {
	private SpecialAlbumPresenter presenter;
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private SpecialAlbumAdapter adapter;
	// 当前页
	private int page = 1;
	// 标题文本
	private TextView titleText;
	/**
	 * This is read in setUseSocketAndInit and passed to every loadAlbums call.
	 */
	private long dissertationId;
	private PlayerViewLinearLayout playerView;
	private List<Album> albums;

	@Override
	public Activity setActivityName() {
		return this;
	}

	@Override
	protected void setUseSocketAndInit() {
		presenter = new SpecialAlbumPresenter(this, this);
		// The presenter and id must be set here because FrameBaseActivity calls
		// setUseSocketAndInit before building any view or loading.
		dissertationId = getIntent().getExtras().getLong("dissertation_id");
	}

	@Override
	protected View onCreateTitleView(LayoutInflater inflater) {
		View rootView = inflater
				.inflate(R.layout.layout_goback_common, null);
		titleText = rootView.findViewById(R.id.textView1);
		Button back = rootView.findViewById(R.id.btn_albumlistback);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// playerView is kept so that onDestroy can release it.
		playerView = rootView.findViewById(R.id.pv_albumlist);
		return rootView;
	}

	@Override
	protected View onCreateSuccessView() {
		View rootView = View.inflate(this,
				R.layout.mainpage_trendsfragment_subscribe, null);
		refreshLayout = rootView.findViewById(R.id.refresh_view);
		listView = rootView.findViewById(R.id.trendsFollowList);
		listView.setDivider(getResources().getDrawable(R.color.sep_smblack_eeeeee));

        listView.setDividerHeight(2);
		setupRefresh();
		setupList();
		return rootView;
	}



	@Override
	protected void refreshOrLoadView() {
		// The presenter's page count is cast to int so the list can decide whether more pages can
		// load after the current page.
		listView.updateLoadMore(page, (int) presenter.getPageCount());
		setupList();
	}

	private void setupList() {
		// A fresh adapter is built each time, over whatever mergeAlbums returns for the current
		// page number and the latest albums.
		adapter = new SpecialAlbumAdapter(this, presenter.mergeAlbums(page, albums));
		listView.setAdapter(adapter);
		// This ends the pull-to-refresh animation as succeeded whenever the list is rebuilt.
		refreshLayout.finishRefresh(PullToRefreshLayout.SUCCEED);
		// The title takes the first album's dissertation name. When the list is null or empty, the
		// previous title is kept.
		if (albums!=null&&albums.size()>0){
			titleText.setText(albums.get(0).getDissertationName());
		}
		listView.setOnItemClickListener(new OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Album album = (Album) parent.getItemAtPosition(position);
				Intent intent = new Intent(SpecialAlbumActivity.this,
						AlbumDetailActivity.class);
				intent.putExtra("album", album);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The request code 205 and the clear-top flag go with the detail screen launch.
				startActivityForResult(intent, 205);

			}
		});
	}

	private void setupRefresh() {
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Before reloading, the request time is reset to 0 and the page to 1.
				presenter.setLastReqTime(0);
				page = 1;
				loadPage.showState();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// page is incremented before showState, so the next loadMainRun requests the
				// following page. For example, page 1 becomes 2.
				page++;
				loadPage.showState();
			}
		});
	}

	@Override
	protected void loadMainRun() {
		presenter.loadAlbums(page, dissertationId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		playerView.release();
	}

	@Override
	public void showAlbums(List<Album> albums, int pageIndex, int totalCount) {
		// The albums are stored so that setupList can use them once the state is shown. checkData
		// maps null to error and an empty list to empty.
		this.albums = albums;
		PageState state = checkData(albums);
		showPageState(state);
	}

	@Override
	public void showError(int curreQuestAlbumpage) {
		// The code 504 shows the error state, and any other code shows the empty state.
		if (curreQuestAlbumpage == 504) {
			showPageState(PageState.error);
		} else {
			showPageState(PageState.empty);
		}
	}
}
