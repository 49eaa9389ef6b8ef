package com.galvivan.models.group;

import Jjd.messagePush.vo.hardware.req.HwListReq;
import Jjd.messagePush.vo.hardware.resp.HwListResp;
import Jjd.messagePush.vo.mainpage.req.GroupListInitReq;
import Jjd.messagePush.vo.mainpage.req.GroupListReq;
import Jjd.messagePush.vo.mainpage.resp.GroupListIncResp;
import Jjd.messagePush.vo.mainpage.resp.GroupListResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Consumer;
import com.galvivan.bean.Group;
import com.galvivan.bean.GroupMember;
import com.galvivan.bean.Hardware;
import com.galvivan.bean.UpdateRedDot;
import com.galvivan.db.CacheControllerDao;
import com.galvivan.db.ConsumerDao;
import com.galvivan.db.GroupDao;
import com.galvivan.db.HwGroupDao;
import com.galvivan.db.HwGroupDiscussDao;
import com.galvivan.db.HwGroupMemberDao;
import com.galvivan.db.HwGroupVoiceDao;
import com.galvivan.models.group.interfaces.GroupListInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.StringTools;
import com.galvivan.util.TimeUtils;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 群组静态数据模块接口
 */
public class MyGroupListModel implements OnMinaCallBackInterface{

    private Context context;
    //群分页用的是普通群中的页数进行分页
    private int page;
    private int pageSize;
    private int initCount;
    private ConsumerDao consumerDao;
    private GroupDao dao;
    private HwGroupDao hwGroupDao;

    private CacheControllerDao controllerDao;

    private List<Group> normalList,hwList;

    private List<Long> redList;

    //关于初始化群组相关属性
    private List<Long> liveList;
    private List<Long> reqList;
    //分页群组数据源  包括群组所有数据
    private GroupListInterface groupInterface;
    private long userId;
    private List<Long> groupIdArray;
    private int lastUpdTime;
    private boolean isFail = false;
    private boolean isInit = false;
    private boolean isForRed = false;
    /**
     * Handler() binds to the Looper of the thread that builds this model, so groups reach
     * groupInterface on that thread. The red-dot flag is set and an event is posted once for each
     * group with new messages.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<Group>  groups = (List<Group>) msg.obj;
            if(groups != null)
            for (int i=0;i<groups.size();i++)
            {
                if(groups.get(i).getNewMessage()>0)
                {
                    BasicUtil.trends_group_has_dynamic= 1 ;
                    EventBus.getDefault().post(new UpdateRedDot("MainPage_TrendsFragment"));
                }
            }
            if(groupInterface!=null){
                groupInterface.success(groups);
            }
        }
    };

    /**
     * 为初始化得到的群写入新消息数并入库，再读出首页数据交给UI
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Message message = new Message();
            if (normalList != null && normalList.size() > 0)
            {
                for (int i=0;i<normalList.size();i++)
                {
                    if (groupIdArray != null)
                    {
                        for (int j=0;j<groupIdArray.size();j++)
                        {
                            // groupIdArray and redList are index-aligned: redList[j] is the
                            // new-message count for groupIdArray[j]. For example, ids [7, 9] with
                            // counts [0, 3] give group 9 a newMessage of 3 and leave group 7 at 0.
                            if (normalList.get(i).getGroupId() == groupIdArray.get(j).longValue())
                                normalList.get(i).setNewMessage(redList.get(j));
                        }
                    }
                }
                dao.insertGroups(normalList);
            }
            // The page is read back from the database after insert, so the UI gets stored rows.
            // Hardware groups use a fixed page size of 50 and always come before normal groups.
            normalList = dao.selectGroupList(userId+"",page,pageSize);
            hwList = hwGroupDao.selectGroupList(userId,page,50);
            List<Group> groupList = new ArrayList<>();
            groupList.clear();
            groupList.addAll(hwList);
            groupList.addAll(normalList);
            message.obj = groupList;
            handler.sendMessage(message);
        }
    };

    public MyGroupListModel(Context context)
    {
        this.context = context;
        this.dao = GroupDao.getInstance(context);
        this.hwGroupDao = HwGroupDao.getInstance(context);
        this.controllerDao = CacheControllerDao.getInstance(context);
        this.consumerDao = ConsumerDao.getInstance(context);
        liveList = new ArrayList<>();
        reqList = new ArrayList<>();
        normalList = new ArrayList<>();
        hwList = new ArrayList<>();
        hwGroupMemberDao = HwGroupMemberDao.getInstance(context);
        hwGroupVoiceDao = HwGroupVoiceDao.getInstance(context);
        hwGroupDiscussDao = HwGroupDiscussDao.getInstance(context);
    }

    /**
     * 获取分页群组数据  请求参考另一个接口函数  获取增量列表以及分页数据
     */
    public void getGroupList(final long userId, final int page, final int pageSize, GroupListInterface groupInterface)
    {
        this.userId = userId;
        this.page = page;
        this.pageSize = pageSize;
        this.groupInterface = groupInterface;

        // The stored page is shown right away on a background thread. The network sync below then
        // refreshes it through the same handler.
        new Thread(new Runnable() {
            @Override
            public  void run() {
                normalList = dao.selectGroupList(userId+"",page,pageSize);
                hwList = hwGroupDao.selectGroupList(userId,page,50);
                List<Group> groupList = new ArrayList<>();
                groupList.clear();
                groupList.addAll(hwList);
                groupList.addAll(normalList);
                Message message = new Message();
                message.obj = groupList;
                handler.sendMessage(message);
            }
        }).start();
        // Only page 1 triggers a sync with the server.
        if (page > 1)
            return;
        // The stored "_group" time is in seconds, like updateTime below, and must parse as a
        // number.
        lastUpdTime = Integer.parseInt(controllerDao.getUpdateTime("_group"));
        long updateTime = new Date().getTime()/1000;
        //刚刚登陆
        if (lastUpdTime == 0)
        {
            List<Long> list = StringTools.stringToIdList(AppApplication.consumer.getGroupIdArray());
            if (list != null && list.size() > 0)
                initGroup(list);
            else {
                initCount = 0;
                isInit = true;
                GroupListReq req = new GroupListReq.Builder().userId(userId).lastUpdTime((long) lastUpdTime).build();
                SocketManager.getInstance(context).sendRequest(-268177400, req.toByteArray(), this);
            }

        }else if (updateTime - lastUpdTime > controllerDao.getInterval("_group") || isFail)
        {
            initCount = 0;
            isInit = true;
            GroupListReq req = new GroupListReq.Builder().userId(userId).lastUpdTime((long) lastUpdTime).build();
            SocketManager.getInstance(context).sendRequest(-268177400, req.toByteArray(), this);
        }

        // Hardware groups are refreshed on their own "hwgroup" interval, whether or not the normal
        // groups were synced.
        long hwLastUpdTime = Long.parseLong(controllerDao.getUpdateTime("hwgroup"));
        if ((updateTime - hwLastUpdTime) > controllerDao.getInterval("hwgroup"))
        {
            getHwGroupList(AppApplication.consumer.getUserId());
        }

    }

    public void getGroupListForRed(long user_id)
    {
        // If a stored group in the first 50 already has new messages, the red dot is set and no
        // request is sent.
        normalList = dao.selectGroupList(user_id+"",1,50);
         if (normalList != null && normalList.size() > 0)
         {
             for (int i=0;i<normalList.size();i++)
             {
                 if (normalList.get(i).getNewMessage() > 0)
                 {
                         BasicUtil.trends_group_has_dynamic= 1 ;
                         EventBus.getDefault().post(new UpdateRedDot("MainPagerActivity"));
                     normalList.clear();
                     return;
                 }
             }
         }
        lastUpdTime = Integer.parseInt(controllerDao.getUpdateTime("_group"));
        // Only runs after at least one sync. isForRed makes getIncrementGroupList set the red dot
        // instead of fetching group details.
        if (lastUpdTime != 0)
        {
            isForRed =true;
            GroupListReq req = new GroupListReq.Builder().userId(user_id).lastUpdTime((long) lastUpdTime).build();
            SocketManager.getInstance(context).sendRequest(-268177400, req.toByteArray(), new OnMinaCallBackInterface() {
                @Override
                public void loading() {

                }
                @Override
                public void success(MsgCmdVo msg) {
                    getIncrementGroupList(msg);
                }
                @Override
                public void failed(int respCode) {

                }
            });
        }
    }

    /**
     * 群组初始化请求
     */
    private void initGroup(List<Long> idArray)
    {
        // liveList holds the ids still to be requested and is rebuilt from idArray on every call.
        // An empty list sends nothing, which ends the batch chain.
        liveList.clear();
        liveList.addAll(idArray);
        if (idArray.isEmpty())
            return;
        // Ids are requested in batches. With more than 50 ids, a slice from the end of the list
        // goes first. Each init response in success() removes that slice from liveList and calls
        // initGroup with what is left, so the batches chain until the list is empty.
        if (idArray.size() > 50)
        {
            reqList = idArray.subList(idArray.size() - 50,idArray.size());
            GroupListInitReq req = new GroupListInitReq.Builder().userId(userId).groupIdArray(reqList).build();
            SocketManager.getInstance(context).sendRequest(-268177403, req.toByteArray(), this);
        }else
        {
            reqList = idArray;
            GroupListInitReq req = new GroupListInitReq.Builder().userId(userId).groupIdArray(idArray).build();
            SocketManager.getInstance(context).sendRequest(-268177403, req.toByteArray(), this);
        }
    }

    @Override
    public void loading() {

    }

    @Override
    public void success(MsgCmdVo msg) {
        isFail = false;
        // isInit tells the incremental-list reply apart from init-batch replies. The incremental
        // reply leads to initGroup(groupIdArray), whose replies come back here with isInit false.
        if (isInit)
        {
            isInit = false;
            getIncrementGroupList(msg);
        }else
        {
            initCount++;
            // The next batch is requested before this reply is parsed, so replies can arrive while
            // later batches are still pending.
            for (long  id : reqList)
            {
                liveList.remove(Long.valueOf(id));
            }
            List<Long> list = new ArrayList<>();
            list.addAll(liveList);

            initGroup(list);

            if (msg == null && groupInterface != null)
            {
                groupInterface.success(new ArrayList<Group>());
            }else
            {
                final List<Group> groups = toGroupList(msg);
                // Only the first batch goes through runnable, which merges the new-message counts
                // and refreshes the UI. Later batches are only stored.
                if (initCount == 1)
                {
                    normalList = groups;
                    new Thread(runnable).start();
                }else
                {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (groups != null && groups.size() > 0)
                                dao.insertGroups(groups);
                        }
                    }).start();
                }
            }
        }
    }

    @Override
    public void failed(int respCode) {
        // isFail forces the next page-1 getGroupList to sync regardless of the interval.
        isFail = true;
        if (groupInterface != null)
        {
            // Only codes 501, 503 and 504 reach the UI. Any other code just marks the failure.
            switch (respCode)
            {
                case 501 : groupInterface.failed(context.getString(R.string.connectFail),lastUpdTime);
                    break;
                case 503 : groupInterface.failed(context.getString(R.string.overTime),lastUpdTime);
                    break;
                case 504 : groupInterface.failed(context.getString(R.string.noNetwork),lastUpdTime);
                    break;
            }
        }
    }


    /**
     * 获取增量群组列表  主要是为了获取是否存在新群信息
     */
    private void getIncrementGroupList(MsgCmdVo msg)
    {
        try{
            // Only the incremental-list reply type is handled. If state is not 200, the server's
            // message goes to the UI.
            if (msg.getMsgType() == -268177400)
            {
                GroupListIncResp incResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(),GroupListIncResp.class);
                if (incResp.state.longValue() == 200L)
                {
                    groupIdArray = incResp.result.groupIdArray;
                    redList =  incResp.result.updCountArray;
                   if (isForRed)
                   {
                       for (int i=0;i<redList.size();i++)
                       {
                           if (redList.get(i) > 0)
                           {

                               BasicUtil.trends_group_has_dynamic= 1 ;
                               EventBus.getDefault().post(new UpdateRedDot("MainPagerActivity"));
                           }
                       }
                   } else
                    {
                        initGroup(groupIdArray);
                    }

                }else if (groupInterface!=null){
                    groupInterface.failed(incResp.msg,lastUpdTime);
                }
            }
        }catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 请求初始化群组信息
     */
    private List<Group> toGroupList(MsgCmdVo msg)
    {
        // An empty list comes back for another message type, a non-200 state or a parse error.
        List<Group> list = new ArrayList<>();
        try{
            if (msg.getMsgType() == -268177403)
            {
                GroupListResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(),GroupListResp.class);
                if (resp.state.longValue() == 200L)
                {
                    List<GroupListResp.ObjGroup> groups = resp.result.ObjGroup;
                    // The server's request time becomes the next lastUpdTime, so later incremental
                    // requests count from the server's clock. This is written for every batch.
                    controllerDao.updateUpdateTime("_group",resp.result.thisReqTime.longValue());
                    Group group = null;

                    for (GroupListResp.ObjGroup objGroup : groups)
                    {
                        group = new Group();
                        group.setOwnId(AppApplication.consumer.getUserId());
                        group.setGroupId(objGroup.groupId);
                        group.setGroupName(objGroup.groupName);
                        group.setGroupMasterId(objGroup.groupMasterId);
                        group.setGroupMaster(objGroup.groupMasterName);
                        group.setMasterAvatar(objGroup.groupMasterAvatar);
                        group.setPicturePath(objGroup.groupLogo);
                        group.setGroupMembers(objGroup.memberCount);
                        group.setVoiceCount(objGroup.voiceCount);
                        group.setGroupDesc(objGroup.groupDesc);
                        group.setCreateTime(objGroup.createTime);
                        group.setUpdateTime(objGroup.lastUpdTime);
                        list.add(group);
                    }
                }
            }
        }catch (IOException e)
        {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 更新本地数据库 比对本地与云端的群组信息 溢出本地没有的群信息
     */
    public void initIdArray()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long userInitTime = Long.parseLong(controllerDao.getUpdateTime("user"));
                long interal = controllerDao.getInterval("user");
                long thisTime = new Date().getTime() / 1000;
                // Runs at most once per "user" interval. Local groups whose ids are not in the
                // last logged-in consumer's id list are deleted. For example, consumer ids [1, 2]
                // and local ids [1, 2, 5] delete group 5. An empty or null consumer list deletes
                // nothing.
                if (thisTime - userInitTime >= interal)
                {
                    Consumer consumer = consumerDao.getLastLoginUserInfo();
                    List<Long> conList = StringTools.stringToIdList(consumer.getGroupIdArray());
                    if (conList != null && conList.size() >= 1)
                    {
                        List<Long> tempList = dao.getIdArray(AppApplication.consumer.getUserId() + "");
                        List<Long> delList = new ArrayList<>();
                        for (long conId : conList)
                        {
                            for (long groupId : tempList)
                            {
                                if (conId == groupId)
                                    delList.add(groupId);
                            }
                        }
                        tempList.removeAll(delList);
                        for (long id : tempList)
                        {
                            dao.deleteGroup(id+"",AppApplication.consumer.getUserId()+"");
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * 清空 群组消息
     */
    public void updateGroupMessage(String groupId,long type)
    {
        // Sets the stored newMessage count of this group to 0.
        String[] fields = {"newMessage"};
        String[] updDate = {"0"};
        if (dao != null)
        {
            dao.updateGroup(fields,updDate,groupId);
        }
    }

    //-------------------------------硬件群相关------------------------------
    private HwGroupMemberDao hwGroupMemberDao;
    private HwGroupVoiceDao hwGroupVoiceDao;
    private HwGroupDiscussDao hwGroupDiscussDao;
    private boolean isHwGroupRed = false;

    public void getHwGroupList(long userId)
    {
        // lastReqTime 0 asks for the full hardware list every time, which is why initHwGroupList
        // replaces all local hardware data.
        HwListReq req = new HwListReq.Builder().userId(userId).lastReqTime(0L).build();
        SocketManager.getInstance(context).sendRequest(-267259888, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }
            @Override
            public void success(MsgCmdVo msg) {
                initHwGroupList(msg);
            }
            @Override
            public void failed(int respCode) {
            }
        });
    }
    List<Group> hwGroupList = new ArrayList<>();
    List<String> newIdArray = new ArrayList<>();

    /**
     * 把硬件群添加进我的群组列表
     */
    private void initHwGroupList(MsgCmdVo msg)
    {
        if (msg.getMsgType() == -267259888)
        {
            try {
                HwListResp hwListResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(),HwListResp.class);
                if (hwListResp.state.longValue() == 200L)
                {
                    controllerDao.updateUpdateTime("hwgroup", TimeUtils.getSystemTime());
                    List<HwListResp.ObjHardware> objHardwares = hwListResp.objHardware;
                    hwGroupList.clear();
                    newIdArray.clear();
                    // The global hardware map is rebuilt from this reply only.
                    AppApplication.hardwareList.clear();
                    HwGroupMemberDao memberDao = HwGroupMemberDao.getInstance(context);
                    for (HwListResp.ObjHardware objHardware : objHardwares)
                    {
                        //硬件添加进list
                        Hardware hardware = new Hardware();
                        hardware.setSerialNum(objHardware.serialNum);
                        hardware.setAvatar(objHardware.avatar);
                        hardware.setNickname(objHardware.nickname);
                        hardware.setDesc(objHardware.desc);
                        hardware.setMasterId(objHardware.masterId);
                        hardware.setMasterNickname(objHardware.masterNickname);
                        hardware.setState(objHardware.state);
                        hardware.setMemberCount(objHardware.memberCount);
                        hardware.setOwnerId(AppApplication.consumer.getUserId());
                        AppApplication.hardwareList.put(objHardware.serialNum,hardware);

                        List<GroupMember> groupMembers = new ArrayList<>();
                        List<HwListResp.ObjHardware.ObjMember> objMembers = objHardware.objMember;
                        for (HwListResp.ObjHardware.ObjMember objMember : objMembers)
                        {
                            GroupMember groupMember = new GroupMember();
                            groupMember.setUserId(objMember.userId);
                            groupMember.setAvatar(objMember.avatar);
                            groupMember.setHardware(false);
                            groupMember.setHardwareInfo(hardware);
                            groupMember.setOwnerId(AppApplication.consumer.getUserId());
                            groupMembers.add(groupMember);
                        }
                       // Each device is also stored as one of its own members, with userId 0 and
                       // the hardware flag set.
                       GroupMember groupMember = new GroupMember();
                        groupMember.setUserId(0L);
                        groupMember.setOwnerId(AppApplication.consumer.getUserId());
                        groupMember.setAvatar(objHardware.avatar);
                        groupMember.setNickName(objHardware.nickname);
                        groupMember.setHardware(true);
                        groupMember.setHardwareInfo(hardware);
                        groupMembers.add(groupMember);

                        if (groupMembers.size() > 0)
                            memberDao.insertMember(groupMembers,AppApplication.consumer.getUserId(),objHardware.serialNum);

                        //硬件群添加进群组列表
                        Group group = new Group();
                        group.setHardwareInfo(hardware);
                        group.setHardwareGroup(true);
                            group.setGroupDesc(objHardware.desc);
                            group.setPicturePath(BasicUtil.getPictureAddress(objHardware.avatar));
                            group.setOwnId(AppApplication.consumer.getUserId());
                            // Member, voice and discussion ids are read from the stored group so
                            // they survive the re-insert below.
                            group.setMemberUserId(hwGroupDao.getMemberIdArray(objHardware.serialNum,AppApplication.consumer.getUserId()));
                            group.setGroupVoiceId(hwGroupDao.getVoiceIdArray(objHardware.serialNum,AppApplication.consumer.getUserId()));
                            group.setGroupDiscussId(hwGroupDao.getDiscussIdArray(objHardware.serialNum,AppApplication.consumer.getUserId()));
                            group.setUpdateTime(TimeUtils.getSystemTime());
                            group.setGroupMembers(objHardware.memberCount);
                        hwGroupList.add(group);
                        newIdArray.add(objHardware.serialNum);
                    }

                    //把硬件群添加入库
                    new Thread() {
                        @Override
                        public void run() {
                            List<String> idList = hwGroupDao.getIdArray(AppApplication.consumer.getUserId());
                            // Any stored hardware group whose serial number is missing from the
                            // reply is dropped, along with its members, voices and discussions,
                            // before the new list is inserted.
                            for (String id : idList)
                            {
                                if (!newIdArray.contains(id))
                                {
                                    hwGroupDao.deleteGroup(id ,AppApplication.consumer.getUserId());
                                    hwGroupMemberDao.deleteAll(id,AppApplication.consumer.getUserId());
                                    hwGroupVoiceDao.deleteAll(id,AppApplication.consumer.getUserId());
                                    hwGroupDiscussDao.deleteAll(id, AppApplication.consumer.getUserId());
                                }
                            }
                            hwGroupDao.insertGroups(hwGroupList);

                            // 群组列表加载到UI
                            normalList = dao.selectGroupList(AppApplication.consumer.getUserId()+"",page,pageSize);
                            hwList = hwGroupDao.selectGroupList(AppApplication.consumer.getUserId(),page,50);
                            List<Group> groupList = new ArrayList<>();
                            groupList.clear();
                            groupList.addAll(hwList);
                            groupList.addAll(normalList);
                            Message msg = handler.obtainMessage();
                            msg.obj = groupList;
                            handler.sendMessage(msg);
                        }
                    }.start();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
