/*
 * Uploads a new face image for a friend through "faceModify". fid is sent as text, and the face
 * File is added to the files map by the base getParams.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.response.DeviceIconResponse;

import java.io.File;

public class DeviceIconRequest extends FileApiRequest<DeviceIconResponse> {
    @ApiField(name = "fid")
    private Integer friendId;
    /**
     * Sent only when non-null and the file exists. Otherwise the request goes out with fid alone.
     */
    @ApiField(name = "face")
    private File face;
    public String apiName = "faceModify";

    public DeviceIconRequest() {
        super.setVersion("4");
    }

    @Override
    public String getApiName() {
        return apiName;
    }

    public void setFace(File face) {
        this.face = face;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    @Override
    public Class<DeviceIconResponse> getResponseClass() {
        return DeviceIconResponse.class;
    }

    @Override
    public void validateRules() {
    }

}
