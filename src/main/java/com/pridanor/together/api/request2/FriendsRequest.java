/*
 * Has the same shape as FriendsLocRequest but targets the friends api. It sends a time and a
 * friend-id string tagged time and fids, at version 4, and types the reply as FriendsResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.response.FriendsResponse;

public class FriendsRequest extends ApiRequest<FriendsResponse> {

    public String method;
    @ApiField(name = "time")
    private long time;
    @ApiField(name = "fids")
    private String friendIds;

    public FriendsRequest() {
        super.setVersion("4");
        method = "friends";
        // friendIds defaults to an empty string rather than null and time defaults to 0, and no
        // rule is checked.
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
    public Class<FriendsResponse> getResponseClass() {
        return FriendsResponse.class;
    }

    @Override
    public void validateRules() {
    }
}
