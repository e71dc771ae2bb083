package com.qualarel.smh.client.function.mine.bean;

/** The version answer that WelcomeActivity keeps: version (title), intro (content), url (date). */
public class Announcement {

    private String title;
    private String content;
    private String date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
