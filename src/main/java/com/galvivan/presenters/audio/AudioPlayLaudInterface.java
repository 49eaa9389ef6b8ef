/*
 * Callback carrying a like count and its type after a like request.
 */
package com.galvivan.presenters.audio;

/**
 * 点赞接口
 */
public interface AudioPlayLaudInterface {
	void getLaudData(int laudCount, int type);
}
