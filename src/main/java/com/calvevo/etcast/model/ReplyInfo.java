package com.calvevo.etcast.model;

/**
 * One reply: who replied, to whom, when and what, plus the replier's id and the id of the comment
 * it answers.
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
    private int replierId;
    private int commentId;

    /**
     * commentId and replierId are not part of toString.
     */
    public final int getCommentId() {
      return commentId;
    }
    

    public final void setReplyHeadImg(String replyHeadImg) {
      this.replyHeadImg = replyHeadImg;
    }
    

    public final void setCommentId(int commentId) {
      this.commentId = commentId;
    }
    

    public final int getReplierId() {
      return replierId;
    }
    

    public final void setReplierId(int replierId) {
      this.replierId = replierId;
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
        // Labels differ from the field names, for example reply_people for replyPeople. commentId
        // and replierId are not printed.
        return "Reply [replyID=" + replyId + ", replyHeadImg=" + replyHeadImg
                + ", replyTime=" + replyTime + ", reply_people=" + replyPeople
                + ", reply_who=" + replyWho + ", reply_content=" + replyContent
                + "]";
    }
    
}
