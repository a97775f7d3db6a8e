/*
 * Sends the friendsLoc api a time and a friend-id string, tagged time and fids, at version 4. The
 * reply is typed as FriendsLocResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.response.FriendsLocResponse;

public class FriendsLocRequest extends ApiRequest<FriendsLocResponse> {

    public String method;
    @ApiField(name = "time")
    private long time;
    @ApiField(name = "fids")
    private String friendIds;

    public FriendsLocRequest() {
        super.setVersion("4");
        method = "friendsLoc";
        // friendIds starts as an empty string and time as 0, so an untouched request still has
        // both values. validateRules checks nothing.
        friendIds = "";
    }

    @Override
    public String getApiName() {
        return method;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setFriendIds(String friendIds) {
        this.friendIds = friendIds;
    }

    @Override
    public Class<FriendsLocResponse> getResponseClass() {
        return FriendsLocResponse.class;
    }

    @Override
    public void validateRules() {
    }
}
