/*
 * Converts step records between the stored Step rows and the StepBean objects used by the API,
 * copying time and step count both ways. Going to beans it also adds a date string, and going to
 * rows it stamps every row with the given deviceId.
 */
package com.pridanor.together.dao.helper;

import com.pridanor.together.api.model.StepBean;
import com.pridanor.together.commons.TimeFormatter;
import com.pridanor.together.dao.Step;

import java.util.ArrayList;
import java.util.List;

/**
 * 步数数据库实体与接口实体之间的转换
 */
public class StepHelper {

	public StepHelper() {
		
	}
	public List<StepBean> toStepBeanList(List<Step> steps){
		List<StepBean> stbeans = new ArrayList<>();
		for(Step st : steps) {
			StepBean stb = new StepBean();
			stb.setT(st.getTim());
			stb.setNumvalue(st.getStep());
			// The pattern keeps only the day, so two times on the same date give the same string.
			stb.setYear_month_day_hour(TimeFormatter.formatDate("yyyy-MM-dd", st.getTim()));
			stbeans.add(stb);
		}
		return stbeans;
	}

	public List<Step> toStepList(List<StepBean> steps, int deviceId) {
		List<Step> rows = new ArrayList<>();
		for(StepBean stb : steps) {
			Step st = new Step();
			st.setDeviceId(deviceId);
			st.setTim(stb.getT());
			st.setStep(stb.getNumvalue());
			rows.add(st);
		}
		return rows;
	}

}
