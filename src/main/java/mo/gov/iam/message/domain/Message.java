/*
 * Holds one message's per-language titles and bodies (Tc, Sc, Pt, En plus a base value), its
 * scheduling dates and its status flags, and it can be serialized. Display text is worked out
 * lazily from the current application language and cached in displayTitle, displayContent and
 * summary, with summary built on top of getDisplayContent. refreshStatus and updateStatus
 * recompute isTop and isDisable against the current time through isInTopPeriod and
 * isInPublishPeriod. The caches are only refilled while empty, so a language change leaves cached
 * text as it was until those public fields are reset to empty.
 */
package mo.gov.iam.message.domain;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.language.LanguageType;
import mo.gov.iam.message.model.MessageType;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Message implements Serializable {

    /**
     * Fixed serialization id; changing it makes previously serialized instances fail to
     * deserialize.
     */
    public static final long serialVersionUID = -2553242690633713675L;

    public Long localId;
    public String id;
    public String appCode;
    public String traceId;
    public String type;
    /**
     * The empty defaults apply only through the no-argument constructor; the full constructor
     * stores whatever it is given, null included.
     */
    public String title = "";
    public String titleTc = "";
    public String titleSc = "";
    public String titlePt = "";
    public String titleEn = "";
    public String content = "";
    public String contentTc = "";
    public String contentSc = "";
    public String contentPt = "";
    public String contentEn = "";
    public Date modifiedTime;
    public Date sentTime;
    public Date topStartTime;
    public Date topEndTime;
    public Date publishStartTime;
    public Date publishEndTime;
    public boolean active;
    public String topic;
    public boolean read;
    public boolean archived;
    public boolean silent;
    /**
     * Compared as text against MessageType.Personal and MessageType.Topic names; a null or unknown
     * value matches neither, so isPersonal is false and the seven-day read rule is skipped.
     */
    public String messageType;
    public boolean isDisable;
    public boolean isTop;
    /**
     * refreshStatus sets this true when any of the four top or publish dates is present, and false
     * when all are null.
     */
    public boolean checkMode;

    /**
     * Lazy caches: an empty value means "not yet computed", so a computed result that is itself
     * null or empty is recomputed on every call.
     */
    public String displayTitle = "";
    public String displayContent = "";
    public String summary = "";

    /**
     * Assigns every field directly with no defaulting; the display caches keep their empty initial
     * values, so the first getter call computes them.
     */
    public Message(Long localId, String id, String appCode, String traceId, String type, String title, String titleTc,
                   String titleSc, String titlePt, String titleEn, String content, String contentTc, String contentSc,
                   String contentPt, String contentEn, Date modifiedTime, Date sentTime, Date topStartTime,
                   Date topEndTime, Date publishStartTime, Date publishEndTime, boolean active, String topic,
                   boolean read, boolean archived, boolean silent, String messageType, boolean isDisable, boolean isTop, boolean checkMode) {
        this.localId = localId;
        this.id = id;
        this.appCode = appCode;
        this.traceId = traceId;
        this.type = type;
        this.title = title;
        this.titleTc = titleTc;
        this.titleSc = titleSc;
        this.titlePt = titlePt;
        this.titleEn = titleEn;
        this.content = content;
        this.contentTc = contentTc;
        this.contentSc = contentSc;
        this.contentPt = contentPt;
        this.contentEn = contentEn;
        this.modifiedTime = modifiedTime;
        this.sentTime = sentTime;
        this.topStartTime = topStartTime;
        this.topEndTime = topEndTime;
        this.publishStartTime = publishStartTime;
        this.publishEndTime = publishEndTime;
        this.active = active;
        this.topic = topic;
        this.read = read;
        this.archived = archived;
        this.silent = silent;
        this.messageType = messageType;
        this.isDisable=isDisable;
        this.isTop=isTop;
        this.checkMode = checkMode;
    }

    public String getTitleEn() {
        return this.titleEn;
    }

    public String getTitlePt() {
        return this.titlePt;
    }

    public String getTitleSc() {
        return this.titleSc;
    }

    public String getTitleTc() {
        return this.titleTc;
    }

    public Date getTopEndTime() {
        return this.topEndTime;
    }

    public Date getTopStartTime() {
        return this.topStartTime;
    }

    public String getTopic() {
        return this.topic;
    }

    public String getTraceId() {
        return this.traceId;
    }

    public String getType() {
        return this.type;
    }

    public boolean isArchived() {
        return this.archived;
    }

    /**
     * TextUtils.equals treats null safely, so a null messageType simply yields false.
     */
    public boolean isPersonal() {
        if (TextUtils.equals(this.messageType, MessageType.Personal.toString())) {
            return true;
        }
        return false;
    }

    public boolean isRead() {
        return this.read;
    }

    public boolean isTop() {
        return isTop;
    }

    /**
     * Unlike updateStatus, this can also mark Topic messages read and it recomputes checkMode; it
     * reports no change flag. read is only ever set to true here, never back to false.
     */
    public void refreshStatus(){
        Date now = new Date();

        // Topic messages older than seven days are treated as read
        if(TextUtils.equals(this.messageType,MessageType.Topic.toString())){
            if(!read&&sentTime!=null){
                // Milliseconds since sending; a future sentTime gives a negative value and the
                // message stays unread.
                long flag=now.getTime()-sentTime.getTime();
                // The limit is 604,800,000 ms, which fits in an int. Sent 8 days ago gives
                // 691,200,000, which is larger, so the message becomes read; exactly 7 days is not
                // larger and stays unread.
                if(flag>7*24*60*60*1000){
                    read=true;
                }
            }
        }

        this.isTop=isInTopPeriod(now);
        // With no publish dates isInPublishPeriod returns true, so a message without a publish
        // window is never disabled.
        this.isDisable=!isInPublishPeriod(now);
        this.checkMode=!(topStartTime==null&&topEndTime==null&&publishStartTime==null&&publishEndTime==null);
    }

    /**
     * Recomputes only isTop and isDisable and returns true if either flipped; read and checkMode
     * are left untouched.
     */
    public boolean updateStatus() {
        Date now = new Date();
        boolean changed = false;

        boolean isTop = isInTopPeriod(now);
        if (this.isTop != isTop) {
            this.isTop = isTop;
            changed = true;
        }

        boolean isDisable = !isInPublishPeriod(now);
        if (this.isDisable != isDisable) {
            this.isDisable = isDisable;
            changed = true;
        }

        return changed;
    }

    public void setContentEn(String contentEn) {
        this.contentEn = contentEn;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setContentSc(String contentSc) {
        this.contentSc = contentSc;
    }

    public void setContentTc(String contentTc) {
        this.contentTc = contentTc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContentEn() {
        return this.contentEn;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public void setTitlePt(String titlePt) {
        this.titlePt = titlePt;
    }

    /**
     * Traditional Chinese is the default for any language not matched below, including a null
     * language. If the chosen variant is null or empty, the base content is used. For example,
     * with EN selected and contentEn set to "", the result is content.
     */
    public String getDisplayContent() {
        if (TextUtils.isEmpty(this.displayContent)) {
            this.displayContent = this.contentTc;
            String language = CustomApplication.getCurrentLanguageName();
            if (TextUtils.equals(language, LanguageType.ZH_CN.getName())) {
                this.displayContent = this.contentSc;
            } else if (TextUtils.equals(language, LanguageType.PT.getName())) {
                this.displayContent = this.contentPt;
            } else if (TextUtils.equals(language, LanguageType.EN.getName())) {
                this.displayContent = this.contentEn;
            }

            if (TextUtils.isEmpty(this.displayContent)) {
                this.displayContent = this.content;
            }
        }

        return this.displayContent;
    }

    /**
     * Same language choice as getDisplayContent, but with no fallback to the base title; the
     * result is trimmed, and a null title stays null.
     */
    public String getDisplayTitle() {
        if (TextUtils.isEmpty(this.displayTitle)) {
            this.displayTitle = this.titleTc;
            String language = CustomApplication.getCurrentLanguageName();
            if (TextUtils.equals(language, LanguageType.ZH_CN.getName())) {
                this.displayTitle = this.titleSc;
            } else if (TextUtils.equals(language, LanguageType.PT.getName())) {
                this.displayTitle = this.titlePt;
            } else if (TextUtils.equals(language, LanguageType.EN.getName())) {
                this.displayTitle = this.titleEn;
            }
            if(this.displayTitle!=null){
                this.displayTitle=this.displayTitle.trim();
            }
        }

        return this.displayTitle;
    }



    public String getId() {
        return this.id;
    }


    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getLocalId() {
        return this.localId;
    }

    public String getMessageType() {
        return this.messageType;
    }


    public Date getModifiedTime() {
        return this.modifiedTime;
    }

    public Date getPublishEndTime() {
        return this.publishEndTime;
    }


    public Date getPublishStartTime() {
        return this.publishStartTime;
    }


    /**
     * Returns the same field as isRead; isPinned and isArchive likewise mirror isTop and
     * isArchived.
     */
    public boolean hasBeenRead() {
        return this.read;
    }


    public Date getSentTime() {
        return this.sentTime;
    }

    public boolean isSilent() {
        return this.silent;
    }

    /**
     * Jsoup parses the display content as HTML and text() keeps only its text, which is cut to the
     * first 100 characters; a 250-character text yields its first 100. An empty result is
     * recomputed on the next call.
     */
    public String getSummary() {
        if (TextUtils.isEmpty(this.summary)) {
            Document document = Jsoup.parse(this.getDisplayContent());
            this.summary = document.text();
            if (this.summary.length() > 100) {
                this.summary = this.summary.substring(0, 100);
            }
        }

        return this.summary;
    }

    public String getTitle() {
        return this.title;
    }

    public void setModifiedTime(Date modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setContentPt(String contentPt) {
        this.contentPt = contentPt;
    }


    public void setPublishStartTime(Date publishStartTime) {
        this.publishStartTime = publishStartTime;
    }


    public void setSentTime(Date sentTime) {
        this.sentTime = sentTime;
    }


    public String getContent() {
        return this.content;
    }


    public void setTopStartTime(Date topStartTime) {
        this.topStartTime = topStartTime;
    }


    public String getContentPt() {
        return this.contentPt;
    }

    public String getContentSc() {
        return this.contentSc;
    }

    public String getContentTc() {
        return this.contentTc;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public boolean isDisable() {
        return this.isDisable;
    }

    public boolean isPinned() {
        return this.isTop;
    }

    /**
     * A value set here is overwritten by the next refreshStatus call.
     */
    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    public void setPublishEndTime(Date publishEndTime) {
        this.publishEndTime = publishEndTime;
    }

    public boolean isArchive() {
        return this.archived;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setTopEndTime(Date topEndTime) {
        this.topEndTime = topEndTime;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Overwritten by the next refreshStatus or updateStatus call, as is setTop.
     */
    public void setDisable(boolean isDisable) {
        this.isDisable = isDisable;
    }

    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }

    public boolean isCheckMode() {
        return this.checkMode;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * Both bounds are exclusive. With both dates set, only times strictly between them count
     * (window 10:00 to 12:00: 11:00 is true, 10:00 is false). With only a start date, any later
     * time counts; with only an end date, any earlier time counts; with neither, the result is
     * false. date must be non-null.
     */
    public final boolean isInTopPeriod(Date date) {
        if (this.topStartTime == null && this.topEndTime == null) {
            return false;
        } else {
            long time = date.getTime();
            if (this.topStartTime != null && this.topEndTime != null) {
                return time > this.topStartTime.getTime() && time < this.topEndTime.getTime();
            } else if (this.topStartTime != null && time > this.topStartTime.getTime()) {
                return true;
            } else {
                return this.topEndTime != null && time < this.topEndTime.getTime();
            }
        }
    }

    /**
     * Same interval rules as isInTopPeriod, except that having no dates at all means unrestricted
     * and returns true.
     */
    public final boolean isInPublishPeriod(Date date) {
        if (this.publishStartTime == null && this.publishEndTime == null) {
            return true;
        } else {
            long time = date.getTime();
            if (this.publishStartTime != null && this.publishEndTime != null) {
                return time > this.publishStartTime.getTime() && time < this.publishEndTime.getTime();
            } else {
                if (this.publishStartTime != null && time > this.publishStartTime.getTime()) {
                    return true;
                } else {
                    return this.publishEndTime != null && time < this.publishEndTime.getTime();
                }
            }
        }
    }

    public void setTitleTc(String titleTc) {
        this.titleTc = titleTc;
    }
    public void setTitleSc(String titleSc) {
        this.titleSc = titleSc;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setLocalId(Long localId) {
        this.localId = localId;
    }
    public void setArchived(boolean archived) {
        this.archived = archived;
    }
    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Leaves the text fields at "", the dates and localId null, and the flags false.
     */
    public Message(){}
}
