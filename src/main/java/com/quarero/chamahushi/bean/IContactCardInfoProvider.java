/*
 * Contract for supplying contact-card user data: an implementation looks up either a chosen
 * subset, by type, cp_id and showUser, or all contacts, and passes the UserInfo list to the nested
 * callback.
 */
package com.quarero.chamahushi.bean;

import io.rong.imlib.model.UserInfo;

import java.util.List;

/**
 * 自定义联系人信息提供者
 */
public interface IContactCardInfoProvider{
  /**
  * 设置部分联系人信息
   */
  void getContactAppointedInfoProvider(String type,String cp_id, String showUser,
                                       IContactCardInfoCallback callback);
   /**
  * 设置所有联系人信息
   */
  void getContactAllInfoProvider(IContactCardInfoCallback callback);
   /**
  * 回调返回信息到library中
   */
  interface IContactCardInfoCallback{
    void getContactCardInfoCallback(List<? extends UserInfo> contactCards);
  }
 }
