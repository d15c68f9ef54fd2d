/*
 * Plain data holder for one comment, read by CommentsAdapter when it fills a list row.
 */
package com.lorrizo.hurdlex.comments;

public class Comment {
    public int id;
    public int parentId;
    public String text;
    public String username;
    public String profileId;
    public String profileUrl;
    public String profileImageUrl;
    public int linesCount;

    public String receiverToken;
}
