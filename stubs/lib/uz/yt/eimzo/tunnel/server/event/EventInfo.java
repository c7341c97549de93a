/*
 * Stand-in for the maker's tunnel library, which can't be had: when a client's event happened.
 */
package uz.yt.eimzo.tunnel.server.event;

import java.util.Date;

public class EventInfo {

    private final Date eventDateTime;

    public EventInfo(Date eventDateTime) {
        this.eventDateTime = eventDateTime;
    }

    public Date getEventDateTime() {
        return eventDateTime;
    }
}
