package com.eldara.elemez.groups;

import com.eldara.elemez.events.Event;

public class GroupChangedEvent extends Event {

    private String group;

    public GroupChangedEvent(long utc, String group) {
        super(utc);
        this.group = group;
    }

    public String getGroup() {
        return this.group;
    }
}
