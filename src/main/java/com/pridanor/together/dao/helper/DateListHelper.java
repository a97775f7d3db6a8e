/*
 * Converts DateList rows to a plain list of their date values, and builds DateList rows for one
 * device from such values, keeping order both ways.
 */
package com.pridanor.together.dao.helper;

import com.pridanor.together.dao.DateList;

import java.util.ArrayList;
import java.util.List;

public class DateListHelper {

    public  ArrayList<Long> toDateBeanList(List<DateList> dateLists){
        ArrayList<Long> dates = new ArrayList<>();
        for(DateList d : dateLists){
            dates.add(d.getDates());
        }
        return dates;
    }

    /**
     * Every row gets the same deviceId; only the date differs per row.
     */
    public List<DateList> toDateList(List<Long> longs, int deviceId){
        List<DateList> dates = new ArrayList<>();
        for(Long d : longs){
            DateList dateList = new DateList();
            dateList.setDeviceId(deviceId);
            dateList.setDates(d);
            dates.add(dateList);
        }
        return dates;
    }
}
