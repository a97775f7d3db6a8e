/*
 * Maps Communication entities to ActiveResultBean objects and back, copying the same fourteen
 * fields by hand in each direction. Only the entity-to-bean direction calls fixFields on its
 * result; the reverse copy takes each bean as it is. Both methods keep input order and return a
 * fresh list, which is empty for an empty input.
 */
package com.pridanor.together.dao.helper;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.ActiveResultBean;
import com.pridanor.together.dao.Communication;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于动态的Helper
 */
public class CommunicationHelper {

    /**
     * Device id moves from the entity's camel-case getDeviceId to the bean's setDevice_id; every
     * other field keeps the same name on both sides.
     */
    public List<ActiveResultBean> toActiveResultBean(List<Communication> communicationList){
        List<ActiveResultBean> activeResultBeens = new ArrayList<>();
        for(Communication c : communicationList){
            ActiveResultBean activeResultBean = new ActiveResultBean ();
            activeResultBean.setId(c.getId());
            activeResultBean.setTime(c.getTime());
            activeResultBean.setDevice_id(c.getDeviceId());
            activeResultBean.setType(c.getType());
            activeResultBean.setO_lonlat(c.getO_lonlat());
            activeResultBean.setContent(c.getContent());
            activeResultBean.setAction(c.getAction());
            activeResultBean.setFriend(c.getFriend());
            activeResultBean.setStatus(c.getStatus());
            activeResultBean.setMobile(c.getMobile());
            activeResultBean.setInout(c.getInout());
            activeResultBean.setMode(c.getMode());
            activeResultBean.setMsg(c.getMsg());
            activeResultBean.setContact(c.getContact());
            // An ApiException from fixFields is printed and swallowed, and the bean is still added
            // to the result.
            try {
                activeResultBean.fixFields();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            activeResultBeens.add(activeResultBean);
        }
        return activeResultBeens;
    }

    /**
     * Bean fields with no counterpart here, such as file or sign, are dropped, so a round trip
     * through this method keeps only the fourteen copied fields.
     */
    public List<Communication> toCommunication(List<ActiveResultBean> activeResultBeans){
        List<Communication> communications = new ArrayList<>();
        for(ActiveResultBean a : activeResultBeans){
            Communication communication = new Communication();
            communication.setId(a.getId());
            communication.setTime(a.getTime());
            communication.setDeviceId(a.getDevice_id());
            communication.setType(a.getType());
            communication.setO_lonlat(a.getO_lonlat());
            communication.setContent(a.getContent());
            communication.setAction(a.getAction());
            communication.setFriend(a.getFriend());
            communication.setStatus(a.getStatus());
            communication.setMobile(a.getMobile());
            communication.setInout(a.getInout());
            communication.setMode(a.getMode());
            communication.setMsg(a.getMsg());
            communication.setContact(a.getContact());
            communications.add(communication);
        }
        return communications;
    }

}
