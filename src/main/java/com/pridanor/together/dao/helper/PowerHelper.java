/*
 * Converts stored Power readings into BatteryBean chart points, and one bean back into a Power
 * row. Each bean keeps the raw value and time plus four text renderings of that time made by
 * TimeFormatter.
 */
package com.pridanor.together.dao.helper;

import com.pridanor.together.api.model.BatteryBean;
import com.pridanor.together.commons.TimeFormatter;
import com.pridanor.together.dao.Power;

import java.util.ArrayList;
import java.util.List;

public class PowerHelper {

    public List<BatteryBean> toBatteryBeanList(List<Power> powers) {
        List<BatteryBean> beens = new ArrayList<>();
        for (Power p : powers) {
            BatteryBean bean = new BatteryBean();
            bean.setPower(p.getPowerValue());
            bean.setTime(p.getPowerTime());
            // The labels read bean.getTime(), so they always match the time just set: hour and
            // minute, the hour with minutes dropped to :00, month/day, and a full date with hour.
            bean.setHour(TimeFormatter.formatDate("HH:mm", bean.getTime()));
            bean.setClock(TimeFormatter.formatDate("HH:00", bean.getTime()));
            bean.setDate(TimeFormatter.formatDate("MM/dd", bean.getTime()));
            bean.setYear_month_day_hour(TimeFormatter.formatDate("yyyy-MM-dd HH", bean.getTime()));
            beens.add(bean);
        }
        return beens;
    }


    /**
     * Only value and time are copied; every other Power field stays at its default.
     */
    public Power toPower(BatteryBean batteryBean) {
        Power power = new Power();
        power.setPowerValue(batteryBean.getPower());
        power.setPowerTime(batteryBean.getTime());
        return power;
    }
}
