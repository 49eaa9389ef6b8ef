package com.galvivan.contract;

/**
 * The voices a user published, shown on the user's home page: loaded in pages and deleted one at
 * a time.
 */
public interface UserAudioContract {

    interface View2 extends ExamContract.View2 {
    }

    interface Model {
        void loadAudios(long userId, int page, int pageSize, int type, boolean showLoading);

        void deleteAudio(long userId, long audioId, boolean isGroup, int type, int position);

        void destroy();
    }
}
