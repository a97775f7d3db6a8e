package com.pridanor.together.messaging;

import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.dao.Msg;
import com.pridanor.together.dao.helper.MsgHelper;

import java.io.File;
import java.util.List;

/**
 * Deletes the local photo and voice files of deleted messages. Files are named by the last path
 * segment of their address, photos in photoDir and voices in mediaDir.
 */
public class MsgFileCleaner implements Runnable {

    private List<Msg> msgs;

    public MsgFileCleaner(List<Msg> msgs) {
        this.msgs = msgs;
    }

    @Override
    public void run() {
        try {
            for (MsgBean bean : new MsgHelper().toMsgBeanList(msgs)) {
                if (bean.getPhoto() != null) {
                    new File(ToroApplication.photoDir + fileName(bean.getPhoto())).delete();
                }
                if (bean.getVoiceFile() != null) {
                    new File(ToroApplication.mediaDir + "/" + fileName(bean.getVoiceFile())).delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String fileName(String address) {
        return address.substring(address.lastIndexOf("/") + 1);
    }
}
