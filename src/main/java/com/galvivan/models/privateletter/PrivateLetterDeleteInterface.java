package com.galvivan.models.privateletter;

/**
 * 描述：用于界面删除一条信息数据库记录的接口
 */
public interface PrivateLetterDeleteInterface {
    // 删除成功
    void success(int index);

    // 删除失败
    void failed(String msg);
}
