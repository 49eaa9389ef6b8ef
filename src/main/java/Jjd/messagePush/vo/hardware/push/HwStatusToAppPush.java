/*
 * Defines the protobuf message a device sends to the app to report its state, built on the Wire
 * runtime. It carries playback state (serial number, current voice, mode, volume, status), related
 * user details, and battery, charging, sleep and timer readings, plus a repeated nested ObjVoice
 * list with one entry per track. Callers fill a Builder through chained setters, then build()
 * calls checkRequiredFields before handing the builder to the private constructor, which delegates
 * to the public all-fields constructor. Instances are immutable, compare field by field, and cache
 * their hash code in the inherited hashCode field once it has been computed.
 */
package Jjd.messagePush.vo.hardware.push;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * Each field's ProtoField tag, not its name, identifies it in the encoded form. Renumbering a tag
 * or changing its Datatype breaks decoding of messages that are already encoded.
 */
public final class HwStatusToAppPush extends Message {

  /**
   * Fixed Java serialization version; changing it makes previously serialized instances
   * unreadable.
   */
  private static final long serialVersionUID = 0L;

  /**
   * Proto default values for each field. The constructors never apply them, so an unset field
   * stays null and a reader has to fall back to these constants itself.
   */
  public static final String DEFAULT_SERIALNUM = "";
  public static final Long DEFAULT_VOICEID = 0L;
  /**
   * Default for the repeated objVoice field is an empty list rather than null.
   */
  public static final List<ObjVoice> DEFAULT_OBJVOICE = Collections.emptyList();
  public static final Long DEFAULT_PLAYMODE = 0L;
  public static final Long DEFAULT_VOLUME = 0L;
  public static final Long DEFAULT_STATUS = 0L;
  public static final Long DEFAULT_RELTYPE = 0L;
  public static final String DEFAULT_RELID = "";
  public static final Long DEFAULT_VOICETYPE = 0L;
  public static final Long DEFAULT_USERID = 0L;
  public static final String DEFAULT_NICKNAME = "";
  public static final String DEFAULT_AVATAR = "";
  public static final Long DEFAULT_LEVEL = 0L;
  public static final Integer DEFAULT_POWER = 0;
  public static final Integer DEFAULT_POWERSTATUS = 0;
  public static final Integer DEFAULT_SLEEPMODE = 0;
  public static final Integer DEFAULT_TIMING = 0;
  public static final Long DEFAULT_APPVOICETYPE = 0L;

  /**
   * 序列号
   */
  @ProtoField(tag = 1, type = Datatype.STRING, label = Label.REQUIRED)
  public final String serialNum;

  /**
   * 声音Id
   */
  @ProtoField(tag = 2, type = Datatype.INT64)
  public final Long voiceId;

  /**
   * 音乐信息列表
   */
  @ProtoField(tag = 3, messageType = ObjVoice.class, label = Label.REPEATED)
  public final List<ObjVoice> objVoice;

  /**
   * 播放模式
   */
  @ProtoField(tag = 4, type = Datatype.INT64, label = Label.REQUIRED)
  public final Long playMode;

  /**
   * 音量
   */
  @ProtoField(tag = 5, type = Datatype.INT64, label = Label.REQUIRED)
  public final Long volume;

  /**
   * 播放状态
   */
  @ProtoField(tag = 6, type = Datatype.INT64, label = Label.REQUIRED)
  public final Long status;

  /**
   * 关联类型
   */
  @ProtoField(tag = 7, type = Datatype.INT64)
  public final Long relType;

  /**
   * 关联id
   */
  @ProtoField(tag = 8, type = Datatype.STRING)
  public final String relId;

  /**
   * 内容类型
   */
  @ProtoField(tag = 9, type = Datatype.INT64)
  public final Long voiceType;

  /**
   * 用户ID
   */
  @ProtoField(tag = 10, type = Datatype.INT64)
  public final Long userId;

  /**
   * 呢称
   */
  @ProtoField(tag = 11, type = Datatype.STRING)
  public final String nickname;

  /**
   * 头像
   */
  @ProtoField(tag = 12, type = Datatype.STRING)
  public final String avatar;

  /**
   * Optional INT64 at tag 13 with no description; like the other optional fields it may be null in
   * a built message.
   */
  @ProtoField(tag = 13, type = Datatype.INT64)
  public final Long level;

  /**
   * 电池电量
   */
  @ProtoField(tag = 14, type = Datatype.INT32)
  public final Integer power;

  /**
   * 充电状态
   */
  @ProtoField(tag = 15, type = Datatype.INT32)
  public final Integer powerStatus;

  /**
   * 休眠状态
   */
  @ProtoField(tag = 16, type = Datatype.INT32)
  public final Integer sleepMode;

  /**
   * 定时
   */
  @ProtoField(tag = 17, type = Datatype.INT32)
  public final Integer timing;

  /**
   * 播放类型
   */
  @ProtoField(tag = 18, type = Datatype.INT64)
  public final Long appVoiceType;

  /**
   * Assigns the arguments exactly as given, with no REQUIRED check and no defaults. A message made
   * here can therefore have a null serialNum, playMode, volume or status; only Builder.build()
   * enforces those four.
   */
  public HwStatusToAppPush(String serialNum, Long voiceId, List<ObjVoice> objVoice, Long playMode, Long volume, Long status, Long relType, String relId, Long voiceType, Long userId, String nickname, String avatar, Long level, Integer power, Integer powerStatus, Integer sleepMode, Integer timing, Long appVoiceType) {
    this.serialNum = serialNum;
    this.voiceId = voiceId;
    // Only this list field goes through the base class's immutableCopyOf. Every other field is a
    // String or a boxed number, which is immutable, and is stored directly.
    this.objVoice = immutableCopyOf(objVoice);
    this.playMode = playMode;
    this.volume = volume;
    this.status = status;
    this.relType = relType;
    this.relId = relId;
    this.voiceType = voiceType;
    this.userId = userId;
    this.nickname = nickname;
    this.avatar = avatar;
    this.level = level;
    this.power = power;
    this.powerStatus = powerStatus;
    this.sleepMode = sleepMode;
    this.timing = timing;
    this.appVoiceType = appVoiceType;
  }

  /**
   * Reached only from Builder.build(). Java requires this(...) to come first, so setBuilder runs
   * after every field has been assigned, giving the builder to the Message base class.
   */
  private HwStatusToAppPush(Builder builder) {
    this(builder.serialNum, builder.voiceId, builder.objVoice, builder.playMode, builder.volume, builder.status, builder.relType, builder.relId, builder.voiceType, builder.userId, builder.nickname, builder.avatar, builder.level, builder.power, builder.powerStatus, builder.sleepMode, builder.timing, builder.appVoiceType);
    setBuilder(builder);
  }

  /**
   * Two pushes are equal only when all 18 fields match under the base class's two-argument equals
   * helper. The reference check returns early, and instanceof rejects null and any other type.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof HwStatusToAppPush)) return false;
    HwStatusToAppPush o = (HwStatusToAppPush) other;
    return equals(serialNum, o.serialNum)
        && equals(voiceId, o.voiceId)
        && equals(objVoice, o.objVoice)
        && equals(playMode, o.playMode)
        && equals(volume, o.volume)
        && equals(status, o.status)
        && equals(relType, o.relType)
        && equals(relId, o.relId)
        && equals(voiceType, o.voiceType)
        && equals(userId, o.userId)
        && equals(nickname, o.nickname)
        && equals(avatar, o.avatar)
        && equals(level, o.level)
        && equals(power, o.power)
        && equals(powerStatus, o.powerStatus)
        && equals(sleepMode, o.sleepMode)
        && equals(timing, o.timing)
        && equals(appVoiceType, o.appVoiceType);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field holds 0 until the first computation. A message whose real hash
    // is 0 is recomputed on every call but still returns the same value, and concurrent first
    // calls each store that same value.
    int result = hashCode;
    if (result == 0) {
      // The hash is built as a polynomial with multiplier 37 over the fields in declaration order.
      // For example, with only serialNum "a" set this gives 97, then 97*37+0 = 3589 for a null
      // voiceId, then 3589*37+1 = 132794 for objVoice. Later steps keep multiplying and wrap
      // around on int overflow.
      result = serialNum != null ? serialNum.hashCode() : 0;
      result = result * 37 + (voiceId != null ? voiceId.hashCode() : 0);
      // A null list contributes 1. An empty list also hashes to 1 under the List contract, so a
      // null and an empty objVoice hash alike.
      result = result * 37 + (objVoice != null ? objVoice.hashCode() : 1);
      result = result * 37 + (playMode != null ? playMode.hashCode() : 0);
      result = result * 37 + (volume != null ? volume.hashCode() : 0);
      result = result * 37 + (status != null ? status.hashCode() : 0);
      result = result * 37 + (relType != null ? relType.hashCode() : 0);
      result = result * 37 + (relId != null ? relId.hashCode() : 0);
      result = result * 37 + (voiceType != null ? voiceType.hashCode() : 0);
      result = result * 37 + (userId != null ? userId.hashCode() : 0);
      result = result * 37 + (nickname != null ? nickname.hashCode() : 0);
      result = result * 37 + (avatar != null ? avatar.hashCode() : 0);
      result = result * 37 + (level != null ? level.hashCode() : 0);
      result = result * 37 + (power != null ? power.hashCode() : 0);
      result = result * 37 + (powerStatus != null ? powerStatus.hashCode() : 0);
      result = result * 37 + (sleepMode != null ? sleepMode.hashCode() : 0);
      result = result * 37 + (timing != null ? timing.hashCode() : 0);
      result = result * 37 + (appVoiceType != null ? appVoiceType.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Nested message for one track in objVoice. voiceId, voiceName, voicePath, voiceLength and
   * downloadStatus are REQUIRED, voicePic is a repeated string list and appVoiceType is optional.
   * It follows the same constructor, equals, cached-hash and Builder pattern as the outer message.
   */
  public static final class ObjVoice extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Defaults for ObjVoice fields; as in the outer class, the constructors do not substitute them
     * for nulls.
     */
    public static final Long DEFAULT_VOICEID = 0L;
    public static final String DEFAULT_VOICENAME = "";
    public static final String DEFAULT_VOICEPATH = "";
    public static final List<String> DEFAULT_VOICEPIC = Collections.emptyList();
    public static final Long DEFAULT_VOICELENGTH = 0L;
    public static final Long DEFAULT_DOWNLOADSTATUS = 0L;
    public static final Long DEFAULT_APPVOICETYPE = 0L;

    /**
     * 声音ID
     */
    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public final Long voiceId;

    /**
     * 名称
     */
    @ProtoField(tag = 2, type = Datatype.STRING, label = Label.REQUIRED)
    public final String voiceName;

    /**
     * 播放路径
     */
    @ProtoField(tag = 3, type = Datatype.STRING, label = Label.REQUIRED)
    public final String voicePath;

    /**
     * Repeated STRING at tag 4. It is the only list in ObjVoice and the only field that goes
     * through immutableCopyOf and, in the builder, checkForNulls.
     */
    @ProtoField(tag = 4, type = Datatype.STRING, label = Label.REPEATED)
    public final List<String> voicePic;

    /**
     * 音乐时长
     */
    @ProtoField(tag = 5, type = Datatype.INT64, label = Label.REQUIRED)
    public final Long voiceLength;

    /**
     * 下载状态
     */
    @ProtoField(tag = 6, type = Datatype.INT64, label = Label.REQUIRED)
    public final Long downloadStatus;

    /**
     * 类型
     */
    @ProtoField(tag = 7, type = Datatype.INT64)
    public final Long appVoiceType;

    /**
     * Stores the values without a REQUIRED check, so the five required fields may be null on this
     * path.
     */
    public ObjVoice(Long voiceId, String voiceName, String voicePath, List<String> voicePic, Long voiceLength, Long downloadStatus, Long appVoiceType) {
      this.voiceId = voiceId;
      this.voiceName = voiceName;
      this.voicePath = voicePath;
      this.voicePic = immutableCopyOf(voicePic);
      this.voiceLength = voiceLength;
      this.downloadStatus = downloadStatus;
      this.appVoiceType = appVoiceType;
    }

    /**
     * Used only by ObjVoice.Builder.build(); setBuilder comes after the delegating this(...) call,
     * which Java requires to be first.
     */
    private ObjVoice(Builder builder) {
      this(builder.voiceId, builder.voiceName, builder.voicePath, builder.voicePic, builder.voiceLength, builder.downloadStatus, builder.appVoiceType);
      setBuilder(builder);
    }

    /**
     * Equal only when all seven fields match under the base class's equals helper.
     */
    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof ObjVoice)) return false;
      ObjVoice o = (ObjVoice) other;
      return equals(voiceId, o.voiceId)
          && equals(voiceName, o.voiceName)
          && equals(voicePath, o.voicePath)
          && equals(voicePic, o.voicePic)
          && equals(voiceLength, o.voiceLength)
          && equals(downloadStatus, o.downloadStatus)
          && equals(appVoiceType, o.appVoiceType);
    }

    @Override
    public int hashCode() {
      // Same caching scheme as the outer hashCode: 0 means not yet computed.
      int result = hashCode;
      if (result == 0) {
        result = voiceId != null ? voiceId.hashCode() : 0;
        result = result * 37 + (voiceName != null ? voiceName.hashCode() : 0);
        result = result * 37 + (voicePath != null ? voicePath.hashCode() : 0);
        // A null voicePic adds 1, the same value an empty list's hashCode gives.
        result = result * 37 + (voicePic != null ? voicePic.hashCode() : 1);
        result = result * 37 + (voiceLength != null ? voiceLength.hashCode() : 0);
        result = result * 37 + (downloadStatus != null ? downloadStatus.hashCode() : 0);
        result = result * 37 + (appVoiceType != null ? appVoiceType.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    /**
     * Mutable staging area for ObjVoice. Its public fields can be set directly or through setters
     * that return this for chaining, and nothing is validated until build().
     */
    public static final class Builder extends Message.Builder<ObjVoice> {

      public Long voiceId;

      public String voiceName;

      public String voicePath;

      public List<String> voicePic;

      public Long voiceLength;

      public Long downloadStatus;

      public Long appVoiceType;

      public Builder() {
      }

      /**
       * Seeds a builder from an existing message so a caller can change a few fields and build
       * again. The null check comes after super(message), so a null message reaches the base class
       * and leaves an empty builder.
       */
      public Builder(ObjVoice message) {
        super(message);
        if (message == null) return;
        this.voiceId = message.voiceId;
        this.voiceName = message.voiceName;
        this.voicePath = message.voicePath;
        // Only the list goes through copyOf; the other values are immutable Strings and boxed
        // Longs and are shared as they are.
        this.voicePic = copyOf(message.voicePic);
        this.voiceLength = message.voiceLength;
        this.downloadStatus = message.downloadStatus;
        this.appVoiceType = message.appVoiceType;
      }

      /**
       * 声音ID
       */
      public Builder voiceId(Long voiceId) {
        this.voiceId = voiceId;
        return this;
      }

      /**
       * 名称
       */
      public Builder voiceName(String voiceName) {
        this.voiceName = voiceName;
        return this;
      }

      /**
       * 播放路径
       */
      public Builder voicePath(String voicePath) {
        this.voicePath = voicePath;
        return this;
      }

      public Builder voicePic(List<String> voicePic) {
        // The list is passed through the base builder's checkForNulls before it is stored, which
        // none of the scalar setters do.
        this.voicePic = checkForNulls(voicePic);
        return this;
      }

      /**
       * 音乐时长
       */
      public Builder voiceLength(Long voiceLength) {
        this.voiceLength = voiceLength;
        return this;
      }

      /**
       * 下载状态
       */
      public Builder downloadStatus(Long downloadStatus) {
        this.downloadStatus = downloadStatus;
        return this;
      }

      /**
       * 类型
       */
      public Builder appVoiceType(Long appVoiceType) {
        this.appVoiceType = appVoiceType;
        return this;
      }

      /**
       * checkRequiredFields runs before construction, so a builder missing any of the five
       * REQUIRED values throws instead of returning an ObjVoice.
       */
      @Override
      public ObjVoice build() {
        checkRequiredFields();
        return new ObjVoice(this);
      }
    }
  }

  /**
   * Mutable staging area for HwStatusToAppPush, with the same direct-field or chained-setter usage
   * as ObjVoice.Builder. It is the only path that checks REQUIRED fields before a message exists.
   */
  public static final class Builder extends Message.Builder<HwStatusToAppPush> {

    public String serialNum;

    public Long voiceId;

    public List<ObjVoice> objVoice;

    public Long playMode;

    public Long volume;

    public Long status;

    public Long relType;

    public String relId;

    public Long voiceType;

    public Long userId;

    public String nickname;

    public String avatar;

    public Long level;

    public Integer power;

    public Integer powerStatus;

    public Integer sleepMode;

    public Integer timing;

    public Long appVoiceType;

    public Builder() {
    }

    /**
     * Copies every field of an existing push so a caller can adjust some of them and build a new
     * message. A null message leaves every field null after super(message) has run.
     */
    public Builder(HwStatusToAppPush message) {
      super(message);
      if (message == null) return;
      this.serialNum = message.serialNum;
      this.voiceId = message.voiceId;
      // The track list goes through copyOf, while the String and boxed-number fields are immutable
      // and are shared directly.
      this.objVoice = copyOf(message.objVoice);
      this.playMode = message.playMode;
      this.volume = message.volume;
      this.status = message.status;
      this.relType = message.relType;
      this.relId = message.relId;
      this.voiceType = message.voiceType;
      this.userId = message.userId;
      this.nickname = message.nickname;
      this.avatar = message.avatar;
      this.level = message.level;
      this.power = message.power;
      this.powerStatus = message.powerStatus;
      this.sleepMode = message.sleepMode;
      this.timing = message.timing;
      this.appVoiceType = message.appVoiceType;
    }

    /**
     * 序列号
     */
    public Builder serialNum(String serialNum) {
      // The setters store their argument without checks, null included, and return this. A
      // REQUIRED value such as serialNum is verified only when build() runs.
      this.serialNum = serialNum;
      return this;
    }

    /**
     * 声音Id
     */
    public Builder voiceId(Long voiceId) {
      this.voiceId = voiceId;
      return this;
    }

    /**
     * 音乐信息列表
     */
    public Builder objVoice(List<ObjVoice> objVoice) {
      // The list is passed through checkForNulls before it is stored; the scalar setters do no
      // such screening.
      this.objVoice = checkForNulls(objVoice);
      return this;
    }

    /**
     * 播放模式
     */
    public Builder playMode(Long playMode) {
      this.playMode = playMode;
      return this;
    }

    /**
     * 音量
     */
    public Builder volume(Long volume) {
      this.volume = volume;
      return this;
    }

    /**
     * 播放状态
     */
    public Builder status(Long status) {
      this.status = status;
      return this;
    }

    /**
     * 关联类型
     */
    public Builder relType(Long relType) {
      this.relType = relType;
      return this;
    }

    /**
     * 关联id
     */
    public Builder relId(String relId) {
      this.relId = relId;
      return this;
    }

    /**
     * 内容类型
     */
    public Builder voiceType(Long voiceType) {
      this.voiceType = voiceType;
      return this;
    }

    /**
     * 用户ID
     */
    public Builder userId(Long userId) {
      this.userId = userId;
      return this;
    }

    /**
     * 呢称
     */
    public Builder nickname(String nickname) {
      this.nickname = nickname;
      return this;
    }

    /**
     * 头像
     */
    public Builder avatar(String avatar) {
      this.avatar = avatar;
      return this;
    }

    /**
     * level is optional, so leaving it null does not affect build().
     */
    public Builder level(Long level) {
      this.level = level;
      return this;
    }

    /**
     * 电池电量
     */
    public Builder power(Integer power) {
      this.power = power;
      return this;
    }

    /**
     * 充电状态
     */
    public Builder powerStatus(Integer powerStatus) {
      this.powerStatus = powerStatus;
      return this;
    }

    /**
     * 休眠状态
     */
    public Builder sleepMode(Integer sleepMode) {
      this.sleepMode = sleepMode;
      return this;
    }

    /**
     * 定时
     */
    public Builder timing(Integer timing) {
      this.timing = timing;
      return this;
    }

    /**
     * 播放类型
     */
    public Builder appVoiceType(Long appVoiceType) {
      this.appVoiceType = appVoiceType;
      return this;
    }

    /**
     * build() needs serialNum, playMode, volume and status to be set; voiceId and the other fields
     * may stay null. Each call creates a new message from the builder's current values.
     */
    @Override
    public HwStatusToAppPush build() {
      checkRequiredFields();
      return new HwStatusToAppPush(this);
    }
  }
}
