package com.calvevo.etcast.model;

/**
 * One reply: who replied, to whom, when and what, plus a praise count and a position.
 */
public final class ReplyInfo {

    /**
     * replyId is never set and is read only by toString, so it stays 0.
     */
    private int replyId;
    private String replyHeadImg;
    private String replyTime;
    private String replyPeople;  //回复的人
    private String replyWho;     //回复谁的
    private String replyContent;
    private int praiseCount;
    private int position;

    /**
     * position and praiseCount are not part of toString.
     */
    public final int getPosition() {
      return position;
    }
    

    public final void setReplyHeadImg(String replyHeadImg) {
      this.replyHeadImg = replyHeadImg;
    }
    

    public final void setPosition(int position) {
      this.position = position;
    }
    

    public final int getPraiseCount() {
      return praiseCount;
    }
    

    public final void setPraiseCount(int praiseCount) {
      this.praiseCount = praiseCount;
    }
    

    public final void setReplyTime(String replyTime) {
      this.replyTime = replyTime;
    }

    public final String getReplyHeadImg() {
      return replyHeadImg;
    }
    

    public final void setReplyPeople(String replyPeople) {
      this.replyPeople = replyPeople;
    }
    

    public final String getReplyTime() {
      return replyTime;
    }
    

    public final void setReplyWho(String replyWho) {
      this.replyWho = replyWho;
    }

    public final String getReplyPeople() {
      return this.replyPeople;
    }
    

    public final void setReplyContent(String replyContent) {
      this.replyContent = replyContent;
    }

    public final String getReplyWho() {
      return this.replyWho;
    }
    

    public final String getReplyContent() {
      return this.replyContent;
    }

    @Override
    public final String toString() {
        // Labels differ from the field names, for example reply_people for replyPeople. position
        // and praiseCount are not printed.
        return "Reply [replyID=" + replyId + ", replyHeadImg=" + replyHeadImg
                + ", replyTime=" + replyTime + ", reply_people=" + replyPeople
                + ", reply_who=" + replyWho + ", reply_content=" + replyContent
                + "]";
    }
    
}
