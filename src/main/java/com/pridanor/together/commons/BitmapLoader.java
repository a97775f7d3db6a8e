package com.pridanor.together.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pridanor.together.api.model.ActiveResultBean;
import com.pridanor.together.api.model.MsgBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Bitmap files, id and link checks, and duplicate filters for message and activity lists.
 */
public class BitmapLoader {

    /**
     * Reads a bitmap file, with rounded corners when round is set; null when it cannot be read.
     */
    public static Bitmap loadBitmap(String path, boolean round) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || !round) {
            return bitmap;
        }
        return AppUtils.toRoundBitmap(bitmap, 8f);
    }

    /**
     * True for a non-empty string of digits only.
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("\\d+");
    }

    /**
     * True when the text is a web address.
     */
    public static boolean isLink(String text) {
        return text != null && text.trim().matches("(?i)(https?://|www\\.)\\S+");
    }

    /**
     * Keeps the first of the messages that are equal (same id), in order.
     */
    public static List<MsgBean> removeDuplicates(List<MsgBean> messages) {
        List<MsgBean> result = new ArrayList<MsgBean>();
        for (MsgBean message : messages) {
            if (!result.contains(message)) {
                result.add(message);
            }
        }
        return result;
    }

    /**
     * Keeps the first active of each id, in order.
     */
    public static List<ActiveResultBean> filterActives(List<ActiveResultBean> actives) {
        List<ActiveResultBean> result = new ArrayList<ActiveResultBean>();
        Set<String> ids = new HashSet<String>();
        for (ActiveResultBean active : actives) {
            if (ids.add(active.getId())) {
                result.add(active);
            }
        }
        return result;
    }
}
