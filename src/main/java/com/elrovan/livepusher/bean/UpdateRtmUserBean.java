package com.elrovan.livepusher.bean;

/**
 * Reply of update_rtm_user; callers read nothing from it.
 */
public class UpdateRtmUserBean {
}
