/*
 * Converts rate readings between Health rows and HealthBean objects. Reading adds a
 * minute-precision "yyyy-MM-dd HH:mm" label built from the stored time; writing drops that label
 * and stamps every row with the given device id.
 */
package com.pridanor.together.dao.helper;

import com.pridanor.together.api.model.HealthBean;
import com.pridanor.together.commons.TimeFormatter;
import com.pridanor.together.dao.Health;

import java.util.ArrayList;
import java.util.List;

public class HealthHelper {

    public List<HealthBean> toHealthBeanList(List<Health> healthList){
        List<HealthBean> healthBeens = new ArrayList<>();
        for(Health h : healthList){
            HealthBean healthBean = new HealthBean ();
            healthBean.setT(h.getTim());
            healthBean.setRate(h.getRate());
            healthBean.setYear_month_day_hour(TimeFormatter.formatDate("yyyy-MM-dd HH:mm",h.getTim()));
            healthBeens.add(healthBean);
        }
        return healthBeens;
    }

    /**
     * The same deviceId goes on every row, so the input list is treated as belonging to one
     * device.
     */
    public List<Health> toHealthList(List<HealthBean> healthBeens,int deviceId){
        List<Health> healthList = new ArrayList<>();
        for (HealthBean h : healthBeens){
            Health health = new Health();
            health.setDeviceId(deviceId);
            health.setTim(h.getT());
            health.setRate(h.getRate());
            healthList.add(health);
        }
        return healthList;
    }
}
