/*
 * Relays between a square view and SquareYiSayModel. The public methods forward activity ids, sort
 * order and vote targets to the model. The model reports back through SquareGalviVanInterface, and
 * each callback is passed unchanged to the SquareGalviVanActivityInterface given to the
 * constructor. The model is built in the constructor with this presenter as its listener, so
 * requests can be made right away.
 */
package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.bean.Audio;
import com.galvivan.bean.Square;
import com.galvivan.models.SquareYiSayModel;
import com.galvivan.presenters.interfaces.SquareGalviVanActivityInterface;
import com.galvivan.presenters.interfaces.SquareGalviVanInterface;

import java.util.List;

public class SquareYiSayPresenter implements SquareGalviVanInterface {

	private SquareYiSayModel squareYiSayModel;
	private SquareGalviVanActivityInterface squareGalviVanActivityInterface;

	public SquareYiSayPresenter(
			SquareGalviVanActivityInterface squareGalviVanActivityInterface,
			Context context) {
		this.squareGalviVanActivityInterface = squareGalviVanActivityInterface;
		// The model holds this presenter as its callback target.
		squareYiSayModel = new SquareYiSayModel(this, context);
	}

	public void getDataFromSocket(long activity_id) {
		squareYiSayModel.getDataFromSocket(activity_id);
	}

	/**
	 * 请求音频列表
	 */
	public void getAudioDataFromSocket(long activity_id, int order_by) {
		// order_by is passed through as is; its values are defined by the model.
		squareYiSayModel.getAudioDataFromSocket(activity_id, order_by);
	}

	/**
	 * 投票
	 */
	public void AudioVoteVoice(long activity_id, long voice_id) {
		squareYiSayModel.AudioVoteVoice(activity_id, voice_id);
	}

	@Override
	public void successAudioDataFromSocket(List<Audio> mList, int page,
			int page_count) {
		squareGalviVanActivityInterface.successAudioDataFromSocket(mList, page,
				page_count);
	}

	@Override
	public void successSquareDataFromSocket(Square mSquare) {
		squareGalviVanActivityInterface.successSquareDataFromSocket(mSquare);
	}

	@Override
	public void requestFailure(int errorCode) {
		// Errors are forwarded unchanged for the view to handle.
		squareGalviVanActivityInterface.requestFailure(errorCode);
	}

	@Override
	public void requestFromSocket(long error) {
		squareGalviVanActivityInterface.requestFromSocket(error);
	}
}
